/*
 * Restores the conversation identified by id by calling activateMessage on a loader thread. The
 * response, or any exception caught, is returned in a TaskResponse so callers check result.error.
 */
package pl.velvolin.logic.loaders.myolx.conversation;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class RestoreChatLoader extends AsyncTaskLoader<TaskResponse<BaseResponse>> {

    private static final String TAG = RestoreChatLoader.class.getSimpleName();

    /**
     * The id is passed unchanged to activateMessage; null is not checked here.
     */
    protected String id;

    public RestoreChatLoader(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public TaskResponse<BaseResponse> loadInBackground() {

        TaskResponse<BaseResponse> result = new TaskResponse<BaseResponse>();

        try {
            BaseResponse response = CommunicationV2.activateMessage(id);
            result.data = response;
        } catch (Exception e) {
            // retriveData error
            result.error = e;
        }

        return result;
    }

    @Override
    protected void onStartLoading() {
        // Every start sends the request again, including a restart after a success.
        forceLoad();
    }

}
