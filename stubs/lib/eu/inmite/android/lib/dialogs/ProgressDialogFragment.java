// Stand-in for android-styled-dialogs' ProgressDialogFragment (library served by no registry): shows the title and
// message set on the ProgressDialogBuilder above a spinning progress bar, until the caller dismisses it.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;

public class ProgressDialogFragment extends BaseDialogFragment {

    public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ProgressDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        builder.setTitle(args.getCharSequence(DialogBuilder.ARG_TITLE));
        builder.setMessage(args.getCharSequence(DialogBuilder.ARG_MESSAGE));
        builder.setView(new ProgressBar(getActivity()));
        return builder;
    }

    public static class ProgressDialogBuilder extends DialogBuilder<ProgressDialogBuilder> {

        ProgressDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @Override
        BaseDialogFragment newDialog() {
            return new ProgressDialogFragment();
        }
    }
}
