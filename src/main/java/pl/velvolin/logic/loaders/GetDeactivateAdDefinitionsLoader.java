/*
 * Fetches the list of reasons offered for deactivating an ad, with no input parameters, on a
 * background thread, and logs the result or the failure. Every exception ends up in the response's
 * error field. A RetrofitError also sets errorCode to 1. Each start of the loader forces a new
 * request rather than reusing a result.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.List;

import pl.velvolin.data.net.responses.TerminationAdReason;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;

public class GetDeactivateAdDefinitionsLoader extends AsyncTaskLoader<TaskResponse<List<TerminationAdReason>>> {

    private String TAG = GetDeactivateAdDefinitionsLoader.class.getSimpleName();

    public GetDeactivateAdDefinitionsLoader(Context context) {
        super(context);
    }

    @Override
    public TaskResponse<List<TerminationAdReason>> loadInBackground() {
        TaskResponse<List<TerminationAdReason>> taskResponse = new TaskResponse<>();
        try {

            taskResponse.data = CommunicationV2.getDeactivateMyAdDefinitions();
            Log.d(TAG, "data " + taskResponse.data);
        } catch (Exception e) {
            taskResponse.error = e;
            if (e instanceof RetrofitError) {
                // Any non-Retrofit exception leaves errorCode at its default value.
                taskResponse.errorCode = 1;
            }
            Log.d(TAG, "data.error " + taskResponse.error);
            Log.d(TAG, "data.errorCode " + taskResponse.errorCode);
        }
        return taskResponse;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }


}
