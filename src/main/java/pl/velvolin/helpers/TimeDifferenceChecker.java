/*
 * Times a span with the monotonic elapsedRealtime clock and calls the listener when it exceeds a
 * limit. startMesauring must come before stopMeasuring, and each stop measures from the latest
 * start.
 */
package pl.velvolin.helpers;

import android.os.SystemClock;

public class TimeDifferenceChecker {
	protected long millisDifferenceLimit;
	protected long startTimeMillis;
	protected long endTimeMillis;

	protected OnTimeDifferenceListener listener;

	public TimeDifferenceChecker(long milisLimit, OnTimeDifferenceListener listener) {
		super();
		this.millisDifferenceLimit = milisLimit;
		this.listener = listener;
	}

	public void startMesauring() {
		this.startTimeMillis = SystemClock.elapsedRealtime();
	}

	public void stopMeasuring() {
		endTimeMillis = SystemClock.elapsedRealtime();
		evaluateAndNotifyIfSlow();
	}

	private void evaluateAndNotifyIfSlow() {
		long difference = endTimeMillis - startTimeMillis;
		// Strictly greater: a span equal to the limit, e.g. 500 against 500, does not notify.
		if (difference > millisDifferenceLimit) {
			if (listener != null) {
				listener.onDifferenceBiggerThanLimit(difference, millisDifferenceLimit);
			}
		}
	}

	public interface OnTimeDifferenceListener {
		public void onDifferenceBiggerThanLimit(long differenceMillis, long millisecondsLimit);
	}
}
