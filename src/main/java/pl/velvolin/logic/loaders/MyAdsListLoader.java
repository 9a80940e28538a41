/*
 * Fetches one page of the user's ads of a given type in the background. Any exception is logged,
 * stored, and mapped to a standard code from its cause. isFirstPage lets receivers tell whether
 * the result starts a list or continues one. A new load is forced on every start.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.net.responses.MyAdsListResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.logic.tasks.TaskResponse;

public class MyAdsListLoader extends AsyncTaskLoader<TaskResponse<MyAdsListResponse>> {

    private int pageNo;
    private MyAdsListResponse.Type type;

    public MyAdsListLoader(Context context, MyAdsListResponse.Type type, int pageNo) {
        super(context);
        this.pageNo = pageNo;
        this.type = type;
    }

    @Override
    public TaskResponse<MyAdsListResponse> loadInBackground() {
        TaskResponse<MyAdsListResponse> taskResponse = new TaskResponse<>();
        try {
            taskResponse.data = CommunicationV2.getMyAdsList(type, pageNo);
        } catch(Exception e){
            handleError(e, taskResponse);
        }
        Log.d("MyAdsListLoader", "data fetched");
        return taskResponse;
    }


    /**
     * Page numbers of 1 or less count as the first page. For example, 0 and 1 both return true,
     * and 2 returns false.
     */
    public boolean isFirstPage() {
        return pageNo <= 1;
    }

    /**
     * Error handling
     */
    private void handleError(Exception e, TaskResponse<MyAdsListResponse> taskResponse) {
        e.printStackTrace();
        taskResponse.error = e;
        // The mapping uses the cause, so the code reflects the wrapped failure rather than the
        // outer exception.
        taskResponse.errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }


}
