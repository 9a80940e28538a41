package com.garsavio.communication;

import com.garsavio.android.EventCapture;
import com.garsavio.contracts.PropertyProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * Holds back the latest of a series of events (edits, scrolls) until no newer one came for the
 * given delay, then adds it to the capture. A newer event replaces the pending one.
 */
public class EventAggregator {
    static final Timer timer = new Timer("EventAggregator", true);
    static final Set live = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));

    PropertyProvider pending;
    EventCapture target;
    TimerTask task;

    public EventAggregator() {
        live.add(this);
    }

    public synchronized void Enqueue(PropertyProvider event, int delayMillis, EventCapture capture) {
        if (task != null) {
            task.cancel();
        }
        pending = event;
        target = capture;
        task = new TimerTask() {
            @Override
            public void run() {
                SendNow();
            }
        };
        timer.schedule(task, delayMillis);
    }

    /** Adds the pending event, if any, at once. */
    public synchronized void SendNow() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (pending != null) {
            target.addListener(pending);
            pending = null;
        }
    }

    /** Flushes every aggregator, so pending edits are recorded before the click or key that follows. */
    public static void FireAllOpenEvents() {
        List all;
        synchronized (live) {
            all = new ArrayList(live);
        }
        for (Object aggregator : all) {
            ((EventAggregator) aggregator).SendNow();
        }
    }
}
