/*
 * Runnable posted to the WebView's thread. It re-registers the bridge as garsavio, loads the given
 * page or javascript: URL when that URL is non-null, then signals anyone waiting on the task.
 */
package com.garsavio.android.webview;

import android.webkit.WebView;

import com.garsavio.util.WaitableRunnable;

public class UrlLoadTask extends WaitableRunnable implements Runnable {

	final WebViewWrapper wrapper;
	boolean isLoaded = false;
	boolean isCancelled = false;
	String url;
	WebView webView;

	public UrlLoadTask(WebViewWrapper wrapper, WebView webView, String url) {
		this.wrapper = wrapper;
		this.url = url;
		this.webView = webView;
	}

	@Override
	public void run() {
		webView.addJavascriptInterface(wrapper.bridge, "garsavio");
		if (url != null) webView.loadUrl(url);
		signalDone();
	}
}
