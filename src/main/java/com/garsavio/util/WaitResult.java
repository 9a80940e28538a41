/*
 * Outcome of a WaitCondition wait: either the condition cleared or time ran out.
 */
package com.garsavio.util;

public enum WaitResult {

    CONDITION_MATCH, TIMEOUT
};
