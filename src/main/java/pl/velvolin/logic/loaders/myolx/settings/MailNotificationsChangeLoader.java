/*
 * Saves three mail notification switches. setData records them, and workInBackground sends them in
 * the same order to CommunicationV2.changeMailNotification.
 */
package pl.velvolin.logic.loaders.myolx.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader changing mail notification settings
 */
public class MailNotificationsChangeLoader extends BaseLoader<BaseResponse> {
    protected boolean mailings;
    protected boolean notifications;
    protected boolean adsAlamrs;

    public MailNotificationsChangeLoader(Context context) {
        super(context);
    }

    /**
     * Call this before the load starts. Any flag never set here stays false, because boolean
     * fields default to false.
     */
    public void setData(boolean mailings, boolean notifications, boolean adsAlamrs) {
        this.mailings = mailings;
        this.notifications = notifications;
        this.adsAlamrs = adsAlamrs;
    }

    @Override
    public BaseResponse workInBackground() throws Exception {
        return CommunicationV2.changeMailNotification(this.mailings, this.notifications, this.adsAlamrs);
    }
}
