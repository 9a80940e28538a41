/*
 * Pages through a user's ads. A caller sets either a first-page base URL or a next-page URL before
 * starting the loader again. loadInBackground fetches from baseUrl if it is set, otherwise from
 * nextUrl, and with neither set it returns an empty TaskResponse.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.AdList;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.logic.tasks.TaskResponse;

public class UserAdsListLoader extends AsyncTaskLoader<TaskResponse<AdList>> {

    public String baseUrl;
    public String nextUrl;
    public boolean isFirstQuery;

    public UserAdsListLoader(Context context) {
        super(context);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        this.isFirstQuery = true;
    }

    /**
     * Clearing baseUrl here is what makes loadInBackground use nextUrl, since baseUrl is checked
     * first.
     */
    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
        this.baseUrl = null;
        this.isFirstQuery = false;
    }

    boolean isFirstQuery() {
        return isFirstQuery;
    }

    @Override
    public TaskResponse<AdList> loadInBackground() {

        TaskResponse data = new TaskResponse<>();

        try {
            if (baseUrl != null)
                data.data = CommunicationV2.getUserAds(baseUrl);
            else if(nextUrl != null)
                data.data = CommunicationV2.getUserAds(nextUrl);
        } catch (Exception e) {
            handleError(e, data);
        }
        Log.d("ObsAdsListLoader", "data fetched");
        return data;
    }

    /**
     * True until setNextUrl has stored a non-null URL; setBaseUrl does not clear nextUrl, so after
     * paging this stays false even when reloading from a base URL.
     */
    public boolean isFirstPage() {
        return nextUrl == null;
    }

    /**
     * Like RegionsLoader, it maps the exception's cause rather than the exception to the standard
     * error code.
     */
    private void handleError(Exception e, TaskResponse data) {
        e.printStackTrace();
        data.error = e;
        data.errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
