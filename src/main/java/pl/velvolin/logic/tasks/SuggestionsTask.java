/*
 * Base for background tasks that build a list of suggestions and deliver it to a listener on the
 * UI thread. Subclasses implement getParams, which runs on the worker thread with the stored
 * context and the strings passed to execute. The returned items are copied into a new list and
 * handed to the listener set through setSuggestionsListener.
 */
package pl.velvolin.logic.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class SuggestionsTask<T> extends
                                         AsyncTask<String, Void, ArrayList<T>> {

    protected WeakReference<OnSuggestionsListener> listenerRef;
    private   Context                              context;

    public interface OnSuggestionsListener<T> {
        public void onSuggestionsLoaded(ArrayList<T> result);
    }

    public SuggestionsTask(Context context) {
        this.context = context;
    }

    /**
     * Must be called before the task finishes, because onPostExecute reads listenerRef without a
     * null check.
     */
    public void setSuggestionsListener(OnSuggestionsListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * runs on the UI thread before doInBackground
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * runs on a background thread
     */
    @Override
    protected ArrayList<T> doInBackground(String... strings) {

        ArrayList<T> data = new ArrayList<>();
        data.addAll(getParams(context, strings));
        return data;
    }

    /**
     * runs on the UI thread after doInBackground
     */
    @Override
    protected void onPostExecute(ArrayList<T> result) {
        OnSuggestionsListener listener = this.listenerRef.get();
        if (listener != null) {
            listener.onSuggestionsLoaded(result);
        }
    }

    /**
     * Must not return null, since doInBackground passes the result straight to addAll.
     */
    public abstract ArrayList<T> getParams(Context context, String... strings);
}
