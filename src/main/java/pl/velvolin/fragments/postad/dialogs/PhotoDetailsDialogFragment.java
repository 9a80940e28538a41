/*
 * Shows a list of actions for one photo of an advert. It reports the chosen label, its position
 * and the photo index to IPhotoListDialogListener. onCreate reads the index from the arguments,
 * and build uses it to choose which string array fills the list. The listener is the target
 * fragment when one is set, otherwise the activity.
 */
package pl.velvolin.fragments.postad.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import eu.inmite.android.lib.dialogs.ListDialogFragment;

import pl.velvolin.R;

public class PhotoDetailsDialogFragment extends ListDialogFragment {
    private static final String KEY_PHOTO_INDEX = "phoneno_key";
    /**
     * Stays 0 when there are no arguments, which selects the main-photo options.
     */
    protected int photoIndex ;

    public static PhotoDetailsDialogFragment newInstance(int photo_index) {
        PhotoDetailsDialogFragment frag = new PhotoDetailsDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_PHOTO_INDEX, photo_index);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            photoIndex = args.getInt(KEY_PHOTO_INDEX);
        }
    }

    @Override
    protected Builder build(Builder builder) {
        builder.setTitle(getString(R.string.photos_main_photo));
        int arraySource = R.array.photoEditOptions;
        // Index 0 gets its own option array; every other index shares the general one.
        if(photoIndex == 0 ) { //in case of main photo
            arraySource = R.array.photoEditOptionsForMainPhoto;
        }
        final String[] values = getResources().getStringArray(arraySource);
        final ListAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item, R.id.list_item_text, values);
        builder.setItems(adapter, 0,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        IPhotoListDialogListener onListItemSelectedListener = getDialogListener();
                        if (onListItemSelectedListener != null) {
                            // values[position] is the text shown in that row, so label and
                            // position always match. The dialog closes only when a listener
                            // exists; without one, a click leaves it open.
                            onListItemSelectedListener.onListItemSelected(values[position], position,photoIndex);
                            dismiss();
                        }

                    }
                });
        return builder;
    }

    /**
     * Returns listener for dialog's choices
     */
    private IPhotoListDialogListener getDialogListener() {
        // If a target is set but does not implement the listener, null is returned even when the
        // activity implements it.
        Fragment target = getTargetFragment();
        if(target != null) {
            return target instanceof IPhotoListDialogListener ?
                    (IPhotoListDialogListener)target : null;
        } else {
            Activity activity = getActivity();
            return activity != null && activity instanceof IPhotoListDialogListener ?
                    (IPhotoListDialogListener)activity :
                    null;
        }
    }

    /**
     * Class interface to be implemented in activity or fragment
     * in order to get info about photo sequence and click event
     */
    public interface IPhotoListDialogListener {

        public void onListItemSelected(String value, int index ,int photoId);
    }
}
