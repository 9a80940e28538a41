/*
 * Toggles whether an ad is observed on the server and reports the outcome by broadcast.
 * startObserveAdService parcels the ad into the intent. onHandleIntent inverts the ad's isObserved
 * flag and sends the new state to the server. When the response carries counts, it syncs the local
 * observed-ad list. It then broadcasts success or error, with the requested state and the ad id.
 */
package pl.velvolin.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import pl.velvolin.data.Ad;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.net.responses.ObservedAdsResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;

public class ObserveAdIntentService extends IntentService {

    public static final  String INTENT_ARG_ADVERT                    = "advert_param";
    public static final  String BROADCAST_ACTION_OBSERVED            = "pl.velvolin.ad_observed_changed";
    public static final  String BROADCAST_EXTRA_ADDED_TO_OBSERVED    = "isAddedToObserved";
    public static final  String BROADCAST_EXTRA_AD_ID                = "changed_ad_id";
    public static final  String BROADCAST_EXTRA_ERROR_MESSAGE        = "error_message";
    /**
     * Both error broadcasts use this action: a server refusal carries
     * BROADCAST_EXTRA_ERROR_MESSAGE, while a transport failure carries BROADCAST_EXTRA_EXCEPTION.
     */
    public static final  String BROADCAST_ACTION_OBSERVED_ERROR      = "pl.velvolin.ad_observed_changed_error";
    public static final  String BROADCAST_EXTRA_EXCEPTION            = "exception";

    public static void startObserveAdService(Context context, Ad advert) {
        Intent intent = new Intent(context, ObserveAdIntentService.class);
        intent.putExtra(ObserveAdIntentService.INTENT_ARG_ADVERT, advert);
        context.startService(intent);
    }

    public ObserveAdIntentService() {
        super("ObserveAdIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The ad extra must be present; without it the next line throws.
        Ad advert = intent.getParcelableExtra(ObserveAdIntentService.INTENT_ARG_ADVERT);

        // The requested state is the opposite of the current one; for example, an observed ad
        // (true) is sent as false to stop observing it.
        boolean isAddedToObserved = advert.isObserved;

        // toggle the observed state
        if (isAddedToObserved) {
            isAddedToObserved = false;
        } else {
            isAddedToObserved = true;
        }



        TaskResponse<ObservedAdsResponse> response = new TaskResponse<>();

        try {
            response.data = CommunicationV2.changeObservedAd(isAddedToObserved, advert.id);

            // A response that reports failure is handled as an error, and the server's message
            // goes to the error broadcast.
            if (response.data.isSucceeded()) {

                // The local list is synchronized only when counts came back, and then from the
                // returned id list, which is cast to ArrayList.
                if (response.data.countsData != null) {
                    ArrayList<String> ads = (ArrayList<String>) response.data.observedAdsIds;
                    ObservedAdsManager.synchronize(ads);
                }
                sendObservedBroadcast(isAddedToObserved, advert.id);

            } else {
                sendObservedBroadcastError(response.data.message, isAddedToObserved, advert.id);
            }

        } catch (RetrofitError e) {
            // Only RetrofitError is caught. The exception is rebuilt from its message and cause,
            // and the error code is taken from the cause, though only the exception is broadcast.
            response.error = new Exception(e.getMessage(), e.getCause());
            response.errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
            sendObservedBroadcastError(response.error, isAddedToObserved, advert.id);
        }
    }

    private void sendObservedBroadcast(boolean isAddedToObserved, String id) {
        Intent infoIntent = new Intent();
        infoIntent.setAction(BROADCAST_ACTION_OBSERVED);
        infoIntent.putExtra(BROADCAST_EXTRA_ADDED_TO_OBSERVED, isAddedToObserved);
        infoIntent.putExtra(BROADCAST_EXTRA_AD_ID, id);
        sendBroadcast(infoIntent);
    }

    /**
     * Sends the exception as a Serializable extra, alongside the attempted state and the ad id.
     */
    private void sendObservedBroadcastError(Exception exception, boolean isAddedToObserved, String id) {
        Intent infoIntent = new Intent();
        infoIntent.setAction(ObserveAdIntentService.BROADCAST_ACTION_OBSERVED_ERROR);
        infoIntent.putExtra(BROADCAST_EXTRA_ADDED_TO_OBSERVED, isAddedToObserved);
        infoIntent.putExtra(BROADCAST_EXTRA_AD_ID, id);
        infoIntent.putExtra(BROADCAST_EXTRA_EXCEPTION, exception);
        sendBroadcast(infoIntent);
    }

    private void sendObservedBroadcastError(String errMsg, boolean isAddedToObserved, String id) {
        Intent infoIntent = new Intent();
        infoIntent.setAction(ObserveAdIntentService.BROADCAST_ACTION_OBSERVED_ERROR);
        infoIntent.putExtra(BROADCAST_EXTRA_ADDED_TO_OBSERVED, isAddedToObserved);
        infoIntent.putExtra(BROADCAST_EXTRA_AD_ID, id);
        infoIntent.putExtra(BROADCAST_EXTRA_ERROR_MESSAGE, errMsg);
        sendBroadcast(infoIntent);
    }
}
