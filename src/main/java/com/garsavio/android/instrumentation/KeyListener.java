/*
 * Callback that receives Android KeyEvent objects, one call per event.
 */
package com.garsavio.android.instrumentation;

import android.view.KeyEvent;

public interface KeyListener {
	public void onKey(KeyEvent e);

}
