package com.garsavio.android.classextentions;

import android.view.KeyEvent;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.util.Log2;
import com.garsavio.util.ThreadUtils;

/**
 * Endless consumer that checks eventQueue every 100 ms while it is empty and passes each key event
 * on. run never returns, so it needs its own thread.
 */
class RxOnKeyListener$PostEventTask implements Runnable {

    static final long POLL_INTERVAL_MS = 100;

    @Override
    public void run() {
        while (true) {
            // Each failure is logged inside the loop, so one bad event does not stop consumption.
            try {
                while (RxOnKeyListener.eventQueue.isEmpty()){
                    ThreadUtils.sleepQuietly(POLL_INTERVAL_MS);
                }

                KeyEvent event = (KeyEvent) RxOnKeyListener.eventQueue.poll();
                GarsavioAndroidAutomation.Key(event);

            } catch (Exception e) {
                Log2.logException(e);
            }
        }
    }

}
