/*
 * Records one named duration in SystemClock.elapsedRealtime milliseconds; for example, start 1000
 * and stop 1250 give time 250.
 */
package pl.velvolin.profiler;

import android.os.SystemClock;

public class Timer {
    public String name;
    public long start;
    public long stop;
    public long time;

    public Timer(String name) {
        this.name = name;
        start = SystemClock.elapsedRealtime();
    }

    public void start() {
        start = SystemClock.elapsedRealtime();
    }

    public long stop() {
        stop = SystemClock.elapsedRealtime();
        time = stop - start;
        return time;
    }

}
