/*
 * markTime stores the current time; waitForDelay then polls in 50 ms sleeps until delayMillis (one
 * second) has passed since that mark.
 */
package com.garsavio.android.logging;

public class DelayTimer {
	static long lastMarkTime = 0;
	static long delayMillis = 1 * 1000;

	private static void TrySleep(int millis) {
		try {
			Thread.sleep(millis);
		} 
		catch (InterruptedException e) {}
	}

	public static void markTime() {
		lastMarkTime = System.currentTimeMillis();
	}

	public static void waitForDelay() {
		while ((System.currentTimeMillis() - lastMarkTime) < (delayMillis)) {
			TrySleep(50);
		}
	}
}
