/*
 * Registers the device with GCM off the main thread, keeps the token in Config, sends it to the
 * backend and persists it through Gcm only when the backend accepts it.
 */
package pl.velvolin.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import pl.velvolin.config.Config;
import pl.velvolin.helpers.Logger;
import pl.velvolin.logic.CommunicationV2;

public class GcmRegisterIntentService extends IntentService {

    public GcmRegisterIntentService() {
        super("GcmRegisterIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(GcmRegisterIntentService.this);
            Config.GCMRegId = gcm.register("YOUR_GCM_SENDER_ID");
            // A rejected bind stores nothing, so the next prepareGCM finds no ID and starts
            // registration again.
            if (CommunicationV2.bindGCMToken(Config.GCMRegId)) {
                Gcm.storeRegistrationId(this, Config.GCMRegId);
            }
        } catch (Exception e) {
            Logger.push("ERROR", "GCM ERROR", e.getMessage());
        }
    }
}
