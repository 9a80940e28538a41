/*
 * Fetches the details of one of the user's ads in the background and logs the ad id, the returned
 * data and any failure. All exceptions are captured in the response instead of propagating. A
 * RetrofitError additionally sets errorCode to 1. Each start forces a new load.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.net.responses.MyAdDetailsResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;

public class GetMyAdDetailsLoader extends AsyncTaskLoader<TaskResponse<MyAdDetailsResponse>> {

    private String adId;
    private String TAG = GetMyAdDetailsLoader.class.getSimpleName();

    public GetMyAdDetailsLoader(Context context, String adId) {
        super(context);
        this.adId = adId;
    }

    @Override
    public TaskResponse<MyAdDetailsResponse> loadInBackground() {
        TaskResponse<MyAdDetailsResponse> taskResponse = new TaskResponse<>();
        try {
            Log.d(TAG, adId + "");
            taskResponse.data = CommunicationV2.getMyAdDetails(adId);
            Log.d(TAG, "data " + taskResponse.data);
        } catch (Exception e) {
            taskResponse.error = e;
            if (e instanceof RetrofitError) {
                // Only network-level Retrofit failures get code 1. Parsing or other failures keep
                // the default.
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
