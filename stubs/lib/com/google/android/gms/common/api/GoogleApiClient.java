// Stand-in for Google Play services' GoogleApiClient (client library not served; the services are a separate
// program on a device). With no Play services here, connect() ends, as on a device without them, in
// onConnectionFailed(SERVICE_MISSING), posted to the main thread; only a client of the Google+ sign-in (Plus.API,
// a sign-in service with one local account, see Plus) connects: onConnected, posted the same way.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<OnConnectionFailedListener> failedListeners;
    private final List<ConnectionCallbacks> callbacks;
    private final boolean signIn;
    private boolean connecting;

    private GoogleApiClient(List<OnConnectionFailedListener> failedListeners, List<ConnectionCallbacks> callbacks,
                            boolean signIn) {
        this.failedListeners = failedListeners;
        this.callbacks = callbacks;
        this.signIn = signIn;
    }

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connecting && signIn) {
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            } else if (connecting) {
                connecting = false;
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
    }

    public static final class Builder {
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private boolean signIn;

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            signIn |= api == Plus.API;
            return this;
        }

        /** Called back only by a sign-in client: other connections never succeed without Play services. */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(failedListeners, callbacks, signIn);
        }
    }
}
