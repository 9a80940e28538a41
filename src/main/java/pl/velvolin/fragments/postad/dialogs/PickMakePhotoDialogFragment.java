/*
 * Offers two ways to add a photo to an advert: taking a new one with the camera or choosing one
 * from the gallery. They are shown in a list dialog with a cancel button. A row click becomes
 * onPhotoCapture or onPhotoPick on PhotoPickCaptureDialogFragmentListener, and then the dialog
 * closes. The hosting activity and the parent fragment are each notified if they implement the
 * listener, so when both do, the same choice reaches both.
 */
package pl.velvolin.fragments.postad.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import pl.velvolin.R;
import pl.velvolin.fragments.dialogs.BaseListDialogFragment;

/**
 * Dialog with choices about adding new photo to gallery
 */
public class PickMakePhotoDialogFragment extends BaseListDialogFragment {
    public static PickMakePhotoDialogFragment newInstance() {
        PickMakePhotoDialogFragment frag = new PickMakePhotoDialogFragment();
        frag.setArguments(new Bundle());
        return frag;
    }

    /**
     * Builds Dialog with choices about photo
     */
    @Override
    protected Builder build(Builder builder) {
        builder.setTitle(getString(R.string.photos_add_photo));
        final ListAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
        // The array order fixes the row positions, with capture at 0 and gallery at 1, which
        // onItemClick relies on.
        final String[] values = {
                getString(R.string.photos_capture_new),
                getString(R.string.photos_from_gallery)
        };
        // Cancel only closes the dialog; no listener is told.
        builder.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item, R.id.list_item_text, values);
        builder.setItems(arrayAdapter, 0,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // Position 0 starts capture and position 1 starts picking; the dialog is
                        // dismissed after either, once the listeners have run.
                        if(position == 0) {
                            onPhotoCapture();
                        } else
                        if(position == 1) {
                            onPhotoPick();
                        }
                        dismiss();
                    }
                });
        return builder;
    }

    /**
     * Calls photo pick for fragment and activity
     */
    private void onPhotoPick() {
        // The activity is notified first and then the parent fragment; neither check excludes the
        // other, so both may fire for one click.
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof PhotoPickCaptureDialogFragmentListener) {
            PhotoPickCaptureDialogFragmentListener listener = (PhotoPickCaptureDialogFragmentListener)activity;
            listener.onPhotoPick();
        }
        Fragment parent = getParentFragment();
        if(parent != null && parent instanceof PhotoPickCaptureDialogFragmentListener) {
            PhotoPickCaptureDialogFragmentListener listener = (PhotoPickCaptureDialogFragmentListener)parent;
            listener.onPhotoPick();
        }
    }

    /**
     * Call photo capture for fragment and activity
     */
    private void onPhotoCapture() {
        // Same dispatch order as onPhotoPick: activity first, then parent fragment.
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof PhotoPickCaptureDialogFragmentListener) {
            PhotoPickCaptureDialogFragmentListener listener = (PhotoPickCaptureDialogFragmentListener)activity;
            listener.onPhotoCapture();
        }
        Fragment parent = getParentFragment();
        if(parent != null && parent instanceof PhotoPickCaptureDialogFragmentListener) {
            PhotoPickCaptureDialogFragmentListener listener = (PhotoPickCaptureDialogFragmentListener)parent;
            listener.onPhotoCapture();
        }
    }


    /**
     * Implemented by the activity or the parent fragment to receive the user's choice.
     */
    public interface PhotoPickCaptureDialogFragmentListener {
        void onPhotoPick();
        void onPhotoCapture();
    }
}
