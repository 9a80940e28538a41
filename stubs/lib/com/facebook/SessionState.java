// Stand-in for the Facebook Android SDK's SessionState (see Session): the state a session is reported in.
package com.facebook;

public enum SessionState {
    OPENED
}
