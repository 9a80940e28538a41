/*
 * Loads a total ad count for a map of query parameters in the background and passes it to a weakly
 * held listener. The map comes from the constructor, not from execute(), so strings passed to
 * execute are ignored. doInBackground stores the result or the exception in a TaskResponse, and
 * onPostExecute forwards only results without an error.
 */
package pl.velvolin.logic.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.Map;

import pl.velvolin.data.AdsTotal;
import pl.velvolin.logic.CommunicationV2;

public class GetTotalAdsTask extends AsyncTask<String, Void, TaskResponse<AdsTotal>> {

    private Map<String, String>                              params;
    /**
     * Weak so the task does not keep the listener alive; a collected listener simply gets no
     * callback.
     */
    private WeakReference<OnTotalNumberOfAdsLoadingListener> listenerRef;

    public interface OnTotalNumberOfAdsLoadingListener {
        public void onTotalNumberOfAdsLoadedSuccessfully(AdsTotal result);
    }

    public GetTotalAdsTask(OnTotalNumberOfAdsLoadingListener listener,
                           Map<String, String> params) {

        this.params = params;
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected TaskResponse<AdsTotal> doInBackground(String... strings) {
        TaskResponse<AdsTotal> response = new TaskResponse<>();
        try {
            AdsTotal responseObj = CommunicationV2.getTotalAdsCount(params);

            response.data = responseObj;
        } catch (Exception e) {
            e.printStackTrace();
            response.error = e;
        }
        return response;
    }

    @Override
    protected void onPostExecute(TaskResponse<AdsTotal> result) {
        // Failures were already printed in doInBackground; here they are dropped and the listener
        // is not called.
        if (result.error == null) {
            OnTotalNumberOfAdsLoadingListener listener = this.listenerRef.get();
            if (listener != null) {
                listener.onTotalNumberOfAdsLoadedSuccessfully(result.data);
            }
        }
    }
}
