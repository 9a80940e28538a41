/*
 * Asks CommunicationV2 in the background to remove communicator notifications. No parameters are
 * sent, and the result is a plain BaseResponse.
 */
package pl.velvolin.logic.loaders.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader to remove notifications
 */
public class CommunicatorRemoveNotification extends BaseLoader<BaseResponse> {

    public CommunicatorRemoveNotification(Context context) {
        super(context);
    }

    @Override
    public BaseResponse workInBackground() throws Exception {
        return CommunicationV2.removeCommunicatorNotification();
    }
}
