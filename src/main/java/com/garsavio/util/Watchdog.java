/*
 * Calls onExpired once timeoutMs passes without a trigger. The first trigger, or one after expiry,
 * starts a daemon WatchdogWorker, and later triggers only push its deadline back.
 */
package com.garsavio.util;

public abstract class Watchdog {

    WatchdogWorker worker;
    int timeoutMs = 0;

    public Watchdog(int timeoutInMs) {

        timeoutMs = timeoutInMs;
    }

    private void startWorker() {

        worker = new WatchdogWorker(this, timeoutMs);

        Thread workerThread = new Thread(worker);

        workerThread.setDaemon(true);
        workerThread.start();
    }

    public void trigger() {
        if (worker == null || worker.finished) {
            startWorker();
        } else {
            worker.touch();
        }
    }

    public abstract void onExpired();
}
