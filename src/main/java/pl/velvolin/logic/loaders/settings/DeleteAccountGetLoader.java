/*
 * Fetches the delete-account information through CommunicationV2 in the background. The loader
 * takes no input besides the context, so every run makes the same request.
 */
package pl.velvolin.logic.loaders.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.settings.SettingsDeleteAccountResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader to get delete account info
 */

public class DeleteAccountGetLoader extends BaseLoader<SettingsDeleteAccountResponse> {
    public DeleteAccountGetLoader(Context context) {
        super(context);
    }

    @Override
    public SettingsDeleteAccountResponse workInBackground() throws Exception {
        return CommunicationV2.getSettingsDeleteResponse();
    }
}
