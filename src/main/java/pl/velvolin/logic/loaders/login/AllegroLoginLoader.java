/*
 * Runs the login off the main thread through CommunicationV2.loginWithAllegro and hands the
 * loader's caller one TaskResponse holding either the response or the caught exception; loading
 * begins whenever the loader is started.
 */
package pl.velvolin.logic.loaders.login;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.net.responses.LoginResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

/**
 * Loader that logs in with a partner (Allegro) login and password; it returns one TaskResponse
 * and never throws.
 */
public class AllegroLoginLoader extends AsyncTaskLoader<TaskResponse<LoginResponse>> {

    private String login;
    private String password;

    public AllegroLoginLoader(Context context, String login, String password) {
        super(context);
        this.login = login;
        this.password = password;
    }

    @Override
    public TaskResponse<LoginResponse> loadInBackground() {

        TaskResponse<LoginResponse> result = new TaskResponse<LoginResponse>();

        try {
            // Any exception lands in result.error, so the caller checks error before data instead
            // of the loader failing.
            result.data = CommunicationV2.loginWithAllegro(login, password);
        } catch (Exception e) {
            // retriveData error
            result.error = e;
        }

        return result;
    }

    @Override
    protected void onStartLoading() {

        // No result is kept for reuse, so every start, including a restart, logs in again.
        forceLoad();

    }

}
