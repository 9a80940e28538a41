/*
 * Shows a message dialog reporting a connection error that happened while a photo was being
 * removed. Its only button closes it.
 */
package pl.velvolin.fragments.postad.dialogs;

import android.view.View;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import pl.velvolin.R;

public class DeleteErrorDialogFragment extends SimpleDialogFragment {

    public static DeleteErrorDialogFragment newInstance() {
        DeleteErrorDialogFragment frag = new DeleteErrorDialogFragment();
        return frag;
    }
    @Override
    protected Builder build(Builder builder) {
        builder.setMessage(getString(R.string.photo_connection_error_while_removing));
        // The OK label sits on the negative button, and its listener only dismisses the dialog, so
        // no result goes back to any caller.
        builder.setNegativeButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteErrorDialogFragment.this.dismiss();
            }
        });
        return builder;
    }
}
