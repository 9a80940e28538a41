/*
 * Shows the advert photos passed in by a fragment as full-screen pages, where the user can rotate
 * a photo, delete it, or move it to the front, and returns the edited list as the activity result.
 * The ordered list `photos` feeds the pager adapter, and `photosMap` points to the same objects by
 * local path, so upload broadcasts and delete callbacks change the photos that the list holds.
 * Each reorder or removal builds a new adapter over the list. Button states are worked out again
 * from the current photo's sent and error flags after page changes, uploads and edits. The list is
 * kept in saved state and put into the result when the user goes back or the last photo is
 * removed.
 */
package pl.velvolin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.adapters.photos.FullPhotoFragmentAdapter;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.fragments.postad.FullPhotoPreviewFragment;
import pl.velvolin.fragments.postad.dialogs.DeleteErrorDialogFragment;
import pl.velvolin.fragments.postad.dialogs.DeletePhotoDialogFragmentStyled;
import pl.velvolin.indicator.PageIndicator;

public class NewAdPhotosActivity extends BaseActivity implements DeletePhotoDialogFragmentStyled.PhotoDialogFragmentListener {

	public static final int REQUEST_CODE_PHOTOS_DETAILS = 8000;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The up arrow goes through onBackPressed so that the edited list is set as the result,
		// just as with the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public static final String EXTRAS_KEY_ADVERT_PHOTO = "extras_key_advert_photos";
	public static final String EXTRAS_KEY_STARTING_POSITION = "extras_key_starting_position";

	public static final String KEY_ADVERT_PHOTOS = "key_advert_photos";
	public static final String KEY_CURRENT_POSITION = "key_current_position";

	/**
	 * Ordered photos, where index 0 is the main photo: setPhotoAsMain moves a photo to index 0,
	 * and position 0 is labelled as the main photo.
	 */
	private ArrayList<NewAdvertPhoto> photos;
	/**
	 * Keyed by local path, with the same object references as `photos`, so a change made through
	 * the map shows in the list. Built by createFastAccessMapFromList, and a later duplicate path
	 * overwrites an earlier one.
	 */
	private HashMap<String, NewAdvertPhoto> photosMap;
	private ViewPager pager;

	private Button removeBtn;
	private Button rotateBtn;
	private Button moveLeftBtn;
	private Button moveRightBtn;
	private Button setAsMainBtn;
	private ViewGroup movePanel;

	/**
	 * Set from the intent or saved state and then updated on every page selection, so it holds the
	 * current page that is saved under KEY_CURRENT_POSITION.
	 */
	private int startingPosition;
	private FullPhotoFragmentAdapter adapter;

	private PageIndicator circleIndicator;

	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.remove:
				deletePhoto(pager.getCurrentItem());
				break;

			case R.id.rotate:
				rotatePhoto(pager.getCurrentItem());
				break;

			case R.id.set_as_main:
				setPhotoAsMain(pager.getCurrentItem());
				// Setting the main photo replaces the adapter, so the buttons are refreshed for
				// whichever item the pager shows after the swap.
				refresButtonsOnCurrentPosition();
				break;

			default:
				break;
			}

		}
	};

    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            startingPosition = position;
            refreshButtonsDependingOnPosition(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // while scrolling from the first photo, fade in the background of the move panel
            if(position == 0 || adapter.getCount() < 2){
                int alpha = (int) (51 * positionOffset);
                int customColor = Color.argb(alpha, 255, 255, 255);
                movePanel.setBackgroundColor(customColor);
            }
        }
    };

	public static void openPhotosActivity(Fragment fragment, ArrayList<NewAdvertPhoto> photos, final int startingPosition) {
		Intent intent = new Intent(fragment.getActivity(), NewAdPhotosActivity.class);
		intent.putParcelableArrayListExtra(EXTRAS_KEY_ADVERT_PHOTO, photos);
		intent.putExtra(EXTRAS_KEY_STARTING_POSITION, startingPosition);
		// Started from the fragment, so the result goes to that fragment's onActivityResult under
		// REQUEST_CODE_PHOTOS_DETAILS.
		fragment.startActivityForResult(intent, REQUEST_CODE_PHOTOS_DETAILS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_ad_photos);
		pager = (ViewPager) findViewById(R.id.pager);

		circleIndicator = (PageIndicator) findViewById(R.id.circleIndicator);

		pager.setPageMargin(30);

		removeBtn = (Button) findViewById(R.id.remove);
		rotateBtn = (Button) findViewById(R.id.rotate);

		moveLeftBtn = (Button) findViewById(R.id.move_left);
		moveRightBtn = (Button) findViewById(R.id.move_right);
		setAsMainBtn = (Button) findViewById(R.id.set_as_main);
		
		movePanel =(ViewGroup) findViewById(R.id.movePanel);

		removeBtn.setOnClickListener(buttonListener);
		rotateBtn.setOnClickListener(buttonListener);
		setAsMainBtn.setOnClickListener(buttonListener);

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				photos = extras.getParcelableArrayList(EXTRAS_KEY_ADVERT_PHOTO);
				startingPosition = extras.getInt(EXTRAS_KEY_STARTING_POSITION);
			}
			adapter = new FullPhotoFragmentAdapter(getSupportFragmentManager(), photos);
			pager.setAdapter(adapter);
			// The jump to the starting page is posted, so it runs after the adapter has been set
			// rather than during onCreate.
			pager.post(new Runnable() {

				@Override
				public void run() {
					pager.setCurrentItem(startingPosition);
				}
			});
		} else {
			photos = savedInstanceState.getParcelableArrayList(KEY_ADVERT_PHOTOS);
			adapter = new FullPhotoFragmentAdapter(getSupportFragmentManager(), photos);
			pager.setAdapter(adapter);
			startingPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
		}
		// The map is built after `photos` is filled from either source, so both branches share one
		// lookup.
		createFastAccessMapFromList();

		ActionBar bar = getSupportActionBar();
		bar.setTitle(R.string.new_ad_photos);
		bar.setDisplayHomeAsUpEnabled(true);
		

		// The page listener is given to the indicator, not straight to the pager.
		circleIndicator.setOnPageChangeListener(pageChangeListener);
		circleIndicator.setViewPager(pager);
		
		refresButtonsOnCurrentPosition();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("photo_uploaded_broadcast");
		registerReceiver(photoUploadedListener, intentFilter);
	}

	private void createFastAccessMapFromList() {
		photosMap = new HashMap<String, NewAdvertPhoto>();
		for (NewAdvertPhoto photo : photos) {
			photosMap.put(photo.getLocalPath(), photo);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(KEY_ADVERT_PHOTOS, photos);
		outState.putInt(KEY_CURRENT_POSITION, startingPosition);
	}

	private void deletePhoto(final int photoIndex) {
		// Disabled first so repeated taps cannot start a second delete. It is enabled again by
		// onPhotoDeletingError or by a later button refresh.
		removeBtn.setEnabled(false);
		NewAdvertPhoto photo = photos.get(photoIndex);
		
		// A sent photo needs a confirming dialog, which reports back through
		// onPhotoDeletedSuccessfully or onPhotoDeletingError. An unsent photo that is not
		// uploading is removed locally at once. An uploading photo is left alone.
		if(photo.isSent()){
            DeletePhotoDialogFragmentStyled dialog = DeletePhotoDialogFragmentStyled.newInstance(photo);
            dialog.show(getSupportFragmentManager(), "delete_dialog");
		}else if(!photo.isUploading()){
			removePhoto(photo.getLocalPath());
		}
	}

	public void refresButtonsOnCurrentPosition() {
		refreshButtonsDependingOnPosition(pager.getCurrentItem());
	}

	/**
	 * If the photo is neither sent nor in error, all three buttons are off. Otherwise remove and
	 * rotate are on, and set-as-main is on only away from index 0, which is labelled as the main
	 * photo instead.
	 */
	private void refreshButtonsDependingOnPosition(int position) {
		NewAdvertPhoto photo = photos.get(position);
		if (photo.isSent() != true && photo.isErrorOccurred() != true) {
			removeBtn.setEnabled(false);
			rotateBtn.setEnabled(false);
			setAsMainBtn.setEnabled(false);
			if (position == 0) {
				setAsMainBtn.setText(R.string.photos_main_photo);
			}else{
				setAsMainBtn.setText(R.string.photos_set_as_main);
			}
		} else {
			removeBtn.setEnabled(true);
			rotateBtn.setEnabled(true);
			if (position == 0) {
				setAsMainBtn.setEnabled(false);
				setAsMainBtn.setText(R.string.photos_main_photo);
			}else{
				setAsMainBtn.setEnabled(true);
				setAsMainBtn.setText(R.string.photos_set_as_main);
				int customColor = Color.argb(51, 255, 255, 255);
				movePanel.setBackgroundColor(customColor);
			}

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate, so broadcasts sent while paused are still seen.
		unregisterReceiver(photoUploadedListener);
	}

	BroadcastReceiver photoUploadedListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The upload is matched by local path. The map entry is updated in place, which
			// updates the same object in `photos` and so the returned result.
			if (intent.getAction().equals("photo_uploaded_broadcast")) {
				NewAdvertPhoto sentPhoto = intent.getParcelableExtra("photo_uploaded");
				NewAdvertPhoto advertPhoto = photosMap.get(sentPhoto.getLocalPath());
				if (advertPhoto != null) {
					advertPhoto.setIsSent(true);
					advertPhoto.setRiakId(sentPhoto.getRiakId());
					advertPhoto.setServerSlot(sentPhoto.getServerSlot());
					// The uploading flag is copied from the broadcast, not forced to false.
					advertPhoto.setIsUploading(sentPhoto.isUploading());
					refresButtonsOnCurrentPosition();
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		setResultToIntent();
		super.onBackPressed(); 
	}

	private void setResultToIntent() {
		Intent intentWithResult = new Intent();
		intentWithResult.putParcelableArrayListExtra(EXTRAS_KEY_ADVERT_PHOTO, photos);
		setResult(RESULT_OK, intentWithResult);
	}

	private void rotatePhoto(final int photoIndex) {
		NewAdvertPhoto photo = photos.get(photoIndex);
		photo.rotateRight90Degrees();
		// The photo's rotation is changed in the list first, then the fragment showing that
		// position reloads its bitmap from it.
		FullPhotoPreviewFragment fragmentToRefresh = adapter.getFragmentFromPosition(photoIndex);
		fragmentToRefresh.setPhotoAndReloadBitmap(photo);
	}

	private void setPhotoAsMain(final int photoIndex) {
		// Moving to the front shifts the others right: [A,B,C] with index 2 becomes [C,A,B]. A new
		// adapter is then set so every page is rebuilt in the new order.
		NewAdvertPhoto photo = photos.remove(photoIndex);
		photos.add(0, photo);

        adapter = new FullPhotoFragmentAdapter(getSupportFragmentManager(), photos);
		pager.setAdapter(adapter);
	}

	@Override
	public void onPhotoDeletedSuccessfully(String removedPhotoPath) {
		removePhoto(removedPhotoPath);
	}

	private void removePhoto(String removedPhotoPath) {
		NewAdvertPhoto photo = photosMap.get(removedPhotoPath);
		// The index is looked up before removal so the pager can move back one page afterwards.
		int photoIndex = photos.indexOf(photo);
		photos.remove(photoIndex);
		photosMap.remove(removedPhotoPath);
		// With no photos left, the empty list is returned and the screen closes.
		if (photos.isEmpty()) {
			adapter.notifyDataSetChanged();
			setResultToIntent();
			finish();
		} else {
            adapter = new FullPhotoFragmentAdapter(getSupportFragmentManager(), photos);
			pager.setAdapter(adapter);
			// The pager steps back to the previous index, so deleting index 3 of 5 shows index 2.
			// Deleting index 0 stays at 0, which now holds the old index 1.
			if (photoIndex > 0) {
				pager.post(new Runnable() {

					@Override
					public void run() {
						pager.setCurrentItem(photoIndex - 1);
					}
				});
			}
			// This runs before the posted page change, so it reflects the item the pager shows
			// right after the adapter swap.
			refresButtonsOnCurrentPosition();
		}
	}

	@Override
	public void onPhotoDeletingError(String removedPhotoPath) {
		DeleteErrorDialogFragment.newInstance().show(getSupportFragmentManager(), "delete_error_dialog");
		// Undoes the disable from deletePhoto so the user can try again.
		removeBtn.setEnabled(true);
	}

}
