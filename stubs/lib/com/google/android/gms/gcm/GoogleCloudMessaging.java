// Stand-in for Google Cloud Messaging's client (not served by any registry; registration is done by the Play
// services program on a device). register() hands out a local registration id, made once per process from a random
// UUID and kept in memory; no message ever arrives through it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();
    private static String registrationId;

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (registrationId == null) {
            registrationId = "local-" + UUID.randomUUID();
        }
        return registrationId;
    }
}
