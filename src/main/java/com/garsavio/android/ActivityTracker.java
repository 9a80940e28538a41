/*
 * Keeps weak references to activities, so tracking never stops an activity from being garbage
 * collected. track adds each activity once, getActivities returns the live ones, and closeAll
 * finishes them and empties the list.
 */
package com.garsavio.android;

import android.app.Activity;

import com.garsavio.util.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityTracker {
    /**
     * Holds WeakReference entries; a cleared reference stays here until closeAll empties the list.
     */
    private List activities = new ArrayList();
    
    private boolean isTracked(Activity activity) {
        Iterator it = activities.iterator();
        
        while (it.hasNext()) {
            WeakReference ref = (WeakReference) it.next();
            Activity refActivity = (Activity) ref.get();
            // A cleared reference yields null, which equals never matches, so a collected activity
            // counts as untracked. The argument itself must be non-null.
            if (activity.equals(refActivity)) {
                return true;
            }
        }
        return false;
    }

    public void closeAll() {
        Iterator it = activities.iterator();

        while (it.hasNext()) {
            WeakReference ref = (WeakReference) it.next();
            Activity activity = (Activity) ref.get();
            // Skips collected activities and ones already finishing, so finish is not called a
            // second time.
            if ((activity != null) && (!activity.isFinishing())) {
                Log2.logIfLevelEnabled("Closing " + activity.toString(),
                        Log2.LEVEL_FATAL);
                activity.finish();
            }
        }
        activities.clear();
    }
    
    public void track(Activity activity) {
        if (!isTracked(activity)) {
            WeakReference tmpWeakRef = new WeakReference(activity);
            activities.add(tmpWeakRef);
        }
    }

    public List getActivities() {
        // Returns a fresh list, so callers can change it without touching the tracked entries.
        List retList = new ArrayList();
        Iterator it = activities.iterator();
        
        while (it.hasNext()) {
            WeakReference ref = (WeakReference) it.next();
            Activity refActivity = (Activity) ref.get();
            if ((refActivity != null) && (!refActivity.isFinishing())) {
                retList.add(refActivity);
            }
        }
        
        
        return retList;
    }
}
