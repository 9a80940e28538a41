/*
 * Scroll view that passes each scroll-position change to every listener added with
 * addOnScrollChangedListener, in the order they were added, after ScrollView has handled the
 * change. Each listener also receives the view, so one listener can serve several views.
 */
package pl.velvolin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView that tells every added listener about each scroll change.
 */
public class NotifyingScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }

    private final List<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A listener added twice is called twice, because add does no duplicate check.
        for (OnScrollChangedListener listener : listeners) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
