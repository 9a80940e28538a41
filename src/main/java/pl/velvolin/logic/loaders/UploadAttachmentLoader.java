/*
 * Uploads an Attachment through CommunicationV2 on a background thread and returns what the server
 * sends back, as an Attachment inside a TaskResponse.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.Attachment;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;

public class UploadAttachmentLoader extends AsyncTaskLoader<TaskResponse<Attachment>> {

    private Attachment attachment;

    public UploadAttachmentLoader(Context context, Attachment attachment) {
        super(context);
        this.attachment = attachment;
    }

    @Override
    public TaskResponse<Attachment> loadInBackground() {
        TaskResponse data = new TaskResponse<>();
        try {
            data.data = CommunicationV2.uploadAttachment(attachment);
        } catch (Exception e) {
            data.error = e;
            // A RetrofitError marks the response with errorCode 1, while other exceptions set only
            // error, so callers should check error first.
            if (e instanceof RetrofitError)
                data.errorCode = 1;
        }
        return data;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
