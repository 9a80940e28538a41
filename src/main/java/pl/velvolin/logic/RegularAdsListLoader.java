/*
 * Loads one page of ads on a background thread through the support-library loader framework. It
 * fetches either the first page from query params or a following page from a next-page URL, and it
 * stores any failure in the returned TaskResponse instead of throwing.
 */
package pl.velvolin.logic;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.Map;

import pl.velvolin.data.AdList;
import pl.velvolin.logic.tasks.TaskResponse;

public class RegularAdsListLoader extends AsyncTaskLoader<TaskResponse<AdList>> {

    public String nextUrl;
    public Map<String, String> params;

    public RegularAdsListLoader(Context context, Map<String, String> params) {
        super(context);
        this.params = params;
    }

    public RegularAdsListLoader(Context context, String nextUrl) {
        super(context);
        this.nextUrl = nextUrl;
    }

    /**
     * The next-page URL takes precedence; only the params constructor leaves it null.
     */
    @Override
    public TaskResponse<AdList> loadInBackground() {
        TaskResponse<AdList> response = new TaskResponse<>();
        try {
            if (nextUrl != null) {
                response.data = (CommunicationV2.getNextAds(nextUrl));
            } else {
                response.data = (CommunicationV2.getAds(params));
            }
        } catch (Exception e) {
            handleError(e, response);
        }

        Log.d("ObsAdsListLoader", "data fetched");
        return response;
    }

    public boolean isFirstPage() {
        return nextUrl == null;
    }

    /**
     * The error code is derived from the exception's cause, not from the exception itself.
     */
    private void handleError(Exception ex, TaskResponse<AdList> response) {
        ex.printStackTrace();
        response.error = ex;
        response.errorCode = ErrorHelper.getStandardErrorCode(ex.getCause());
    }

    /**
     * Forces a fetch on every start, so nothing is cached between starts.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
