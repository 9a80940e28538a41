/*
 * Builds the method table served by CommunicationChannel. Each entry wraps a lambda Body in a
 * Method, whose execute turns any exception into a logged failure and a null result. Arguments
 * arrive as the list of decoded RPC params, read by position through num, el and web. An element
 * id is resolved through the automation's element locator on every call. Methods that only act
 * return true, so the driver gets a value back.
 */
package com.garsavio.communication.methods;

import android.app.Activity;
import android.hooks.AndroidHook;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.ElementNode;
import com.garsavio.android.EventCaptureService;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.logging.GesturePathBuilder;
import com.garsavio.android.logging.KeyboardHelper;
import com.garsavio.android.logging.ReflectUtil;
import com.garsavio.android.logging.StorageCleaner;
import com.garsavio.android.webview.WebViewRegistry;
import com.garsavio.android.webview.WebViewWrapper;
import com.garsavio.communication.EventWriter;
import com.garsavio.contracts.Command;
import com.garsavio.contracts.ResponseWriter;
import com.garsavio.device.KeepAliveController;
import com.garsavio.device.WifiToggleTask;
import com.garsavio.util.KeyCodes;
import com.garsavio.util.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The methods the communication channel serves, by name. Element arguments are element ids as
 * found in the tree; coordinates are screen pixels.
 */
public class AutomationMethods {

    /**
     * Lets each method be a lambda that may throw checked exceptions; Method catches them.
     */
    interface Body {
        Object run(ArrayList args) throws Exception;
    }

    /** A named command; a failure is logged and gives no result. */
    static class Method implements Command {
        final String name;
        final boolean oneWay;
        final Body body;

        Method(String name, boolean oneWay, Body body) {
            this.name = name;
            this.oneWay = oneWay;
            this.body = body;
        }

        @Override
        public Object execute(ArrayList args) {
            try {
                return body.run(args);
            } catch (Exception e) {
                Log2.logErrorWithException("Method " + name + " failed.", e);
                // With null, serve sends an empty response, the same as for a method with no
                // result.
                return null;
            }
        }

        @Override
        public String GetName() {
            return name;
        }

        @Override
        public boolean IsOneWay() {
            return oneWay;
        }
    }

    /**
     * Static, so it is shared by every table create builds; KeepAlive with true starts it and with
     * false stops it.
     */
    static final KeepAliveController keepAlive = new KeepAliveController();

    public static Map create() {
        Map m = new HashMap();
        // tree, elements and their properties
        add(m, "GetFullHierachy", a -> new GetFullHierachyMethod(locator()).getTree());
        add(m, "GetProperties", a -> el(a, 0).getProperties());
        add(m, "Refresh", a -> { locator().refresh(); return true; });
        add(m, "UpdateElement", a -> { ElementNode n = el(a, 0); n.invalidate(); n.update(); return n.getProperties(); });
        // Returns the id of the element at the screen point, or null (written as nil) when there
        // is none.
        add(m, "GetElementAt", a -> idOf(locator().findElementAt(num(a, 0), num(a, 1))));
        add(m, "GetDescendantAt", a -> idOf(locator().getRootElement().findDescendantAt(num(a, 0), num(a, 1))));
        add(m, "GetTopLevel", a -> idOf(locator().getTopLevel()));
        add(m, "IsSameElement", a -> locator().isSameElement(el(a, 0), el(a, 1)));
        // actions on elements
        add(m, "Click", a -> { el(a, 0).click(); return true; });
        // Down time and event time are both now; the arguments are element id, action, x and y,
        // and the trailing 0 is the meta state.
        add(m, "DispatchTouch", a -> { long t = SystemClock.uptimeMillis();
            el(a, 0).dispatchTouch(MotionEvent.obtain(t, t, num(a, 1), num(a, 2), num(a, 3), 0)); return true; });
        add(m, "Tap", a -> { GarsavioAndroidAutomation.getRootNode().tap(num(a, 0), num(a, 1)); return true; });
        add(m, "SetProperty", a -> { el(a, 0).setProperty((String) a.get(1), a.get(2)); return true; });
        add(m, "SetNamedProperty", a -> { el(a, 0).setNamedProperty((String) a.get(1), a.get(2), a.get(3)); return true; });
        add(m, "GetRawData", a -> el(a, 0).getRawData((String) a.get(1), num(a, 2), true));
        add(m, "Highlight", a -> { el(a, 0).highlight(num(a, 1)); return true; });
        add(m, "IsVisible", a -> el(a, 0).isVisible());
        add(m, "Swipe", a -> { GesturePathBuilder b = new GesturePathBuilder();
            // Arguments 0 to 5 go to buildSwipePath in order; the same builder then plays the
            // path.
            b.playEvents(b.buildSwipePath(num(a, 0), num(a, 1), num(a, 2), num(a, 3), num(a, 4), num(a, 5))); return true; });
        // keys and soft keyboard
        add(m, "PressKey", a -> { AndroidHook.generateKey(KeyCodes.keyCodeForName((String) a.get(0))); return true; });
        add(m, "HideKeyboard", a -> { KeyboardHelper.hideSoftInputs(activity()); KeyboardHelper.dismissKeyboard(); return true; });
        add(m, "ToggleKeyboard", a -> { KeyboardHelper.attachLayoutListener(); KeyboardHelper.toggleKeyboard(); return true; });
        add(m, "IsKeyboardVisible", a -> KeyboardHelper.isKeyboardVisible());
        // reflection on an element's view
        add(m, "InvokeMethod", a -> { View v = el(a, 0).getView();
            // Arguments after the method name are passed to the invoked method; with only two
            // arguments, null is passed instead of an argument array.
            return ReflectUtil.invokeMethod(v, v, (String) a.get(1), a.size() > 2 ? a.subList(2, a.size()).toArray() : null); });
        add(m, "GetField", a -> ReflectUtil.getField(el(a, 0).getView(), (String) a.get(1)));
        add(m, "SetField", a -> ReflectUtil.setField(el(a, 0).getView(), (String) a.get(1), a.get(2)));
        // recording of user events
        add(m, "StartCapture", a -> { GarsavioAndroidAutomation.getEventCapture().startCapture();
            // The optional first argument turns on the alternate mode; without it the mode is set
            // to false.
            GarsavioAndroidAutomation.getEventCapture().setAlternateMode(a.size() > 0 && (Boolean) a.get(0)); return true; });
        add(m, "StopCapture", a -> { GarsavioAndroidAutomation.getEventCapture().stopCapture(); return true; });
        add(m, "GetEvents", a -> events());
        // Requires the capture object to be an EventCaptureService; any other type fails the cast
        // and the call gets an empty response.
        add(m, "ClearEvents", a -> { ((EventCaptureService) GarsavioAndroidAutomation.getEventCapture()).clearCapturedEvents(); return true; });
        // WebView DOM; the second argument is the DOM element's RxID
        add(m, "WebRefresh", a -> { web(a).refresh(); return web(a).getResult(); });
        add(m, "WebGetHtml", a -> web(a).getDocumentHtml());
        add(m, "WebGetInnerHtml", a -> web(a).getInnerHtml(num(a, 1)));
        add(m, "WebExecuteScript", a -> web(a).executeScript((String) a.get(1)));
        add(m, "WebClick", a -> { web(a).clickElement(num(a, 1), (String) a.get(2), num(a, 3)); return true; });
        add(m, "WebJsClick", a -> { web(a).jsClick(num(a, 1)); return true; });
        add(m, "WebSetValue", a -> { web(a).setValue(num(a, 1), (String) a.get(2), a.get(3)); return true; });
        add(m, "WebGetStyle", a -> web(a).getStyle(num(a, 1), (String) a.get(2)));
        add(m, "WebSetStyle", a -> web(a).setStyle(num(a, 1), (String) a.get(2), (String) a.get(3)));
        // Bounds are sent as text, not as a struct.
        add(m, "WebGetBounds", a -> web(a).getElementBounds(num(a, 1)).toText());
        add(m, "WebEnsureVisible", a -> { web(a).ensureVisible(num(a, 1)); return true; });
        add(m, "WebHighlight", a -> { web(a).highlight(num(a, 1), num(a, 2)); return true; });
        // app and device
        add(m, "ClearAppData", a -> { StorageCleaner.clearAppCache(activity()); return true; });
        // Registered directly rather than through add because it is the only one-way method, so
        // the driver gets no response to it.
        m.put("CloseApp", new Method("CloseApp", true, a -> { GarsavioAndroidAutomation.killAutomation(); return null; }));
        // The first argument must be a Boolean; a missing one fails the call.
        add(m, "KeepAlive", a -> { if ((Boolean) a.get(0)) keepAlive.Start(); else keepAlive.Stop(); return true; });
        // run is called on the connection thread; no new thread is started here.
        add(m, "SetWifi", a -> { new WifiToggleTask((Boolean) a.get(0), num(a, 1), activity()).run(); return true; });
        add(m, "ShowToast", a -> { GarsavioAndroidAutomation.getRootNode().showToast((String) a.get(0)); return true; });
        add(m, "ShowDisplayInfo", a -> { GarsavioAndroidAutomation.showDisplayInfo(); return true; });
        add(m, "IsBusy", a -> GarsavioAndroidAutomation.started);
        return m;
    }

    /**
     * Every method added here is two-way.
     */
    static void add(Map m, String name, Body body) {
        m.put(name, new Method(name, false, body));
    }

    static ElementLocator locator() {
        return GarsavioAndroidAutomation.getElementLocator();
    }

    /**
     * Accepts any Number, so int, i8 and double parameters all work; intValue truncates, e.g. 12.7
     * becomes 12.
     */
    static int num(ArrayList a, int i) {
        return ((Number) a.get(i)).intValue();
    }

    /**
     * The id is looked up anew on every call, so it must still be known to the locator.
     */
    static ElementNode el(ArrayList a, int i) {
        return locator().getElementById(num(a, i));
    }

    /**
     * null for no element, which RpcMessage writes as nil.
     */
    static Integer idOf(ElementNode node) {
        return node == null ? null : node.getId();
    }

    static Activity activity() {
        return GarsavioAndroidAutomation.getRootNode().getActivity();
    }

    static WebViewWrapper web(ArrayList a) {
        // Argument 0 must be the id of an element whose view is a WebView; any other view fails
        // the cast.
        return WebViewRegistry.getWrapper((WebView) el(a, 0).getView());
    }

    /** Each recorded event written as one message. */
    static List events() throws Exception {
        List result = new ArrayList();
        List captured = GarsavioAndroidAutomation.getEventCapture().getListeners();
        // Holds the list's lock while iterating; each captured event must be a ResponseWriter,
        // which writes itself into one message string through a fresh EventWriter.
        synchronized (captured) {
            for (Object event : captured) {
                result.add(((ResponseWriter) event).write(new EventWriter()));
            }
        }
        return result;
    }
}
