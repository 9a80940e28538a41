/*
 * Fetches the user's communicator number through CommunicationV2 in the background. The loader
 * takes no input besides the context, so every run makes the same request.
 */
package pl.velvolin.logic.loaders.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.settings.SettingsCommunicatorResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader to get communicator number
 */
public class CommunicatorGetLoader extends BaseLoader<SettingsCommunicatorResponse> {
    public CommunicatorGetLoader(Context context) {
        super(context);
    }

    @Override
    public SettingsCommunicatorResponse workInBackground() throws Exception {
        return CommunicationV2.getCommunicatorNumber();
    }
}
