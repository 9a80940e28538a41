/*
 * Runs as a repeating delayed check. Once a page URL exists and no injection signal has arrived
 * within SIGNAL_STALE_MS, it refreshes the wrapper if the automation script is missing and
 * otherwise only logs. A recent signal clears the started flag instead.
 */
package com.garsavio.android.webview;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.webview2.WebViewHelper;
import com.garsavio.util.DelayedAction;
import com.garsavio.util.Log2;

class InjectionWatcher extends DelayedAction {
	final WebViewWrapper wrapper;

	InjectionWatcher(WebViewWrapper wrapper, long delay) {
		super(delay);
		this.wrapper = wrapper;
	}

	@Override
	public void onDelayElapsed() {
		if (WebViewHelper.getWebViewUrl(wrapper.webView) != null) {
			long timeSinceLastSignal = System.currentTimeMillis() - wrapper.lastSignalTime;
			if (timeSinceLastSignal > WebViewWrapper.SIGNAL_STALE_MS) {
				if (!wrapper.isAutomationInjected()) {
					GarsavioAndroidAutomation.started = true;
					Log2.logWithThreadInfo("Injection watcher triggering update. Last signal " + timeSinceLastSignal + " ago.", this, Log2.LEVEL_VERBOSE);
					wrapper.refresh();
				}else {
					Log2.logWithThreadInfo("Warning: Injection watcher no update needed but last signal " + timeSinceLastSignal + " ago.", this, Log2.LEVEL_VERBOSE);
				}
			}else {
				GarsavioAndroidAutomation.started = false;
			}
		}
		
		// Restarts itself on every pass, including when no URL is loaded yet, so polling continues
		// for as long as the wrapper does.
		wrapper.injectionWatcher.Start();
	}
}
