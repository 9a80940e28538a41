/*
 * Tracks one WebViewWrapper per WebView, keyed by the view's identity hash code. ensureRegistered
 * posts a WrapperCreator to the view, so the wrapper exists only after that runnable runs, and
 * getWrapper returns null until then.
 */
package com.garsavio.android.webview;

import android.webkit.WebView;

import com.garsavio.android.logging.InstrumentationSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewRegistry {
	static Map<Integer, WebViewWrapper> wrappersByView = new HashMap<Integer, WebViewWrapper>();
	final static Object registryLock = new Object();

	public static boolean isEnabled() {
		return InstrumentationSettings.isWebTestingEnabled();
	}

	public static void refreshAll() {
		List<WebViewWrapper> values;
		synchronized (registryLock) {
			// Copies under the lock and refreshes outside it, since each refresh can block for a
			// whole synchronous script timeout.
			values = new ArrayList<WebViewWrapper>(wrappersByView.values());
		}
		for (WebViewWrapper wrapper : values)
			wrapper.refresh();
	}

	public static void ensureRegistered(final WebView webView) {
		if (!isEnabled() || wrappersByView.containsKey(System.identityHashCode(webView)))
			return;

		webView.post(new WrapperCreator(webView));
	}

	public static WebViewWrapper getWrapper(WebView webView) {
		synchronized (registryLock) {
			return wrappersByView.containsKey(System.identityHashCode(webView)) ?
					wrappersByView.get(System.identityHashCode(webView)) :
					null;
		}
	}

	public static void clearAll() {
		synchronized (registryLock) {
			wrappersByView.clear();
		}
	}
}
