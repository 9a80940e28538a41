/*
 * Keeps a wait pending until the page reports its automation script as injected; each check costs
 * a synchronous script round trip.
 */
package com.garsavio.android.webview;

import com.garsavio.util.WaitCondition;

class InjectionPendingTimer extends WaitCondition {
	final WebViewWrapper wrapper;

	InjectionPendingTimer(WebViewWrapper wrapper, long timeout) {
		super(timeout);
		this.wrapper = wrapper;
	}

	@Override
	protected boolean isPending() {
		return !wrapper.isAutomationInjected();
	}
}
