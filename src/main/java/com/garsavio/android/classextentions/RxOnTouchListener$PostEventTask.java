package com.garsavio.android.classextentions;

import android.view.MotionEvent;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.util.Log2;
import com.garsavio.util.ThreadUtils;

/**
 * Endless consumer that checks eventQueue every 100 ms while it is empty and hands each motion
 * event on. run never returns, so it needs its own thread.
 */
class RxOnTouchListener$PostEventTask implements Runnable {

    static final long POLL_INTERVAL_MS = 100;

    @Override
    public void run() {
        while (true) {
            // Each failure is logged inside the loop, so one bad event does not stop consumption.
            try {
                while (RxOnTouchListener.eventQueue.isEmpty()){
                    ThreadUtils.sleepQuietly(POLL_INTERVAL_MS);
                }

                MotionEvent event = (MotionEvent) RxOnTouchListener.eventQueue.poll();
                GarsavioAndroidAutomation.onMotionEvent(event);

            } catch (Exception e) {
                Log2.logException(e);
            }
        }
    }

}
