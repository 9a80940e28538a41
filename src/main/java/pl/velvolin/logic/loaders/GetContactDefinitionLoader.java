/*
 * Fetches the contact form definition for one ad in the background. Any exception is stored as the
 * response error with no error code set, so receivers can tell that a failure happened but not its
 * kind from errorCode. A fresh load is forced on every start.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.net.responses.ContactDefinitionResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class GetContactDefinitionLoader extends AsyncTaskLoader<TaskResponse<ContactDefinitionResponse>> {

    private String adId;
    private String TAG = GetContactDefinitionLoader.class.getSimpleName();

    public GetContactDefinitionLoader(Context context, String adId) {
        super(context);
        this.adId = adId;
    }

    @Override
    public TaskResponse<ContactDefinitionResponse> loadInBackground() {
        TaskResponse<ContactDefinitionResponse> taskResponse = new TaskResponse<>();
        try {

            taskResponse.data = CommunicationV2.getContactDefinition(adId);
        } catch (Exception e) {
            taskResponse.error = e;
        }
        return taskResponse;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }


}
