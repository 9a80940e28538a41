/*
 * Loads the details of one ad, addressed by uri, on a background thread and delivers an AdItem or
 * the exception in a TaskResponse.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.AdItem;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;

public class SingleAdDetailsLoader extends AsyncTaskLoader<TaskResponse<AdItem>> {

    private String TAG = SingleAdDetailsLoader.class.getSimpleName();
    private String uri;

    public SingleAdDetailsLoader(Context context, String uri) {
        super(context);
        this.uri = uri;
    }

    @Override
    public TaskResponse<AdItem> loadInBackground() {
        TaskResponse data = new TaskResponse<>();
        try {
            data.data = CommunicationV2.getAd(uri);
            Log.d(TAG, "data " + data.data);
        } catch (Exception e) {
            data.error = e;
            // Retrofit failures get errorCode 1, which separates them from other exceptions, which
            // set only error; both fields are then logged.
            if (e instanceof RetrofitError)
                data.errorCode = 1;
            Log.d(TAG, "data.error " + data.error);
            Log.d(TAG, "data.errorCode " + data.errorCode);
        }
        return data;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
