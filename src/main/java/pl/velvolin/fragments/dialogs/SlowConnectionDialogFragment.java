/*
 * Asks the user a yes/no question about a slow connection. On Yes it looks up an
 * OnSlowConnectionListener through FragmentListenerHelper and, if one is found, calls
 * onSlowConnectionViewTypeChange. Both buttons dismiss the dialog.
 */
package pl.velvolin.fragments.dialogs;

import android.view.View;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import pl.velvolin.R;
import pl.velvolin.fragments.utils.FragmentListenerHelper;

public class SlowConnectionDialogFragment extends SimpleDialogFragment{
    public static SlowConnectionDialogFragment newInstance() {
        SlowConnectionDialogFragment fragment = new SlowConnectionDialogFragment();
        return fragment;
    }

    @Override
    protected BaseDialogFragment.Builder build(final BaseDialogFragment.Builder builder) {
        builder.setMessage(R.string.slow_connection_alert);
        builder.setPositiveButton(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSlowConnectionListener listener = FragmentListenerHelper.getListener(SlowConnectionDialogFragment.this, OnSlowConnectionListener.class);
                // When no listener is found, Yes only dismisses, just like No.
                if (listener != null){
                    listener.onSlowConnectionViewTypeChange();
                }

                dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder;
    }


    /**
     * Implemented by whichever component FragmentListenerHelper resolves for this dialog, to react
     * to the user accepting the change.
     */
    public interface OnSlowConnectionListener{
        void onSlowConnectionViewTypeChange();
    }
}
