/*
 * Logs out on the backend in the background. Only when that call does not throw, it empties the
 * application's cookie store and clears the global logged-in flag. The server's Boolean answer, or
 * the exception, is returned in a TaskResponse.
 */
package pl.velvolin.logic.loaders.myolx;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class OlxLogOutLoader extends AsyncTaskLoader<TaskResponse<Boolean>> {


    private static final String TAG = OlxLogOutLoader.class.getSimpleName();

    public OlxLogOutLoader(Context context) {
        super(context);
    }

    @Override
    public TaskResponse<Boolean> loadInBackground() {

        TaskResponse<Boolean> result = new TaskResponse<Boolean>();

        try {
            Boolean response = CommunicationV2.logout();
            result.data = response;
            // Cookies are cleared whatever the returned Boolean is. If logout throws, the cookies
            // and Config.isLogged stay unchanged.
            TablicaApplication.getCookieManager().getCookieStore().removeAll();
            Config.isLogged = false;
        } catch (Exception e) {
            // retriveData error
            result.error = e;
        }

        return result;
    }

    @Override
    protected void onStartLoading() {

        forceLoad();

    }

}
