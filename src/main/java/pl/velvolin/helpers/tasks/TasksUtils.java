package pl.velvolin.helpers.tasks;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Runs tasks side by side: on Android 3.0 and later AsyncTask.execute runs them one at a time.
 */
public class TasksUtils {

    @SafeVarargs
    public static <P, Pr, R> AsyncTask<P, Pr, R> executeOnExecutorIfNewerAndroid(AsyncTask<P, Pr, R> task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        return task.execute(params);
    }
}
