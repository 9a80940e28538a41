package pl.velvolin.helpers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Toasts; the fragment forms do nothing once the fragment is detached (loader callbacks call them).
 */
public class ToastUtil {

    public static void show(Context context, int textRes) {
        show(context, context.getString(textRes), false);
    }

    public static void show(Context context, String text) {
        show(context, text, false);
    }

    /** longDuration shows the toast for longer, for longer texts. */
    public static void show(Context context, String text, boolean longDuration) {
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(Fragment fragment, int textRes) {
        if (fragment.getActivity() != null) {
            show(fragment.getActivity(), textRes);
        }
    }

    public static void show(Fragment fragment, String text) {
        if (fragment.getActivity() != null) {
            show(fragment.getActivity(), text);
        }
    }
}
