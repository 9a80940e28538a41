/*
 * Fetches the password change definition through CommunicationV2 in the background. The loader
 * takes no input besides the context, so every run makes the same request with no parameters.
 */
package pl.velvolin.logic.loaders.myolx.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.settings.PasswordChangeDefinitionResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader to get password change definition
 */

public class PasswordChangeDefinitionLoader extends BaseLoader<PasswordChangeDefinitionResponse> {
    public PasswordChangeDefinitionLoader(Context context) {
        super(context);
    }

    @Override
    public PasswordChangeDefinitionResponse workInBackground() throws Exception {
        return CommunicationV2.getPasswordChangeDefinition();
    }
}
