/*
 * For WebViews that have a registered wrapper with a result, reports that result along with scroll
 * offsets, scale, page URL, browser details and the wrapper's state. Without a wrapper or a
 * result, it returns empty properties.
 */
package com.garsavio.android.properties;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.garsavio.android.webview.WebViewRegistry;
import com.garsavio.android.webview.WebViewWrapper;

import java.util.Properties;

public class WebViewPropertyProvider implements PropertyProvider {

    @Override
    public Properties getProperties(View currentView){
        Properties properties = new Properties();

        if (currentView instanceof WebView) {
            WebView wv = (WebView) currentView;
            WebViewWrapper wrapper = WebViewRegistry.getWrapper(wv);
            if (wrapper != null) {
                // All page properties depend on a result being present, so a WebView without one
                // reports nothing from this provider.
                if (wrapper.getResult() != null) {
                    properties.put("RxDom", wrapper.getResult());

                    float scale = wrapper.getScale();
                    String lastUrl = wrapper.getLastUrl();
                    if (lastUrl == null) {
                        lastUrl = "";
                    }
                    // BasicViewPropertyProvider skips ScrollX and ScrollY for WebViews, so these
                    // are the values used.
                    properties.put("ScrollX", wv.getScrollX());
                    properties.put("ScrollY", wv.getScrollY());
                    properties.put("Scale", scale);
                    properties.put("PageUrl", lastUrl);
                    properties.put("BrowserName", "Garsavio Android Browser");
                    properties.put("BrowserVersion", "Android API " + Build.VERSION.SDK_INT);
                    // Stored as the string "false", not a Boolean, unlike the other flags.
                    properties.put("FullScreen", "false");
                    properties.put("State", wrapper.getState());
                }
            }
        }

        return properties;
    }
}
