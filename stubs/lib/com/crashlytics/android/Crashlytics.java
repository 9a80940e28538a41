// Stand-in for the Crashlytics crash reporting SDK (served by no registry): a crash service this host does not
// reach; logs and reports nothing.
package com.crashlytics.android;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void log(String message) {
    }

    public static void setInt(String key, int value) {
    }

    public static void logException(Throwable throwable) {
    }
}
