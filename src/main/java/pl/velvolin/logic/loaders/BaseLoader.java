package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.logic.tasks.TaskResponse;

/**
 * Base for loaders that never throw to the caller. The result or the exception travels back inside
 * one TaskResponse.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<TaskResponse<T>> {

    protected String id;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    public TaskResponse<T> loadInBackground() {
        TaskResponse<T> taskResponse = new TaskResponse<T>();
        // Any exception, including runtime ones, becomes the error field, so data and error are
        // never both set here.
        try {
            taskResponse.data = workInBackground();
        }
        catch (Exception e) {
            taskResponse.error = e;
        }
        return taskResponse;
    }

    /**
     * Method that is executed in background.
     * Result of this method is returned in TaskResponse's data field, exceptions are returned as TaskResponse error field.
     * @throws Exception Exception can be thrown
     */
    public abstract T workInBackground() throws Exception;

    /**
     * Loads afresh on every start, with no cached result.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

}
