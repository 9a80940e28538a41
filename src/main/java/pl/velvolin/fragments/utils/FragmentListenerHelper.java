/*
 * Finds the object that should receive a fragment's callbacks by testing, in priority order, the
 * fragment's target fragment, its parent fragment and its hosting activity against a requested
 * interface type; the first match wins.
 */
package pl.velvolin.fragments.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class FragmentListenerHelper {
    public static <T> T getListener(Fragment fragment, Class<T> listenerType) {
        T listenerForTargetFragment = getListenerForObject(fragment.getTargetFragment(), listenerType);
        T listenerForParentFragment = getListenerForObject(fragment.getParentFragment(), listenerType);
        T listenerForActivity = getListenerForObject(fragment.getActivity(), listenerType);

        T listener = null;

        // All three candidates are resolved up front, and a missing one (no target, no parent,
        // detached activity) just yields null; if none implements the type the result is null.
        if (listenerForTargetFragment != null) {
            listener = listenerForTargetFragment;
        } else {
            if (listenerForParentFragment != null) {
                listener = listenerForParentFragment;
            } else {
                if (listenerForActivity != null) {
                    listener = listenerForActivity;
                }
            }
        }

        return listener;
    }

    public static <T> T getListenerForObject(Object object, Class<T> listenerType) {
        T listener = null;

        //verify if object is instance of listener
        if (listenerType.isInstance(object)) {
            listener = (T) object;
        }

        return listener;
    }
}
