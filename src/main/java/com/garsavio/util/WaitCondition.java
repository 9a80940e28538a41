/*
 * Polls a subclass's isPending every 50 ms until it turns false or the given time passes, and
 * reports which happened as a WaitResult. waitDefault uses the timeout given at construction.
 * onSatisfied runs only when the condition was pending at least once and then cleared.
 */
package com.garsavio.util;

public abstract class WaitCondition {

    long timeout = 0;

    public WaitCondition(long timeoutMs) {
        timeout = timeoutMs;
    }

    protected abstract boolean isPending();

    /**
     *
     * @param timeoutMs maximum amount of time to wait until the condition is met
     * 
     * @return <code>WaitResult.CONDITION_MATCH</code> or <code>WaitResult.TIMEOUT</code>
     */
    public WaitResult waitWhile(long timeoutMs) {

        boolean conditionMet = false;
        long startTime = System.currentTimeMillis();

        while (isPending()) {
            conditionMet = true;

            // The timeout is checked before each sleep, so the wait can run past it by up to one
            // 50 ms step.
            if (System.currentTimeMillis() - startTime > timeoutMs) {
                return WaitResult.TIMEOUT;
            }

            ThreadUtils.sleepQuietly(50);
        }

        if (conditionMet) {
            onSatisfied();
        }

        return WaitResult.CONDITION_MATCH;
    }

    protected void onSatisfied() {
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     *
     * @return <code>WaitResult.CONDITION_MATCH</code> or <code>WaitResult.TIMEOUT</code>
     */
    public WaitResult waitDefault() {
        return waitWhile(timeout);
    }
}
