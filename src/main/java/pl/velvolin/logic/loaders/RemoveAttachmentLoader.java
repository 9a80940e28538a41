/*
 * Deletes an uploaded attachment on a background thread, identifying it by its riak key and slot,
 * and returns the server's answer in a TaskResponse.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.Attachment;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;

public class RemoveAttachmentLoader extends AsyncTaskLoader<TaskResponse<Attachment>> {

    private Attachment attachment;

    public RemoveAttachmentLoader(Context context, Attachment attachment) {
        super(context);
        this.attachment = attachment;
    }

    @Override
    public TaskResponse<Attachment> loadInBackground() {
        TaskResponse data = new TaskResponse<>();
        try {
            data.data = CommunicationV2.removeAttachment(attachment.getRiakKey(), attachment.getSlot());
        } catch (Exception e) {
            data.error = e;
            // A Retrofit failure is flagged with errorCode 1, while any other exception leaves
            // errorCode untouched, so callers can tell the two kinds apart.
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
