/*
 * Holds the path, host, label and timestamp of a timeout entry, with the timeout kept in
 * milliseconds.
 */
package com.garsavio.device;

import java.util.Calendar;

public class TimeoutSettings {
    public String path;
    public String host;
    public String label;
    public Calendar timestamp;
    public int timeoutMillis;

    /**
     * Defines the timeout value in seconds.
     */
    public void setTimeoutSeconds(int seconds) {
    	// Example: 30 seconds gives 30000. The product is an int, so inputs above 2147483 seconds
    	// overflow.
    	timeoutMillis = seconds * MILLIS_PER_SECOND;
    }
    
    private static final int MILLIS_PER_SECOND = 1000;
}
