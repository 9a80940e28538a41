/*
 * Routes key and touch events to the instrumentation handlers while capturing is on, and keeps a
 * list of property providers added during capture. startCapture shows a toast, starts a daemon
 * ViewMonitor thread and sets the capturing flag; stopCapture stops that thread and clears the
 * flag. Alternate mode decides which touch handler gets each motion event, and startCapture turns
 * it off again.
 */
package com.garsavio.android;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.elementtree.DeviceElement;
import com.garsavio.android.instrumentation.FocusTracker;
import com.garsavio.android.instrumentation.KeyEventListener;
import com.garsavio.android.instrumentation.TouchGestureDetector;
import com.garsavio.android.instrumentation.TouchRecorder;
import com.garsavio.android.instrumentation.ViewMonitor;
import com.garsavio.android.logging.EventLogger;
import com.garsavio.contracts.PropertyProvider;
import com.garsavio.util.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventCaptureService implements EventCapture {

    /**
     * Synchronized list that getListeners returns directly, so callers see later additions and
     * clears.
     */
    private List capturedEvents = Collections.synchronizedList(new ArrayList());
    private boolean capturing = false;
    private boolean alternateMode = false;
    private final Object lock = new Object();

    ViewMonitor eventThread = null;
    TouchGestureDetector touchHandler = new TouchGestureDetector();
    TouchRecorder alternateTouchHandler = new TouchRecorder();
    FocusTracker gestureHandler = new FocusTracker();
    KeyEventListener keyHandler = new KeyEventListener();


    public EventCaptureService(DeviceElement rootNode) {
        this.touchHandler = new TouchGestureDetector();
        this.alternateTouchHandler = new TouchRecorder();
        this.gestureHandler = new FocusTracker();
        this.keyHandler = new KeyEventListener();
    }

    void onKeyEvent(KeyEvent keyEvent) {
        // Key events are dropped while capture is off.
        if (capturing) {
            keyHandler.onKey(keyEvent);
        }
    }

	void onMotionEvent(MotionEvent motionEvent, View view) {
		if (capturing) {
			// In alternate mode the touch recorder gets the event instead of the gesture detector,
			// never both.
			if (alternateMode) {
				alternateTouchHandler.onTouch(motionEvent, view);
			}
			else {
				touchHandler.onTouch(motionEvent, view);
			}
			// The focus tracker sees every touch while capturing, whichever handler took it above.
			gestureHandler.onTouch(motionEvent, view);
		}
	}
    @Override
    public void addListener(PropertyProvider listener) {
        synchronized(lock) {
            // Providers added while capture is off are discarded, not queued.
            if (capturing) {
                this.capturedEvents.add(listener);
            }
        }
    }
    @Override
    public void setAlternateMode(boolean b) {
        alternateMode  = b;
    }

    @Override
    public final void startCapture() {
    	EventLogger.logIfLevelEnabled("Event capturing started. (" + capturing + ")", Log2.LEVEL_ERROR);
        // A second start while already capturing neither shows another toast nor starts another
        // thread.
        if (!capturing) {
            GarsavioAndroidAutomation.getRootNode().showToast("GARSAVIO connected.");
        	eventThread = new ViewMonitor();
            Thread eventChecker = new Thread(eventThread);
            eventChecker.setDaemon(true);
            eventChecker.start();
            capturing = true;
        }
        // Runs even when already capturing, so every call to startCapture turns alternate mode
        // off.
        alternateMode = false;
    }

    @Override
    public void stopCapture() {
    	EventLogger.logIfLevelEnabled("Event capturing stopped. (" + capturing + ")", Log2.LEVEL_ERROR);
        if (capturing) {
            if (eventThread != null) {
            	eventThread.Stop();
            }
            // Captured providers are kept after stopping; clearCapturedEvents removes them.
            capturing = false;
        }
    }
    
    @Override
    public List getListeners() {
        synchronized(lock) {
            return capturedEvents;
        }
    }

    public void clearCapturedEvents() {
        synchronized (lock) {
            capturedEvents.clear();
        }
    }

}
