/*
 * Loads one page of the user's sent or received messages, filtered by the marked and unread flags.
 * The sent flag given at construction picks which list call is made.
 */
package pl.velvolin.logic.loaders.myolx.messages;

import android.content.Context;

import pl.velvolin.data.net.responses.MyMessagesResponse;
import pl.velvolin.logic.CommunicationV2;

/**
 * Messages loader
 */
public class MyMessagesLoader extends PagedMessagesLoader {
    protected boolean sent;
    protected boolean onlyMarked;
    protected boolean onlyUnread;
    /**
     * Stays null unless setAutologin is called before the load starts, and is passed as it stands
     * to whichever list call runs.
     */
    protected String autoLog;

    public MyMessagesLoader(Context context, int pageNo, boolean sent, boolean onlyMarked, boolean onlyUnread) {
        super(context, pageNo);

        this.sent = sent;
        this.onlyMarked = onlyMarked;
        this.onlyUnread = onlyUnread;
    }

    public void setAutologin(String auto) {
        this.autoLog = auto;
    }

    @Override
    public MyMessagesResponse getMessages(int pageNo) {
        MyMessagesResponse res;
        // True selects the sent list and false the received list. Both calls get the same page,
        // filters and autoLog value.
        if (this.sent) {
            res = CommunicationV2.getMySentMessagesList(pageNo, this.onlyMarked, this.onlyUnread, autoLog);
        } else {
            res = CommunicationV2.getMyReceivedMessagesList(pageNo, this.onlyMarked, this.onlyUnread, autoLog);
        }
        return res;
    }
}
