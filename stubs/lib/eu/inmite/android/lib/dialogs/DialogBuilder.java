// Part of the stand-in for android-styled-dialogs (library served by no registry): what SimpleDialogBuilder and
// ProgressDialogBuilder share. The settings go into the dialog's arguments, so they survive its recreation.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

abstract class DialogBuilder<T extends DialogBuilder<T>> {

    static final String ARG_TITLE = "sdl_title";
    static final String ARG_MESSAGE = "sdl_message";

    final Context context;
    final Bundle args = new Bundle();
    Fragment targetFragment;
    /**
     * This stays 0 unless a subclass sets it, where the library's builder starts from -42.
     */
    int requestCode;
    private final FragmentManager fragmentManager;
    /**
     * This stays null without setTag, so the dialog is shown with no tag, where the library's
     * builder defaults it to simple_dialog.
     */
    private String tag;

    DialogBuilder(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    abstract BaseDialogFragment newDialog();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTitle(int titleId) {
        return setTitle(context.getText(titleId));
    }

    public T setTitle(CharSequence title) {
        args.putCharSequence(ARG_TITLE, title);
        return self();
    }

    public T setMessage(int messageId) {
        return setMessage(context.getText(messageId));
    }

    public T setMessage(CharSequence message) {
        args.putCharSequence(ARG_MESSAGE, message);
        return self();
    }

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }

    public T setCancelableOnTouchOutside(boolean cancelable) {
        args.putBoolean(BaseDialogFragment.ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelable);
        return self();
    }

    public DialogFragment show() {
        BaseDialogFragment dialog = newDialog();
        dialog.setArguments(args);
        if (targetFragment != null) {
            dialog.setTargetFragment(targetFragment, requestCode);
        }
        dialog.show(fragmentManager, tag);
        return dialog;
    }
}
