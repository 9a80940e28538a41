/*
 * Logs into the backend with a Facebook session token on the loader's background thread. The login
 * response, or any exception it throws, is wrapped in a TaskResponse, so callers check
 * result.error instead of catching.
 */
package pl.velvolin.logic.loaders.login;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import pl.velvolin.data.net.responses.LoginResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class FacebookSessionLoginLoader  extends AsyncTaskLoader<TaskResponse<LoginResponse>> {


    private static final String TAG = FacebookSessionLoginLoader.class.getSimpleName();
    private String facebookSessionToken;

    public FacebookSessionLoginLoader(Context context,
                                      String facebookSessionToken) {
        super(context);
        this.facebookSessionToken = facebookSessionToken;
    }

    @Override
    public TaskResponse<LoginResponse> loadInBackground() {

        TaskResponse<LoginResponse> result = new TaskResponse<LoginResponse>();

        try {
            // Logs only whether the token is non-null, not the token's value.
            Log.d(TAG, "FBSession token present: " + (facebookSessionToken != null));
            LoginResponse response = CommunicationV2.loginWithFacebookSessionToken(facebookSessionToken);
            result.data = response;
        } catch (Exception e) {
            // retriveData error
            result.error = e;
        }

        return result;
    }

    @Override
    protected void onStartLoading() {

        // Calling forceLoad on every start means there is no result caching, so restarting the
        // loader repeats the login request.
        forceLoad();

    }

}
