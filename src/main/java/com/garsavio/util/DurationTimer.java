/*
 * Pads work to a fixed length: start records the time, and sleepRemaining sleeps only for what is
 * left of the duration, if anything.
 */
package com.garsavio.util;

public class DurationTimer {

    long startTime = 0;
    long duration = 0;

    public DurationTimer(long durationMs) {
        duration = durationMs;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void sleepRemaining() {
        long rest = duration - (System.currentTimeMillis() - startTime);

        if (rest > 0) {
            ThreadUtils.sleepQuietly(rest);
        }
    }
}
