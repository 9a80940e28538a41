/*
 * Sends a block or unblock request for a user on a loader thread and wraps the response, or the
 * caught exception, in a TaskResponse. The requested flag stays readable afterwards, so the caller
 * can tell which action the result belongs to.
 */
package pl.velvolin.logic.loaders.myolx.conversation;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class BlockUserLoader extends AsyncTaskLoader<TaskResponse<BaseResponse>> {

    private static final String TAG = BlockUserLoader.class.getSimpleName();

    protected String userId;
    /**
     * Passed as is to blockUser and exposed by isBlocked.
     */
    protected boolean block;

    public BlockUserLoader(Context context, String userId, boolean block) {
        super(context);
        this.userId = userId;
        this.block = block;
    }

    @Override
    public TaskResponse<BaseResponse> loadInBackground() {

        TaskResponse<BaseResponse> result = new TaskResponse<BaseResponse>();

        try {
            BaseResponse response = CommunicationV2.blockUser(userId, block);
            result.data = response;
        } catch (Exception e) {
            // retriveData error
            result.error = e;
        }

        return result;
    }

    /**
     * Returns the flag that was requested, not a state confirmed by the server.
     */
    public boolean isBlocked() {
        return block;
    }

    @Override
    protected void onStartLoading() {
        // Every start sends the request again.
        forceLoad();

    }

}
