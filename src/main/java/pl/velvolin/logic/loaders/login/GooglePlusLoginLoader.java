/*
 * Logs into the backend with a Google token. A token injected through setToken is tried first; if
 * that login throws, a fresh server-auth token for the connected account is requested from
 * GoogleAuthUtil and sent instead. Results and errors are placed in a TaskResponse. A
 * consent-required error also launches the consent intent on the given activity, which must handle
 * the outcome itself. The finally block clears whatever token was last assigned from Google's
 * cache, even when none was obtained.
 */
package pl.velvolin.logic.loaders.login;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import pl.velvolin.config.Config;
import pl.velvolin.data.net.responses.LoginResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

/**
 * You have to manually recover from onactivityresult!!
 */
public class GooglePlusLoginLoader extends AsyncTaskLoader<TaskResponse<LoginResponse>> {

    private static final String TAG = GooglePlusLoginLoader.class.getSimpleName();
    /**
     * These scopes are joined with spaces into the api_scope part of the oauth2 scope string.
     */
    final List<String> SCOPES = Arrays.asList("email");
    private GoogleApiClient apiClient;
    private Activity activity;
    /**
     * Holds the token set by setToken before loading; when it is non-null it is tried before
     * asking GoogleAuthUtil.
     */
    private String injectedToken;

    public GooglePlusLoginLoader(Context context, GoogleApiClient apiClient, Activity activity) {
        super(context);
        this.apiClient = apiClient;
        this.activity = activity;
    }

    /**
     * Call this before the load starts, because loadInBackground reads the field when it runs.
     */
    public void setToken(String injectedToken) {
        this.injectedToken = injectedToken;
    }

    @Override
    public TaskResponse<LoginResponse> loadInBackground() {

        TaskResponse<LoginResponse> result = new TaskResponse<LoginResponse>();
        String googlePlusSessionToken = "";
        String clientServerId = "";

        // When Google Play login is unavailable in the configuration, clientServerId stays empty
        // and goes into the scope string as is.
        if(Config.getConfiguration().isGooglePlayLoginAvailable()) {
            clientServerId = Config.getConfiguration().googlePlusConfig.clientServerId;
        }
        boolean loggedWithPreloadedToken = false;
        try {
            if(injectedToken != null) {
                try {
                    googlePlusSessionToken = injectedToken;
                    result.data = CommunicationV2.loginWithGooglePlusToken(googlePlusSessionToken);
                    // This flag is set only if the injected login returns without throwing. A
                    // failed injected login leaves its exception in result.error and falls through
                    // to the fresh-token path, whose outcome can overwrite it.
                    loggedWithPreloadedToken = true;
                } catch (Exception e) {
                    // retriveData error
                    result.error = e;
                }
            }

            if(!loggedWithPreloadedToken) {
                // For example, with client id X and the single scope "email", the string becomes
                // "oauth2:server:client_id:X:api_scope:email".
                String scope = String.format("oauth2:server:client_id:%s:api_scope:%s", clientServerId, TextUtils.join(" ", SCOPES));
                // getToken blocks on the network. Its IOException, UserRecoverableAuthException
                // and GoogleAuthException are handled by the outer catches below.
                googlePlusSessionToken = GoogleAuthUtil.getToken(getContext(), Plus.AccountApi.getAccountName(apiClient), scope);
                // The client is disconnected once a token is obtained and is not reconnected in
                // this loader.
                apiClient.disconnect();

                try {
                    LoginResponse response = CommunicationV2.loginWithGooglePlusToken(googlePlusSessionToken);
                    result.data = response;
                } catch (Exception e) {
                    // retriveData error
                    result.error = e;
                }
            }

        } catch (IOException transientEx) {
            result.error = transientEx;

        } catch (UserRecoverableAuthException e) {
            // The user must grant consent; the outcome is delivered to the
            // activity's onActivityResult.
            result.error = e;
            // This call runs on the background thread. The returned result still holds this
            // exception, so callers see a failure until the activity handles consent.
            activity.startActivityForResult(e.getIntent(), 9810);
        } catch (GoogleAuthException authEx) {
            // This catch must come after UserRecoverableAuthException, its subclass, so the
            // consent case is caught first; reversing the order would not compile.
            result.error = authEx;
        } catch (Exception e) {
            result.error = e;
            // Any other exception escaping the outer try is rethrown unchecked, so this load
            // returns no TaskResponse; the finally block still runs first.
            throw new RuntimeException(e);
        }finally {
            try {
                // Removing the token from Google's cache makes the next getToken call fetch a new
                // one. Failures here are only printed.
                GoogleAuthUtil.clearToken(getContext(), googlePlusSessionToken);
            } catch (GoogleAuthException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    @Override
    protected void onStartLoading() {
        // Each start begins a fresh load.
        forceLoad();
    }

}
