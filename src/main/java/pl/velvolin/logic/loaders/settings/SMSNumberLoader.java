/*
 * Sends the phone number given at construction to CommunicationV2.sendSMSNotoficationNumber in the
 * background. The number is stored as given and is not checked before it is sent.
 */
package pl.velvolin.logic.loaders.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader sending the sms notification number
 */

public class SMSNumberLoader extends BaseLoader<BaseResponse> {

    private String phoneNumber;

    public SMSNumberLoader(Context context, String phoneNumber) {
        super(context);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public BaseResponse workInBackground() throws Exception {
        return CommunicationV2.sendSMSNotoficationNumber(phoneNumber);
    }
}
