/*
 * Fetches an ad's view count off the UI thread and hands it as text to a weakly held listener. The
 * constructor stores the ad id and listener, doInBackground wraps the network result or its
 * exception in a TaskResponse, and onPostExecute reports only results that carry no error.
 */
package pl.velvolin.logic.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pl.velvolin.data.net.responses.ViewCountResponse;
import pl.velvolin.logic.CommunicationV2;

public class AdViewTask extends AsyncTask<Void, Void, TaskResponse<ViewCountResponse>> {
    private String                                   adId;
    /**
     * Held weakly so a pending task does not keep the listener reachable; if the listener is
     * collected first, the result is dropped.
     */
    private WeakReference<OnAdViewTaskFinishedListener> listenerRef;

    public interface OnAdViewTaskFinishedListener {
        public void onAdViewTaskFinished(String result);
    }

    public AdViewTask(String adId, OnAdViewTaskFinishedListener listener) {
        this.adId = adId;
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected TaskResponse<ViewCountResponse> doInBackground(Void... params) {
        TaskResponse<ViewCountResponse> response = new TaskResponse<>();

        try {
            response.data = CommunicationV2.getAdViewCount(adId);
        } catch (Exception e) {
            response.error = e;
        }

        return response;
    }

    @Override
    protected void onPostExecute(TaskResponse<ViewCountResponse> result) {
        // Failures are dropped here, so the listener is never told about errors.
        if (result.error == null) {
            OnAdViewTaskFinishedListener listener = this.listenerRef.get();
            if (listener != null) {
                listener.onAdViewTaskFinished(String.valueOf(result.data.count));
            }
        }
    }
}
