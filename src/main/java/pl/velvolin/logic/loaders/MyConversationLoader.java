/*
 * Loads one conversation in the background, either by id or by URL, depending on which constructor
 * was used. Each constructor sets only one of the two fields and leaves the other null. Exceptions
 * are logged, stored, and given a standard error code derived from their cause. A fresh load is
 * forced whenever the loader starts.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.net.responses.conversation.MyConversationResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.logic.tasks.TaskResponse;

public class MyConversationLoader extends AsyncTaskLoader<TaskResponse<MyConversationResponse>> {

    protected String conversationId;
    protected String conversationUrl;

    public MyConversationLoader(Context context, String conversationId) {
        super(context);
        this.conversationId = conversationId;
    }

    // The boolean only distinguishes this constructor from the id-based one
    public MyConversationLoader(Context context, String conversationUrl, boolean byUrl) {
        super(context);
        this.conversationUrl = conversationUrl;
    }


    @Override
    public TaskResponse<MyConversationResponse> loadInBackground() {
        TaskResponse<MyConversationResponse> taskResponse = new TaskResponse<>();
        try {
            // The id is checked first. If both fields are null, the response comes back with
            // neither data nor error set.
            if (conversationId != null) {
                taskResponse.data = CommunicationV2.getConversation(conversationId);
            } else if (conversationUrl != null) {
                taskResponse.data = CommunicationV2.getConversationByUrl(conversationUrl);
            }
        } catch(Exception e){
            handleError(e, taskResponse);
        }
        // This log line runs after both success and failure.
        Log.d("MyConversationLoader", "data fetched");
        return taskResponse;
    }


    private void handleError(Exception e, TaskResponse<MyConversationResponse> taskResponse) {
        e.printStackTrace();
        taskResponse.error = e;
        taskResponse.errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }


}
