package com.garsavio.android.instrumentation;

import android.hooks.AndroidHook;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects new windows by comparing keys of all views in the tree against the keys recorded at the
 * last refresh.
 */
public class ViewTreeWatcher implements ViewListener {

	//stores the keys of all views in the tree
	List seenViews = new ArrayList();
	long lastCheckTime = 0;
	final long CHECK_INTERVAL_MS = 500;

	private void recordViews(View[] views){
		for(int i = 0; i < views.length; ++i) {
			seenViews.add(viewKey(views[i]));

			if (views[i] instanceof ViewGroup)
				recordViews(childrenOf((ViewGroup)views[i]));
		}
	}

	private View[] childrenOf(ViewGroup parent) {
		View children[] = new View[parent.getChildCount()];
		for(int k = 0; k < parent.getChildCount(); ++k) {
			children[k] = parent.getChildAt(k);
		}
		return children;
	}

	/**
	 * Depth-first, stopping at the first key not in seenViews. Removed views alone never make this
	 * true.
	 */
	private boolean hasNewViews(View[] views){
		boolean foundNew = false;

		for(int i=0; i < views.length; ++i) {

			// check if the old tree has all views of the new tree
			foundNew = !seenViews.contains(viewKey(views[i]));
			if (foundNew)
				break;

			// check subviews, if this view is a ViewGroup
			if(views[i] instanceof ViewGroup) {
				foundNew = hasNewViews(childrenOf((ViewGroup)views[i]));
				if (foundNew)
					break;
			}
		}

		return foundNew;
	}

	private void checkTree() {
		// EVENT_END is sent only when a top-level view is new. EVENT_START is sent after re-recording,
		// and only when the tree is not empty.
		long now = System.currentTimeMillis();
		View views[] = AndroidHook.extractAllViews();

		// true if no tree was recorded yet or any view of the tree was not seen before
		if(seenViews.isEmpty() || hasNewViews(views)) {
			// notify window update only if a top-level view is new
			if (containsUnseen(views))
				EventListeners.notifyListeners(EventListeners.EVENT_END, null);

			// refresh old tree
			seenViews.clear();
			// The whole tree is re-recorded, so keys of removed views are dropped as well.
			recordViews(views);

			// notify window found only if the tree is not empty
			if (!seenViews.isEmpty())
				EventListeners.notifyListeners(EventListeners.EVENT_START, null);
		}
	}

	private boolean containsUnseen(View[] views)
	{
		boolean found = false;
		for(int i=0; i < views.length; ++i) {
			// check if the old tree has all views of the new tree
			if(!seenViews.contains(viewKey(views[i]))){
				found = true;
				break;
			}
		}
		return found;
	}

	// combines the hash code with the visibility flag shifted to bit 32
	private Long viewKey(View view)
	{
		// Visibility is part of the key, so a view becoming shown counts as new. Example: hash
		// 0x2A gives 0x1_0000_002A when shown and 0x2A when hidden.
		long b0 = view.hashCode() & 0xFFFFFFFFL;
		long b1 = ((long)(view.isShown() ? 1 : 0)) << 32;
		return new Long(b0|b1);
	}

	@Override
	public void onPrepare(View currentView) { }

	@Override
	public void onCommit(View currentView) {
		// uptimeMillis keeps the 500 ms throttle monotonic. Starting lastCheckTime at 0 makes the
		// first call check at once.
		long newCheckTime = SystemClock.uptimeMillis();
		long diff = newCheckTime - lastCheckTime;
		if (diff > CHECK_INTERVAL_MS) {
			checkTree();
			lastCheckTime = newCheckTime;
		}
	}

}
