/*
 * Asks CommunicationV2 in the background to remove the SMS notification settings. No parameters
 * are sent, and the result is a plain BaseResponse.
 */
package pl.velvolin.logic.loaders.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader to remove sms settings
 */
public class SMSUnsubscribeLoader extends BaseLoader<BaseResponse> {

    public SMSUnsubscribeLoader(Context context) {
        super(context);
    }

    @Override
    public BaseResponse workInBackground() throws Exception {
        return CommunicationV2.removeSMSNotifications();
    }
}
