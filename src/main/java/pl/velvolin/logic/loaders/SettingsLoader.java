/*
 * Supplies BaseLoader with the request for the settings definition; workInBackground just returns
 * CommunicationV2.getSettingsDefinition and lets any exception propagate to BaseLoader.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;

import pl.velvolin.data.net.responses.settings.SettingsDefinitionResponse;
import pl.velvolin.logic.CommunicationV2;

public class SettingsLoader extends BaseLoader<SettingsDefinitionResponse> {

    public SettingsLoader(Context context) {
        super(context);
    }

    @Override
    public SettingsDefinitionResponse workInBackground() throws Exception {
        return CommunicationV2.getSettingsDefinition();
    }
}
