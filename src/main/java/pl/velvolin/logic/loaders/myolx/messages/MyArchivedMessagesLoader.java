/*
 * Loads one page of archived messages. The base class calls getMessages with its stored page
 * number on a background thread, and this class adds no filters of its own.
 */
package pl.velvolin.logic.loaders.myolx.messages;

import android.content.Context;

import pl.velvolin.data.net.responses.MyMessagesResponse;
import pl.velvolin.logic.CommunicationV2;

/**
 * Messages loader
 */
public class MyArchivedMessagesLoader extends PagedMessagesLoader {
    public MyArchivedMessagesLoader(Context context, int pageNo) {
        super(context, pageNo);
    }

    @Override
    public MyMessagesResponse getMessages(int pageNo) {
        return CommunicationV2.getMyArchivedMessagesList(pageNo);
    }
}
