/*
 * Calls CommunicationV2.reminPassword in the background with the email and the two password fields
 * and returns the outcome in a TaskResponse. Every exception is caught and stored in error with no
 * error code, so a failed call still delivers a response object.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.net.responses.RemindPasswordResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class RemindPasswordLoader extends AsyncTaskLoader<TaskResponse<RemindPasswordResponse>> {

    private static final String TAG = RemindPasswordLoader.class.getSimpleName();
    private String email;
    private String password;
    private String password2;

    public RemindPasswordLoader(Context context, String email, String password, String password2) {
        super(context);
        this.email = email;
        this.password = password;
        this.password2 = password2;
    }

    @Override
    public TaskResponse<RemindPasswordResponse> loadInBackground() {
        TaskResponse data = new TaskResponse<>();
        try {
            Log.d(TAG, email);
            data.data = CommunicationV2.reminPassword(email, password, password2);
        } catch (Exception e) {
            data.error = e;
        }
        return data;
    }

    @Override
    protected void onStartLoading() {
        // Forces a new request on each start instead of delivering an earlier result.
        forceLoad();
    }
}
