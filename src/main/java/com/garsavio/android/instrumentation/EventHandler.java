/*
 * Callback that receives an integer event type and an untyped argument.
 */
package com.garsavio.android.instrumentation;

public interface EventHandler {

	public void onEvent(int eventType, Object o);

}
