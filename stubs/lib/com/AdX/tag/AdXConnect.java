// Stand-in for the AdX tracking SDK (a vendor download, served by no registry): an ad tracking service this host
// does not reach; reports nothing.
package com.AdX.tag;

import android.content.Context;

public final class AdXConnect {

    private AdXConnect() {
    }

    public static void getAdXConnectInstance(Context context, boolean update, int loggingLevel) {
    }

    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
    }
}
