/*
 * Writes log text to standard output, either as fixed-width blocks framed by separator lines or,
 * in logWithThreadInfo, as a single line tagged with time, thread id and the source object's
 * identity hash. Informational and thread-info output passes the global enabled switch and the
 * shared enabledLevels list. That list starts empty, so nothing passes until enableAllLevels runs
 * or callers add levels. Error methods bypass both filters.
 */
package com.garsavio.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Log2 {

    public static final int LEVEL_TRACE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int LEVEL_VERBOSE = 6;

    protected static boolean enabled = true;

    public static final List enabledLevels = new ArrayList();

    public static void logIfLevelEnabled(String text, int level) {
        if (enabled) {
            if (enabledLevels.contains(level)) {
                java.util.Date date = new java.util.Date();
                // Every enabled level is tagged I, whatever the level, followed by the epoch
                // milliseconds.
                System.out.println(formatBlock("I" + ":[" + date.getTime() + "] " + text));
            }
        }
    }

    public static void logError(String text) {
        System.out.println(formatBlock("E" + ": " + text));
    }

    public static void logErrorWithException(String text, Exception ex) {

        System.out.println(formatBlock("E" + ": " + text));
        // The stack trace goes to standard error, not standard output, between the two framed
        // parts.
        ex.printStackTrace();

        System.out.println(SEPARATOR);
    }

    public static void logException(Exception ex) {
        System.out.println(formatBlock("E" + ": " + ex.getMessage()));
        ex.printStackTrace();

        System.out.println(SEPARATOR);
    }

    public static final String SEPARATOR = "------------------------------------------------------" + "|";

    private static String formatBlock(String logBlock) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(SEPARATOR + "\n");

        // Text is cut every LINE_WIDTH characters, not at word boundaries: a 120-character block
        // gives ceil(120/55)=3 lines of 55, 55 and 10 characters.
        int lines = (int) Math.ceil((double) logBlock.length() / (double) LINE_WIDTH);

        for (int i = 0; i < lines; i++) {
            String line = logBlock.substring(i * LINE_WIDTH, Math.min(logBlock.length(), (i + 1) * LINE_WIDTH));
            stringBuilder.append(line + "\n");
        }

        stringBuilder.append(SEPARATOR + "\n");

        return stringBuilder.toString();
    }

    private static final int LINE_WIDTH = 55;

    public static void enableAllLevels() {
        // Entries are appended without checking, so repeated calls duplicate them; contains still
        // works, and clearLevels empties the list.
        enabledLevels.add(LEVEL_DEBUG);
        enabledLevels.add(LEVEL_WARN);
        enabledLevels.add(LEVEL_INFO);
        enabledLevels.add(LEVEL_ERROR);
        enabledLevels.add(LEVEL_FATAL);
        enabledLevels.add(LEVEL_TRACE);
        enabledLevels.add(LEVEL_VERBOSE);
    }

    public static void clearLevels() {
        enabledLevels.clear();
    }

    public static void logWithThreadInfo(String text, Object source, int level) {
        if (!enabled) {
            return;
        }
        if (!enabledLevels.contains(level)) {
            return;
        }

        long tid = Thread.currentThread().getId();
        // The identity hash rather than hashCode, so instances that override hashCode are still
        // told apart.
        String sidstr = source == null ? "null" : Integer.valueOf(System.identityHashCode(source)).toString();

        System.out.println(System.currentTimeMillis() + " T(" + tid + ") " + "" + "ID(" + sidstr + ") " + text);
    }
}
