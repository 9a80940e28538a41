/*
 * Receives the calls that the injected page script makes through the JavaScript interface. Script
 * replies land in callbackResult, which WebViewWrapper.evaluateSync clears with resetResult, polls
 * with hasResult and reads with getResult. DOM clicks become ClickEvent listeners. Key input and
 * value changes become SetValueEvent objects queued in one EventAggregator, which is flushed when
 * input moves to another element or a click arrives. Injection signals and DOM pushes go to the
 * owning WebViewWrapper.
 */
package com.garsavio.android.webview;

import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.events.ClickEvent;
import com.garsavio.android.events.SetValueEvent;
import com.garsavio.communication.EventAggregator;
import com.garsavio.util.Log2;

public class DomEventBridge {

	WebViewWrapper wrapper;
	/**
	 * Volatile because the interface methods run on the WebView's JavaScript bridge thread while
	 * evaluateSync polls from another thread; null means no reply has arrived yet.
	 */
	volatile String callbackResult = null;
	String domId;
	long lastEventTime = 0;
	int lastDomId = 0;
	String lastValue = null;
	EventAggregator eventAggregator = new EventAggregator();

	public DomEventBridge(WebViewWrapper wrapper) {
		this.wrapper = wrapper;
	}

	private void enqueueEvent(SetValueEvent ev) {
		eventAggregator.Enqueue(ev, 1000, GarsavioAndroidAutomation.getEventCapture());
	}

	public void onSignal() {
	}

	public void onInjectionSignal() {
		Log2.logWithThreadInfo("Injection signal.", this, Log2.LEVEL_VERBOSE);
		GarsavioAndroidAutomation.started = false;
		// Records the signal time that InjectionWatcher compares against SIGNAL_STALE_MS before it
		// decides whether to refresh.
		wrapper.markSignal();
	}

	void resetResult() {
		callbackResult = null;
		Log2.logWithThreadInfo("Result reset.", this, Log2.LEVEL_VERBOSE);
	}

	boolean hasResult() {
		return callbackResult != null;
	}

	String getResult() {
		return callbackResult;
	}

	public void onCallback(String val) {
		callbackResult = val;
		if (callbackResult != null)
			Log2.logWithThreadInfo("Callback got: " + callbackResult.substring(0, Math.min(Math.max(callbackResult.length() - 1, 0), 20)) + "...", this, Log2.LEVEL_VERBOSE);
	}

	public void onNotify(String arg) {
	}

	public void onDomClick(String domId) {
		try {
			GarsavioAndroidAutomation.started = true;
			// Flushing first sends any queued value changes before the click is recorded, which
			// keeps them in order.
			eventAggregator.SendNow();
			this.domId = domId;
			Log2.logWithThreadInfo("Dom Click Event: " + this.domId, this, Log2.LEVEL_VERBOSE);
			GarsavioAndroidAutomation.getEventCapture().addListener(new ClickEvent(Integer.parseInt(this.domId)));
		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}

	public void onDomKeyEvent(String keyEvent) {
		try {
			Log2.logWithThreadInfo("Dom Key Event: " + keyEvent, this, Log2.LEVEL_VERBOSE);

			// Expects "id;text", so "12;abc" gives element 12 and text "abc"; without a ';' the
			// read of pair[1] throws and the event is only logged.
			String[] pair = keyEvent.split(";");
			int domId = Integer.parseInt(pair[0]);
			if (domId != lastDomId) {
				eventAggregator.SendNow();
				lastDomId = domId;
			}

			String key = pair[1];
			// Text equal to the last queued value injects an Enter down/up pair instead of being
			// queued again; onValueChange also updates lastValue.
			if (key.equals(lastValue)) {
				KeyEvent kd = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
				KeyEvent ku = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
				GarsavioAndroidAutomation.Key(kd);
				GarsavioAndroidAutomation.Key(ku);
			} else {
				SetValueEvent ev = new SetValueEvent(domId, "value", key);
				lastValue = key;
				enqueueEvent(ev);
			}

		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}

	public void onValueChange(String value) {
		try {
			Log2.logWithThreadInfo("Value Change Event: " + value, this, Log2.LEVEL_VERBOSE);
			String[] pair = value.split(";");
			int domId = Integer.parseInt(pair[0]);
			if (domId != lastDomId) {
				eventAggregator.SendNow();
				lastDomId = domId;
			}
			String valStr = pair[1];
			SetValueEvent ev = new SetValueEvent(domId, "TagValue", valStr);
			lastValue = valStr;
			enqueueEvent(ev);

		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}

	public void onDomExternalUpdate(String dom) {
		Log2.logWithThreadInfo("Dom external update event.", this, Log2.LEVEL_VERBOSE);
		wrapper.setResult(dom);
	}

	// The injected page script calls window.garsavio by these names.
	@JavascriptInterface public void ReturnResult(String val) { onCallback(val); }
	/**
	 * ReturnVoid reaches onNotify, which ignores its argument, so it never fills callbackResult.
	 */
	@JavascriptInterface public void ReturnVoid(String arg) { onNotify(arg); }
	@JavascriptInterface public void SignalInjected() { onInjectionSignal(); }
	@JavascriptInterface public void UpdateDom(String dom) { onDomExternalUpdate(dom); }
	@JavascriptInterface public void OnClickEvent(String domId) { onDomClick(domId); }
	@JavascriptInterface public void OnKeyEvent(String keyEvent) { onDomKeyEvent(keyEvent); }
	@JavascriptInterface public void OnChangedEvent(String value) { onValueChange(value); }
}
