/*
 * Manages the photo step of posting an ad: a horizontal strip of photo tiles followed by an add
 * box, kept in step with the photo list held by a PostAdPhotoSendFragment that queues uploads and
 * reports their progress back here. Photos come in through the multi photo chooser, the single
 * chooser, the details screen, edit-mode downloads or the file cache, and each new path gets a
 * tile, a map entry and an upload task. Tile index, map value and position in the send fragment's
 * photo list are meant to agree, so every change to the list is followed by a rebuild or
 * re-binding of the tiles. Upload and delete callbacks find tiles by path through pathToHolderMap,
 * and onActivityCreated must have run before any public method, because all of them use
 * photoSendFragment.
 */
package pl.velvolin.fragments.postad;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.activities.MultiPhotoChooseActivity;
import pl.velvolin.activities.NewAdPhotosActivity;
import pl.velvolin.activities.PhotoChooseActivity;
import pl.velvolin.config.Config;
import pl.velvolin.data.DownloadPhoto;
import pl.velvolin.data.GalleryPhoto;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.fragments.postad.dialogs.DeleteErrorDialogFragment;
import pl.velvolin.fragments.postad.dialogs.DeleteMultiplePhotoDialogFragmentStyled;
import pl.velvolin.fragments.postad.dialogs.DeletePhotoDialogFragmentStyled;
import pl.velvolin.fragments.postad.dialogs.PhotoDetailsDialogFragment;
import pl.velvolin.fragments.postad.dialogs.PickMakePhotoDialogFragment;
import pl.velvolin.helpers.BitmapUtils;
import pl.velvolin.helpers.FileCache;
import pl.velvolin.helpers.managers.PhotoPickCaptureManager;

public class PostAdPhotoFragment extends Fragment implements PickMakePhotoDialogFragment.PhotoPickCaptureDialogFragmentListener, PhotoUpAndDownloadStateListener,
        PhotoDetailsDialogFragment.IPhotoListDialogListener, DeletePhotoDialogFragmentStyled.PhotoDialogFragmentListener,
        DeleteMultiplePhotoDialogFragmentStyled.PhotoDialogFragmentListener {

    private static final String ARGS_CATEGORY_ID = "category_id";
    private static final String ARGS_MIN_PHOTOS_NO = "min_photos_count";
    /**
     * Bundle key for isLoaded, which tells onActivityCreated to reattach to the existing send
     * fragment rather than create a new one.
     */
    private static final String KEY_LOADED = "loaded";

    /**
     * Handles pick and capture requests and saves its own state into the fragment's bundle; it is
     * rebuilt in every onActivityCreated.
     */
    private PhotoPickCaptureManager photoManager;
    /**
     * Holds one child view per PhotoViewHolder, in photoHolders order, followed by one last child
     * that is not a photo tile; new tiles are always inserted before that child.
     */
    private LinearLayout photosContainer;
    private HorizontalScrollView scrollContainer;

    //photo number text view related vars
    private View photAddView;
    private ImageView iconImage;
    private TextView photoCaption;

    /**
     * Model and upload logic, added without a view under SEND_FRAGMENT_TAG and looked up again by
     * that tag when state is restored; its callbacks reach this fragment through
     * setTargetFragment.
     */
    private PostAdPhotoSendFragment photoSendFragment;
    //downloading related views
    private Button downloadRetry;
    private ProgressBar downloadProgress;
    private static final String SEND_FRAGMENT_TAG = "send_fragment_tag";

    /**
     * Used as the max photo count by the no-argument newInstance.
     */
    private static final int DEFAULT_MIN_PHOTOS_NO = Config.getDefaultMaxPhoto();
    private boolean isPhotoUploadEventSent = false;
    /**
     * Set once the send fragment has been created, so a view recreated on the same instance
     * restores instead of adding a second send fragment.
     */
    private boolean isLoaded = false;
    /**
     * Category passed to the send fragment by setPhotosForEditMode(String); starts as "0" until
     * setCategoryId is called.
     */
    private String categoryId = "0";

    /**
     * Upper limit on photos: the add box is hidden once it is reached, and it is passed to the
     * multi chooser.
     */
    private int maxPhotosCount;

    /**
     * Last selection returned by the multi chooser; getIdForPhoto searches it before falling back
     * to a MediaStore query.
     */
    private ArrayList<GalleryPhoto> currentPhotosList = new ArrayList<GalleryPhoto>();

    /**
     * Maps a local photo path to its tile index in photoHolders, in insertion order; its key count
     * is the photo count shown in the caption.
     */
    private LinkedHashMap<String, Integer> pathToHolderMap = new LinkedHashMap<String, Integer>();
    /**
     * Tiles in display order; index i is expected to show photo i of
     * photoSendFragment.getPhotos().
     */
    private List<PhotoViewHolder> photoHolders = new ArrayList<PhotoViewHolder>();


    public static PostAdPhotoFragment newInstance() {
        return newInstance(DEFAULT_MIN_PHOTOS_NO);
    }

    /**
     * The limit is stored under ARGS_MIN_PHOTOS_NO and read back in onCreate.
     */
    public static PostAdPhotoFragment newInstance(int maxNumberOfPhotos) {
        PostAdPhotoFragment fragment = new PostAdPhotoFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_MIN_PHOTOS_NO, maxNumberOfPhotos);
        fragment.setArguments(args);
        return fragment;
    }

    public PostAdPhotoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved bundle takes priority over the arguments, so a limit changed later through
        // setMaxPhotoCount survives recreation.
        if (savedInstanceState != null) {
            maxPhotosCount = savedInstanceState.getInt(ARGS_MIN_PHOTOS_NO);
        } else if (getArguments() != null) {
            maxPhotosCount = getArguments().getInt(ARGS_MIN_PHOTOS_NO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_ad_photo, container, false);


        photAddView = view.findViewById(R.id.photos_add_box);
        iconImage = (ImageView) view.findViewById(R.id.iconImage);
        scrollContainer = (HorizontalScrollView) view.findViewById(R.id.scrollContainer);
        photosContainer = (LinearLayout) view.findViewById(R.id.photos_container);
        downloadProgress = (ProgressBar) view.findViewById(R.id.downloadProgress);
        photoCaption = (TextView) view.findViewById(R.id.photo_caption);
        downloadRetry = (Button) view.findViewById(R.id.downloadRefresh);

        return view;
    }

    /**
     * View references from onCreateView are needed here, and getActivity() must be non-null for
     * the fragment manager and the photo manager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        photAddView.setOnClickListener(photoButtonsListner);
        downloadRetry.setOnClickListener(retryButtonsListner);

        photoManager = new PhotoPickCaptureManager(getActivity(), savedInstanceState);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        if(savedInstanceState != null) {
            isLoaded = savedInstanceState.getBoolean(KEY_LOADED);
        }
        //check if we need just to restore state
        if(savedInstanceState != null || isLoaded) {
            photoSendFragment = (PostAdPhotoSendFragment) fm.findFragmentByTag(SEND_FRAGMENT_TAG);
            if (photoSendFragment.isDownloadingPhotosToAdInProgress()) {
                setUiForDownloadingProgress();
            } else if (photoSendFragment.isDownloadingPhotosToAdError()) {
                setUiForDownloadingError();
            } else {
                createPhotoViewsFromModelFragment();
                setPhotosNumberText();
            }
        }
        else {
            // First start: the send fragment is added with an empty list, so the caption shows the
            // zero-photo text.
            createAndAddPhotoSendLogicFragment(fm);
            isLoaded = true;
            setPhotosNumberText();
        }

        //after restoring app state from bundle or first time start do target set for fragment
        photoSendFragment.setTargetFragment(this, 0);
    }

    /**
     * Adds the send fragment with no container view, only a tag, so it exists just to hold state
     * and logic.
     */
    private void createAndAddPhotoSendLogicFragment(FragmentManager fm)
    {
        FragmentTransaction ft = fm.beginTransaction();
        photoSendFragment = new PostAdPhotoSendFragment();
        ft.add(photoSendFragment, SEND_FRAGMENT_TAG);
        ft.commit();
    }

    /**
     * Full rebuild: drops every child except the container's last one, clears photoHolders, then
     * creates one tile per model photo. Example: 2 tiles plus the add box gives a child count of
     * 3, so the loop removes indexes 1 and 0.
     */
    private void createPhotoViewsFromModelFragment() {

        LinkedHashMap<String, Integer> p = new LinkedHashMap<String, Integer>();

        for(int i = photosContainer.getChildCount() - 2; i >= 0; i--){
            photosContainer.removeViewAt(i);
        }
        photoHolders.clear();

        List<NewAdvertPhoto> newPhotosList = photoSendFragment.getPhotos();
        for(NewAdvertPhoto photo : newPhotosList)
        {
            PhotoViewHolder ph = createAndAddPhotoHolderToContainer();
            ph.loadPhotoImage(photo.getLocalPath(), photo.getRotate());
            // The new tile is always the last one in photoHolders, so size minus one is its index.
            p.put(photo.getLocalPath(), photoHolders.size() - 1);
        }
        pathToHolderMap = p;
        setAllPhotoHoldersUiBasedOnPhotoStates(newPhotosList);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(photoSendFragment != null) {
            photoSendFragment.setTargetFragment(this, 0);
        }
    }

    /**
     * Like createPhotoViewsFromModelFragment but reuses existing tiles, only adding or removing
     * tiles to match the model's count, then reloading every image and rebuilding the path map
     * from list positions. It also undoes any downloading UI by showing the scroll strip again.
     */
    private void recreatePhotoViewsFromModelFragment() {

        downloadProgress.setVisibility(View.INVISIBLE);
        scrollContainer.setVisibility(View.VISIBLE);

        LinkedHashMap<String, Integer> p = new LinkedHashMap<String, Integer>();

        ArrayList<NewAdvertPhoto> newPhotosList = photoSendFragment.getPhotos();
        int newPhotosListCount = newPhotosList.size();
        preparePhotoHoldersInContainer(newPhotosListCount);

        for(int i = 0; i < newPhotosListCount; i++)
        {
            NewAdvertPhoto photo = newPhotosList.get(i);
            PhotoViewHolder holder = photoHolders.get(i);
            holder.loadPhotoImage(photo.getLocalPath(), photo.getRotate());
            p.put(photo.getLocalPath(), i);
        }

        pathToHolderMap = p;

        setAllPhotoHoldersUiBasedOnPhotoStates(newPhotosList);
    }

    /**
     * Trims from the end or appends until the tile count equals the requested count. Example: 5
     * tiles and 3 needed removes child and holder at index 4 and then 3; 1 tile and 3 needed
     * appends two. Removal by index relies on tiles being the first children of the container, in
     * the same order.
     */
    private void preparePhotoHoldersInContainer(int neededCountOfHolders){
        if(photoHolders.size() > neededCountOfHolders) {
            for(int i = photoHolders.size(); i > neededCountOfHolders; i--) {
                photosContainer.removeViewAt(i - 1);
                photoHolders.remove(i - 1);
            }
        } else if(photoHolders.size() < neededCountOfHolders) {
            for (int i = photoHolders.size(); i < neededCountOfHolders; i++) {
                createAndAddPhotoHolderToContainer();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the caption from the number of mapped paths. Example: 3 photos with a limit of 8
     * gives the "added" text with 3 and 8 and the ok dot; 0 photos gives the capture-or-pick text
     * with only the limit and the gray dot. At 8 or more photos the add box is hidden.
     */
    private void setPhotosNumberText() {
        int photoCount = pathToHolderMap.keySet().size();
        if(photoCount == 0) {
            String s1 = getString(R.string.photos_capture_or_pick);
            String s2 = getString(R.string.photos_to_value_photos, String.valueOf(maxPhotosCount));
            photoCaption.setText(s1 + s2);
            iconImage.setImageResource(R.drawable.post_gray_dot);
        } else {
            String s1 = getString(R.string.photos_added);
            String s2 = getString(R.string.photos_value_from_photos_count, String.valueOf(photoCount), String.valueOf(maxPhotosCount));
            photoCaption.setText(s1 + s2);
            iconImage.setImageResource(R.drawable.post_ok_dot);
        }

        if(photoCount >= maxPhotosCount) {
            photAddView.setVisibility(View.GONE);
        } else {
            photAddView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the chooser's last selection is present, only that list is searched, and a path not
     * found in it gives 0 with no MediaStore lookup; only a null or empty list leads to the
     * content resolver query.
     */
    protected long getIdForPhoto(String path) {
        if(currentPhotosList != null && currentPhotosList.size() > 0) {
            for (GalleryPhoto p : currentPhotosList) {
                if (p.getPath().equals(path)) {
                    return p.getImageId();
                }
            }

            return 0;
        } else {
            return getImageIdFromFilePath(path, getActivity().getContentResolver());
        }
    }

    /**
     * Queries external images for the _ID whose DATA column matches the path with LIKE and takes
     * the first row; with no cursor or no rows the result is 0.
     */
    private long getImageIdFromFilePath(String filePath, ContentResolver contentResolver) {
        Uri videosUri = MediaStore.Images.Media.getContentUri("external");
        String[] projection = { MediaStore.Images.ImageColumns._ID };

        Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[] { filePath }, null);
        long imageId = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                imageId = cursor.getLong(columnIndex);
            }
            cursor.close();
        }

        return imageId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The single photo chooser returns one path in "imagePath", the multi photo chooser a list
        // of paths plus GalleryPhoto objects, the photo details screen edited photos under
        // "extras_key_advert_photos".
        if (requestCode == PhotoChooseActivity.PHOTO_CHOOSE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String photoPath = data.getStringExtra("imagePath");
                chcekIfPhotoExistAndAddOrInformUser(photoPath);
            }
            // Re-applies upload states to every tile after returning from the chooser, whatever
            // the result code.
            setAllPhotoHoldersUiBasedOnPhotoStates(photoSendFragment.getPhotos());
        }

        if (requestCode == MultiPhotoChooseActivity.MULTI_PHOTO_CHOOSE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Kept so getIdForPhoto can find MediaStore ids for these paths the next time the
                // chooser opens.
                currentPhotosList = data.getParcelableArrayListExtra("imageObject");
                ArrayList<String> photoPaths = data.getStringArrayListExtra("imagePath");
                // Paths shown now but left out of the new selection. If there are any, adding the
                // new paths waits until the removal dialog succeeds and hands them back through
                // onAllPhotosDeletedSuccessfully.
                ArrayList<String> photosToBeRemoved = getPhotosToBeRemoved(photoPaths);
                if(photosToBeRemoved.size() > 0) {
                    showPhotoRemovalDialog(getNewAdsPhotoToRemove(photosToBeRemoved), photoPaths);
                } else {
                    for (String path : photoPaths) {
                        chcekIfPhotoExistAndAddOrInformUser(path);
                    }
                }
            }
            setAllPhotoHoldersUiBasedOnPhotoStates(photoSendFragment.getPhotos());
        } else if(requestCode == NewAdPhotosActivity.REQUEST_CODE_PHOTOS_DETAILS) {
            if(resultCode == Activity.RESULT_OK) {
                ArrayList<NewAdvertPhoto> newPhotos = data.getParcelableArrayListExtra("extras_key_advert_photos");
                // A snapshot taken before the merge lets recreateAfterEdit reload only the tiles
                // whose path or rotation changed.
                ArrayList<NewAdvertPhoto> oldPhotos = cloneList(photoSendFragment.getPhotos());
                photoSendFragment.mergePhotos(newPhotos);
                recreateAfterEdit(oldPhotos);
                setPhotosNumberText();

            }
        }

    }

    /**
     * Returns mapped paths missing from the new selection, in map order. Example: map {a, b, c}
     * and selection [a, c, d] returns [b]; an empty map returns an empty list.
     */
    private ArrayList<String> getPhotosToBeRemoved(ArrayList<String> newPhotoPaths) {
        ArrayList<String> photosToBeRemoved = new ArrayList<String>();
        if(pathToHolderMap.size() > 0) {
            for(String path: pathToHolderMap.keySet()) {
                if(!newPhotoPaths.contains(path)) {
                    photosToBeRemoved.add(path);
                }
            }
        }
        return photosToBeRemoved;
    }

    /**
     * Builds a new list holding a new NewAdvertPhoto for each item, so the snapshot's objects are
     * separate from those in the list passed in.
     */
    public static ArrayList<NewAdvertPhoto> cloneList(ArrayList<NewAdvertPhoto> list) {
        ArrayList<NewAdvertPhoto> clone = new ArrayList<NewAdvertPhoto>(list.size());
        for(NewAdvertPhoto item : list) {
            clone.add(new NewAdvertPhoto(item));
        }
        return clone;
    }

    /**
     * Compares the new model with the snapshot position by position and reloads an image only when
     * its path or rotation differs; the map and all tile states are still rebuilt in full. The
     * loop reads oldPhotos at every index of the new list.
     */
    private void recreateAfterEdit(ArrayList<NewAdvertPhoto> oldPhotos) {

        downloadProgress.setVisibility(View.INVISIBLE);
        scrollContainer.setVisibility(View.VISIBLE);

        LinkedHashMap<String, Integer> p = new LinkedHashMap<String, Integer>();

        ArrayList<NewAdvertPhoto> newPhotosList = photoSendFragment.getPhotos();
        int newPhotosListCount = newPhotosList.size();
        preparePhotoHoldersInContainer(newPhotosListCount);

        for(int i = 0; i < newPhotosListCount; i++) {
            NewAdvertPhoto photo = newPhotosList.get(i);
            NewAdvertPhoto oldPhotoOnThisPosition = oldPhotos.get(i);
            boolean samePath = photo.getLocalPath().equals(oldPhotoOnThisPosition.getLocalPath());
            boolean sameSTate = photo.getRotate() == oldPhotoOnThisPosition.getRotate();
            if(!samePath || !sameSTate) {
                PhotoViewHolder holder = photoHolders.get(i);
                holder.loadPhotoImage(photo.getLocalPath(), photo.getRotate());
            }
            p.put(photo.getLocalPath(), i);
        }

        pathToHolderMap = p;

        setAllPhotoHoldersUiBasedOnPhotoStates(newPhotosList);
    }

    /**
     * Duplicate paths are skipped without any message, so choosing an already shown photo again
     * neither adds a tile nor queues a second upload.
     */
    private void chcekIfPhotoExistAndAddOrInformUser(String path) {
        if(!pathToHolderMap.containsKey(path)){
            addPhotoToModelAndViews(path);
        }
    }

    /**
     * Order matters: the tile is appended first, so its index is photoHolders.size() - 1, and that
     * same index goes into the map and into the upload queue entry.
     */
    private void addPhotoToModelAndViews(String photoPath) {
        PhotoViewHolder ph = createAndAddPhotoHolderToContainer();
        ph.loadPhotoImage(photoPath, BitmapUtils.ImageRotate.Degrees_0);
        scrollToLastPhoto();

        int photoPosInArrays = photoHolders.size() - 1;
        pathToHolderMap.put(photoPath, photoPosInArrays);
        photoSendFragment.queueUploaderTask(photoPath, photoPosInArrays);
        ph.setPhotoWaitInQueueForUpload();

        setPhotosNumberText();

    }

    /**
     * Inserting at childCount - 1 keeps the last child at the end of the container.
     */
    private PhotoViewHolder createAndAddPhotoHolderToContainer() {
        PhotoViewHolder ph = new PhotoViewHolder(getActivity(), photosContainer);
        photosContainer.addView(ph.container, photosContainer.getChildCount() - 1);
        photoHolders.add(ph);
        return ph;
    }

    private void scrollToLastPhoto() {
        // Posted with a 20 ms delay on the view's queue instead of scrolling at once, so it runs
        // after the current call has added the new tile.
        scrollContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollContainer.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 20L);
    }

    /**
     * Walks the given photos list and takes the tile at the same index, so photoHolders must hold
     * at least as many tiles as the list has photos.
     */
    private void setAllPhotoHoldersUiBasedOnPhotoStates(List<NewAdvertPhoto> photos)
    {
        for(int i = 0; i < photos.size(); i++)
        {
            PhotoViewHolder holder = photoHolders.get(i);
            NewAdvertPhoto photo = photos.get(i);
            setPhotoHolderUiBaseOnPhotoState(holder, photo, i);
        }
    }

    /**
     * A photo both sent and in error counts as an error; anything neither sent nor in error is
     * shown as waiting in the queue.
     */
    private void setPhotoHolderUiBaseOnPhotoState(PhotoViewHolder holderToSet, NewAdvertPhoto photo, final int photoIndex) {
        if(photo.isSent() && !photo.isErrorOccurred()) {
            setPhotoUploadedSuccessfullyToPhotoHolder(holderToSet, photoIndex);
        } else if(photo.isErrorOccurred()){
            setPhotoUploadedWithErrorToPhotoHolder(holderToSet);
        } else {
            holderToSet.setPhotoWaitInQueueForUpload();
        }
    }

    @Override
    public void onPhotoPick() {
        photoManager.requestNewPhotoPick(this);
    }

    @Override
    public void onPhotoCapture() {
        photoManager.requestNewPhotoCapture(this);
    }

    /**
     * Saves the limit and isLoaded for onCreate and onActivityCreated, and lets the photo manager
     * store its pending pick or capture state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARGS_MIN_PHOTOS_NO, maxPhotosCount);
        outState.putBoolean(KEY_LOADED, isLoaded);
        photoManager.saveState(outState);
    }

    private void setPhotoWaitInQueueForUpload(String photoPath){
        PhotoViewHolder holder = getHolderFromPath(photoPath);
        holder.setPhotoWaitInQueueForUpload();
    }

    /**
     * The path must be a key of pathToHolderMap, since its Integer value is unboxed into an index.
     */
    private PhotoViewHolder getHolderFromPath(String photoPath) {
        int holderIndex = pathToHolderMap.get(photoPath);
        PhotoViewHolder holder = photoHolders.get(holderIndex);
        return holder;
    }

    /**
     * A null error with a logic error flag means the send fragment's model may no longer match the
     * tiles, so the whole strip is re-bound from the model and a toast is shown; a null error
     * alone marks success; a non-null error shows the error state. The progress text is hidden in
     * every case.
     */
    private void setPhotoUploadedEnd(String photoPath, Exception error, boolean logicError){
        int holderIndex = pathToHolderMap.get(photoPath);
        PhotoViewHolder holder = photoHolders.get(holderIndex);
        holder.progressText.setVisibility(View.INVISIBLE);
        if(error == null) {
            if(logicError) {
                recreatePhotoViewsFromModelFragment();
                setPhotosNumberText();
                Toast.makeText(getActivity(), getString(R.string.photos_server_photo_handling_error), Toast.LENGTH_LONG).show();
            } else {
                setPhotoUploadedSuccessfullyToPhotoHolder(holder, holderIndex);
            }
        } else {
            setPhotoUploadedWithErrorToPhotoHolder(holder);
        }
    }

    /**
     * Click opens the details screen at this index, and its result returns in onActivityResult
     * under REQUEST_CODE_PHOTOS_DETAILS. The index is captured now, so it stays right only while
     * later list changes re-bind the tiles.
     */
    private void setPhotoUploadedSuccessfullyToPhotoHolder(PhotoViewHolder holder, final int index) {
        holder.setPhotoUploadedSuccessfully(index);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewAdPhotosActivity.openPhotosActivity(PostAdPhotoFragment.this, photoSendFragment.getPhotos(), index);
            }
        });
        setLongClickListener(holder, index);
        if(!isPhotoUploadEventSent){
            isPhotoUploadEventSent = true;
        }
    }

    /**
     * A long press opens the options dialog for this index; the choice comes back through
     * onListItemSelected.
     */
    private void setLongClickListener(PhotoViewHolder holder, final int index) {
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final PhotoDetailsDialogFragment detailsDialogFragment = PhotoDetailsDialogFragment.newInstance(index);
                detailsDialogFragment.setTargetFragment(PostAdPhotoFragment.this, 0);
                detailsDialogFragment.show(getFragmentManager(), "tag");
                return true;
            }
        });
    }

    @Override
    public void onListItemSelected(String remove, int position, int photoIndex) {
        if(position == 0) {
            NewAdvertPhoto photoToRemove = photoSendFragment.getPhoto(photoIndex);
            if(photoToRemove.isSent()) {
                DeletePhotoDialogFragmentStyled deleteDialog = DeletePhotoDialogFragmentStyled.newInstance(photoToRemove);
                deleteDialog.setTargetFragment(this, 0);
                deleteDialog.show(getActivity().getSupportFragmentManager(), "delete_dialog");
            } else if(!photoToRemove.isUploading()){
                removePhotoFromModelAndView(photoToRemove.getLocalPath());
                recreatePhotoViewsFromModelFragment();
            }

        } else if(position == 1) {
            NewAdvertPhoto p = photoSendFragment.getPhoto(photoIndex);
            p.rotateRight90Degrees();
            // Rotation changes only the model object, so just this tile is reloaded; the
            // path-to-index map is unchanged.
            PhotoViewHolder holder = photoHolders.get(pathToHolderMap.get(p.getLocalPath()));
            holder.loadPhotoImage(p.getLocalPath(), p.getRotate());
        } else if(position == 2) {
            photoSendFragment.reorderPhotoToFirstPosition(photoIndex);
            recreatePhotoViewsFromModelFragment();
        }
    }

    @Override
    public void onPhotoDeletedSuccessfully(String photoPath) {
        removePhotoFromModelAndView(photoPath);
        recreatePhotoViewsFromModelFragment();
    }

    /**
     * Removes the photo from the model, the map, photoHolders and the container, then shifts down
     * each later index. Example: {a:0, b:1, c:2} with b removed gives {a:0, c:1}. photoPath must
     * be mapped.
     */
    private void removePhotoFromModelAndView(String photoPath){
        photoSendFragment.removePhoto(photoPath);
        Integer removedIndex = pathToHolderMap.remove(photoPath);

        for(Map.Entry<String, Integer> entry : pathToHolderMap.entrySet()){
            Integer value = entry.getValue();
            if(value > removedIndex){
                entry.setValue(value-1);
            }
        }

        PhotoViewHolder photoHolder = photoHolders.get(removedIndex);
        photoHolders.remove(photoHolder);

        photosContainer.removeView(photoHolder.container);
        setPhotosNumberText();
    }

    /**
     * For each path, walks the list returned by getPhotos and removes every photo with that local
     * path through the iterator, collecting them in the order the paths are given.
     */
    private ArrayList<NewAdvertPhoto> getNewAdsPhotoToRemove(ArrayList<String> paths) {
        ArrayList<NewAdvertPhoto> photos = photoSendFragment.getPhotos();
        ArrayList<NewAdvertPhoto> photosToDelete = new ArrayList<NewAdvertPhoto>();
        for (String path : paths) {
            Iterator<NewAdvertPhoto> i = photos.iterator();
            while (i.hasNext()) {
                NewAdvertPhoto photo = i.next();
                if (photo.getLocalPath().equals(path)) {
                    i.remove();
                    photosToDelete.add(photo);
                }
            }
        }
        return photosToDelete;
    }

    @Override
    public void onPhotoDeletingError(String photoPath) {
        DeleteErrorDialogFragment deleteErrorDialogFragment = DeleteErrorDialogFragment.newInstance();
        deleteErrorDialogFragment.show(getFragmentManager(), "delete_error_dialog");
    }

    @Override
    public void onAllPhotosDeletedSuccessfully(ArrayList<String> photoPaths) {
        for (String path : photoPaths) {
            chcekIfPhotoExistAndAddOrInformUser(path);
        }
    }

    /**
     * Click retries uploading; the long press index comes from the tile's current position in
     * photoHolders rather than a captured value.
     */
    private void setPhotoUploadedWithErrorToPhotoHolder(PhotoViewHolder holder){
        holder.setPhotoUploadedWithError();
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoSendFragment.retryUploading();
            }
        });
        int holderIndex = photoHolders.indexOf(holder);
        setLongClickListener(holder, holderIndex);
    }

    /**
     * Server slot of each model photo, in the model's display order.
     */
    public List<Integer> getOrderedSlots() {
        List<Integer> slots = new ArrayList<Integer>();
        for(NewAdvertPhoto p : photoSendFragment.getPhotos()) {
            slots.add(p.getServerSlot());
        }
        return slots;
    }

    public ArrayList<NewAdvertPhoto> getPhotosList() {
        return photoSendFragment.getPhotos();
    }

    /**
     * Switches to the downloading UI first; the send fragment's result arrives in
     * onPhotosDownloaded or onPhotosDownloadedError.
     */
    public void setPhotosForEditMode(String riakKey, String adId, ArrayList<DownloadPhoto> downloadPhotos)
    {
        setUiForDownloadingProgress();
        photoSendFragment.downloadPhotosAndSetAsUploaded(riakKey, adId, downloadPhotos);
    }

    public void setPhotosForEditMode(String adId)
    {
        // Uses the category stored by setCategoryId, or "0" if none was set.
        photoSendFragment.setAdId(adId);
        photoSendFragment.setCategoryId(categoryId);
    }


    /**
     * Reports StillSendingPhotos while the send fragment is busy. Otherwise the result is
     * AllPhotosSent only if every photo is sent. Example: 3 photos with one unsent gives
     * PhotosSendingError; an empty list gives AllPhotosSent.
     */
    public PhotoSendStatus getPhotosStatus()
    {
        boolean stillSendingPhotos = photoSendFragment.isInProgress();
        if(!stillSendingPhotos ) {
            boolean isSuccess = true;
            List<NewAdvertPhoto> photos = photoSendFragment.getPhotos();
            for(NewAdvertPhoto p : photos) {
                if(p.isSent() == false) {
                    isSuccess = false;
                    break;
                }
            }
            if(isSuccess) {
                return PhotoSendStatus.AllPhotosSent;
            } else {
                return PhotoSendStatus.PhotosSendingError;
            }
        } else {
            return PhotoSendStatus.StillSendingPhotos;
        }
    }

    public String getRiakKey() {
        return photoSendFragment.getRiakKey();
    }

    public String getAdId() {
        return photoSendFragment.getAdId();
    }

    public String getCategoryId() {
        return photoSendFragment.getCategoryId();
    }

    /**
     * Hides the strip and retry button behind the progress bar, so no tile can be used while
     * photos download.
     */
    private void setUiForDownloadingProgress()
    {
        downloadProgress.setVisibility(View.VISIBLE);
        scrollContainer.setVisibility(View.INVISIBLE);
        downloadRetry.setVisibility(View.INVISIBLE);
        photoCaption.setText(getString(R.string.photos_downloading_ad_photos));
    }

    private void setUiForDownloadingError()
    {
        downloadProgress.setVisibility(View.INVISIBLE);
        scrollContainer.setVisibility(View.INVISIBLE);
        downloadRetry.setVisibility(View.VISIBLE);
        photoCaption.setText(getString(R.string.photos_downloading_ad_photos_error));
    }

    /**
     * Shows progress again before asking the send fragment to retry the download.
     */
    private View.OnClickListener retryButtonsListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setUiForDownloadingProgress();
            photoSendFragment.retryDownloadingPhotos();
        }
    };

    /**
     * Passes every current photo, with its MediaStore id and path, as already selected, plus the
     * limit, to the multi chooser; the result is handled in onActivityResult.
     */
    private View.OnClickListener photoButtonsListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<GalleryPhoto> alreadySelected = new ArrayList<GalleryPhoto>();
            for(NewAdvertPhoto p : photoSendFragment.getPhotos()) {
                GalleryPhoto galleryPhoto = new GalleryPhoto();
                galleryPhoto.setImageId(getIdForPhoto(p.getLocalPath()));
                galleryPhoto.setPath(p.getLocalPath());
                alreadySelected.add(galleryPhoto);
            }
            MultiPhotoChooseActivity.startForResult(PostAdPhotoFragment.this, alreadySelected, maxPhotosCount);
        }
    };

    @Override
    public void onPhotoUploadProgressChange(String photoPath, double currentProgress) {
        // Upload callbacks can arrive while the fragment has no activity, so each one is ignored
        // then.
        if(getActivity() != null) {
            PhotoViewHolder photoHolder = getHolderFromPath(photoPath);
            photoHolder.updateProgressTextOnPhotoTile(currentProgress);
        }
    }

    @Override
    public void onPhotoWaitingInUploadQueue(String photoPath) {
        if(getActivity() != null) {
            setPhotoWaitInQueueForUpload(photoPath);
        }
    }

    @Override
    public void onPhotoUploadStart(String photoPath) {
        if(getActivity() != null) {
            PhotoViewHolder photoHolder = getHolderFromPath(photoPath);
            //set photo that uploading started but it has zero progress of uploading
            photoHolder.setPhotoStartUploading();
        }
    }

    @Override
    public void onPhotoUploaded(String photoPath, Exception error, boolean isLogicServerError) {
        if(getActivity() != null) {
            setPhotoUploadedEnd(photoPath, error, isLogicServerError);
        }
    }

    @Override
    public void onPhotosDownloaded() {
        if(getActivity() != null) {
            // Downloaded photos are already uploaded, so tiles are rebuilt from the model and the
            // caption is updated; no upload is queued.
            recreatePhotoViewsFromModelFragment();
            setPhotosNumberText();
        }
    }

    @Override
    public void onPhotosDownloadedError() {
        if(getActivity() != null) {
            setUiForDownloadingError();
        }
    }

    public void storePostingAd() {
        // Writes the current model list under the "postingadphotos" key so restorePostingAd can
        // read it back.
        FileCache.writePostingAdPhotos(getActivity(), "postingadphotos", photoSendFragment.getPhotos());
    }

    /**
     * Only photos whose local file still exists are added, each as a new upload; paths already
     * shown are skipped. The number passed to the cache read is used by FileCache.
     */
    public void restorePostingAd() {
        ArrayList<NewAdvertPhoto> restoredPhotos = FileCache.readPostingAdPhotos(getActivity(), "postingadphotos", 86400);
        for (NewAdvertPhoto p : restoredPhotos){
            String path = p.getLocalPath();
            File photo = new File(path);
            if (photo.exists()){
                chcekIfPhotoExistAndAddOrInformUser(path);
            }
        }
    }

    /**
     * Lowering the limit cuts the model first and then re-binds the tiles; raising it only changes
     * the limit. Example: 7 photos with the limit going from 8 to 5 leaves 5 photos. View work is
     * skipped when no view exists, but the limit is stored either way.
     */
    public void setMaxPhotoCount(int newMaxPhotoAmount) {
        if(newMaxPhotoAmount < maxPhotosCount) {
            photoSendFragment.cutPhotosToSize(newMaxPhotoAmount);
            if(getView() != null) {
                recreatePhotoViewsFromModelFragment();
            }
        }

        maxPhotosCount = newMaxPhotoAmount;
        if(getView() != null) {
            setPhotosNumberText();
        }
    }

    /**
     * Keeps a local copy for setPhotosForEditMode(String) and forwards it at once, so the send
     * fragment must already exist.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        photoSendFragment.setCategoryId(categoryId);
    }

    /**
     * Target is set to this fragment so the multi-delete result comes back through the
     * PhotoDialogFragmentListener callbacks.
     */
    private void showPhotoRemovalDialog(ArrayList<NewAdvertPhoto> photosToBeRemoved) {
        DeleteMultiplePhotoDialogFragmentStyled deleteDialog =
                DeleteMultiplePhotoDialogFragmentStyled.newInstance(photosToBeRemoved);
        deleteDialog.setTargetFragment(this, 0);
        deleteDialog.show(getActivity().getSupportFragmentManager(), "delete_dialog");
    }

    /**
     * Also carries the new selection's paths, which come back through
     * onAllPhotosDeletedSuccessfully once the removal succeeds.
     */
    private void showPhotoRemovalDialog(ArrayList<NewAdvertPhoto> photosToBeRemoved, ArrayList<String> photosToBeUploaded) {
        DeleteMultiplePhotoDialogFragmentStyled deleteDialog =
                DeleteMultiplePhotoDialogFragmentStyled.newInstance(photosToBeRemoved, photosToBeUploaded);
        deleteDialog.setTargetFragment(this, 0);
        deleteDialog.show(getActivity().getSupportFragmentManager(), "delete_dialog");
    }

    @Override
    public void onPhotoDeletedSuccessfully(List<String> photoPaths) {
        for (String path : photoPaths) {
            removePhotoFromModelAndView(path);
        }
        recreatePhotoViewsFromModelFragment();
    }

    @Override
    public void onPhotoDeletingError(List<String> photoPath) {
        DeleteErrorDialogFragment deleteErrorDialogFragment = DeleteErrorDialogFragment.newInstance();
        deleteErrorDialogFragment.show(getFragmentManager(), "delete_error_dialog");
    }

}
