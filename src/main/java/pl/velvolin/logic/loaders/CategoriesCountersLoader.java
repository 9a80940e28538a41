/*
 * Fetches startup data on a background thread and returns the per-category ad counters as the
 * loader result. It also writes the unread-message badge and the numeric user id into shared
 * static state. Any exception is logged and stored in the response's error field rather than
 * thrown, so receivers must check error before reading data.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.HashMap;
import java.util.Map;

import pl.velvolin.adapters.MainMenuAdapter;
import pl.velvolin.data.UserNameManager;
import pl.velvolin.data.net.responses.StartupResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class CategoriesCountersLoader extends AsyncTaskLoader<TaskResponse<HashMap<String, String>>> {

    private Map<String, String> urlParams;

    public CategoriesCountersLoader(Context context, Map<String, String> urlParams) {
        super(context);
        this.urlParams = urlParams;
    }

    private TaskResponse<HashMap<String, String>> data;

    @Override
    public TaskResponse<HashMap<String, String>> loadInBackground() {
        TaskResponse<HashMap<String, String>> taskResponse = new TaskResponse<HashMap<String, String>>();
        try {
            StartupResponse responseObj = CommunicationV2.getStartupWithError(urlParams);
            taskResponse.data = responseObj.adsCounters;
            // These static updates run on the loader thread before the result is delivered. If the
            // startup call throws, they are skipped and the previous badge and user id remain.
            MainMenuAdapter.noOfUnreadMessages = responseObj.badge;
            UserNameManager.setNumericUserId(responseObj.numericUserId);
        } catch (Exception e) {
            e.printStackTrace();
            taskResponse.error = e;
        }
        return taskResponse;
    }

    @Override
    protected void onStartLoading() {
        // A held response is delivered at once, and a fresh load is forced only when content has
        // changed or nothing is held.
        if (data != null) {
            deliverResult(data);
        }

        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }
}
