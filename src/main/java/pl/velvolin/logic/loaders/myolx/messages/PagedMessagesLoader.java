/*
 * Base class for paged message loaders. loadInBackground calls the subclass's getMessages with the
 * stored page and wraps either the result or the caught exception in a TaskResponse, so failures
 * reach the caller as data rather than as a thrown exception. onStartLoading forces a new load
 * every time the loader starts.
 */
package pl.velvolin.logic.loaders.myolx.messages;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.net.responses.MyMessagesResponse;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.logic.tasks.TaskResponse;

/**
 * Base messages loader
 */
public abstract class PagedMessagesLoader extends AsyncTaskLoader<TaskResponse<MyMessagesResponse>> {
    protected int pageNo;

    public PagedMessagesLoader(Context context, int pageNo) {
        super(context);
        this.pageNo = pageNo;
    }

    /**
     * Subclasses fetch page pageNo here. Any Exception thrown is caught in loadInBackground and
     * recorded in the response.
     */
    public abstract MyMessagesResponse getMessages(int pageNo);

    @Override
    public TaskResponse<MyMessagesResponse> loadInBackground() {
        TaskResponse<MyMessagesResponse> resp = new TaskResponse<MyMessagesResponse>();

        try {
            resp.data = getMessages(pageNo);
        }
        catch (Exception ex) {
            handleError(ex, resp);
        }

        return resp;
    }

    /**
     * Any page at or below 1 counts as first, so 0 and negative numbers are treated as the first
     * page too.
     */
    public boolean isFirstPage() {
        return pageNo <= 1;
    }

    @Override
    protected void onStartLoading() {
        // Reloads on every start, even if a result was already delivered.
        forceLoad();
    }

    private void handleError(Exception ex, TaskResponse<MyMessagesResponse> response) {
        ex.printStackTrace();
        response.error = ex;
        // The code is derived from the exception's cause, not from ex itself, and getCause returns
        // null when ex wraps no other exception.
        response.errorCode = ErrorHelper.getStandardErrorCode(ex.getCause());
    }
}
