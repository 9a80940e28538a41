/*
 * Sleeps on the watchdog's thread until timeoutMs has passed since the latest touch, then calls
 * the owner's onExpired and marks itself finished, even if onExpired throws, so the next trigger
 * starts a new worker.
 */
package com.garsavio.util;

public class WatchdogWorker extends WaitableRunnable {

    final Watchdog owner;
    long lastTouchTime;
    int timeoutMs;

    public WatchdogWorker(Watchdog watchdogOwner, int watchdogTimeoutMs) {

        owner = watchdogOwner;
        timeoutMs = watchdogTimeoutMs;

        touch();
    }

    public final void touch() {

        lastTouchTime = System.currentTimeMillis();
    }

    @Override
    public void run() {

        // Sleep until the timeout has passed since the last touch
        while (System.currentTimeMillis() - lastTouchTime < timeoutMs) {

            // Sleeps only for the remainder; a touch during the sleep sends the loop round again.
            long sleepTime = timeoutMs - (System.currentTimeMillis() - lastTouchTime);
            ThreadUtils.sleepQuietly(sleepTime);
        }

        try {
            owner.onExpired();
        } finally {
            signalDone();
        }
    }
}
