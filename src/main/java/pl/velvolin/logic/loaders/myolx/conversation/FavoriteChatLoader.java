/*
 * Sets or clears the favourite mark on a conversation on a loader thread and wraps the response,
 * or the caught exception, in a TaskResponse. The requested flag stays readable afterwards, so the
 * caller knows which change the result belongs to.
 */
package pl.velvolin.logic.loaders.myolx.conversation;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class FavoriteChatLoader extends AsyncTaskLoader<TaskResponse<BaseResponse>> {

    private static final String TAG = FavoriteChatLoader.class.getSimpleName();

    protected String id;
    /**
     * Passed as is to favoriteConversation and exposed by isFavorite.
     */
    protected boolean setFavorite;

    public FavoriteChatLoader(Context context, String id, boolean setFavorite) {
        super(context);
        this.id = id;
        this.setFavorite = setFavorite;
    }

    @Override
    public TaskResponse<BaseResponse> loadInBackground() {

        TaskResponse<BaseResponse> result = new TaskResponse<BaseResponse>();

        try {
            BaseResponse response = CommunicationV2.favoriteConversation(id, setFavorite);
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
    public boolean isFavorite() {
        return setFavorite;
    }

    @Override
    protected void onStartLoading() {
        // Every start sends the request again.
        forceLoad();
    }

}
