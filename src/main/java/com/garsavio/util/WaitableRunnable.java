package com.garsavio.util;

import android.view.View;

/**
 * Runnable that can be awaited to finish
 * 
 */
public abstract class WaitableRunnable implements Runnable {
    public static final int DEFAULT_TIMEOUT_MS = 2000;
    public static final int SHORT_DELAY_MS = 500;
    public static final int LONG_TIMEOUT_MS = 5000;
    static final int SLEEP_STEP_MS = 20;
    /**
     * Only signalDone sets this, and it is never reset. A subclass that skips signalDone makes
     * every waitFor run to its timeout, and reusing an instance makes waitFor return at once.
     */
    volatile boolean finished = false;

    /**
     * An interrupt ends the sleep early and is dropped, so waitFor just polls again.
     */
    private void TrySleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Posts a runnable to the view thread and waits
     * until the pre-defined timeout DEFAULT_TIMEOUT_MS
     * 
     * @param targetView       android view receiving the run command
     * @param runnable         runnable object for execution
     */
    public static void postAndWait(View targetView, WaitableRunnable runnable) {
        // Returns silently on timeout, leaving the caller unable to tell whether the runnable ran.
        // Called on the view's own thread, it waits out the full timeout, since the posted
        // runnable cannot run until this returns.
        if (post(targetView, runnable)) {
            runnable.waitFor(DEFAULT_TIMEOUT_MS);
        }
    }

    /**
     * Posts a runnable to the view thread
     * 
     * @param targetView       android view receiving the run command
     * @param runnable         runnable object for execution
     * 
     * @return         true if success (not null)
     */
    public static boolean post(View targetView, WaitableRunnable runnable) {
        if (targetView != null) {
            if (runnable != null) {
                targetView.post(runnable);
                return true;
            }
        }
        return false;
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     *
     * @param timeoutMS         given timeout in milliseconds before termination
     */
    public void waitFor(long timeoutMS) {
        // Polls every SLEEP_STEP_MS, so it can return up to about 20 ms after finishing or timing
        // out. A timeout of 0 returns at once unless already finished.
        long startTime = currentTime();
        while (!finished) {
            if (currentTime() - startTime >= timeoutMS) {
                return;
            }
            TrySleep(SLEEP_STEP_MS);
        }
    }

    /**
     *
     * Marks this runnable as finished so that waiting
     * callers return.
     *
     */
    protected void signalDone() {
        finished = true;
    }
}
