/*
 * Fetches the abuse-report list for one ad in the background and logs the ad id, the result and
 * any failure. All exceptions are caught into the response. A RetrofitError also sets errorCode to
 * 1. Loading is forced on every start, so each start issues a new request.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.net.responses.AbuseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;

public class GetAbuseListLoader extends AsyncTaskLoader<TaskResponse<AbuseResponse>> {

    private String adId;
    private String TAG = GetAbuseListLoader.class.getSimpleName();

    public GetAbuseListLoader(Context context, String adId) {
        super(context);
        this.adId = adId;
    }

    @Override
    public TaskResponse<AbuseResponse> loadInBackground() {
        TaskResponse<AbuseResponse> taskResponse = new TaskResponse<>();
        try {
            Log.d(TAG, adId + "");
            taskResponse.data = CommunicationV2.getAbuseList(adId);
            Log.d(TAG, "data " + taskResponse.data);
        } catch (Exception e) {
            taskResponse.error = e;
            if (e instanceof RetrofitError) {
                // Other exception types keep the default errorCode, so receivers cannot tell them
                // apart by code.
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
