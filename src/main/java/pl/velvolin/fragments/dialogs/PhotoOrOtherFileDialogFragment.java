/*
 * Shows a two-entry list dialog that lets the user choose a photo or some other file, and passes
 * the choice to the host activity, the parent fragment, or both, whichever implements the nested
 * listener interface. Tapping an entry calls the matching listener method, sets dismissToPick and
 * closes the dialog. onDismiss then reports that flag, so closing through Cancel with no earlier
 * pick reports false. The flag is kept across recreation under the key "dismissToPick", written in
 * onSaveInstanceState and read back in onActivityCreated.
 */
package pl.velvolin.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import pl.velvolin.R;

public class PhotoOrOtherFileDialogFragment extends BaseListDialogFragment {

    /**
     * True only after a list entry was tapped; lets listeners tell a pick from a cancel in
     * onDialogDismiss.
     */
    private boolean dismissToPick = false;

    /**
     * The activity and the parent fragment are checked separately, so if both implement this, both
     * get every callback.
     */
    public interface PhotoOrOtherFilePickDialogFragmentListener {
        public void onPhotoPick();

        public void onOtherFilePick();

        void onDialogDismiss(boolean isSucceedPick);
    }

    /**
     * The arguments bundle is empty; the dialog needs no input.
     */
    public static PhotoOrOtherFileDialogFragment newInstance() {
        PhotoOrOtherFileDialogFragment frag = new PhotoOrOtherFileDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first creation there is no saved state and the flag stays false.
        if (savedInstanceState != null) {
            dismissToPick = savedInstanceState.getBoolean("dismissToPick");
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(getString(R.string.attach_file));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
        final String[] values = new String[]{getString(R.string.pick_photo), getString(R.string.pick_other)};
        builder.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ListAdapter arrayAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.dialog_list_item,
                R.id.list_item_text,
                values
        );
        // Positions follow the values array: 0 is the photo entry, 1 the other-file entry. The
        // flag is set before dismiss() so that onDismiss reports true.
        builder.setItems(arrayAdapter, 0, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    onPhotoPick();
                    dismissToPick = true;
                } else if (position == 1) {
                    onOtherPick();
                    dismissToPick = true;
                }
                dismiss();
            }
        });
        return builder;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onActivityCreated.
        outState.putBoolean("dismissToPick", dismissToPick);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs for every dismissal, whether from a pick or from Cancel, and forwards the current
        // flag.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof PhotoOrOtherFilePickDialogFragmentListener) {
            ((PhotoOrOtherFilePickDialogFragmentListener) activity).onDialogDismiss(dismissToPick);
        }

        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof PhotoOrOtherFilePickDialogFragmentListener) {
            ((PhotoOrOtherFilePickDialogFragmentListener) parent).onDialogDismiss(dismissToPick);
        }
    }


    /**
     * Fans the photo choice out to the activity and to the parent fragment, each only if it
     * implements the listener.
     */
    private void onPhotoPick() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof PhotoOrOtherFilePickDialogFragmentListener) {
            ((PhotoOrOtherFilePickDialogFragmentListener) activity).onPhotoPick();
        }

        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof PhotoOrOtherFilePickDialogFragmentListener) {
            ((PhotoOrOtherFilePickDialogFragmentListener) parent).onPhotoPick();
        }
    }

    private void onOtherPick() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof PhotoOrOtherFilePickDialogFragmentListener) {
            ((PhotoOrOtherFilePickDialogFragmentListener) activity).onOtherFilePick();
        }

        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof PhotoOrOtherFilePickDialogFragmentListener) {
            ((PhotoOrOtherFilePickDialogFragmentListener) parent).onOtherFilePick();
        }
    }
}
