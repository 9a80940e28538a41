/*
 * Tracks and controls soft-keyboard visibility. attachLayoutListener registers a
 * KeyboardVisibilityListener on the first child of the root activity's content view, and that
 * listener rewrites keyboardVisible on every global layout. dismissKeyboard reads the flag to
 * decide whether to send a back key. The three static fields are shared, so only one content view
 * is observed at a time.
 */
package com.garsavio.android.logging;

import android.app.Activity;
import android.content.Context;
import android.hooks.AndroidHook;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.util.Log2;

import java.util.List;

public class KeyboardHelper {

    static ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    static boolean keyboardVisible = false;
    static View contentChild = null;
    
    public static boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public static void dismissKeyboard() {
        try {
            // BACK is sent only when the flag says the keyboard is shown, and the flag is only
            // kept current once attachLayoutListener has run.
            if (isKeyboardVisible()) {
                // Keyboard is attached - hide it.
                AndroidHook.generateKey(KeyEvent.KEYCODE_BACK);
                // since we cannot be sure it is really closed, sleep a tiny bit to let it settle
                Thread.sleep(200);
            }
        } catch (Exception ex) {
            com.garsavio.util.Log2.logException(ex);
        }
    }

    public static void attachLayoutListener() {
        try {
            // Resetting here means the flag reads hidden until the listener's next layout pass
            // updates it.
            keyboardVisible = false;
            ViewGroup viewGroup = (ViewGroup) GarsavioAndroidAutomation.getRootNode().getActivity().findViewById(android.R.id.content);
            View child = viewGroup.getChildAt(0);
            // Attaching again for the same child is skipped, so listeners do not stack; for a new
            // child, the old listener is first removed from the previous view.
            if (child != null && child != contentChild) {
                if (contentChild != null) {
                    contentChild.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
                layoutListener = new KeyboardVisibilityListener(child);
                contentChild = child;
                child.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        } catch (Exception ex) {
            Log2.logException(ex);
        }
    }

    public static void toggleKeyboard() {
    	Activity act = GarsavioAndroidAutomation.getRootNode().getActivity();
    	if (act != null){
        	InputMethodManager mgr = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        	// This toggles rather than shows or hides, so the result depends on the current
        	// keyboard state; with no activity, nothing happens.
        	mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }
    
    /// <summary>
    ///     Hides the soft input of every known edit text box.
    /// </summary>
    public static void hideSoftInputs(Activity activity) {
        // Each EditText gets its own task posted to the activity's UI thread; this method returns
        // without waiting for them to run.
        try {
            // hide the soft input of all known edit text boxes
            for (EditText element : (List<EditText>)GarsavioAndroidAutomation.getElementCache().getEditTexts())  {
                // Use the UI-thread for every EditText element
                activity.runOnUiThread(new HideKeyboardTask(element));
            }
        } catch (Exception ex) {
            Log2.logException(ex);
        }
    }
}
