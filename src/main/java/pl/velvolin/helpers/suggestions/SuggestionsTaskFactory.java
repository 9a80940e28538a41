/*
 * Lets the search handlers create a new SuggestionsTask for each text change.
 */
package pl.velvolin.helpers.suggestions;

import android.content.Context;

import pl.velvolin.logic.tasks.SuggestionsTask;

public abstract class SuggestionsTaskFactory {

    public abstract SuggestionsTask createTask(Context context);
}
