/*
 * Submits an abuse report for one ad in the background and wraps the reply or the exception in a
 * TaskResponse. The ad id, reason and free text are packed into a form-style map whose keys use
 * the report[...] bracket naming. The ad id is also passed separately to reportAbuse.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.HashMap;

import pl.velvolin.data.net.responses.ReportAbuseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;

public class ReportAbuseLoader extends AsyncTaskLoader<TaskResponse<ReportAbuseResponse>> {

    private String TAG = ReportAbuseLoader.class.getSimpleName();
    private String adId;
    private String reason;
    private String description;

    public ReportAbuseLoader(Context context, String adId, String reason, String description) {
        super(context);
        this.adId = adId;
        this.reason = reason;
        this.description = description;
    }

    @Override
    public TaskResponse<ReportAbuseResponse> loadInBackground() {

        TaskResponse data = new TaskResponse<>();

        // Built before the try block, so the map exists even if the call fails; HashMap accepts
        // null, so a null reason or text is stored as-is.
        HashMap<String, String> params = new HashMap<>();
        params.put("report[adID]", adId);
        params.put("report[reason]", reason);
        params.put("report[text]", description);
        try {
            Log.d(TAG, "" + params);
            data.data = CommunicationV2.reportAbuse(adId, params);
            Log.d(TAG, "data " + data.data);
        } catch (Exception e) {
            data.error = e;
            // A RetrofitError gets errorCode 1, while other exceptions leave errorCode as
            // constructed; both values are then logged.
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
