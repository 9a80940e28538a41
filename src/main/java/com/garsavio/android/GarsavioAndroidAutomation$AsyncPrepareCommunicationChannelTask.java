package com.garsavio.android;

import android.app.Activity;

/**
 * Runs off the hooking thread: acquires the port, starts the channel once and reports the
 * activity as running.
 */
class GarsavioAndroidAutomation$AsyncPrepareCommunicationChannelTask implements Runnable {
    final Activity activity;

    GarsavioAndroidAutomation$AsyncPrepareCommunicationChannelTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GarsavioAndroidAutomation.reportRunning(activity);
    }
}
