/*
 * Shows the currently selected gallery photos in a grid and keeps that selection in step with the
 * host. The list starts from the arguments and is replaced by the saved copy when the fragment is
 * recreated. It changes through addItem and removeItem calls, or through a tap that asks the
 * GallerySelectionListener whether the photo may be dropped. Thumbnails load through a
 * MyImageWorker with a memory cache, whose background work is told to exit early on pause and
 * allowed again on resume.
 */
package pl.velvolin.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.adapters.SelectedPhotoAdapter;
import pl.velvolin.data.GalleryPhoto;
import pl.velvolin.helpers.images.ImageCache;
import pl.velvolin.helpers.images.MyImageWorker;
import pl.velvolin.interfaces.GallerySelectionListener;
import pl.velvolin.interfaces.GalleryUpdateListener;

public class SelectedPhotoFragment extends Fragment implements
		GalleryUpdateListener {

	public final static String INTENT_CURRENT_PHOTOS_KEY = "currentPhotos";

	/**
	 * getAdapter runs after any restore in onCreate, so the adapter holds the final list object;
	 * later changes modify this same list and then notify the adapter.
	 */
	protected ArrayList<GalleryPhoto> currentPhotos = new ArrayList<GalleryPhoto>();

	protected MyImageWorker mImageFetcher;
	protected BaseAdapter mAdapter;
	protected GallerySelectionListener selectionListener;
	private static final String TAG = SelectedPhotoFragment.class
			.getSimpleName();
	private GridView grid;

	public static SelectedPhotoFragment newInstance(
			ArrayList<GalleryPhoto> currentPhotos) {
		SelectedPhotoFragment fragment = new SelectedPhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(INTENT_CURRENT_PHOTOS_KEY, currentPhotos);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		selectionListener = (GallerySelectionListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments.containsKey(INTENT_CURRENT_PHOTOS_KEY)) {
			ArrayList<GalleryPhoto> currentPhotosList = arguments
					.getParcelableArrayList(INTENT_CURRENT_PHOTOS_KEY);
			currentPhotos.addAll(currentPhotosList);
		}

		if (savedInstanceState != null) {
			// Replaces the photos from the arguments rather than merging with them, so restored
			// state wins.
			currentPhotos = (ArrayList) savedInstanceState
					.getSerializable("currentPhotos");
		}

		// Must run before getAdapter, which passes mImageFetcher to the adapter.
		createAndPrepareImageFetcher();

		mAdapter = getAdapter();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("currentPhotos", currentPhotos);
	}

	protected BaseAdapter getAdapter() {
		return new SelectedPhotoAdapter(getActivity(), currentPhotos,
				mImageFetcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_photo_chooser,
				container, false);

		grid = (GridView) rootView.findViewById(R.id.grid);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(gridItemClickListener);

		return rootView;
	}

	/**
	 * Passed to onImageRemoved so the listener can tell which list the removal comes from.
	 */
	protected String getFragmentTitle() {
		return "selected";
	}

	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i,
				long l) {
			GalleryPhoto photo = (GalleryPhoto) view
					.getTag(R.id.view_data);
			handleItemClick(photo);
		}
	};

	protected void handleItemClick(GalleryPhoto photo) {
		// The photo is removed here only when the listener returns true.
		if (selectionListener.onImageRemoved(getFragmentTitle(), photo))
			removePhotoFromCurrentSelection(photo);
	}

	protected void removePhotoFromCurrentSelection(GalleryPhoto photo) {
		// ArrayList.remove drops the first element equal to photo by equals and does nothing if
		// none matches.
		this.currentPhotos.remove(photo);
		updateData();
	}

	private void updateData() {
		// Guards calls that arrive before onCreate has set mAdapter.
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}

	private void createAndPrepareImageFetcher() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity());
		// The memory cache share is set to 0.12, that is 12 percent.
		cacheParams.setMemCacheSizePercent(0.12f);

		mImageFetcher = new MyImageWorker(getActivity());
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

		// Screens with density 1.5 or lower, for example hdpi at 1.5 or mdpi at 1.0, load small
		// thumbnails.
		if (getResources().getDisplayMetrics().density <= 1.5) { // hdpi
			mImageFetcher.setLoadBigThumbnails(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		// Pending image work is set to exit early while paused; onResume clears this flag again.
		mImageFetcher.setExitTasksEarly(true);
	}

	@Override
	public void addItem(GalleryPhoto item) {
		currentPhotos.add(item);
		updateData();
	}

	@Override
	public void removeItem(GalleryPhoto item) {
		currentPhotos.remove(item);
		updateData();
	}

	public void clearCache() {
		mImageFetcher.clearCache();
	}
}
