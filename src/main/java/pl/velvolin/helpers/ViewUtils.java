/*
 * Stateless static helpers that act on a view or context at once, through system services, display
 * metrics or theme attributes; none keep data between calls.
 */
package pl.velvolin.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Small view helpers.
 */
public class ViewUtils {

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the display density without rounding, e.g. 16 dp at density 2.0 gives 32.0
        // px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used, so the keyboard can still
        // be hidden.
        hideKeyboard(focused != null ? focused : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True when the field holds nothing but blanks. */
    public static boolean isEmpty(EditText editText) {
        // trim() drops spaces, tabs and newlines, so a field holding only those counts as empty.
        return editText.getText().toString().trim().length() == 0;
    }

    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The older spelling is the only one below Jelly Bean; the newer one is used from API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /** The height of the theme's action bar, in pixels. */
    public static float resolveActionBarHeight(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.actionBarSize});
        // Gives 0 when the theme does not resolve the attribute; a must not be used after recycle.
        float height = a.getDimension(0, 0);
        a.recycle();
        return height;
    }

    public static void show(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
