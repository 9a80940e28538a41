/*
 * Single-method contract for anything that reports itself to analytics given an Android Context.
 */
package pl.velvolin.tracker.trackers;

import android.content.Context;

public interface Trackable {
    public void track(Context context);
}
