/*
 * Fetches the account counters and the observed-ad counters in two sequential requests and bundles
 * them into one object. If either request throws, result.data stays unset and the exception is
 * placed in result.error, so no partial data is returned.
 */
package pl.velvolin.logic.loaders.myolx;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.net.responses.MyOlxCountersAndObserved;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class OlxMenuLoader extends AsyncTaskLoader<TaskResponse<MyOlxCountersAndObserved>> {

    /**
     * Optional value set through setAutologin; when it is non-null, the counters request uses the
     * overload that takes it.
     */
    private String autologin = null;

    private static final String TAG = OlxMenuLoader.class.getSimpleName();

    public OlxMenuLoader(Context context) {
        super(context);
    }


    /**
     * Call this before the load starts, because loadInBackground reads the field when it runs.
     */
    public void setAutologin(String autologin) {
        this.autologin = autologin;
    }

    @Override
    public TaskResponse<MyOlxCountersAndObserved> loadInBackground() {

        TaskResponse<MyOlxCountersAndObserved> result = new TaskResponse<MyOlxCountersAndObserved>();
        try {
            MyOlxCountersAndObserved dataObj = new MyOlxCountersAndObserved();
            if (autologin != null) {
                dataObj.myOlxCounters = CommunicationV2.getMyOlxCounters(autologin);
            } else {
                dataObj.myOlxCounters = CommunicationV2.getMyOlxCounters();
            }
            // This runs only after the counters request succeeds; an exception there skips it.
            dataObj.observedAdsResponse = CommunicationV2.getObservedAdsCounters();
            result.data = dataObj;
        } catch (Exception e) {
            result.error = e;
        }

        return result;
    }

    @Override
    protected void onStartLoading() {

        // Each start reissues both requests.
        forceLoad();

    }

}
