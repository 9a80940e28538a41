/*
 * Fetches the user's observed searches on a background thread, with no input parameters. Any
 * exception is logged and stored with a standard error code taken from its cause rather than
 * thrown. A new request is forced each time the loader starts, so no earlier result is reused.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.net.responses.ObservedSearchesListResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.logic.tasks.TaskResponse;

public class ObsSearchesListLoader extends AsyncTaskLoader<TaskResponse<ObservedSearchesListResponse>> {


    public ObsSearchesListLoader(Context context) {
        super(context);
    }



    @Override
    public TaskResponse<ObservedSearchesListResponse> loadInBackground() {
        TaskResponse<ObservedSearchesListResponse> taskResponse = new TaskResponse<>();
        try {
            taskResponse.data = CommunicationV2.getObservedSearches();
        } catch(Exception e){
            handleError(e, taskResponse);
        }
        // This line is logged after both successful and failed fetches.
        Log.d("ObsSearchListLoader", "data fetched");
        return taskResponse;
    }



    /**
     * Error handling
     */
    private void handleError(Exception e, TaskResponse<ObservedSearchesListResponse> taskResponse) {
        e.printStackTrace();
        taskResponse.error = e;
        // The code depends on getCause(), so an exception without a cause passes null to the
        // mapping.
        taskResponse.errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }


}
