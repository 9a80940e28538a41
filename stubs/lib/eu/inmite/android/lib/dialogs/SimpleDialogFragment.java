// Stand-in for android-styled-dialogs' SimpleDialogFragment (library served by no registry). Made by createBuilder:
// shows the title, message and the positive/negative buttons set on the SimpleDialogBuilder; a click calls the
// ISimpleDialogListener (the target fragment, else the activity, looked up at click time) with the request code
// given to setTargetFragment, then dismisses. The app's subclasses replace build() with their own content.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class SimpleDialogFragment extends BaseDialogFragment {

    static final String ARG_POSITIVE_BUTTON = "sdl_positive_button";
    static final String ARG_NEGATIVE_BUTTON = "sdl_negative_button";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        builder.setTitle(args.getCharSequence(DialogBuilder.ARG_TITLE));
        builder.setMessage(args.getCharSequence(DialogBuilder.ARG_MESSAGE));
        builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE_BUTTON), v -> {
            ISimpleDialogListener listener = listener();
            if (listener != null) {
                listener.onPositiveButtonClicked(getTargetRequestCode());
            }
            dismiss();
        });
        builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE_BUTTON), v -> {
            ISimpleDialogListener listener = listener();
            if (listener != null) {
                listener.onNegativeButtonClicked(getTargetRequestCode());
            }
            dismiss();
        });
        return builder;
    }

    private ISimpleDialogListener listener() {
        Fragment target = getTargetFragment();
        if (target instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) target;
        }
        if (getActivity() instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) getActivity();
        }
        return null;
    }

    public static class SimpleDialogBuilder extends DialogBuilder<SimpleDialogBuilder> {

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @Override
        BaseDialogFragment newDialog() {
            return new SimpleDialogFragment();
        }

        public SimpleDialogBuilder setPositiveButtonText(int textId) {
            return setPositiveButtonText(context.getText(textId));
        }

        public SimpleDialogBuilder setPositiveButtonText(CharSequence text) {
            args.putCharSequence(ARG_POSITIVE_BUTTON, text);
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textId) {
            return setNegativeButtonText(context.getText(textId));
        }

        public SimpleDialogBuilder setNegativeButtonText(CharSequence text) {
            args.putCharSequence(ARG_NEGATIVE_BUTTON, text);
            return this;
        }

        public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
            this.targetFragment = fragment;
            this.requestCode = requestCode;
            return this;
        }
    }
}
