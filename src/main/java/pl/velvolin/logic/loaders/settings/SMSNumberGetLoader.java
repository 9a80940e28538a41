/*
 * Fetches the SMS notification settings through CommunicationV2 in the background. The loader
 * takes no input besides the context, so every run makes the same request.
 */
package pl.velvolin.logic.loaders.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.settings.SettingsSMSNotificationResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader to get sms notification settings
 */
public class SMSNumberGetLoader extends BaseLoader<SettingsSMSNotificationResponse> {
    public SMSNumberGetLoader(Context context) {
        super(context);
    }

    @Override
    public SettingsSMSNotificationResponse workInBackground() throws Exception {
        return CommunicationV2.getSMSNotificationNumber();
    }
}
