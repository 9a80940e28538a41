/*
 * Keeps the photo list for an advert being posted or edited and moves those photos to and from the
 * server in the background, with no view of its own. Photos are held both in an ordered list and
 * in a map keyed by local path, and the add, remove, merge and trim methods keep the two in step.
 * New local photos go through queueUploaderTask, which rebuilds a queue of uploader tasks from
 * every photo neither sent nor uploading and runs them one at a time, each finished upload
 * starting the next. Existing advert photos go through downloadPhotosAndSetAsUploaded, which marks
 * them as already sent and copies them to local files in one downloader task. Progress and results
 * go to the target fragment when it implements PhotoUpAndDownloadStateListener, and each
 * successful upload is also sent as a broadcast intent.
 */
package pl.velvolin.fragments.postad;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.velvolin.data.DownloadPhoto;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.data.net.requests.NewAdvertPhotoUploadRequest;
import pl.velvolin.data.net.responses.NewAdvertPhotoUploadResponse;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.logic.ApiV2;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.DataLengthProgressListener;
import pl.velvolin.logic.tasks.TaskResponse;

public class PostAdPhotoSendFragment extends Fragment {
    public static final String KEY_ADVERT_PHOTOS = "key_advert_photos";
    public static final String KEY_RIAK_KEY = "key_riak_key";
    public static final String KEY_AD_ID = "key_ad_id";
    public static final String KEY_CATEGORY_ID = "key_category_id";

    public static final String INTENT_ACTION_PHOTO_UPLOADED = "photo_uploaded_broadcast";
    public static final String INTENT_PHOTO_UPLOADED_KEY = "photo_uploaded";

    private Executor taskExecutor;

    /**
     * Lookup into photos by local path; both collections hold the same NewAdvertPhoto objects, so
     * a flag set through one is seen through the other. A path counts as part of the advert only
     * while it is a key here, which the uploader tasks check before running or reporting progress.
     */
    private HashMap<String, NewAdvertPhoto> pathPhotoMap = new HashMap<>();
    private ArrayList<NewAdvertPhoto> photos = new ArrayList<>();
    /**
     * Pending uploads in order; the running task has already been taken out by poll and is held in
     * currentTask, so it is never in this queue.
     */
    private Queue<PhotoUploaderTask> tasks = new LinkedList<>();
    private PhotoUploaderTask currentTask;
    private PhotoDownloaderTask currentDownloaderTask;
    /**
     * True from an uploader task's onPreExecute until its onPostExecute; queueUploaderTask reads
     * it so a second upload is not started while one runs.
     */
    private boolean inProgress = false;
    private boolean downloadingPhotosToAdInProgress = false;
    private boolean downloadingPhotosToAdError = false;

    public boolean isDownloadingPhotosToAdError() {
        return downloadingPhotosToAdError;
    }

    public boolean isDownloadingPhotosToAdInProgress() {
        return downloadingPhotosToAdInProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the instance is retained, onCreate does not run again on a plain configuration
        // change, so the block below only runs when the fragment is rebuilt from saved state.
        setRetainInstance(true);
        taskExecutor = Executors.newSingleThreadExecutor();

        if(savedInstanceState!=null) {
            photos = savedInstanceState.getParcelableArrayList(KEY_ADVERT_PHOTOS);
            riakKey = savedInstanceState.getString(KEY_RIAK_KEY);
            adId = savedInstanceState.getString(KEY_AD_ID);
            categoryId = savedInstanceState.getString(KEY_CATEGORY_ID);
            // No task survives a rebuild, so an unsent photo cannot still be uploading; it is
            // marked failed and not uploading, which lets recreateTasksQueue pick it up again on
            // the next retryUploading or queueUploaderTask.
            for(NewAdvertPhoto photo : photos) {
                if(!photo.isSent()) {
                    photo.setIsErrorOccurred(true);
                    photo.setIsUploading(false);
                }
                pathPhotoMap.put(photo.getLocalPath(), photo);
            }
        }
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public String getRiakKey() {
        return riakKey;
    }

    public String getAdId() {
        return adId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //not working - don't use this class this way!
        return null;
    }

    private String riakKey;
    private String adId;
    private String categoryId;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Replaces the whole photo state with the photos of an existing advert. Each one is marked
     * sent, so recreateTasksQueue never queues it for upload, and the files are then fetched to
     * disk in the background. It reads the categoryId already held here, so setCategoryId must be
     * called first for the photos to carry it.
     */
    public void downloadPhotosAndSetAsUploaded(String riakKey, String adId, ArrayList<DownloadPhoto> photosFromDetails) {
        this.riakKey = riakKey;
        this.adId = adId;

        List<Pair<String, String>> urlPathList = new ArrayList<>();

        photos.clear();
        pathPhotoMap.clear();

        for (int i = 0; i<photosFromDetails.size(); i++) {
            DownloadPhoto photoToDownload = photosFromDetails.get(i);
            String photoServerPath = photoToDownload.url;
            // The local path depends only on the index, so photo 0 always goes to temp0.jpg under
            // the external storage directory; a later call writes over the same files, and these
            // paths also become the map keys.
            String diskPath = Environment.getExternalStorageDirectory().getPath()+"/olx/temp"+String.valueOf(i)+".jpg";
            // Photo
            NewAdvertPhoto photo = new NewAdvertPhoto(diskPath);
            photo.setIsUploading(false);
            photo.setIsSent(true);
            photo.setServerPath(photoServerPath);
            // A slot that is not a decimal integer throws NumberFormatException here, leaving the
            // lists partly rebuilt and no download started.
            photo.setServerSlot(Integer.parseInt(photoToDownload.slot));
            photo.setLocalPosition(i);
            photo.setRiakId(riakKey);
            photo.setAdId(adId);
            photo.setCategoryId(categoryId);
            photo.setIsErrorOccurred(false);

            photos.add(photo);

            pathPhotoMap.put(diskPath, photo);

            urlPathList.add(new Pair<>(photoServerPath, diskPath));
        }

        startDownloaderTask(urlPathList);

    }


    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
     * downloader reports its result to the listener.
     */
    private void startDownloaderTask(List<Pair<String, String>> photosList) {
        if(currentDownloaderTask != null){
            currentDownloaderTask.cancel(true);
        }
        currentDownloaderTask = new PhotoDownloaderTask(photosList);
        TasksUtils.executeOnExecutorIfNewerAndroid(currentDownloaderTask);
    }

    enum PhotoDownloaderEnum {
        Success,
        DownloadingFileError,
        SavingFileError
    }

    /**
     * Downloads each pair in order and stops at the first failure, so files after a failed one are
     * not fetched. The result's error is set on failure and its data tells whether the download or
     * the file write failed.
     */
    class PhotoDownloaderTask extends AsyncTask<String, Double, TaskResponse<PhotoDownloaderEnum>> {

        private List<Pair<String, String>> photosList;

        public PhotoDownloaderTask(List<Pair<String, String>> photosList){
            this.photosList = photosList;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute, so isDownloadingPhotosToAdInProgress is
            // already true when startDownloaderTask returns.
            downloadingPhotosToAdInProgress = true;
        }

        @Override
        protected TaskResponse<PhotoDownloaderEnum>doInBackground(String... params) {
            new ApiV2();
            TaskResponse<PhotoDownloaderEnum> responseObj = new TaskResponse<>();
            responseObj.data = PhotoDownloaderEnum.Success;

            // In each pair, first is the server URL and second is the local file path.
            for(Pair<String,String> file : photosList){
                OutputStream output = null;
                InputStream input = null;
                try {
                    input = ApiV2.doGetInputStreamQuery(file.first);
                }catch(Exception e){
                    e.printStackTrace();
                    responseObj.error = e;
                    responseObj.data = PhotoDownloaderEnum.DownloadingFileError;
                    break;
                }
                try{
                    File yourFile = new File(file.second);
                    // Missing parent folders are created so the FileOutputStream below can open
                    // the file; an existing file is truncated and overwritten.
                    if(!yourFile.exists()) {
                        yourFile.getParentFile().mkdirs();
                        yourFile.createNewFile();
                    }
                    output = new FileOutputStream(yourFile);
                    byte data[] = new byte[1024];
                    int count;
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    // getActivity can be null here when the fragment has been detached while the
                    // background work runs.
                    Context context = getActivity();
                    if(context!=null) {
                        // Tell the media scanner about the new file so that it is immediately available to the user
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.fromFile(yourFile)));
                    }


                }catch(Exception e){
                    e.printStackTrace();
                    responseObj.error = e;
                    responseObj.data = PhotoDownloaderEnum.SavingFileError;
                    break;
                }
                finally {
                    // Runs for every pair, including the one a break leaves, so both streams are
                    // closed; a failure while closing is logged to Crashlytics and does not change
                    // the result.
                    try {
                        if (input != null){
                            input.close();
                        }
                        if (output != null){
                            output.close();
                        }
                        Context context = getActivity();
                        if(context!=null) {
                            ContentResolver cr = context.getContentResolver();
                            if (cr != null && file != null) {
                                String path = file.second;
                            }
                        }

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            }

            return responseObj;
        }

        @Override
        protected void onPostExecute(TaskResponse<PhotoDownloaderEnum> req) {
            super.onPostExecute(req);

            // Success is decided only by error being null; the listener is called before the
            // in-progress flag is cleared.
            if (req.error==null) {
                downloadingPhotosToAdError = false;
                reloadImages();
            } else {
                downloadingPhotosToAdError = true;
                photoDownloadError();
            }
            downloadingPhotosToAdInProgress = false;
        }
    }

    /**
     * Builds the list from the current photos, so photos removed or trimmed since the first
     * download are not fetched again; each photo needs its server path, which
     * downloadPhotosAndSetAsUploaded and successful uploads set.
     */
    public void retryDownloadingPhotos(){
        List<Pair<String, String>> urlPathList = new ArrayList<>();

        for(NewAdvertPhoto photo : photos) {
            urlPathList.add(new Pair<>(photo.getServerPath(), photo.getLocalPath()));
        }

        startDownloaderTask(urlPathList);
    }

    /**
     * Takes order and membership from the argument but keeps this fragment's own objects, copying
     * only the two rotation values, so upload state is preserved. For example, with a, b and c
     * known here and an argument of c, a, d, the result is [c, a]: d is dropped because it is
     * unknown here, and b because the argument lacks it.
     */
    public void mergePhotos(ArrayList<NewAdvertPhoto> photosFromDetails) {
        ArrayList<NewAdvertPhoto> newPhotos = new ArrayList<NewAdvertPhoto>();
        HashMap<String, NewAdvertPhoto> newPathPhotoMap = new HashMap<String, NewAdvertPhoto>();

        for (int i = 0; i<photosFromDetails.size(); i++) {
            NewAdvertPhoto updated = photosFromDetails.get(i);
            String localPath = updated.getLocalPath();
            if (pathPhotoMap.containsKey(updated.getLocalPath())) {
                NewAdvertPhoto beforePhoto = pathPhotoMap.get(localPath);
                beforePhoto.setRotate(updated.getRotate());
                beforePhoto.setRotateToSent(updated.getRotateToSent());
                newPhotos.add(beforePhoto);
                newPathPhotoMap.put(localPath, beforePhoto);
            }
        }

        pathPhotoMap = newPathPhotoMap;
        photos = newPhotos;
    }

    public ArrayList<NewAdvertPhoto> getPhotos() {
        return photos;
    }

    /**
     * The map is not rebuilt here, so it keeps its old entries.
     */
    public void setPhotos(ArrayList<NewAdvertPhoto> p) {
        photos = p;
    }

    public NewAdvertPhoto getPhoto(int index) {
        return photos.get(index);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        setTargetFragment(null, -1); //Just in case - don't store reference to fragment
        super.onSaveInstanceState(outState);

        // Only the photo list and the three ids are saved; the map is rebuilt from the list in
        // onCreate and the task queue is not kept.
        outState.putParcelableArrayList(KEY_ADVERT_PHOTOS, photos);
        outState.putString(KEY_RIAK_KEY, riakKey);
        outState.putString(KEY_AD_ID, adId);
        outState.putString(KEY_CATEGORY_ID, categoryId);
    }

    /**
     * An unknown path gives null from the map, and removing null from the list changes nothing. A
     * task already queued for this path is skipped later by getAndExecuteNextTaskFromQueue.
     */
    void removePhoto(String path) {
        NewAdvertPhoto data = pathPhotoMap.remove(path);
        photos.remove(data);
    }

    /**
     * Swaps rather than moves, so the old first photo lands at fromPosition: for [a, b, c] and
     * fromPosition 2 the result is [c, b, a]. The local positions stored in the photos are not
     * changed.
     */
    void reorderPhotoToFirstPosition(int fromPosition) {
        Collections.swap(photos, 0, fromPosition);
    }

    /**
     * A known path is not added twice, but the queue is still rebuilt, which is how a photo that
     * failed earlier at that path is retried. The next task starts only when no upload runs;
     * otherwise the running task's onPostExecute starts it.
     */
    public void queueUploaderTask(String path, int index) {
        if(!pathPhotoMap.containsKey(path)) {
            NewAdvertPhoto data = new NewAdvertPhoto(path);
            data.setLocalPosition(index);
            photos.add(data);
            pathPhotoMap.put(path, data);
        }

        recreateTasksQueue();

        if(!inProgress) {
            getAndExecuteNextTaskFromQueue();
        }
    }

    /**
     * Uploads one photo, identified by its local path, and reports byte progress through
     * DataLengthProgressListener. The riak key and category are copied in when the task is queued,
     * while adId is read from the fragment when it runs.
     */
    class PhotoUploaderTask extends AsyncTask<String, Double, TaskResponse<NewAdvertPhotoUploadResponse>> implements DataLengthProgressListener {

        private String riakKey;
        private String categoryId;
        private String photoPath;

        public PhotoUploaderTask(int index, String path) {
            this.photoPath = path;
        }

        public void setRiakKey(String riakKey) {
            this.riakKey = riakKey;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getPhotoPath() {
            return this.photoPath;
        }

        @Override
        protected void onPreExecute() {
            inProgress = true;
            startShowingProgress(photoPath);

            // The path is present because getAndExecuteNextTaskFromQueue checked it just before
            // execute, which calls onPreExecute at once on the same thread.
            NewAdvertPhoto photo = pathPhotoMap.get(photoPath);
            photo.setIsUploading(true);
        }

        @Override
        protected TaskResponse<NewAdvertPhotoUploadResponse> doInBackground(String... params) {
            // Null ids are left off the request; the first upload of a new advert goes without a
            // riak key, which updatePhotoData then passes to the tasks still queued.
            NewAdvertPhotoUploadRequest request =new NewAdvertPhotoUploadRequest(photoPath);
            if (riakKey != null)
                request.setRiakKey(riakKey);
            if (adId != null)
                request.setAdId(adId);
            if (categoryId != null)
                request.setCategoryId(categoryId);

            TaskResponse<NewAdvertPhotoUploadResponse> responseObj = new TaskResponse<>();

            try {
                NewAdvertPhotoUploadResponse response = CommunicationV2.uploadPhotoToNewAd(request, this);
                responseObj.data = response;
            } catch (OutOfMemoryError e) {
                responseObj.error = new Exception("OutOfMemory");
            } catch (Exception e) {
                responseObj.error = e;
            }
            return responseObj;
        }

        @Override
        public void onBytesTransferred(long total, long transferred) {
            // Capped at 0.99 so a photo never shows as complete until onPostExecute reports the
            // result. For example, 512 of 1024 bytes gives 0.5. A total of 0 gives Infinity,
            // which is clamped to 0.99, or NaN when both sizes are 0.
            float progress = (1f*transferred)/total;
            if (progress > 0.99)
                progress = 0.99f;
            publishProgress((double) progress);
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // Progress for a photo removed during its upload is dropped.
            if(pathPhotoMap.containsKey(photoPath)) {
                updateProgress(photoPath, values[0]);
            }
        }

        @Override
        protected void onPostExecute(TaskResponse<NewAdvertPhotoUploadResponse> req) {
            super.onPostExecute(req);

            // A call that completed can still be a refusal by the server: then the photo is
            // removed from both collections and the listener gets logicServerError true, and
            // either way the next queued task starts. A failed call instead marks this photo and
            // every queued one as failed, clears the queue and starts nothing until retryUploading
            // or queueUploaderTask rebuilds it.
            if(req.error == null) {
                boolean serverSuccess = req.data.isSucceeded();

                NewAdvertPhoto photo = pathPhotoMap.get(photoPath);
                if(photo != null) {
                    photo.setIsUploading(false);
                    // The server path is set before the success check, so a refused photo gets it
                    // too, just before it is removed.
                    photo.setServerPath(req.data.biggestUrl);
                }

                if(serverSuccess && photo != null) {
                    updatePhotoData(photoPath, req.data);
                } else {
                    NewAdvertPhoto photoToRemove = pathPhotoMap.remove(photoPath);
                    if(photoToRemove != null)
                        photos.remove(photoToRemove);
                }
                if(photo != null) {
                    // error is always null on this branch, so the listener tells success from
                    // refusal by the last argument; a photo removed during the upload gets no
                    // callback.
                    endShowingProgress(photoPath, req.error, !serverSuccess);
                }
                inProgress = false;
                getAndExecuteNextTaskFromQueue();
            } else {
                NewAdvertPhoto currentPhoto = pathPhotoMap.get(photoPath);
                if(currentPhoto != null) {
                    endShowingProgress(photoPath, req.error, false);
                    currentPhoto.setIsErrorOccurred(true);
                    currentPhoto.setIsUploading(false);
                }

                for(PhotoUploaderTask t : tasks) {

                    String path = t.getPhotoPath();
                    NewAdvertPhoto photo = pathPhotoMap.get(path);

                    if(photo != null) {
                        photo.setIsUploading(false);
                        photo.setIsErrorOccurred(true);
                        endShowingProgress(path, req.error, false);
                    }
                }
                tasks.clear();
                inProgress = false;
            }
        }
    }

    private void addUploadTaskToQueue(int index, String path) {
        PhotoUploaderTask task = new PhotoUploaderTask(index, path);
        task.setRiakKey(riakKey);
        task.setCategoryId(categoryId);
        tasks.add(task);
    }

    /**
     * Skips, by calling itself, each task whose photo was removed after it was queued; every call
     * polls one task, so the depth is at most the queue length.
     */
    private void getAndExecuteNextTaskFromQueue() {

        if(tasks.size() > 0) {
            currentTask = tasks.poll();
            if (pathPhotoMap.get(currentTask.getPhotoPath()) == null) {
                getAndExecuteNextTaskFromQueue();
            } else {
                TasksUtils.executeOnExecutorIfNewerAndroid(currentTask);
            }
        }
    }

    /**
     * This and the next five methods forward to the target fragment only when it implements
     * PhotoUpAndDownloadStateListener, so calls made while no such target is set, for example
     * after onSaveInstanceState clears it, are lost.
     */
    public void updateProgress(String path, double value) {
        PhotoUpAndDownloadStateListener fragment = getTargetFragmentPostAd();
        if(fragment != null) {
            fragment.onPhotoUploadProgressChange(path, value);
        }
    }

    public void preShowingProgress(String path) {
        PhotoUpAndDownloadStateListener fragment = getTargetFragmentPostAd();
        if(fragment != null) {
            fragment.onPhotoWaitingInUploadQueue(path);
        }
    }

    public void startShowingProgress(String path) {
        PhotoUpAndDownloadStateListener fragment = getTargetFragmentPostAd();
        if(fragment != null) {
            fragment.onPhotoUploadStart(path);
        }
    }

    public void endShowingProgress(String path, Exception error, boolean logicServerError) {
        PhotoUpAndDownloadStateListener fragment = getTargetFragmentPostAd();
        if(fragment != null) {
            fragment.onPhotoUploaded(path, error, logicServerError);
        }
    }

    public void reloadImages() {
        PhotoUpAndDownloadStateListener fragment = getTargetFragmentPostAd();
        if(fragment != null) {
            fragment.onPhotosDownloaded();
        }
    }

    public void photoDownloadError() {
        PhotoUpAndDownloadStateListener fragment = getTargetFragmentPostAd();
        if(fragment != null) {
            fragment.onPhotosDownloadedError();
        }
    }

    public PhotoUpAndDownloadStateListener getTargetFragmentPostAd() {
        Fragment target = getTargetFragment();
        return (target != null && target instanceof PhotoUpAndDownloadStateListener) ? (PhotoUpAndDownloadStateListener) target: null;
    }

    /**
     * Unlike queueUploaderTask, this starts the head of the queue without checking inProgress; a
     * photo flagged as uploading is not queued again because recreateTasksQueue skips it.
     */
    public void retryUploading() {
        recreateTasksQueue();
        getAndExecuteNextTaskFromQueue();
    }

    /**
     * Drops the queued tasks and builds new ones in list order from every photo neither sent nor
     * uploading, clearing its error flag and telling the listener it is waiting. The running task
     * is not in the queue and is unaffected.
     */
    public void recreateTasksQueue() {
        tasks.clear();

        for(int i = 0; i < photos.size(); i++) {
            NewAdvertPhoto photo = photos.get(i);
            if(!photo.isSent() && !photo.isUploading()) {
                addUploadTaskToQueue(i, photo.getLocalPath());
                photo.setIsErrorOccurred(false);
                photo.setIsSent(false);
                preShowingProgress(photo.getLocalPath());
            }
        }
    }

    /**
     * Called only after the server accepted the upload and the photo is still present. A slot that
     * is not a decimal integer throws NumberFormatException here on the main thread.
     */
    private void updatePhotoData(String path, NewAdvertPhotoUploadResponse response) {
        NewAdvertPhoto photo = pathPhotoMap.get(path);
        photo.setRiakId(response.riakKey);
        photo.setServerSlot(Integer.parseInt(response.slot));
        photo.setIsSent(true);
        photo.setIsErrorOccurred(false);
        photo.setIsUploading(false);

        // The first accepted upload sets the fragment's riak key and copies it into every queued
        // task, so the later requests carry it; once set it is not replaced.
        if(this.riakKey == null) {
            this.riakKey = response.riakKey;

            for(PhotoUploaderTask task : tasks) {
                task.setRiakKey(response.riakKey);
            }
        }

        sendBroadcastPhotoUploaded(photo);
    }

    private void sendBroadcastPhotoUploaded(NewAdvertPhoto photo) {
        Intent intent = new Intent(INTENT_ACTION_PHOTO_UPLOADED);
        // The cast selects the Parcelable overload of putExtra; the broadcast is skipped when no
        // activity is attached.
        intent.putExtra(INTENT_PHOTO_UPLOADED_KEY, (Parcelable) photo);

        FragmentActivity activity = getActivity();

        if(activity != null) {
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Removes photos from the end until at most size remain, keeping the map in step: for 5 photos
     * and size 3 it removes index 4 and then 3. A size at or above the count removes nothing.
     */
    public void cutPhotosToSize(int size) {
        for(int i = photos.size(); i > size; i--) {
            NewAdvertPhoto photo = photos.remove(i-1);
            pathPhotoMap.remove(photo.getLocalPath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the running tasks' onPostExecute, so no further queued upload is
        // started from them and the listener gets no final result.
        if(currentTask!=null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        if(currentDownloaderTask!=null) {
            currentDownloaderTask.cancel(true);
            currentDownloaderTask = null;
        }
    }
}
