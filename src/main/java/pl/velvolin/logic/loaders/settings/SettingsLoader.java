/*
 * Fetches the settings definition through CommunicationV2 in the background. The loader takes no
 * input besides the context, so every run makes the same request.
 */
package pl.velvolin.logic.loaders.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.settings.SettingsDefinitionResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader for settings configuration
 */

public class SettingsLoader extends BaseLoader<SettingsDefinitionResponse> {
    public SettingsLoader(Context context) {
        super(context);
    }

    @Override
    public SettingsDefinitionResponse workInBackground() throws Exception {
        return CommunicationV2.getSettingsDefinition();
    }
}
