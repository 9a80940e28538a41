/*
 * Plain public fields grouping a label, two counters, a timestamp, a numeric code and a message,
 * with no behavior.
 */
package com.garsavio.device;

import java.util.Calendar;

public class ConnectionRecord {
    public String label;
    public int count;
    public int retries;
    public Calendar timestamp;
    public int code;
    public String message;
}
