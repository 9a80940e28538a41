/*
 * Loads the observed-searches list on a background thread and wraps either the result or the
 * failure in a TaskResponse, so callers check error instead of catching exceptions.
 */
package pl.velvolin.logic;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.net.responses.ObservedSearchesListResponse;
import pl.velvolin.logic.tasks.TaskResponse;

/**
 * Class responsible for loading {@link pl.velvolin.data.net.responses.ObservedSearchesListResponse}
 */

public class ObservedSearchListLoader extends AsyncTaskLoader<TaskResponse<ObservedSearchesListResponse>> {
    public ObservedSearchListLoader(Context context) {
        super(context);
    }

    @Override
    public TaskResponse<ObservedSearchesListResponse> loadInBackground() {
        TaskResponse<ObservedSearchesListResponse> response = new TaskResponse<>();
        try{
            ObservedSearchesListResponse body = CommunicationV2.getObservedSearches();
            response.data = body;
        } catch (Exception e) {
            handleError(e,response);
        }
        Log.d("ObservedSearchListLoader", "data fetched");
        return response;
    }

    private void handleError(Exception e, TaskResponse response) {
        e.printStackTrace();
        response.error = e;
        // The cause, not the exception itself, is classified; a null or unrecognised cause gives
        // ERROR_OK, so error rather than errorCode marks a failure.
        response.errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
    }

    @Override
    protected void onStartLoading() {
        // forceLoad on every start fetches anew each time rather than redelivering a previous
        // result.
        forceLoad();
    }

}
