/*
 * Submits a new email address through CommunicationV2.changeMail in the background. setData must
 * be called before the load starts, because until then newMail is null and would be sent as null.
 */
package pl.velvolin.logic.loaders.myolx.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.BaseResponseWithErrors;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader changing email
 */
public class EmailChangeLoader extends BaseLoader<BaseResponseWithErrors> {
    private String newMail;

    public EmailChangeLoader(Context context) {
        super(context);
    }

    public void setData(String newMail) {
        this.newMail = newMail;
    }

    @Override
    public BaseResponseWithErrors workInBackground() throws Exception {
        return CommunicationV2.changeMail(newMail);
    }
}
