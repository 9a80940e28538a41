/*
 * Wraps Thread.sleep so that an interrupt ends the sleep early and is only logged, and reports
 * whether the current thread's looper is the main looper.
 */
package com.garsavio.util;

import android.os.Looper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadUtils {

    public static void sleepQuietly(long timeoutMs) {

        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException ex) {
            Logger.getLogger(ThreadUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }    
}
