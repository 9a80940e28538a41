/*
 * Tests for the hooked agent, one per job, each sent as an RPC from a loopback peer through the
 * base class's call(), which pumps the main looper until the reply arrives. The fixture built by
 * AgentTestBase.hook() supplies the shared state: the activity and its views, the clicks counter,
 * the assigned port, serviceLog and the onPump hook. Most tests first change something on a view
 * or send a request, then either assert at once or poll with TestSupport.idleUntil when the
 * agent's work lands later on the main thread. Element ids come from id(), which reads the agent's
 * element cache that the fixture's first GetFullHierachy call filled.
 */
package com.garsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.elementtree.tasks.UIHilightTask;
import com.garsavio.android.webview.DomEventBridge;
import com.garsavio.android.webview.WebViewRegistry;
import com.garsavio.communication.MessageReader;
import com.garsavio.proxy.AppProxy;
import com.garsavio.rpc.RpcMethodCall;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pl.velvolin.TestSupport;

/** One test per job of the agent, each driven by the peer over loopback. */
public class AgentJobsTest extends AgentTestBase {

    // Job 1: connect and register; the device service hands out the port and hears the status.
    @Test
    public void job1_connectAndReportStatus() throws Exception {
        String pkg = activity.getPackageName();
        // serveDeviceService logs each request as "action param0 param1"; a port request carries
        // no param1, so the string concatenation writes "null".
        assertTrue(serviceLog.contains("GetAssignedPort " + pkg + " null"));
        assertTrue(serviceLog.contains("ReportStatus " + pkg + " started"));
        assertTrue(serviceLog.contains("ReportStatus " + pkg + " running"));
        // Element 0 is the device root, so getting its properties shows the channel still answers
        // after registration.
        assertEquals(0, ((Map) call("GetProperties", 0)).get("Id"));
        GarsavioAndroidAutomation.UnHook(activity);
        // Each poll drains the service intents started since the last poll, so the pause report
        // sent by UnHook reaches serviceLog only through this loop.
        TestSupport.idleUntil(() -> {
            serveDeviceService();
            return serviceLog.contains("ReportStatus " + pkg + " pause");
        });
    }

    // Job 2: connection info toast (shown only when the device has a non-loopback address).
    @Test
    public void job2_displayInfo() throws Exception {
        call("ShowDisplayInfo");
        InetAddress address = GarsavioAndroidAutomation.getLocalAddress();
        // The toast is checked only when getLocalAddress() finds an address; with none, the test
        // passes without asserting anything.
        if (address != null) {
            TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            String text = ShadowToast.getTextOfLatestToast();
            // The port in the text is the one serveDeviceService handed out, so the toast reflects
            // the channel actually in use.
            assertTrue(text, text.contains("WLAN - " + address.getHostAddress() + ":" + port));
            assertTrue(text, text.contains("USB  - localhost:" + port));
        }
    }

    // Job 3: device and app info from the tree's root elements.
    @Test
    public void job3_deviceAndAppInfo() throws Exception {
        Map device = (Map) call("GetProperties", 0);
        assertEquals(Build.BRAND, device.get("Brand"));
        assertEquals(Build.MANUFACTURER, device.get("Manufacturer"));
        // getRootNode() gives the app element; its properties describe the hooked activity, not
        // the device.
        Map app = (Map) call("GetProperties", GarsavioAndroidAutomation.getRootNode().getId());
        assertEquals("android.app.Activity", app.get("Classname"));
        assertEquals(activity.getPackageName(), app.get("Title"));
        assertEquals("Portrait", app.get("DeviceOrientation"));
    }

    // Job 4: the element tree.
    @Test
    public void job4_elementTree() throws Exception {
        Map tree = (Map) call("GetFullHierachy");
        assertEquals(0, tree.get("Id"));
        // find() walks the tree depth first and returns the first node whose Text equals "OK".
        Map ok = find(tree, "Text", "OK");
        assertEquals("android.widget.Button", ok.get("Classname"));
        // The tree's id for the button must match the cache's id for the same view.
        assertEquals(id(button), ok.get("Id"));
        assertEquals(button.getWidth(), ok.get("Width"));
        assertEquals("hello", find(tree, "Id", id(edit)).get("Text"));
        assertEquals("HostActivity", find(tree, "FormType", "Window").get("Title"));
    }

    // Job 5: refresh an element: its properties again, plus the view's own getters.
    @Test
    public void job5_refreshElement() throws Exception {
        // The text is changed on the view directly, so a matching reply proves UpdateElement
        // re-reads the view rather than serving stale properties.
        button.setText("Go");
        Map props = (Map) call("UpdateElement", id(button));
        assertEquals("Go", props.get("Text"));
        // Keys named after getters such as "getWidth" hold values read from the view's own
        // methods.
        assertEquals(button.getWidth(), props.get("getWidth"));
        assertEquals(true, call("Refresh"));
    }

    // Job 5: a selection made backwards reports the number of selected characters.
    @Test
    public void job5_backwardSelectionLength() throws Exception {
        edit.setText("hello");
        // The anchor is 4 and the caret is 1, so the expected length is 4 - 1 = 3, not a negative
        // number.
        edit.setSelection(4, 1);
        assertEquals(3, ((Map) call("UpdateElement", id(edit))).get("SelectionLength"));
    }

    // Job 6: find elements by point and by id; the top-level window contains them.
    @Test
    public void job6_locate() throws Exception {
        // center() adds half the width and height to the view's on-screen position.
        int[] c = center(button);
        assertEquals(id(button), call("GetElementAt", c[0], c[1]));
        c = center(edit);
        assertEquals(id(edit), call("GetDescendantAt", c[0], c[1]));
        Object window = call("GetTopLevel");
        // The check is ordered: the button against the window is true, but the window against the
        // button is false.
        assertEquals(true, call("IsSameElement", id(button), window));
        assertEquals(false, call("IsSameElement", window, id(button)));
    }

    // Job 7: click an element.
    @Test
    public void job7_click() throws Exception {
        call("Click", id(button));
        assertEquals(1, clicks);
    }

    // Job 8: touch an element at a screen point, and tap the view under a point.
    @Test
    public void job8_touchAndTap() throws Exception {
        int[] c = center(button);
        // Both events are dispatched synchronously, so a single click is counted before the Tap
        // below.
        call("DispatchTouch", id(button), MotionEvent.ACTION_DOWN, c[0], c[1]);
        call("DispatchTouch", id(button), MotionEvent.ACTION_UP, c[0], c[1]);
        assertEquals(1, clicks);
        // Tap's click lands later on the main thread, so the counter is polled until it reaches 2.
        call("Tap", c[0], c[1]);
        TestSupport.idleUntil(() -> clicks == 2);
    }

    // Job 9: set values: text, seek bar, selection, list scroll.
    @Test
    public void job9_setValues() throws Exception {
        call("SetProperty", id(edit), "Text", "world");
        assertEquals("world", edit.getText().toString());
        // 42.7 is passed as a double and the progress becomes 42, with the fraction dropped.
        call("SetProperty", id(seek), "Value", 42.7);
        assertEquals(42, seek.getProgress());
        // Index 2 of the adapter's "a", "b", "c" is "c".
        call("SetNamedProperty", id(spinner), "SelectItemAt", 2, null);
        assertEquals(2, spinner.getSelectedItemPosition());
        // Row 30 of the 40 rows lies off screen, so the test waits for the scroll to settle.
        call("SetNamedProperty", id(list), "ScrollToIndex", 30, null);
        TestSupport.idleUntil(() -> list.getFirstVisiblePosition() == 30);
    }

    // Job 10: screenshot of an element.
    @Test
    public void job10_screenshot() throws Exception {
        // The reply is an encoded image; decoding it shows its pixel size equals the button's
        // bounds.
        byte[] png = (byte[]) call("GetRawData", id(button), "png", 100);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(button.getWidth(), image.getWidth());
        assertEquals(button.getHeight(), image.getHeight());
    }

    // Job 11: highlight: an overlay blinks over the window, then goes.
    @Test
    public void job11_highlight() throws Exception {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        call("Highlight", id(button), 1000);
        // The overlay is added as the decor view's last child; the second wait then expects it to
        // be removed after the 1000 passed in.
        TestSupport.idleUntil(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof UIHilightTask.HilightView);
        TestSupport.idleUntil(() -> !(decor.getChildAt(decor.getChildCount() - 1) instanceof UIHilightTask.HilightView));
    }

    // Job 12: visibility: an element outside its scroll view is scrolled into view.
    @Test
    public void job12_scrollIntoView() throws Exception {
        // far sits below a 200-pixel spacer inside a 60-pixel scroll view, so at scroll 0 it is
        // out of view.
        assertEquals(0, scroll.getScrollY());
        assertEquals(true, call("IsVisible", id(far)));
        // IsVisible reports true only after scrolling, shown by the changed scroll offset.
        assertTrue(scroll.getScrollY() > 0);
    }

    // Job 13: swipe gesture from a point.
    @Test
    public void job13_swipe() throws Exception {
        int[] c = center(probe);
        // The swipe starts at x 10 on the probe's middle row; the last event's raw x is asserted
        // as 10 + 100 = 110.
        call("Swipe", 10, c[1], 0, 100, 50, 5);
        // Probe copies every event with MotionEvent.obtain, so the recorded list survives
        // recycling.
        List<MotionEvent> events = probe.events;
        assertEquals(MotionEvent.ACTION_DOWN, events.get(0).getAction());
        MotionEvent last = events.get(events.size() - 1);
        assertEquals(MotionEvent.ACTION_UP, last.getAction());
        assertEquals(110, last.getRawX(), 1);
    }

    // Job 14: keys and soft keyboard.
    @Test
    public void job14_keysAndKeyboard() throws Exception {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Robolectric's input method shadow records the toggle, so visibility can be asserted at
        // once.
        call("ToggleKeyboard");
        assertTrue(shadowOf(imm).isSoftInputVisible());
        call("HideKeyboard");
        TestSupport.idleUntil(() -> !shadowOf(imm).isSoftInputVisible());
        assertEquals(false, call("IsKeyboardVisible"));
        // The key is named in braces; the back key finishes the only activity.
        call("PressKey", "{BACK}");
        assertTrue(activity.isFinishing());
    }

    // Job 15: reflection on an element's view: methods and fields.
    @Test
    public void job15_reflection() throws Exception {
        // The method runs on the element's view, and its return value comes back in the reply.
        assertEquals("OK", call("InvokeMethod", id(button), "getText"));
        call("InvokeMethod", id(edit), "setText", "abc");
        assertEquals("abc", edit.getText().toString());
        call("InvokeMethod", id(seek), "setProgress", 33);
        assertEquals(33, seek.getProgress());
        // label is Probe's own field; a field that does not exist yields false instead of an error
        // reply.
        assertEquals(true, call("SetField", id(probe), "label", "changed"));
        assertEquals("changed", call("GetField", id(probe), "label"));
        assertEquals(false, call("SetField", id(probe), "missing", "x"));
    }

    // Job 16: record what the user does: a click, then raw touches in alternate mode.
    @Test
    public void job16_recordUserEvents() throws Exception {
        // false selects the normal mode, which records higher-level events such as clicks instead
        // of raw touches.
        call("StartCapture", false);
        int[] c = center(button);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        List events = (List) call("GetEvents");
        // The DOWN and UP pair is recorded as one EventClick.
        assertEquals(1, events.size());
        // Each recorded event is a serialized RPC call, parsed back by event().
        RpcMethodCall click = event(events.get(0));
        assertEquals("EventClick", click.methodName);
        Map fields = (Map) click.params.get(0);
        assertEquals(id(button), fields.get("Element"));
        assertEquals("Center", fields.get("Location"));
        assertEquals(false, fields.get("IsLongClick"));
        assertNotNull(find((Map) fields.get("Tree"), "Text", "OK"));
        assertTrue(fields.get("Screenshot") instanceof byte[]);

        // The click from the first phase is cleared so the alternate-mode events start at index 0.
        call("ClearEvents");
        call("StartCapture", true);
        c = center(probe);
        // The touch moves from x 10 to 110 across the probe, giving start, move and end records.
        touch(MotionEvent.ACTION_DOWN, 10, c[1]);
        touch(MotionEvent.ACTION_MOVE, 60, c[1]);
        touch(MotionEvent.ACTION_UP, 110, c[1]);
        events = (List) call("GetEvents");
        assertEquals("TouchStart", ((Map) event(events.get(0)).params.get(0)).get("TouchType"));
        assertEquals("TouchEnd", ((Map) event(events.get(events.size() - 1)).params.get(0)).get("TouchType"));
        call("StopCapture");
        // After StopCapture, a further touch must leave the event count unchanged.
        touch(MotionEvent.ACTION_DOWN, 10, c[1]);
        assertEquals(events.size(), ((List) call("GetEvents")).size());
    }

    // Recording rule: a touch held longer than 800 ms (and under 5 s) is a long click.
    @Test
    public void heldTouchIsRecordedAsLongClick() throws Exception {
        call("StartCapture", false);
        int[] c = center(button);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        // 900 ms is past the 800 ms threshold and well under 5 s.
        Thread.sleep(900);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        Map click = (Map) event(((List) call("GetEvents")).get(0)).params.get(0);
        assertEquals(true, click.get("IsLongClick"));
    }

    /**
     * Parses one string from GetEvents with the channel's MessageReader, the same reader call()
     * uses for replies.
     */
    static RpcMethodCall event(Object message) throws Exception {
        return (RpcMethodCall) new MessageReader(new ByteArrayInputStream(((String) message).getBytes())).ReadIncomingMessage();
    }

    // Job 17 (and job 23, the busy flag): WebView DOM scripting. Robolectric runs no page script,
    // so the test plays the page: it answers each script the agent loads through the bridge.
    @Test
    public void job17_webViewScriptingAndBusyFlag() throws Exception {
        // The WebView is added to the root layout with a height of 40 pixels.
        WebView web = add((ViewGroup) button.getParent(), new WebView(activity), 40);
        web.loadUrl("file:///android_asset/page.html");
        // Dumping the tree makes the agent notice and wrap the new WebView, which the registry
        // poll below waits for.
        call("GetFullHierachy");
        TestSupport.idleUntil(() -> WebViewRegistry.getWrapper(web) != null);
        // The agent exposes its bridge to page script under the name "garsavio"; the test calls it
        // as the page would.
        DomEventBridge page = (DomEventBridge) shadowOf(web).getJavascriptInterface("garsavio");
        String[] answered = {null};
        // onPump runs on each looper pump inside call() and answers each newly loaded javascript:
        // URL once, acting as the page.
        onPump = () -> {
            String script = shadowOf(web).getLastLoadedUrl();
            if (script != answered[0] && script.startsWith("javascript:")) {
                answered[0] = script;
                // The injection check is answered "true" so the agent treats the page as ready;
                // any other script gets the HTML.
                page.ReturnResult(script.contains("typeof rxcInitAutomation") ? "true" : "<p>hi</p>");
            }
        };
        assertEquals("<p>hi</p>", call("WebGetHtml", id(web)));
        // Negative ids such as -101 name DOM elements inside the WebView.
        call("WebJsClick", id(web), -101);
        // A click needs no answer, so the script reports back through ReturnVoid.
        assertEquals("javascript: window.garsavio.ReturnVoid(rxcClick(-101)+'');", shadowOf(web).getLastLoadedUrl());

        call("StartCapture", false);
        // The page reports a click as a string id; the recorded event carries it as the integer
        // -102.
        page.OnClickEvent("-102");
        // The agent stays busy after a page click until the page signals its scripts are injected.
        assertEquals(true, call("IsBusy"));
        Map click = (Map) event(((List) call("GetEvents")).get(0)).params.get(0);
        assertEquals(-102, click.get("Element"));
        page.SignalInjected();
        assertEquals(false, call("IsBusy"));
    }

    // Job 17: a page address set on a WebView that has shown no page yet loads it.
    @Test
    public void job17_pageUrlOnFreshWebView() throws Exception {
        WebView web = add((ViewGroup) button.getParent(), new WebView(activity), 40);
        call("GetFullHierachy");
        TestSupport.idleUntil(() -> WebViewRegistry.getWrapper(web) != null);
        // -100 targets the WebView's document; setting PageUrl on a WebView that has not loaded
        // anything yet must load the page.
        call("WebSetValue", id(web), -100, "PageUrl", "file:///android_asset/page.html");
        TestSupport.idleUntil(() -> "file:///android_asset/page.html".equals(shadowOf(web).getLastLoadedUrl()));
    }

    // Job 18: clear the app's data, all but lib.
    @Test
    public void job18_clearAppData() throws Exception {
        // The app's data directory is the parent of its cache directory.
        File data = activity.getCacheDir().getParentFile();
        File file = new File(activity.getFilesDir(), "note.txt");
        assertTrue(file.createNewFile());
        File lib = new File(data, "lib");
        assertTrue(lib.mkdirs());
        call("ClearAppData");
        // Files go but the lib directory survives.
        assertTrue(!file.exists() && lib.exists());
    }

    // Job 19: close the app from another app's proxy.
    @Test
    public void job19_closeApp() throws Exception {
        // CloseApp runs on its own thread because the agent does its work on the main looper,
        // which idleUntil must keep pumping.
        Thread closer = new Thread(() -> {
            try {
                new AppProxy(port).CloseApp();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        closer.start();
        TestSupport.idleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()) && activity.isFinishing());
    }

    // Job 20: keep-alive requests every 5 s while on.
    @Test
    public void job20_keepAlive() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // 204 with length -1 sends headers only, with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // The agent reads the keep-alive address from this property, pointing it at the local
        // server.
        System.setProperty("garsavio.keepalive.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/");
        try {
            call("KeepAlive", true);
            TestSupport.idleUntil(() -> requests.get() > 0);
            call("KeepAlive", false);
        } finally {
            // Stopping the server and clearing the property keeps them from reaching later tests.
            server.stop(0);
            System.clearProperty("garsavio.keepalive.url");
        }
    }

    // Job 21: Wi-Fi toggle: set for good (negative delay), or for a number of seconds.
    @Test
    public void job21_wifiToggle() throws Exception {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // A negative delay leaves Wi-Fi off with no restore.
        call("SetWifi", false, -1);
        assertEquals(false, wifi.isWifiEnabled());
        long start = System.currentTimeMillis();
        // The call blocks for the 1 s given and then restores Wi-Fi to its earlier state, which is
        // off.
        call("SetWifi", true, 1);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(false, wifi.isWifiEnabled());
    }

    // Job 22: toast.
    @Test
    public void job22_toast() throws Exception {
        call("ShowToast", "hello there");
        TestSupport.idleUntil(() -> "hello there".equals(ShadowToast.getTextOfLatestToast()));
    }

    // The channel: an unknown method or element gets an empty reply, and the agent keeps serving.
    @Test
    public void unknownMethodOrElementGetsEmptyReply() throws Exception {
        // Unknown methods and unknown ids both get a reply with no params, which call() maps to
        // null.
        assertNull(call("NoSuchMethod"));
        assertNull(call("GetProperties", 12345));
        // A normal request right afterwards shows the channel is still serving.
        assertEquals(0, ((Map) call("GetProperties", 0)).get("Id"));
    }
}
