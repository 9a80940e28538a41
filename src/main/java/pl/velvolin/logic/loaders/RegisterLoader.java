/*
 * Sends a registration request on a background thread with the entered email, both password fields
 * and the rules and newsletter choices. The reply lands in data, and any exception is caught and
 * kept in error. The caller therefore inspects the returned TaskResponse instead of catching
 * anything itself.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.net.responses.RemindPasswordResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class RegisterLoader extends AsyncTaskLoader<TaskResponse<RemindPasswordResponse>> {
    private static final String TAG = RegisterLoader.class.getSimpleName();
    private String email;
    private String password;
    private String password2;
    private Boolean rules;
    private Boolean newsletter;

    public RegisterLoader(Context context, String email, String password, String password2, Boolean rules, Boolean newsletter) {
        super(context);
        this.email = email;
        this.password = password;
        this.password2 = password2;
        this.rules = rules;
        this.newsletter = newsletter;
    }

    @Override
    public TaskResponse<RemindPasswordResponse> loadInBackground() {
        // The raw TaskResponse lets the call's result be assigned to data without a cast;
        // errorCode is never set by this loader.
        TaskResponse data = new TaskResponse<>();
        try {
            Log.d(TAG, email);
            data.data = CommunicationV2.register(email, password, password2, rules, newsletter);
        } catch (Exception e) {
            data.error = e;
        }
        return data;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
