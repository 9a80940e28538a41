/*
 * Creates location suggestion tasks and gives each one the adding flag set beforehand through
 * setIsAdding.
 */
package pl.velvolin.helpers.suggestions.location;

import android.content.Context;

import pl.velvolin.helpers.suggestions.SuggestionsTaskFactory;
import pl.velvolin.logic.tasks.SuggestionsTask;

public class LocationSuggestionsFactory extends SuggestionsTaskFactory{
    Boolean isAdding = false;

    public void setIsAdding(Boolean isAdding) {
        this.isAdding = isAdding;
    }

    @Override
    public SuggestionsTask createTask(Context context) {
        // The Boolean flag is unboxed here, so setIsAdding must not be given null; the task gets
        // the application context, not the caller's own context.
        return new LocationSuggestionsTask(context.getApplicationContext(), isAdding);
    }

}
