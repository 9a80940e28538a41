// Stand-in for the Facebook Android SDK's Session (a sign-in service; the SDK's login needs the Facebook app or site,
// which this host lacks). openActiveSession opens at once, without a login screen, for the one local identity, and
// calls the callback with a token that names it; the backend replacement's Facebook login route accepts any token as
// an outside identity.
package com.facebook;

import android.app.Activity;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    static final String LOCAL_IDENTITY_TOKEN = "local-facebook-identity";

    private final String accessToken;

    private Session(String accessToken) {
        this.accessToken = accessToken;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(LOCAL_IDENTITY_TOKEN);
        callback.call(session, SessionState.OPENED, null);
        return session;
    }

    public final boolean isOpened() {
        return accessToken != null;
    }

    public final String getAccessToken() {
        return accessToken;
    }
}
