/*
 * Sends a reply message in the background through CommunicationV2.sendMessage and returns the
 * reply or the error in a TaskResponse.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.crashlytics.android.Crashlytics;

import pl.velvolin.data.net.responses.AnswerSentResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class SendAnswerLoader extends AsyncTaskLoader<TaskResponse<AnswerSentResponse>> {

    private static final String TAG = SendAnswerLoader.class.getSimpleName();
    private String message;
    private String riakKey;
    private String id;

    public SendAnswerLoader(Context context, String message, String riakKey, String id) {
        super(context);
        this.message = message;
        this.riakKey = riakKey;
        this.id = id;
    }

    @Override
    public TaskResponse<AnswerSentResponse> loadInBackground() {
        TaskResponse data = new TaskResponse<>();
        try {
            // The argument order differs from the constructor's: id goes first, then message, then
            // riakKey.
            data.data = CommunicationV2.sendMessage(id, message, riakKey);
        } catch (Exception e) {
            // Failures are written to the Crashlytics log with their message before being stored,
            // which gives crash reports context; errorCode is not set.
            Crashlytics.log("TaskResponse exception " + e.getMessage());
            data.error = e;
        }
        return data;
    }


    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
