/*
 * Fetches account counters and user identity from the server on the service's worker thread and
 * stores them in local managers. startService queues an intent. onHandleIntent then makes both
 * requests, writes the observed ads and observed searches count, and finally writes the login and
 * numeric user id. Any exception stops the remaining writes without a trace, so a failure partway
 * keeps whatever was already written.
 */
package pl.velvolin.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.ObservedSearchesManager;
import pl.velvolin.data.UserNameManager;
import pl.velvolin.data.net.responses.MyOlxCountersResponse;
import pl.velvolin.data.net.responses.ObservedAdsResponse;
import pl.velvolin.logic.CommunicationV2;

public class UserDetailsSyncIntentService extends IntentService {

    public static void startService(Context context){
        Intent intent = new Intent(context, UserDetailsSyncIntentService.class);
        context.startService(intent);
    }

    public UserDetailsSyncIntentService(){
        super("UserDetailsSyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Both requests run before any write, so a failure in either one leaves every stored
            // value unchanged.
            MyOlxCountersResponse data = CommunicationV2.getMyOlxCounters();
            ObservedAdsResponse counters = CommunicationV2.getObservedAdsCounters();
            synchronizeObservedCounters(counters);
            UserNameManager.setUsername(data.login);
            UserNameManager.setNumericUserId(data.numericUserId);
        }catch (Exception e){
            // no internet or other error, just skip it
        }
    }

    private void synchronizeObservedCounters(ObservedAdsResponse data) {
        // The observed searches count lives in the same response as the observed ad ids.
        ObservedAdsManager.setItemsAndRefreshCount(data.observedAdsIds);
        ObservedSearchesManager.setCount(data.countsData.searchesCount);
    }
}
