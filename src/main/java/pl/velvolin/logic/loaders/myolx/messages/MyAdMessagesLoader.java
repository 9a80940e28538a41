/*
 * Loads one page of messages for a single ad. The ad id and the marked and unread filters are
 * fixed at construction, and the base class passes its stored page number to getMessages on a
 * background thread.
 */
package pl.velvolin.logic.loaders.myolx.messages;

import android.content.Context;

import pl.velvolin.data.net.responses.MyMessagesResponse;
import pl.velvolin.logic.CommunicationV2;

/**
 * Messages loader
 */
public class MyAdMessagesLoader extends PagedMessagesLoader {
    protected String adId;
    protected boolean onlyMarked;
    protected boolean onlyUnread;

    public MyAdMessagesLoader(Context context, int pageNo, String adId, boolean onlyMarked, boolean onlyUnread) {
        super(context, pageNo);

        this.pageNo = pageNo;
        this.adId = adId;
        this.onlyMarked = onlyMarked;
        this.onlyUnread = onlyUnread;
    }

    @Override
    public MyMessagesResponse getMessages(int pageNo) {
        // The pageNo parameter is the base class's stored page. Both filters are forwarded
        // unchanged to the ad-specific list call.
        return CommunicationV2.getMessagesListForAd(this.adId, pageNo, this.onlyMarked, this.onlyUnread);
    }
}
