package pl.velvolin.logic.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import pl.velvolin.logic.CommunicationV2;

/**
 * Reveals an ad's phone numbers. showDialog tells the caller whether to offer a call (the
 * default) or to write an SMS once the numbers are there.
 */
public class PhoneNumberLoader extends AsyncTaskLoader<TaskResponse<List<String>>> {
    private final String adId;
    private boolean showDialog = true;

    public PhoneNumberLoader(Context context, String adId) {
        super(context);
        this.adId = adId;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public boolean shouldShowDialog() {
        return showDialog;
    }

    @Override
    public TaskResponse<List<String>> loadInBackground() {
        TaskResponse<List<String>> response = new TaskResponse<>();
        try {
            response.data = CommunicationV2.getAdPhones(adId);
        } catch (Exception e) {
            response.error = e;
        }
        return response;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
