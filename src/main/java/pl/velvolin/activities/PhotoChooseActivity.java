/*
 * Lets the user pick one photo from a gallery fragment that also offers the camera, and returns it
 * to the caller. Callers pass the photos they already have, which go to the fragment together with
 * a limit of one. The fragment reports picks through GallerySelectionListener, and the first
 * onImageAdded ends the activity with the photo object, its path and its MediaStore content URI.
 * Removals are accepted and do nothing. Leaving with the up or back button finishes without
 * setting a result.
 */
package pl.velvolin.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.data.GalleryPhoto;
import pl.velvolin.fragments.GalleryFragment;
import pl.velvolin.fragments.GalleryWithCameraFragment;
import pl.velvolin.interfaces.GallerySelectionListener;

public class PhotoChooseActivity extends BaseActivity implements GallerySelectionListener {
	/**
	 * The selection limit given to the fragment. With 1, a single pick completes the flow.
	 */
	private static final int DEFAULT_MAX_SIZE = 1;

	// request
	public static final String INTENT_CURRENT_PHOTOS_KEY = "currentPhotos";

	// results
	public static final String RESULT_IMAGE_PATH = "imagePath";
	public static final String RESULT_IMAGE_URI = "imageUri";
	public static final String RESULT_IMAGE_OBJECT = "imageObject";

	public static final int PHOTO_CHOOSE_REQUEST_CODE = 12395;

	private GalleryFragment fragment;

	private ArrayList<GalleryPhoto> currentPhotosList;

	public static void startForResult(Activity activity, ArrayList<GalleryPhoto> currentPaths) {
		Intent intent = new Intent(activity, PhotoChooseActivity.class);
		intent.putParcelableArrayListExtra(INTENT_CURRENT_PHOTOS_KEY, currentPaths);
		activity.startActivityForResult(intent, PHOTO_CHOOSE_REQUEST_CODE);
	}

	public static void startForResult(Fragment fragment, ArrayList<GalleryPhoto> currentPaths) {
		Intent intent = new Intent(fragment.getActivity(), PhotoChooseActivity.class);
		intent.putParcelableArrayListExtra(INTENT_CURRENT_PHOTOS_KEY, currentPaths);
		fragment.startActivityForResult(intent, PHOTO_CHOOSE_REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_chooser);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent startIntent = getIntent();
		// Without this extra, currentPhotosList stays null when it is handed to the fragment.
		if (startIntent.hasExtra(INTENT_CURRENT_PHOTOS_KEY)) {
			currentPhotosList = startIntent.getParcelableArrayListExtra(INTENT_CURRENT_PHOTOS_KEY);
		}

		// After recreation the fragment manager has already restored the fragment, so only the
		// reference is recovered, and a second copy is not added.
		if (savedInstanceState == null) {
			initFragment();
		} else {
			fragment = (GalleryWithCameraFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	private void initFragment() {
		fragment = GalleryWithCameraFragment.newInstance(currentPhotosList, DEFAULT_MAX_SIZE);
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().saveFragmentInstanceState(fragment);
	}

	private void returnSinglePhoto(GalleryPhoto galleryPhoto) {
		Intent intent = new Intent();
		intent.putExtra(RESULT_IMAGE_OBJECT, (Parcelable) galleryPhoto);
		intent.putExtra(RESULT_IMAGE_PATH, galleryPhoto.getPath());
		// The content URI is built by appending the image id to the external images URI, so image
		// id 42 gives that URI followed by "/42".
		Uri gallery_uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + galleryPhoto.getImageId());
		intent.putExtra(RESULT_IMAGE_URI, gallery_uri);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onImageAdded(String key, GalleryPhoto photo) {
		returnSinglePhoto(photo);
		return true;
	}

	@Override
	public boolean onImageRemoved(String key, GalleryPhoto photo) {
		// A removal is accepted and returns true with no other effect.
		return true;
	}
	
	
}
