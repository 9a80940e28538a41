/*
 * Runs onDelayElapsed on a new daemon thread after sleeping delayMs; each Start call spawns
 * another thread and another callback.
 */
package com.garsavio.util;

public abstract class DelayedAction implements Runnable {

    long delayMs = 0;

    public DelayedAction(long delay) {
        delayMs = delay;
    }

    public void Start() {

        Thread delayedThread = new Thread(this);
        delayedThread.setDaemon(true);
        delayedThread.start();
    }

    public abstract void onDelayElapsed();

    @Override
    public void run() {
        ThreadUtils.sleepQuietly(delayMs);
        onDelayElapsed();
    }
}
