/*
 * Walks the ActivityManager's running services and returns true at the first one in this app's
 * package whose class name matches; otherwise returns false.
 */
package pl.velvolin.helpers;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether one of this app's services is running, by its simple class name.
 */
public class Services {

    @SuppressWarnings("deprecation")
    public static boolean isServiceAlive(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Requiring the "." prefix means a name such as Sync does not match MySync.
            if (context.getPackageName().equals(service.service.getPackageName())
                    && service.service.getClassName().endsWith("." + serviceName)) {
                return true;
            }
        }
        return false;
    }
}
