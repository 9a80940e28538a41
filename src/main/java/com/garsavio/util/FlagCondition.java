/*
 * Makes a WaitCondition from a volatile flag, so a waiter keeps polling from setPending until
 * another thread calls clearPending.
 */
package com.garsavio.util;

public class FlagCondition extends WaitCondition {

    volatile boolean pending = false;

    public FlagCondition(long timeoutMs) {
        super(timeoutMs);
    }

    @Override
    protected boolean isPending() {
        return pending;
    }

    public void clearPending() {
        pending = false;
    }

    public void setPending() {
        pending = true;
    }
}
