/*
 * Creates a QuerySuggestionsTask per request and copies the current withCategories flag into it,
 * so a change affects only tasks created afterwards.
 */
package pl.velvolin.helpers.suggestions;

import android.content.Context;

import pl.velvolin.logic.tasks.SuggestionsTask;

public class QuerySuggestionsFactory extends SuggestionsTaskFactory {

    public boolean withCategories = true;

    public QuerySuggestionsFactory() {

    }

    public void setWithCategories(boolean withCategories) {
        this.withCategories = withCategories;
    }

    @Override
    public SuggestionsTask createTask(Context context) {
        // Uses the application context whatever context is passed.
        QuerySuggestionsTask task = new QuerySuggestionsTask(context.getApplicationContext());
        task.setWithcategories(withCategories);
        return task;
    }
}
