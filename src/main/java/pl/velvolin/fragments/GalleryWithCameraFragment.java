/*
 * Shows the device photo gallery with an extra first tile that starts the camera, then picks up
 * the newly taken photo once it shows up. onLoadFinished puts a sentinel row, whose path is
 * CAMERA, before the gallery rows. handleViewBinding draws that row as an action icon, and
 * handleItemClick launches the capture for it. The capture state (expecting flag, target file
 * path, photo count before capture) lives in fields that onSaveInstanceState and onCreate carry
 * across recreation while the camera app runs. onActivityResult then cleans up and restarts the
 * loader, and onDataSetChange selects the first real row when its path is the requested file.
 */
package pl.velvolin.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.data.GalleryPhoto;
import pl.velvolin.helpers.FileUtils;

public class GalleryWithCameraFragment extends GalleryFragment {

    private static final String CAMERA = "CAMERA";

    private static final String TAG = GalleryWithCameraFragment.class.getSimpleName();

    /**
     * Set when a capture starts; cleared when the capture is cancelled or once the captured photo
     * has been selected in onDataSetChange.
     */
    private boolean isExpectingNewPhoto = false;

    /**
     * Absolute path of the file handed to the camera as EXTRA_OUTPUT; set to null after
     * removeLastRequestPhoto deletes that file.
     */
    private String lastRequestFileToSavePath;
    /**
     * Number of gallery photos shown before capture, not counting the camera tile; compared with
     * the media store count afterwards.
     */
    private int numberOfPhotosBeforeCapture;

    /**
     * Request code that onActivityResult matches for the capture chooser.
     */
    public static final int TAKING_PHOTO = 9999;

    public GalleryWithCameraFragment() {
    }

    public static GalleryWithCameraFragment newInstance(ArrayList<GalleryPhoto> currentPaths, int maxSize) {
        GalleryWithCameraFragment fragment = new GalleryWithCameraFragment();

        Bundle b = new Bundle();
        b.putParcelableArrayList("currentPhotos", currentPaths);
        b.putInt("maxSize", maxSize);

        fragment.setArguments(b);

        return fragment;
	}

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor galleryPhotos) {
        // the first row is the "take a photo" tile
        MatrixCursor extras = new MatrixCursor(new String[]{ MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
        // The _ID of -1 and path CAMERA mark this row as the camera tile; handleItemClick and
        // handleViewBinding recognise it only by that path.
        extras.addRow(new Object[]{new Long(-1L), CAMERA});
        Cursor[] cursors = {
                extras,
                galleryPhotos
        };
        mAdapter.swapCursor(new MergeCursor(cursors));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isExpectingNewPhoto", isExpectingNewPhoto);
        outState.putString("lastRequestFileToSavePath", lastRequestFileToSavePath);
        outState.putInt("numberOfPhotosBeforeCapture", numberOfPhotosBeforeCapture);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null) {
            isExpectingNewPhoto = savedInstanceState.getBoolean("isExpectingNewPhoto", false);
            lastRequestFileToSavePath = savedInstanceState.getString("lastRequestFileToSavePath");
            numberOfPhotosBeforeCapture = savedInstanceState.getInt("numberOfPhotosBeforeCapture");
        }
    }

    @Override
    protected void handleItemClick(GalleryPhoto photo) {
        if (CAMERA.equals(photo.getPath())) {
            isExpectingNewPhoto = true;
            File fileToSavePath = FileUtils.getNewPhotoFileOnPicturesDirectory();
            lastRequestFileToSavePath = fileToSavePath.getAbsolutePath();

            // Minus one skips the camera tile, so an adapter with 11 rows records 10 photos.
            numberOfPhotosBeforeCapture =  mAdapter.getCount()-1;

            Intent buildInIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            buildInIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(fileToSavePath));

            // Wrapped in a chooser so the user picks which camera app handles the capture.
            Intent intent = Intent.createChooser(buildInIntent, getActivity().getString(R.string.photos_capture_new));
            startActivityForResult(intent, TAKING_PHOTO);
        } else {
            super.handleItemClick(photo);
        }
    }


    @Override
    protected void onDataSetChange() {
        if(isExpectingNewPhoto){
            Cursor c = mAdapter.getCursor();
            // Position 0 is the camera tile, so moveToNext reaches the first gallery photo; with
            // no photos the method returns.
            c.moveToFirst();
            if (!c.moveToNext()) {
                return;
            }
            GalleryPhoto galleryPhoto = getPhoto(c);
            // Only the first gallery row is compared with the requested path. On a match the flag
            // is cleared first, so this runs once, and the photo goes through handleItemClick,
            // which passes it to the superclass since its path is not CAMERA.
            if(galleryPhoto.getPath().equals(lastRequestFileToSavePath)){
                isExpectingNewPhoto = false;
                handleItemClick(galleryPhoto);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling the capture only clears the flag; the requested path stays set.
        if (requestCode == TAKING_PHOTO && resultCode == Activity.RESULT_CANCELED) {
            isExpectingNewPhoto = false;
        } else if (resultCode == Activity.RESULT_OK) {

            // Null when no capture was requested or its file was already removed; the loader is
            // still restarted below.
            if (lastRequestFileToSavePath != null) {
                File requestFile = new File(lastRequestFileToSavePath);
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(requestFile)));

                ContentResolver resolver = getActivity().getContentResolver();
                Cursor cursor = null;
                try {
                    cursor = resolver.query (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                    // Counts all images in the external media store, newest DATE_TAKEN first,
                    // after asking the scanner to index the requested file.
                    int photoCountAfterCapture = cursor.getCount();

                    // With numberOfPhotosBeforeCapture at 10: a count of 12 or more means more
                    // than one image was added, and the requested file is removed. A count of
                    // exactly 11 falls to the next branch, and lower counts change nothing.
                    if (photoCountAfterCapture-1 > numberOfPhotosBeforeCapture) {
                        removeLastRequestPhoto(requestFile);
                    } else if (photoCountAfterCapture-1 == numberOfPhotosBeforeCapture) {
                        if (cursor.moveToFirst()) {
                            String pathOfNewPhoto = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            pathOfNewPhoto.length();
                            // With exactly one new image, the requested file is removed unless the
                            // newest image by DATE_TAKEN is that file.
                            if (!pathOfNewPhoto.equals(lastRequestFileToSavePath)) {
                                removeLastRequestPhoto(requestFile);
                            }
                        }
                    }
                } finally {
                    // Closed in every case, including when one of the checks throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Runs for any RESULT_OK result, not only captures, and reloads the gallery so a new
            // photo can appear.
            getActivity().getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Deletes the requested file from disk and its media store row matched by DATA path. It then
     * clears lastRequestFileToSavePath, so later results skip this cleanup.
     */
    private void removeLastRequestPhoto(File requestFile) {
        File fileToRemove = new File(lastRequestFileToSavePath);
        Uri toRemove = Uri.fromFile(requestFile);
        requestFile.delete();
        getActivity().getContentResolver()
                .delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA+"=?",
                        new String[]{requestFile.getAbsolutePath()}
                );
        lastRequestFileToSavePath = null;
    }

    @Override
    protected boolean handleViewBinding(View view, Cursor c, int columnIndex) {
        GalleryPhoto photo = getPhoto(c);
        if(CAMERA.equals(photo.getPath())){
            ImageView image = (ImageView) view.findViewById(R.id.img);
            TextView selectedTextView = (TextView) view.findViewById(R.id.imgSelectedText);
            // The camera tile never shows a selection label.
            selectedTextView.setVisibility(View.GONE);
            image.setImageDrawable(getResources().getDrawable(R.drawable.post_photo_action));
        } else {
            super.handleViewBinding(view,c,columnIndex);
        }

        // Reports true whichever branch bound the view.
        return true;
    }
}
