/*
 * Polls the focused view every 200 ms in its own loop: a focus change calls onPrepare on each
 * watcher with the new view, and an unchanged focus calls onCommit on each watcher and on the
 * ViewTreeWatcher.
 */
package com.garsavio.android.instrumentation;

import android.view.View;

import com.garsavio.android.logging.EventLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewMonitor implements Runnable {
	static final int POLL_INTERVAL_MS = 200;

	private View currentView = null;
	private volatile boolean running = true;

	List watchers = new ArrayList();
	ViewListener treeWatcher = new ViewTreeWatcher();

	public ViewMonitor() {
		watchers.add(new TextHistoryWatcher());
		watchers.add(new ListScrollListener());
		watchers.add(new SeekBarWatcher());
		watchers.add(new SpinnerWatcher());
	}

	private void Sleep() {
		try {
			Thread.sleep(POLL_INTERVAL_MS);
		}
		catch (InterruptedException e) {
			// An interrupt is only logged; the loop keeps running until Stop clears the flag.
			EventLogger.logException(e);
		}
	}

	private void notifyBefore() {
		View focusedView = currentView;

		if (focusedView ==  null)
			return;

		// notify watchers
		for (Iterator i = watchers.iterator(); i.hasNext();) {
			ViewListener lict = (ViewListener) i.next();
			lict.onPrepare(focusedView);
		}
	}

	private void notifyAfter() {
		View currentView = this.currentView;
		// notify watchers
		for (Iterator i = watchers.iterator(); i.hasNext();) {
			ViewListener lict = (ViewListener) i.next();
			lict.onCommit(currentView);
		}
		// ViewTreeWatcher gets null and checks only when more than 500 ms have passed, so with 200
		// ms polls it checks on every third poll while focus stays unchanged.
		treeWatcher.onCommit(null);
	}

	public void Stop() {
		running = false;
	}

	public void run() {
		while(running) {
			try {
				if (currentView != FocusTracker.getFocusedView()) {
					// The focused view has changed
					currentView = FocusTracker.getFocusedView();
					notifyBefore();
				}
				else {
					notifyAfter();
				}
				Sleep();
			}
			catch(Exception ex) {
				EventLogger.logException(ex);
			}
		}
	}
}
