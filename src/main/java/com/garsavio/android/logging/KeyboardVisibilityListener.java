/*
 * A layout listener installed by KeyboardHelper. After every layout, it compares the root view's
 * height with the observed view's height and stores the verdict in KeyboardHelper.keyboardVisible.
 */
package com.garsavio.android.logging;

import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    View view = null;

    public KeyboardVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        updateKeyboardVisibility();
    }

    public void updateKeyboardVisibility() {
        try {
            int heightDiff = view.getRootView().getHeight() - view.getHeight();
            // A gap over 120 pixels counts as a keyboard; for example, root 1920 and view 1200
            // give 720, so it is visible.
            if (heightDiff > (120)) {
                KeyboardHelper.keyboardVisible = true;
            } else {
                KeyboardHelper.keyboardVisible = false;
            }
        } catch (Exception ex) {
            com.garsavio.util.Log2.logException(ex);
        }
    }
}
