/*
 * Fetches the mail notification configuration through CommunicationV2 in the background. The
 * loader takes no input besides the context, so every run makes the same request with no
 * parameters.
 */
package pl.velvolin.logic.loaders.myolx.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.settings.MailNotificationsDefinitionResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader to get mail notifications configuration
 */
public class MailNotificationsLoader extends BaseLoader<MailNotificationsDefinitionResponse> {
    public MailNotificationsLoader(Context context) {
        super(context);
    }

    @Override
    public MailNotificationsDefinitionResponse workInBackground() throws Exception {
        return CommunicationV2.getMailNotificaitonsDefinition();
    }
}
