/*
 * Loads observed ads in the background, either the first list or a following page addressed by
 * nextUrl. Exceptions are logged, stored, and mapped to a standard code from their cause.
 * isFirstPage reports which kind of request was made. Every start forces a new load.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.AdList;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.logic.tasks.TaskResponse;

public class ObsAdsListLoader extends AsyncTaskLoader<TaskResponse<AdList>> {

    /**
     * This field is public and read at load time, so setting it before a reload switches the
     * loader to that page.
     */
    public String nextUrl;

    public ObsAdsListLoader(Context context) {
        super(context);
    }

    public ObsAdsListLoader(Context context, String nextUrl) {
        super(context);
        this.nextUrl = nextUrl;
    }

    @Override
    public TaskResponse<AdList> loadInBackground() {
        TaskResponse<AdList> taskResponse = new TaskResponse<>();
        try {
            // A non-null URL fetches the next page. A null URL fetches the list from its start.
            if (nextUrl != null) {
                taskResponse.data = CommunicationV2.getNextObservedAds(nextUrl);
            } else {
                taskResponse.data = CommunicationV2.getObservedAdList();
            }
        } catch(Exception e){
            handleError(e, taskResponse);
        }
        Log.d("ObsAdsListLoader", "data fetched");
        return taskResponse;
    }

    /**
     * The result is true exactly when no nextUrl was given, which matches the branch taken in
     * loadInBackground.
     */
    public boolean isFirstPage() {
        return nextUrl == null;

    }

    /**
     * Error handling
     */
    private void handleError(Exception e, TaskResponse<AdList> taskResponse) {
        e.printStackTrace();
        taskResponse.error = e;
        taskResponse.errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }


}
