package pl.velvolin.fragments.attachments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

import pl.velvolin.data.Attachment;
import pl.velvolin.data.UploadingFile;
import pl.velvolin.helpers.BitmapUtils;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.TypedByteArrayWithName;
import pl.velvolin.logic.communication.ProgressHttpEntityWrapper;
import pl.velvolin.logic.exceptions.FileSizeOverLimitException;
import pl.velvolin.logic.tasks.TaskResponse;

/**
 * Fragment responsible for sending files to server and handling remove requests
 *
 * Most of communication process is separated from view, so communication continues even
 * when view is rotated or put in backstack
 */
public class FileSendFragment extends Fragment {

    private static final String TAG = FileSendFragment.class.getSimpleName();

    private static final long LIMIT_2MB_IN_BYTES = 2056392;

    /** Key value storing list of files */
    public static final String KEY_ADVERT_PHOTOS = "key_advert_photos";
    public static final String KEY_AD_ID = "key_ad_id";

    public static final String KEY_RIAK_KEY = "key_riak_key";

    public static final String INTENT_ACTION_PHOTO_UPLOADED = "photo_uploaded_broadcast";
    public static final String INTENT_PHOTO_UPLOADED_KEY = "photo_uploaded";

    /** Enumeration for removing mode */
    public enum DeletedMode {
        /**
         * Async means server removal has started and the local entry goes once it succeeds.
         * AlreadyRemoved means the file was dropped locally only. Error means the uri was not
         * registered.
         */
        Async, AlreadyRemoved, Error
    }

    /**
     * fileMap and files hold the same UploadingFile objects, keyed by local Uri, so every add or
     * remove must touch both. Queued tasks whose Uri is missing from fileMap are skipped.
     */
    private HashMap<Uri, UploadingFile> fileMap = new HashMap<Uri, UploadingFile>();
    private ArrayList<UploadingFile> files = new ArrayList<UploadingFile>();

    private String riakKey;

    private Executor taskExecutor;
    private Queue<FileUploaderTask> tasks = new LinkedList<FileUploaderTask>();
    private FileUploaderTask currentTask;

    private boolean inProgress = false;

    public static FileSendFragment newInstance() {
        FileSendFragment f = new FileSendFragment();
        return f;
    }

    public static FileSendFragment newInstance(ArrayList<UploadingFile> photos) {
        FileSendFragment f = new FileSendFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList(KEY_ADVERT_PHOTOS, photos);
        // An empty list leaves the riak key null, and the first successful upload then sets it.
        if (photos.size() > 0) {
            b.putString(KEY_RIAK_KEY, photos.get(0).getRiakId());
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so running uploads and the task queue outlive the
        // activity. onCreate and onDestroy then run once per real lifetime, not on each rotation.
        setRetainInstance(true);

        taskExecutor = Executors.newSingleThreadExecutor();

        // Saved state wins over arguments, because it holds the list as last updated while
        // arguments keep the list passed at creation.
        if (savedInstanceState != null) {
            files = savedInstanceState.getParcelableArrayList(KEY_ADVERT_PHOTOS);
            riakKey = savedInstanceState.getString(KEY_RIAK_KEY);
            preparePhotoMap();
        } else if(getArguments() != null){
            Bundle b = getArguments();
            files = b.getParcelableArrayList(KEY_ADVERT_PHOTOS);
            riakKey = b.getString(KEY_RIAK_KEY);
            preparePhotoMap();
        }
    }

    /**
     * Prepare helper structures
     */
    private void preparePhotoMap() {
        // No upload task survives into a new instance, so every file not yet sent is marked failed
        // and not uploading. That makes it eligible again for recreateTasksQueue and recreateTask.
        for (UploadingFile handler : files) {
            if(!handler.isSent()) {
                handler.setIsErrorOccurred(true);
                handler.setIsUploading(false);
            }
            fileMap.put(handler.getLocalUri(), handler);
        }
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public String getRiakKey() {
        return riakKey;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Queue uploading task for new file */
    public void queueUploaderTask(Uri uri, String path, String fileName, int index, boolean recreateTasks) {
        // A Uri already known keeps its existing entry and position, and only a task is queued for
        // it.
        if(!fileMap.containsKey(uri)) {
            UploadingFile newFile = new UploadingFile(uri);
            newFile.setPosition(index);
            newFile.setLocalPath(path);
            newFile.setFileName(fileName);

            files.add(newFile);
            fileMap.put(uri, newFile);
        }

        // true rebuilds the queue from every unsent file, while false queues just this uri. Either
        // way a file already sent or uploading gets no task.
        if (recreateTasks) {
            recreateTasksQueue();
        } else {
            recreateTask(uri);
        }

        // While an upload runs the new task waits, and the running task's onPostExecute polls the
        // next one.
        if(!inProgress) {
            getAndExecuteNextTaskFromQueue();
        }
    }

    public ArrayList<UploadingFile> getFiles() {
        return files;
    }

    public void setPhotos(ArrayList<UploadingFile> files) {
        this.files = files;
        fileMap.clear();
        for (UploadingFile file : files) {
            fileMap.put(file.getLocalUri(), file);
        }
    }

    public UploadingFile getPhoto(int position) {
        return files.get(position);
    }

    /**
     * The target is cleared first, so until the target fragment sets itself again, notifications
     * go to the activity if it implements FileUploadStateListener, otherwise nowhere.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // no callbacks during config changes allowed
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_ADVERT_PHOTOS, files);
        outState.putString(KEY_RIAK_KEY, riakKey);
    }

    /** Remove file from local registry. To finally remove file - invoke deleteFile() */
    void removeFile(String path) {
        // remove from local lists
        for (UploadingFile uploadingFile : files) {
            if (path.equals(uploadingFile.getLocalPath())) {
                removeFileFromLocalData(uploadingFile);
                return;
            }
        }
    }

    /** Reorder photos */
    void reorderPhotoToFirstPosition(int position) {
        // photos to send
        Collections.swap(files, 0, position);
    }

    /** Add new task to files sending queue */
    private void addUploadTaskToQueue(Uri uri, String filePath, String fileName) {
        // The task copies the riak key known now. updatePhotoData refreshes it on queued tasks
        // once the first upload returns a key.
        FileUploaderTask task = new FileUploaderTask(uri, filePath);
        task.setRiakKey(riakKey);
        task.setFileName(fileName);
        tasks.add(task);
    }

    /** Execute next file-sending task in queue */
    private void getAndExecuteNextTaskFromQueue() {
        // Tasks whose file was removed in the meantime are dropped here. The method recurses until
        // a live task starts or the queue is empty, and currentTask keeps the last polled task.
        if (tasks.size() > 0) {
            currentTask = tasks.poll();
            if (fileMap.get(currentTask.getFileUri()) == null) {
                // task has been already removed, poll next one
                getAndExecuteNextTaskFromQueue();
            } else {
                TasksUtils.executeOnExecutorIfNewerAndroid(currentTask);
            }
        }
    }

    /** Notify about uploading progress update */
    public void updateProgress(Uri uri, double progress) {
        FileUploadStateListener listener = getTargetFragmentPostAd();
        if (listener != null) {
            listener.onPhotoUploadProgressChange(uri, progress);
        }
    }

    /** Notify about file scheduled for waiting for uploading */
    public void preShowingProgress(Uri uri) {
        FileUploadStateListener listener = getTargetFragmentPostAd();
        if (listener != null) {
            listener.onPhotoWaitingInUploadQueue(uri);
        }
    }

    /** Notify about starting uploading photo */
    public void startShowingProgress(Uri uri) {
        FileUploadStateListener listener = getTargetFragmentPostAd();
        if (listener != null) {
            listener.onPhotoUploadStart(uri);
        }
    }

    /** Notify about ending uploading process for given file */
    public void endShowingProgress(Uri uri, Exception error, boolean serverError) {
        FileUploadStateListener listener = getTargetFragmentPostAd();
        if (listener != null) {
            listener.onPhotoUploaded(uri, error, serverError);
        }
    }

    /** Notify about ending process of removing file from server */
    public void photoDeletedResult(Uri uri, Exception error, boolean serverError) {
        FileUploadStateListener listener = getTargetFragmentPostAd();
        if (listener != null) {
            listener.onPhotoDeleted(uri, error, serverError);
        }
    }

    /**
     * The target fragment wins over the activity. If neither implements FileUploadStateListener
     * this returns null, and every notify method then drops the event.
     */
    public FileUploadStateListener getTargetFragmentPostAd() {
        FileUploadStateListener listener = null;
        Fragment target = getTargetFragment();
        if (target != null && target instanceof FileUploadStateListener) {
            listener = (FileUploadStateListener)target;
        } else {
            Activity activity = getActivity();
            if (activity != null && activity instanceof FileUploadStateListener) {
                listener = (FileUploadStateListener)activity;
            }
        }

        return listener;
    }

    /**
     * Recreate tasks queue for all of the files with incomplete state
     * and continue uploading scheduled tasks
     */
    public void retryUploading() {
        recreateTasksQueue();

        // start progress of initial file
        if(!inProgress){
            getAndExecuteNextTaskFromQueue();
        }
    }

    /** Renew uploading queue */
    public void recreateTasksQueue() {
        // The queue is rebuilt from scratch in list order. A file still uploading is left out so
        // it is not sent twice.
        tasks.clear();
        for (int i = 0; i < files.size(); i++) {
            UploadingFile photo = files.get(i);
            if (!(photo.isSent() || photo.isUploading())) {
                addUploadTaskToQueue(photo.getLocalUri(), photo.getLocalPath(), photo.getFileName());
                photo.setIsErrorOccurred(false);
                photo.setIsSent(false);

                preShowingProgress(photo.getLocalUri());
            }
        }
    }

    /** Retry uploading specific file */
    public void retryUploading(Uri path) {
        // uri must be registered in fileMap, because recreateTask reads its entry without a null
        // check.
        recreateTask(path);
        if(!inProgress){
            getAndExecuteNextTaskFromQueue();
        }
    }

    /**
     * Delete given file from server and local list
     * @param uri path to local file
     * @return status of deleting operation
     */
    public DeletedMode deleteFile(Uri uri) {
        DeletedMode mode;

        // there is corresponding UploadingFile in the fileMap
        UploadingFile uploadingFile = fileMap.get(uri);
        // Only a file the server holds and that is not mid-upload goes through FileRemoverTask.
        // Its local entry stays until that task succeeds.
        if (uploadingFile != null) {
            // file was uploaded and is backed by server
            if(uploadingFile.isSent() && !uploadingFile.isUploading()) {
                // network call to delete from the server
                TasksUtils.executeOnExecutorIfNewerAndroid(new FileRemoverTask(uploadingFile.getRiakId(), uploadingFile.getServerSlot(), uploadingFile.getLocalUri()));
                mode = DeletedMode.Async;
            } else {
                // no reason to delete from the server, just remove locally
                removeFileFromLocalData(uploadingFile);
                mode = DeletedMode.AlreadyRemoved;
            }
        } else {
            // internal error
            mode = DeletedMode.Error;
        }

        return mode;
    }

    private void removeFileFromLocalData(UploadingFile file) {
        fileMap.remove(file.getLocalUri());
        files.remove(file);
    }

    private boolean isQueued(Uri uri) {
        for (FileUploaderTask task : tasks) {
            if (task.getFileUri().equals(uri)) {
                return true;
            }
        }
        return false;
    }

    /** Recreate task for given file */
    public void recreateTask(Uri uri) {
        // uri must be registered in fileMap, since an unknown uri has no entry to read.
        UploadingFile handler = fileMap.get(uri);
        if (!(handler.isSent() || handler.isUploading()) && !isQueued(uri)) {
            addUploadTaskToQueue(handler.getLocalUri(), handler.getLocalPath(), handler.getFileName());
            handler.setIsErrorOccurred(false);
            handler.setIsSent(false);

            preShowingProgress(handler.getLocalUri());
        }
    }

    /** Update data of successfully sent photo */
    private void updatePhotoData(Uri uri, Attachment result) {
        UploadingFile file = fileMap.get(uri);
        file.setRiakId(result.getRiakKey());
        file.setServerSlot(result.getSlot());
        file.setIsSent(true);
        file.setIsErrorOccurred(false);
        file.setIsUploading(false);

        // set riak key if this is the first file ever
        if (riakKey == null) {
            riakKey = result.getRiakKey();
            // update also all upload tasks already in queue
            for (FileUploaderTask task : tasks) {
                // Only queued tasks get the key. A task already running keeps the value it was
                // built with.
                task.setRiakKey(result.getRiakKey());
            }
        }

        // The broadcast goes out only while the fragment is attached to an activity.
        sendBroadcastPhotoUploaded(file);
    }

    private void sendBroadcastPhotoUploaded(UploadingFile uploadedFile) {
        Intent intent = new Intent(INTENT_ACTION_PHOTO_UPLOADED);
        intent.putExtra(INTENT_PHOTO_UPLOADED_KEY, uploadedFile);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.sendBroadcast(intent);
        }
    }

    /** Drop files from the end of the list until at most the given number remains */
    public void cutPhotosToSize(int size) {
        // Removing from the end keeps the remaining indices valid. For example, with 5 files and
        // size 3, indices 4 and then 3 are removed, while a size at or above the count removes
        // nothing. Queued tasks for removed files are skipped later when polled.
        for (int i = files.size(); i > size; i--) {
            UploadingFile removedFile = files.remove(i - 1);
            fileMap.remove(removedFile.getLocalUri());
        }
    }

    /**
     * Task that uploads a single file to server
     */
    class FileUploaderTask extends AsyncTask<String, Double, TaskResponse<Attachment>> implements ProgressHttpEntityWrapper.ProgressListener{
        private String photoPath;
        private Uri fileUri;
        private String riakKey;
        private String fileName;

        /**
         * A non-null photoPath means the image is decoded and re-encoded as JPEG before sending. A
         * null path means the bytes are read unchanged through the content resolver.
         */
        public FileUploaderTask(Uri fileUri, String photoPath) {
            this(fileUri);
            this.photoPath = photoPath;
        }

        public FileUploaderTask(Uri fileUri) {
            this.fileUri = fileUri;
        }

        public void setRiakKey(String riakKey) {
            this.riakKey = riakKey;
        }

        public String getPhotoPath() {
            return photoPath;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Uri getFileUri() {
            return fileUri;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so inProgress is already set
            // when the next queueUploaderTask or retryUploading checks it.
            inProgress = true;
            startShowingProgress(fileUri);

            UploadingFile file = fileMap.get(fileUri);
            file.setIsUploading(true);
        }

        @Override
        protected TaskResponse<Attachment> doInBackground(String[] params) {
            TaskResponse<Attachment> responseObj = new TaskResponse<Attachment>();
            try {
                ContentResolver cR = getActivity().getContentResolver();

                byte[] recordData;
                if(photoPath != null){
                    // The image is decoded with 1000 and 1000 passed as limits, then recompressed
                    // at JPEG quality 75, and the size check applies to that result.
                    Bitmap bmp = BitmapUtils.loadRotatedBitmapFromPathWithOrientationConstraint(photoPath, 1000, 1000);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                    recordData = bos.toByteArray();
                    bmp.recycle();
                } else {
                    // Get file input stream
                    InputStream iStream = cR.openInputStream(fileUri);
                    try {
                        recordData = IOUtils.toByteArray(iStream);
                    } finally {
                        IOUtils.closeQuietly(iStream);
                    }
                }

                // check file size before proceeding
                if (recordData.length >= LIMIT_2MB_IN_BYTES) {
                    throw new FileSizeOverLimitException();
                }

                // Retrieve mime type and extension
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // A photo was recompressed above, so it is sent as JPEG whatever its source type.
                String type = photoPath != null ? "image/jpeg" : cR.getType(fileUri);
                String ext = mime.getExtensionFromMimeType(type);

                // get riak key
                String riakKeyTouse = "";
                if (riakKey != null) {
                    riakKeyTouse = riakKey;
                }

                // generate temp file name
                if(fileName == null) {
                    // A random 10-character name plus the extension mapped from the content type
                    // is used. A name already set on the task is kept, with .jpg added to a
                    // recompressed photo's name.
                    fileName = Helpers.randomString(10) + "." + ext;
                } else if (photoPath != null && !fileName.matches("(?i).*\\.jpe?g")) {
                    fileName += ".jpg";
                }

                // send request
                Attachment result = CommunicationV2.uploadAttachment2(new TypedByteArrayWithName(type, recordData, fileName), riakKeyTouse, 0);
                responseObj.data = result;
            } catch (Exception e) {
                responseObj.error = e;
            }

            return responseObj;
        }

        @Override
        public void onTransferProgressChanged(long transfered, long total, float percentage) {
            // Progress is capped at 0.99 so the bar never reads complete before onPostExecute
            // reports the result. For example, 1.0 becomes 0.99.
            publishProgress((double) (percentage > 0.99 ? 0.99F : percentage));
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            updateProgress(fileUri, values[0]);
        }

        /**
         * Process uploading result
         */
        @Override
        protected void onPostExecute(TaskResponse<Attachment> req) {
            super.onPostExecute(req);

            // A null error covers two outcomes. On server success the slot and riak key are
            // stored. On a refusal the file is dropped from both lists and listeners get
            // serverError true.
            if (req.error == null) {
                boolean success = req.data.isSucceeded();

                UploadingFile file = fileMap.get(fileUri);
                if (file != null) {
                    file.setIsUploading(false);
                }

                // if success update current photo info and send next photo
                if(success && file != null){
                    updatePhotoData(fileUri, req.data);
                } else {
                    // remove unsuccessfully uploaded photo
                    UploadingFile removedFile = fileMap.remove(fileUri);
                    if (removedFile != null) {
                        files.remove(removedFile);
                    }
                }

                inProgress = false;
                endShowingProgress(fileUri, req.error, !success);

                getAndExecuteNextTaskFromQueue();

            } else {
                // A thrown error stops the whole batch. This file and every queued one are marked
                // failed and the queue is emptied, so nothing uploads until a retry rebuilds it.
                inProgress = false;
                endShowingProgress(fileUri, req.error, false);

                UploadingFile currentFile = fileMap.get(fileUri);
                if (currentFile != null) {
                    currentFile.setIsErrorOccurred(true);
                    currentFile.setIsUploading(false);
                }

                /**
                 * If any error occurred here we need to cancel all tasks in queue and mark
                 * their files as failed and not uploading.
                 */
                for (FileUploaderTask task : tasks) {
                    Uri uri = task.getFileUri();
                    UploadingFile file = fileMap.get(uri);
                    if (file == null) {
                        continue;
                    }
                    file.setIsUploading(false);
                    file.setIsErrorOccurred(true);
                    endShowingProgress(uri, req.error, false);
                }

                tasks.clear();
            }
        }
    }

    /**
     * Executed task that removes file from server
     */
    class FileRemoverTask extends AsyncTask<String, Double, TaskResponse<Attachment>> {

        private String riakKey;
        private Uri localUri;
        private int slot;

        public FileRemoverTask(String riakKey, int slot, Uri localUri) {
            this.riakKey = riakKey;
            this.localUri = localUri;
            this.slot = slot;
        }

        @Override
        protected TaskResponse<Attachment> doInBackground(String[] params) {
            TaskResponse<Attachment> responseObj = new TaskResponse<Attachment>();
            try {
                Attachment result = CommunicationV2.removeAttachment(riakKey, slot);
                responseObj.data = result;
            } catch (Exception e) {
                responseObj.error = e;
            }
            return responseObj;
        }

        @Override
        protected void onPostExecute(TaskResponse<Attachment> attachmentTaskResponse) {
            super.onPostExecute(attachmentTaskResponse);

            // A file already dropped locally, for example by cutPhotosToSize, gets no
            // notification.
            UploadingFile file = fileMap.get(localUri);
            if (file != null) {
                if (attachmentTaskResponse.error == null) {
                    // delete only if there was no error when trying to delete from remote source
                    removeFileFromLocalData(file);
                }

                // Listeners hear the outcome either way. On error the file stays in both lists so
                // deletion can be tried again.
                photoDeletedResult(file.getLocalUri(), attachmentTaskResponse.error, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the running upload is cancelled. Queued tasks never start, because nothing polls
        // the queue after this.
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }

}
