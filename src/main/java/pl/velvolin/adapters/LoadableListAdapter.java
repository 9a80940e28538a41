package pl.velvolin.adapters;

import android.os.Bundle;
import android.widget.BaseAdapter;

import pl.velvolin.interfaces.RetryListener;

/**
 * Adapter of a paged list whose last row is a footer: nothing, a loading row, or a
 * "connection problem" row whose retry button calls the RetryListener.
 */
public abstract class LoadableListAdapter<T> extends BaseAdapter {

    public enum LoadingFooterType {
        None,
        Loading,
        ConnectionProblem
    }

    private static final String KEY_FOOTER_TYPE = "loadableListAdapterFooterType";

    protected LoadingFooterType footerType = LoadingFooterType.None;
    protected RetryListener retryListener;

    public void setLoadingFooterType(LoadingFooterType type) {
        footerType = type;
        notifyDataSetChanged();
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    public void saveAdapterState(Bundle outState) {
        outState.putString(KEY_FOOTER_TYPE, footerType.name());
    }

    /**
     * A null bundle or one saved by nobody leaves the footer as it is.
     */
    public void restoreAdapterState(Bundle savedState) {
        if (savedState != null && savedState.containsKey(KEY_FOOTER_TYPE)) {
            setLoadingFooterType(LoadingFooterType.valueOf(savedState.getString(KEY_FOOTER_TYPE)));
        }
    }
}
