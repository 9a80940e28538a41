/*
 * Static entry point called from hooked activities. Hook tracks the activity, resets the element
 * cache, attaches the activity to the element registry and starts a daemon thread that acquires a
 * port and starts the communication channel. Key and motion events are forwarded to the event
 * capture service, and UnHook reports the activity as paused and resets the cache. initialize
 * creates the cache, registry and capture service together and replaces all of them when it runs
 * again, while port acquisition and status reports are serialized on statusLock.
 */
package com.garsavio.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.elementtree.ActivityElement;
import com.garsavio.android.elementtree.DeviceElement;
import com.garsavio.android.logging.DelayTimer;
import com.garsavio.android.logging.EventLogger;
import com.garsavio.android.logging.InstrumentationSettings;
import com.garsavio.android.properties.DrawableResourcePropertyProvider;
import com.garsavio.android.properties.ServiceRegistry;
import com.garsavio.communication.CommunicationChannel;
import com.garsavio.contracts.AsyncService;
import com.garsavio.proxy.IntentServiceProxy;
import com.garsavio.util.Log2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * Entry point of the instrumentation: tracks hooked activities, forwards
 * input events to the event capturing and opens the communication channel.
 */

public class GarsavioAndroidAutomation {
    /**
     * Created once and not replaced by initialize, so tracked activities survive a
     * reinitialization.
     */
    private static ActivityTracker activityTracker = new ActivityTracker();
    private static ElementCache elementCache;
    private static ElementRegistry elementRegistry;
    private static EventCaptureService eventCapture;
    private static final Object captureLock = new Object();
    private static AsyncService communicationChannel;

    /**
     * Zero until startChannel acquires a port; after that, reportRunning no longer asks for one.
     */
    static int port = 0;
    public static boolean started = false;

    static final Object statusLock;

    static {
        // Runs when the class is first loaded, so the cache, registry and capture service exist
        // before any hook call.
        initialize();
        statusLock = new Object();
    }

    public static ActivityElement getRootNode() {
        ActivityElement rootNode = null;
        try {
            // Any failure here is swallowed and yields null, so callers must check the result.
            rootNode = (((DeviceElement) elementRegistry.getRootElement())).getActivityElement();
        } catch (Exception e) {
        }
        return rootNode;
    }

    static void resetState() {
        // Clearing drops every id, so the root is cached again under its own id right after,
        // keeping getElementById working for the root.
        elementCache.reset();
        elementCache.cacheById(elementRegistry.getRootElement());
    }

    public static void initialize() {
        // Must come before the registry is created, because the registry's constructor adds itself
        // as a listener; otherwise the previous registry would keep receiving events.
        com.garsavio.android.instrumentation.EventListeners.clearListeners();
        elementCache = new ElementCache();
        elementRegistry = new ElementRegistry();
        eventCapture = new EventCaptureService(
                (DeviceElement) elementRegistry.getRootElement());

    }

    public static void showDisplayInfo() {
        try {
            (new AsyncDisplayInfoTask()).execute(new Void[0]);
        } catch (Exception e) {
            Log2.logException(e);
        }
    }

    public static InetAddress getLocalAddress() {
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                final Enumeration<InetAddress> addresses = interfaces
                        .nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    final InetAddress address = addresses.nextElement();
                    // Returns the first non-loopback address of the first interface that has one,
                    // and null when there is none or the interfaces cannot be read.
                    if (!address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            EventLogger.logErrorWithException("Failed to obtain IP adress.", e);
        }
        return null;
    }

    public static void killAutomation() {
        // Finishes the tracked activities before killing the process.
        activityTracker.closeAll();
        android.os.Process
                .killProcess(android.os.Process.myPid());
    }

    private static void registerService() {
        // Only when full image comparison is enabled is the drawable resource provider replaced by
        // its alternate form.
        if (InstrumentationSettings.isFullImageComparisonEnabled()) {
            ServiceRegistry
                    .unregister(DrawableResourcePropertyProvider.class);
            ServiceRegistry
                    .register(DrawableResourcePropertyProvider.createAlternate());
        }
    }

    public static void Hook(Activity activity) {
        try {
            activityTracker.track(activity);
            // The cache is reset before the activity is attached, so ids from the previous
            // activity are dropped.
            resetState();
            elementRegistry.registerActivity(activity);
            
            AsyncPrepareCommunicationChannelTask prepareTask = new AsyncPrepareCommunicationChannelTask(
                    activity);

            // Port acquisition and status reporting go through the service proxy, so they run on a
            // daemon thread instead of the hooking thread, and that thread does not keep the
            // process alive.
            Thread commThread = new Thread(prepareTask);
            commThread.setDaemon(true);
            commThread.start();

        } catch (Exception e) {
            Log2.logException(e);
        }
    }

    public static void Key(KeyEvent keyEvent) {
        try {
            if (eventCapture != null) {
                eventCapture.onKeyEvent(keyEvent);
            }
        } catch (Exception e) {
            Log2.logException(e);
        }
    }

    public static void UnHook(Activity activity) {
        // Marks the delay timer first, before the status report that may fail.
        DelayTimer.markTime();
        try {
            IntentServiceProxy service = new IntentServiceProxy(activity);
            final String packageName = getActivityPackage(activity);
            Log2.logIfLevelEnabled(
                "Setting status for activity "
                        + activity.getClass().getSimpleName()
                        + " to pause", Log2.LEVEL_INFO);
            service.ReportStatus(packageName, "pause");
        } catch (Exception e) {
            EventLogger.logException(e);
        } finally {
            // The cache is reset even if the status report fails.
            resetState();
        }
    }

    private static void reportStatus(Activity activity, String status) {
        try {
            IntentServiceProxy service = new IntentServiceProxy(activity);
            String activityPackageName = getActivityPackage(activity);
            service.ReportStatus(activityPackageName, status);
        } catch (Exception e) {
            EventLogger.logException(e);
        }
    }

    public static List getTrackedActivities() {
        return activityTracker.getActivities();
    }

    public static void onMotionEvent(MotionEvent motionEvent) {
        // Without a view, the capture handlers receive a null view.
        dispatchMotion(motionEvent, null);
    }

    public static void dispatchMotion(MotionEvent motionEvent, View v) {
        try {
            if (eventCapture != null) {
                synchronized (captureLock) {
                    // MotionEvent.obtain passes a copy, so the caller may recycle or reuse its own
                    // event afterwards. captureLock keeps motion events from different threads
                    // from reaching the handlers at the same time.
                    eventCapture.onMotionEvent(
                            MotionEvent.obtain(motionEvent), v);
                }
            }
        } catch (Exception e) {
            Log2.logException(e);
        }
    }

    public static void reportRunning(Activity activity) {
        synchronized (statusLock) {
            try {
                registerService();

                // Example: on the first call port is 0, so startChannel runs; if it acquires 5000,
                // the channel starts and then "started" and "running" are reported. Later calls
                // see port 5000 and report only "running". If no port is acquired, nothing is
                // reported.
                if (port != 0 || startChannel(activity)) {
                    Log2.logIfLevelEnabled("Setting status for activity "
                            + activity.getClass().getSimpleName()
                            + " to running", Log2.LEVEL_INFO);
                    reportStatus(activity, "running");
                }
            } catch (Exception e) {
                Log2.logException(e);
            }
        }
    }

    private static boolean startChannel(Activity activity) {
        boolean success = false;
        try {
            IntentServiceProxy service = new IntentServiceProxy(activity);
            String activityPackageName = getActivityPackage(activity);
            int aquiredPort = service.RequestPort(activityPackageName);
            // NO_PORT from the service means no port is available, and the result stays false.
            if (aquiredPort == IntentServiceProxy.NO_PORT) {
                Log2.logError("Failed to aquire port from service. No automation possible.");
            } else {
                // The channel is created only once, and port is set only together with it; a later
                // successful call still reports "started" but keeps the existing channel and port.
                if (communicationChannel == null) {
                    port = aquiredPort;

                    if (communicationChannel != null)
                        communicationChannel.StopAsync();
                    communicationChannel = new CommunicationChannel(port);
                    communicationChannel.StartAsync();
                }
                reportStatus(activity, "started");
                success = true;
            }
        } catch (Exception e) {
            EventLogger.logException(e);
        }
        return success;
    }

    private static String getActivityPackage(Activity activity) {
        return activity.getPackageName();
    }

    public static EventCapture getEventCapture() {
        return eventCapture;
    }

    public static ElementLocator getElementLocator() {
        return elementRegistry;
    }

    public static ElementCache getElementCache() {
        return elementCache;
    }

    public static class AsyncDisplayInfoTask extends AsyncTask<Void, Void, IPResult> {
        private IPResult computeInfo() {
            IPResult result;
            try {
                result = new IPResult();
                InetAddress addr = GarsavioAndroidAutomation.getLocalAddress();
                // When no address is found, addr is null, the exception is logged and the result
                // becomes null.
                result.hostAddress = addr.getHostAddress();
                result.hostName = addr.getHostName();
            } catch (Exception e) {
                Log2.logException(e);
                result = null;
            }
            return result;
        }

        private void showResult(IPResult result) {
            try {
                // A null result throws here and is only logged, so no toast appears.
                String text = "GARSAVIO: \n "
                + "Instrumentation deamon is running.\n \n"
                + "WLAN - " + result.hostAddress + ":" + GarsavioAndroidAutomation.port + "\n"
                + "USB  - localhost:" + GarsavioAndroidAutomation.port+ "\n"
                + "HOSTNAME: " + result.hostName;
                GarsavioAndroidAutomation.getRootNode().showToast(text);
            } catch (Exception ex) {
                Log2.logException(ex);
            }
        }

        protected IPResult doInBackground(Void... params) {
            return computeInfo();
        }

        protected void onPostExecute(IPResult result) {
            showResult(result);
            super.onPostExecute(result);
        }
    } // end of //AsyncDisplayInfoTask//

    /**
     * Runs off the hooking thread: acquires the port, starts the channel once and reports the
     * activity as running.
     */
    static class AsyncPrepareCommunicationChannelTask implements Runnable {
        final Activity activity;

        AsyncPrepareCommunicationChannelTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the daemon thread started by Hook.
            GarsavioAndroidAutomation.reportRunning(activity);
        }
    }

    /**
     * Address and host name shown by the display info toast.
     */
    static class IPResult {
        /**
         * Filled by computeInfo from getLocalAddress.
         */
        String hostAddress;
        String hostName;
    }
}
