/*
 * Paired callbacks on a root view: onPrepare may take a baseline that onCommit compares against.
 */
package com.garsavio.android.instrumentation;

import android.view.View;

public interface ViewListener {
	void onPrepare(View decorView);

	void onCommit(View decorView);

}
