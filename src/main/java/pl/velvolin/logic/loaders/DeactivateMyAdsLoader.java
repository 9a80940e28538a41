/*
 * Sends a deactivation request for one ad, with a reason id and a message, on a background thread,
 * and logs the ad id, the result and any failure. Every exception is stored in the response. A
 * RetrofitError also sets errorCode to 1, and other exceptions leave it at its default. A new
 * request is forced each time the loader starts.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;

public class DeactivateMyAdsLoader extends AsyncTaskLoader<TaskResponse<BaseResponse>> {

    private String TAG = DeactivateMyAdsLoader.class.getSimpleName();
    private String adId, reasonId, message;

    public DeactivateMyAdsLoader(Context context, String adId, String reasonId, String message) {
        super(context);
        this.adId = adId;
        this.reasonId = reasonId;
        this.message = message;
    }

    @Override
    public TaskResponse<BaseResponse> loadInBackground() {
        TaskResponse<BaseResponse> taskResponse = new TaskResponse<>();
        try {
            Log.d(TAG, adId + "");
            taskResponse.data = CommunicationV2.deactivateMyAd(adId, reasonId, message);
            Log.d(TAG, "data " + taskResponse.data);
        } catch (Exception e) {
            taskResponse.error = e;
            if (e instanceof RetrofitError) {
                // This is the same value as ContactLoader.ERROR_CONNECTION, written here as a
                // literal.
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
