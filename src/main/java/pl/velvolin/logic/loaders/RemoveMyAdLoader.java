/*
 * Keeps the id of the user's ad, and loadInBackground hands back a newly built TaskResponse with
 * nothing assigned to data or error; each start forces that load.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.tasks.TaskResponse;

public class RemoveMyAdLoader extends AsyncTaskLoader<TaskResponse<BaseResponse>> {

    protected String adId;

    public RemoveMyAdLoader(Context context, String adId) {
        super(context);
        this.adId = adId;
    }

    @Override
    public TaskResponse<BaseResponse> loadInBackground() {
        TaskResponse<BaseResponse> data = new TaskResponse<>();
        return data;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
