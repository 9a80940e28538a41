package pl.velvolin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.data.GalleryPhoto;
import pl.velvolin.fragments.GalleryFragment;
import pl.velvolin.fragments.GalleryWithCameraFragment;
import pl.velvolin.fragments.SelectedPhotoFragment;
import pl.velvolin.interfaces.GallerySelectionListener;

/**
 * Picks several photos from the gallery or camera, up to a maximum. The gallery grid ("all") and
 * the grid of chosen photos ("selected") are kept in step; the ready button returns the whole
 * selection, the photos passed in included, as GalleryPhoto objects and as paths.
 */
public class MultiPhotoChooseActivity extends BaseActivity implements GallerySelectionListener {

	// request
	public static final String INTENT_CURRENT_PHOTOS_KEY = "currentPhotos";
	public static final String INTENT_MAX_PHOTOS_KEY = "maxPhotos";

	// results
	public static final String RESULT_IMAGE_PATH = "imagePath";
	public static final String RESULT_IMAGE_OBJECT = "imageObject";

	public static final int MULTI_PHOTO_CHOOSE_REQUEST_CODE = 12396;

	private ArrayList<GalleryPhoto> selectedPhotos = new ArrayList<GalleryPhoto>();
	private GalleryFragment galleryFragment;
	private SelectedPhotoFragment selectedFragment;

	public static void startForResult(Fragment fragment, ArrayList<GalleryPhoto> currentPhotos, int maxPhotos) {
		Intent intent = new Intent(fragment.getActivity(), MultiPhotoChooseActivity.class);
		intent.putParcelableArrayListExtra(INTENT_CURRENT_PHOTOS_KEY, currentPhotos);
		intent.putExtra(INTENT_MAX_PHOTOS_KEY, maxPhotos);
		fragment.startActivityForResult(intent, MULTI_PHOTO_CHOOSE_REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_multi_photo_chooser);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.photos_choose_photo);

		if (savedInstanceState == null) {
			ArrayList<GalleryPhoto> currentPhotos = getIntent().getParcelableArrayListExtra(INTENT_CURRENT_PHOTOS_KEY);
			if (currentPhotos != null) {
				selectedPhotos.addAll(currentPhotos);
			}
			int maxPhotos = getIntent().getIntExtra(INTENT_MAX_PHOTOS_KEY, Config.getDefaultMaxPhoto());

			// Each grid gets its own copy: this activity's list changes while they live.
			galleryFragment = GalleryWithCameraFragment.newInstance(new ArrayList<GalleryPhoto>(selectedPhotos), maxPhotos);
			selectedFragment = SelectedPhotoFragment.newInstance(new ArrayList<GalleryPhoto>(selectedPhotos));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, galleryFragment)
					.add(R.id.selected_container, selectedFragment)
					.commit();
		} else {
			selectedPhotos = savedInstanceState.getParcelableArrayList(INTENT_CURRENT_PHOTOS_KEY);
			galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			selectedFragment = (SelectedPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.selected_container);
		}

		findViewById(R.id.btnReady).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPhotos();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(INTENT_CURRENT_PHOTOS_KEY, selectedPhotos);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void returnPhotos() {
		ArrayList<String> paths = new ArrayList<String>();
		for (GalleryPhoto photo : selectedPhotos) {
			paths.add(photo.getPath());
		}
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(RESULT_IMAGE_OBJECT, selectedPhotos);
		intent.putStringArrayListExtra(RESULT_IMAGE_PATH, paths);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The gallery grid checks the maximum and adds the photo to itself when this returns true, so
	 * only the other grid is told here.
	 */
	@Override
	public boolean onImageAdded(String key, GalleryPhoto photo) {
		if (!selectedPhotos.contains(photo)) {
			selectedPhotos.add(photo);
			selectedFragment.addItem(photo);
		}
		return true;
	}

	/**
	 * Either grid may remove a photo; it removes it from itself, and the other grid is told here.
	 */
	@Override
	public boolean onImageRemoved(String key, GalleryPhoto photo) {
		selectedPhotos.remove(photo);
		if ("selected".equals(key)) {
			galleryFragment.removeItem(photo);
		} else {
			selectedFragment.removeItem(photo);
		}
		return true;
	}
}
