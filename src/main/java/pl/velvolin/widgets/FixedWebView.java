/*
 * Adds no behaviour of its own; each constructor passes its arguments straight to WebView, so the
 * view can be built in code or inflated from XML.
 */
package pl.velvolin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of SimpleWebFragment, inflated from its layout.
 */
public class FixedWebView extends WebView {

    public FixedWebView(Context context) {
        super(context);
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
