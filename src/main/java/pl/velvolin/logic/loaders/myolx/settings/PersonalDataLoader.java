/*
 * Fetches the user's current personal profile through CommunicationV2 in the background. No input
 * besides the context is needed, so every run makes the same request.
 */
package pl.velvolin.logic.loaders.myolx.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.settings.PersonalProfileDefinitionResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader to get initial personal data
 */
public class PersonalDataLoader extends BaseLoader<PersonalProfileDefinitionResponse> {
    public PersonalDataLoader(Context context) {
        super(context);
    }

    @Override
    public PersonalProfileDefinitionResponse workInBackground() throws Exception {
        return CommunicationV2.getPersonalProfile();
    }
}
