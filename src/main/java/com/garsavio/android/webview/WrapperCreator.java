/*
 * Runs on the WebView's thread after WebViewRegistry posts it, creating the wrapper there and
 * storing it under the registry lock by identity hash.
 */
package com.garsavio.android.webview;

import android.webkit.WebView;

class WrapperCreator implements Runnable {
	WebViewWrapper wrapper = null;
	WebView webView;

	public WrapperCreator(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		synchronized (WebViewRegistry.registryLock) {
			wrapper = new WebViewWrapper(webView);
			WebViewRegistry.wrappersByView.put(System.identityHashCode(webView), wrapper);
		}
	}
}
