package pl.velvolin.logic.loaders;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import pl.velvolin.logic.tasks.TaskResponse;

/**
 * Routes a finished TaskResponse to a success or an error callback. Subclasses build the loader in
 * onCreateMyLoader.
 */
public abstract class BaseLoaderCallbacks<T> implements LoaderManager.LoaderCallbacks<TaskResponse<T>> {

    private int loaderId;

    @Override
    public Loader<TaskResponse<T>> onCreateLoader(int id, Bundle args) {
        loaderId = id;
        return onCreateMyLoader(id, args);
    }

    public abstract Loader<TaskResponse<T>> onCreateMyLoader(int id, Bundle args);

    @Override
    public void onLoadFinished(Loader<TaskResponse<T>> loader, TaskResponse<T> data) {

        // Error wins over data. When both are null, neither callback runs, but loadFinished still
        // does. The response itself must not be null.
        if(data.error != null) {
            errorOccured(data.error);
        } else if (data.data != null) {
            calledSuccessfully(data.data);
        }
        // Runs after calledSuccessfully or errorOccured, never before.
        loadFinished(data);

    }

    @Override
    public void onLoaderReset(Loader<TaskResponse<T>> loader) {

    }

    /**
     * Method called if call was successfull. All the data and additional informations are contained in params.
     */
    public abstract void calledSuccessfully(T data);

    /**
     * Method called if error occurred. Exception that occurred is passed as parameter.
     */
    public abstract void errorOccured(Exception error);

    /**
     * Method called always, even if data is NULL. Retreive data from passed TaskResponse param.
     */
    public void loadFinished(TaskResponse<T> data){

    }

}
