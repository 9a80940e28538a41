/*
 * Drives one WebView for automation. Construction enables JavaScript, disables caching, registers
 * DomEventBridge under garsavio, reloads the page and starts InjectionWatcher. Scripts run by
 * being loaded as URLs through UrlLoadTask: send fires and forgets, while evaluateSync posts and
 * then polls the bridge until the page calls ReturnResult or the timeout passes. Most element
 * operations first wait on injectionWait. The last serialized DOM is cached in result together
 * with its state and URL, and is filled either by refresh or by setResult.
 */
package com.garsavio.android.webview;

import android.hooks.AndroidHook;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.logging.Bounds;
import com.garsavio.android.webview2.ScriptCallback;
import com.garsavio.android.webview2.WebViewHelper;
import com.garsavio.util.DelayedAction;
import com.garsavio.util.DurationTimer;
import com.garsavio.util.Log2;
import com.garsavio.util.ThreadUtils;
import com.garsavio.util.WaitCondition;
import com.garsavio.util.WaitableRunnable;

public class WebViewWrapper implements ScriptCallback {
	private static final String EMPTY_STRING = "";
	private static final String FALSE_TEXT = "false";
	private static final String TRUE_TEXT = "true";
	private static final String STATE_ERROR = "error";
	private static final String JS_INTERFACE_NAME = "garsavio";
	private static final String STATE_LOADING = "loading";
	private static final String STATE_INVALID = "invalid";
	private static final String STATE_COMPLETE = "complete";
	private static final String SEPARATOR_HASH = "#";
	private static final String SEPARATOR_SEMICOLON = ";";
	private static final int SYNC_TIMEOUT_MS = 5000;
	static final long SIGNAL_STALE_MS = 1500;
	private static final int UPDATE_INTERVAL_MS = 3000;

	WebView webView;
	/**
	 * Last serialized DOM; a refresh that times out keeps the previous value.
	 */
	private String result;
	/**
	 * Set by refresh and setResult; refresh runs again only after more than UPDATE_INTERVAL_MS has
	 * passed.
	 */
	private long lastUpdateTime = 0;
	/**
	 * Written by markSignal from the bridge and read by InjectionWatcher.
	 */
	long lastSignalTime = 0;
	private String state = STATE_INVALID;
	private String url = EMPTY_STRING;
	private final Object _syncLock = new Object();
	DomEventBridge bridge = new DomEventBridge(this);
	/**
	 * Started by ensureVisible; clickElement calls sleepRemaining on it before reading the
	 * element's rect.
	 */
	private DurationTimer timer = new DurationTimer(SIGNAL_STALE_MS);
	private WaitCondition injectionWait = new InjectionPendingTimer(this, SYNC_TIMEOUT_MS);
	DelayedAction injectionWatcher = new InjectionWatcher(this, SIGNAL_STALE_MS);

	public WebViewWrapper(WebView webView) {
		configureWebView(webView);
		Log2.logWithThreadInfo("WebViewWrapper created.", this, Log2.LEVEL_VERBOSE);
	}

	final boolean isAutomationInjected() {
		// A timed-out evaluation returns null, which counts as not injected.
		return TRUE_TEXT.equals(evaluate(WebScripts.isAutomationInjected(), null));
	}

	private String currentUrl() {
		// WebView methods must be called on its UI thread, so off that thread the URL is read
		// through WebViewHelper.
		return ThreadUtils.isMainThread() ? webView.getUrl() : WebViewHelper.getWebViewUrl(webView);
	}

	private void configureWebView(WebView webView) {
		this.webView = webView;
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setAppCacheEnabled(false);
		ws.setDomStorageEnabled(true);
		ws.setSaveFormData(false);
		webView.clearCache(true);
		// bridge comes from a field initializer, and field initializers run before the constructor
		// body, so it already exists when it is registered here.
		webView.addJavascriptInterface(bridge, JS_INTERFACE_NAME);
		webView.reload();
		injectionWatcher.Start();
	}

	private void clickAt(Bounds containerBounds, String anchor, int clickType) {
		Bounds webViewBounds = this.getBounds();

		Bounds anchorBounds = ElementGeometry.anchorRect(containerBounds, anchor);
		// anchorPoint is applied to the 10 by 10 anchor box, not to the container, and the point
		// is local to the web view until its origin is added below.
		int[] clickPoint = ElementGeometry.anchorPoint(anchorBounds, anchor);
		int clickX = (int) webViewBounds.x + clickPoint[0];
		int clickY = (int) webViewBounds.y + clickPoint[1];

		// keep the click point inside the right edge of the web view
		int rightGuard = 15;
		// Example: with a view at x 0 and width 400, a click x of 405 moves to 385; the left, top
		// and bottom edges are not adjusted.
		if (clickX >= webViewBounds.x + webViewBounds.width)
			clickX = (int) (webViewBounds.x + webViewBounds.width - rightGuard);

		System.out.println("WebView click on " + clickX + "/" + clickY);
		AndroidHook.injectClick(clickX, clickY, clickType);
	}

	public String getState() {
		return state;
	}

	public void refresh() {
		if (System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL_MS && WebViewHelper.getWebViewUrl(webView) != null) {
			String script = WebScripts.getFullDom(getScale());
			// Stamped before evaluating, so a slow or failed evaluation still blocks another
			// refresh for the whole interval.
			lastUpdateTime = System.currentTimeMillis();
			String res = evaluate(script, null);
			result = res != null ? res : result;
			// state stays complete after a timeout if an earlier DOM is cached.
			state = result != null ? STATE_COMPLETE : STATE_INVALID;
			url = currentUrl();
		}
	}

	public String getResult() {
		return result;
	}

	public Bounds getBounds() {
		ElementNode node = GarsavioAndroidAutomation.getElementCache().findElement(webView);
		return node != null ?
				node.getScreenBounds() :
				new Bounds(0, 0, webView.getWidth(), webView.getHeight());
	}

	public float getScale() {
		return ThreadUtils.isMainThread() ? webView.getScale() : WebViewHelper.getWebViewScale(webView);
	}

	public String getLastUrl() {
		return url;
	}

	public void reloadPage() {
		WebViewHelper.focusWebView(webView);
	}


	@Override
	public String evaluate(String script, String defaultValue) {
		return evaluateSync(script, defaultValue, SYNC_TIMEOUT_MS);
	}

	public String evaluateSync(String script, String defaultValue, int timeout) {
		// Only one call runs at a time, because every call shares the bridge's single result slot.
		synchronized (_syncLock) {
			Log2.logWithThreadInfo("Sync call started.", this, Log2.LEVEL_VERBOSE);

			long time = System.currentTimeMillis();
			bridge.resetResult();
			UrlLoadTask task = new UrlLoadTask(this, webView, script);
			WaitableRunnable.post(webView, task);
			long now;
			// Checks once before sleeping, then every 30 ms; a timeout returns defaultValue even
			// if a reply arrives later.
			for (now = time; !bridge.hasResult() && now - time < timeout; now = System.currentTimeMillis()) {
				ThreadUtils.sleepQuietly(30);
			}
			long totalWaitTime = now - time;

			if (totalWaitTime >= timeout)
				Log2.logWithThreadInfo("Timeout sync call " + totalWaitTime + "ms", this, Log2.LEVEL_VERBOSE);
			else {
				Log2.logWithThreadInfo("Sync call " + totalWaitTime + "ms", this, Log2.LEVEL_VERBOSE);
				defaultValue = bridge.getResult();
			}
			return defaultValue;
		}
	}

	public void highlight(int nodeID, int duration) {
		try {
			injectionWait.waitDefault();
			System.out.println("Highlight " + nodeID);
			WebViewHelper.startScriptThread(this, nodeID, duration);
		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}

	public void clickElement(int nodeID, String anchor, int clickType) {
		injectionWait.waitDefault();
		timer.sleepRemaining();
		String rectSerialized = evaluateRect(nodeID, WebViewHelper.getWebViewScale(webView));
		// The reply has the form prefix#left;top;right;bottom. The default "#0;0;0;0" splits into
		// an empty prefix and an all-zero rect. A reply without '#' throws here, and nothing in
		// this method catches it.
		String[] rectValues = rectSerialized.split(SEPARATOR_HASH);
		Bounds bounds = parseRect(rectValues[1]);
		clickAt(bounds, anchor, clickType);
	}

	public void setValue(int nodeID, String propertyName, Object value) {
		try {
			// Property names match case-insensitively, so TagValue, tagvalue and TAGVALUE all set
			// value.
			if (propertyName.toLowerCase().equals("tagvalue"))
				propertyName = "value";

			if (propertyName.toLowerCase().equals("pageurl")) {
				System.out.println("Load Page: " + value.toString());
				String url = value.toString();
				if (!url.contains("://"))
					url = "http://" + url;
				send(url);
				return;
			}

			injectionWait.waitDefault();
			System.out.println("Set Value: " + propertyName + " = " + value.toString());
			send(WebScripts.setAttribute(nodeID, propertyName, value.toString()));
		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}

	public String getDocumentHtml() {
		String html = EMPTY_STRING;
		try {
			injectionWait.waitDefault();
			System.out.println("GetDocumentHtml:");
			html = evaluate(WebScripts.getHtml(), EMPTY_STRING);
		} catch (Exception ex) {
			Log2.logException(ex);
			// Failures return the exception message instead of throwing; getStyle, getInnerHtml
			// and executeScript follow the same pattern.
			html = ex.getMessage();
		}
		return html;
	}

	void markSignal() {
		lastSignalTime = System.currentTimeMillis();
	}

	public Object getStyle(int nodeID, String style) {
		String value = EMPTY_STRING;
		try {
			injectionWait.waitDefault();
			System.out.println("GetStyle: " + style);
			value = evaluate(WebScripts.getStyle(nodeID, style), EMPTY_STRING);
		} catch (Exception ex) {
			Log2.logException(ex);
			value = ex.getMessage();
		}
		return value;
	}

	public Object setStyle(int nodeID, String style, String value) {
		try {
			injectionWait.waitDefault();
			System.out.println("SetStyle: " + style + " = " + value);
			evaluate(WebScripts.setStyle(nodeID, style, value), EMPTY_STRING);
		} catch (Exception ex) {
			Log2.logException(ex);
			return ex.getMessage();
		}
		// Returns an empty string on success and the exception message on failure.
		return EMPTY_STRING;
	}

	protected String evaluateRect(int nodeId, float scale) {
		return evaluate(WebScripts.getElementInfo(nodeId, scale), SEPARATOR_HASH + "0;0;0;0");
	}

	public Bounds getElementBounds(int nodeID) {
		// Unlike evaluateRect, this expects a bare left;top;right;bottom reply with no # prefix.
		String rect = evaluate(WebScripts.getElementRect(nodeID), "0;0;0;0");
		return parseRect(rect);
	}

	public void setResult(String dom) {
		// Called by the bridge on UpdateDom from the bridge thread; the new timestamp makes
		// refresh skip the next UPDATE_INTERVAL_MS.
		this.lastUpdateTime = System.currentTimeMillis();
		this.result = dom;
		this.state = STATE_COMPLETE;
		GarsavioAndroidAutomation.started = false;
		url = currentUrl();
	}

	public void ensureVisible(int nodeID) {
		try {
			injectionWait.waitDefault();
			System.out.println("EnsureVisible:" + nodeID);
			send(WebScripts.scrollIntoView(nodeID, WebViewHelper.getWebViewScale(webView)));
			timer.start();
		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}

	@Override
	public void send(String url) {
		// Posted without waiting for a reply; used both for page URLs and for scripts.
		UrlLoadTask task = new UrlLoadTask(this, webView, url);
		WaitableRunnable.post(webView, task);
	}

	protected Bounds parseRect(String rect) {
		// Example: "10;20;110;70" gives x 10, y 20, width 100 and height 50; fewer than four parts
		// throws.
		String[] c = rect.split(SEPARATOR_SEMICOLON);
		float left = Float.parseFloat(c[0]);
		float top = Float.parseFloat(c[1]);
		float right = Float.parseFloat(c[2]);
		float bottom = Float.parseFloat(c[3]);
		return new Bounds(left, top, right - left, bottom - top);
	}

	public void jsClick(int nodeID) {
		// Unlike most operations here, no injection wait comes before this.
		System.out.println("WebView js click on element with id " + nodeID);
		send(WebScripts.click(nodeID));
	}

	public String getInnerHtml(int nodeID) {
		String html = EMPTY_STRING;
		try {
			injectionWait.waitDefault();
			System.out.println("GetInnerHtml:");
			html = evaluate(WebScripts.getInnerHtml(nodeID), EMPTY_STRING);
		} catch (Exception ex) {
			Log2.logException(ex);
			html = ex.getMessage();
		}
		return html;
	}

	public String executeScript(String key) {
		String result = EMPTY_STRING;
		try {
			injectionWait.waitDefault();
			System.out.println("ExecuteScript: " + key);
			result = evaluate(WebScripts.executeScript(key), EMPTY_STRING);
		} catch (Exception ex) {
			Log2.logException(ex);
			result = ex.getMessage();
		}
		return result;
	}

}
