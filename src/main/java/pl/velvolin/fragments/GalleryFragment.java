/*
 * Photo picker grid over the device's external images, newest first by date taken. A CursorLoader
 * feeds a SimpleCursorAdapter whose binder loads thumbnails through an image worker and marks
 * photos in the selection set. Taps go to the host activity as a GallerySelectionListener, and in
 * multi-select mode the set changes only when the listener returns true. A max size above 1 allows
 * up to that many photos; otherwise each tap reports a single photo. addItem and removeItem let
 * outside code change the set, and subclasses can override the title, binding and data-change
 * hooks.
 */
package pl.velvolin.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import pl.velvolin.R;
import pl.velvolin.data.GalleryPhoto;
import pl.velvolin.helpers.images.ImageCache;
import pl.velvolin.helpers.images.MyImageWorker;
import pl.velvolin.helpers.images.Utils;
import pl.velvolin.interfaces.GallerySelectionListener;
import pl.velvolin.interfaces.GalleryUpdateListener;

public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, GalleryUpdateListener {
    /**
     * Used when no max size is given; 1 keeps single-selection mode.
     */
    private final static int DEFAULT_MAX_SIZE = 1;
    public static final String INTENT_CURRENT_PHOTOS_KEY = "currentPhotos";
    public static final String MAX_SIZE = "maxSize";
    private static final String TAG = GalleryFragment.class.getSimpleName();

    protected GallerySelectionListener selectionListener;
    /**
     * Checked with contains both for tap handling and for the selected marker drawn on each tile.
     */
    protected HashSet<GalleryPhoto> currentPhotos = new HashSet<GalleryPhoto>();
    /**
     * Size of currentPhotos, recomputed in updateData and compared with maxPhotosCount before
     * adding.
     */
    protected int numberOfPhoto = 0;
    protected int maxPhotosCount = DEFAULT_MAX_SIZE;
    protected boolean isSingleSelectionMode = true;
    protected SimpleCursorAdapter mAdapter;
    protected MyImageWorker mImageFetcher;
    private GridView grid;

    /**
     * Registered only between onResume and onPause, forwarding adapter changes to the
     * onDataSetChange hook.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            GalleryFragment.this.onDataSetChange();
            super.onChanged();
        }
    };

    protected void onDataSetChange() {
        //interesting for subclasses
    }

    public static GalleryFragment newInstance(ArrayList<GalleryPhoto> currentPhotos, int maxSize) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList(INTENT_CURRENT_PHOTOS_KEY, currentPhotos);
        b.putInt(MAX_SIZE, maxSize);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // GallerySelectionListener.
        selectionListener = (GallerySelectionListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes arguments are set, as newInstance does; e.g. maxSize 5 switches to multi-select
        // with room for five photos.
        Bundle extras = getArguments();

        if (extras.containsKey(INTENT_CURRENT_PHOTOS_KEY)) {
            ArrayList<GalleryPhoto> currentPhotosList = extras.getParcelableArrayList(INTENT_CURRENT_PHOTOS_KEY);
            Log.d(TAG, "Current GalleryFragment: " + currentPhotosList);
            currentPhotos.addAll(currentPhotosList);
            numberOfPhoto = currentPhotosList.size();
        }
        if (extras.containsKey(MAX_SIZE)) {
            maxPhotosCount = extras.getInt(MAX_SIZE, DEFAULT_MAX_SIZE);
            if (maxPhotosCount > 1) {
                isSingleSelectionMode = false;
            }
        }
        if (savedInstanceState != null) {
            // Saved state replaces the selection and counts taken from the arguments.
            currentPhotos = (HashSet<GalleryPhoto>) savedInstanceState.getSerializable(INTENT_CURRENT_PHOTOS_KEY);
            numberOfPhoto = savedInstanceState.getInt("numberOfPhoto");
            maxPhotosCount = savedInstanceState.getInt("maxPhotosCount");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(INTENT_CURRENT_PHOTOS_KEY, currentPhotos);
        outState.putInt("numberOfPhoto", numberOfPhoto);
        outState.putInt("maxPhotosCount", maxPhotosCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_photo_chooser, container, false);

        grid = (GridView) rootView.findViewById(R.id.grid);

        // Starts without a cursor until onLoadFinished; the view binder does all drawing, so the
        // _ID-to-gridTile mapping only triggers it.
        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.grid_selection, null,
                new String[]{MediaStore.Images.ImageColumns._ID}, new int[]{R.id.gridTile}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // Must run before rows are bound, since handleViewBinding uses mImageFetcher.
        createAndPrepareImageFetcher();
        mAdapter.setViewBinder(getPhotoViewBinder());
        grid.setAdapter(mAdapter);
        grid.setOnScrollListener(scrollListener);
        grid.setOnItemClickListener(gridItemClickListener);
        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Label passed to the listener with each photo; subclasses override it.
     */
    protected String getFragmentTitle() {
        return "all";
    }

    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = mAdapter.getCursor();
            // Reads the tapped row's id and file path to build the photo.
            cursor.moveToPosition(position);
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            Long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            GalleryPhoto photo = new GalleryPhoto(imageId, path);
            handleItemClick(photo);
        }
    };

    /**
     * Example in multi mode with max 3 and 3 selected: tapping a new photo shows the limit toast,
     * and tapping a selected one asks the listener to remove it. Single mode reports the photo
     * without storing it and clears the image cache.
     */
    protected void handleItemClick(GalleryPhoto photo) {
        if (isSingleSelectionMode) {
            selectionListener.onImageAdded(getFragmentTitle(), photo);
            mImageFetcher.clearCache();
        } else {
            if (currentPhotos.contains(photo)) {
                if (selectionListener.onImageRemoved(getFragmentTitle(), photo)) {
                    removePhotoFromCurrentSelection(photo);
                }
            } else if (numberOfPhoto < maxPhotosCount) {
                if (selectionListener.onImageAdded(getFragmentTitle(), photo)) {
                    addNewPhotoToCurrentSelection(photo);
                }
            } else {
                maximumPhotoReach();
            }
        }
    }

    protected void removePhotoFromCurrentSelection(GalleryPhoto photo) {
        currentPhotos.remove(photo);
        updateData();
    }

    protected void addNewPhotoToCurrentSelection(GalleryPhoto photo) {
        currentPhotos.add(photo);
        updateData();
    }

    private void updateData() {
        // Recounts and then redraws so selected markers match the set.
        numberOfPhoto = currentPhotos.size();
        mAdapter.notifyDataSetChanged();
    }

    private void createAndPrepareImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity());

        cacheParams.setMemCacheSizePercent(0.12f); // Set memory cache to 12% of app memory

        mImageFetcher = new MyImageWorker(getActivity());
        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screens up to density 1.5 turn off big thumbnails.
        if (metrics.density <= 1.5) {
            mImageFetcher.setLoadBigThumbnails(false);
        }
    }

    protected SimpleCursorAdapter.ViewBinder getPhotoViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                return handleViewBinding(view, cursor, columnIndex);
            }
        };
    }

    protected boolean handleViewBinding(View view, Cursor cursor, int columnIndex) {
        ImageView image = (ImageView) view.findViewById(R.id.img);
        TextView imgSelectedText = (TextView) view.findViewById(R.id.imgSelectedText);
        GalleryPhoto photo = getPhoto(cursor);
        if (currentPhotos.contains(photo)) {
            imgSelectedText.setVisibility(View.VISIBLE);
        } else {
            imgSelectedText.setVisibility(View.GONE);
        }
        MyImageWorker.ImagePathAndId info = new MyImageWorker.ImagePathAndId();
        info.id = photo.getImageId();
        info.path = photo.getPath();
        mImageFetcher.loadImage(info, image);
        // Returning true stops SimpleCursorAdapter from applying its default binding of _ID to the
        // tile.
        return true;
    }

    protected GalleryPhoto getPhoto(Cursor cursor) {
        // Builds the photo from the row's _ID and DATA columns.
        Long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        return new GalleryPhoto(id, path);
    }

    protected void maximumPhotoReach() {
        // Skips the toast when detached, since getString and getActivity need an attached
        // fragment.
        if (isAdded()) {
            Toast.makeText(getActivity(), String.format(getString(R.string.photo_max), maxPhotosCount), Toast.LENGTH_SHORT).show();
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Pause fetcher to ensure smoother scrolling when flinging
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                // Before Honeycomb pause image loading on scroll to help with performance
                if (!Utils.hasHoneycomb()) {
                    mImageFetcher.setPauseWork(true);
                }
            } else {
                // Any state other than a fling resumes image loading.
                mImageFetcher.setPauseWork(false);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Lets image tasks run again, redraws for changes made while paused, and starts forwarding
        // data changes.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
        mAdapter.registerDataSetObserver(dataObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        // Unregisters the observer added in onResume so registration stays balanced.
        mAdapter.unregisterDataSetObserver(dataObserver);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // All columns, no filter, sorted by DATE_TAKEN descending.
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // Calls the hook directly as well, since the swap itself may not pass through the
        // observer.
        onDataSetChange();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter stops reading one the loader is releasing.
        mAdapter.swapCursor(null);
    }

    /**
     * Unlike handleItemClick, skips both the listener and the max-count check.
     */
    @Override
    public void addItem(GalleryPhoto photo) {
        currentPhotos.add(photo);
        updateData();
    }

    @Override
    public void removeItem(GalleryPhoto photo) {
        currentPhotos.remove(photo);
        updateData();
    }

    public void clearCache() {
        mImageFetcher.clearCache();
    }
}
