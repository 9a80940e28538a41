/*
 * Removes a batch of uploaded advert photos from the server while a progress dialog that cannot be
 * cancelled is showing. onCreate reads the photos and an optional list of upload paths from the
 * arguments, then starts a background task at once that sends one removal request per photo, in
 * order. When the task finishes, the dialog is dismissed and each photo's local path is sorted
 * into a removed or a failed list. Those lists are then reported to the target fragment through
 * PhotoDialogFragmentListener. The instance is retained, so the fragment and its task field are
 * kept when the activity is recreated.
 */
package pl.velvolin.fragments.postad.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.data.net.requests.RemoveUploadedPhotoRequest;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.fragments.postad.PostAdPhotoFragment;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class DeleteMultiplePhotoDialogFragmentStyled extends SimpleDialogFragment {
    private static final String PHOTO_KEY = "photo_key";
    private static final String PHOTOS_UPLOAD_KEY = "photos_to_upload_key";
    /**
     * Photos to remove, read in onCreate; their order fixes the order of the requests and of the
     * results.
     */
    private List<NewAdvertPhoto> photos;
    /**
     * Forwarded unchanged to onAllPhotosDeletedSuccessfully; it stays null when the one-argument
     * newInstance was used.
     */
    private ArrayList<String> photosToUpload;
    private RemovePhotoAsyncTask task;

    /**
     * Stores only the photos, so the all-deleted callback later receives a null upload list.
     */
    public static DeleteMultiplePhotoDialogFragmentStyled newInstance(ArrayList<NewAdvertPhoto> photo) {
        DeleteMultiplePhotoDialogFragmentStyled frag = new DeleteMultiplePhotoDialogFragmentStyled();
        Bundle args = new Bundle();

        args.putParcelableArrayList(PHOTO_KEY, photo);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Also stores the paths that are passed on when no removal fails.
     */
    public static DeleteMultiplePhotoDialogFragmentStyled newInstance(ArrayList<NewAdvertPhoto> photos, ArrayList<String> photosToUploads) {
        DeleteMultiplePhotoDialogFragmentStyled frag = new DeleteMultiplePhotoDialogFragmentStyled();
        Bundle args = new Bundle();

        args.putParcelableArrayList(PHOTO_KEY, photos);
        args.putStringArrayList(PHOTOS_UPLOAD_KEY,photosToUploads);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment, and with it the task field, when the activity is recreated, so
        // onPostExecute still works on the same dialog.
        setRetainInstance(true);
        photos = getArguments().getParcelableArrayList(PHOTO_KEY);
        // Only the two-argument factory puts this key.
        if (getArguments().containsKey(PHOTOS_UPLOAD_KEY)) {
            photosToUpload = getArguments().getStringArrayList(PHOTOS_UPLOAD_KEY);
        }
        // The task starts as soon as the fragment is created, so the progress view covers the
        // whole network phase.
        executeTask();
    }

    private void executeTask() {
        if (task == null) {
            task = new RemovePhotoAsyncTask();
        }
        // The photos go to doInBackground as an array in list order, so result indexes line up
        // with photo indexes.
        task.execute(photos.toArray(new NewAdvertPhoto[photos.size()]));
    }

    @Override
    public Builder build(Builder builder) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress, null);
        builder.setView(view);
        TextView message = (TextView)view.findViewById(R.id.message);
        message.setText(getString(R.string.photo_removing_photo));
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(null);
        // With cancelling off, touches outside ignored and back consumed, the dialog closes only
        // through dismissAllowingStateLoss in onPostExecute.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(backButtonBlockKeyListener);
        return dialog;
    }

    DialogInterface.OnKeyListener backButtonBlockKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true for back consumes that key; other keys go on to default handling.
            return keyCode == KeyEvent.KEYCODE_BACK; //disable back button
        }
    };

    /**
     * Takes photos as input, reports no progress, and returns one response per photo.
     */
    private class RemovePhotoAsyncTask  extends AsyncTask<NewAdvertPhoto, Void, TaskResponse<BaseResponse>[]>{
        /**
         * Kept so onPostExecute can map each result index back to its photo.
         */
        NewAdvertPhoto[] removingPhotos;

        @Override
        protected TaskResponse<BaseResponse>[] doInBackground(NewAdvertPhoto... ads) {
            removingPhotos = ads;
            // One slot per photo; each is filled even when a request throws, so no slot is left
            // null.
            TaskResponse<BaseResponse>[] response = new TaskResponse[ads.length];
            int index = 0;
            for (NewAdvertPhoto ad : ads) {
                RemoveUploadedPhotoRequest request = getRemoveUploadedPhotoRequest(ad);
                TaskResponse<BaseResponse> responseObj = new TaskResponse<BaseResponse>();
                // An exception is stored as the error instead of ending the loop, so the remaining
                // photos are still tried.
                try {
                    responseObj.data = CommunicationV2.removeUploadedPhoto(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseObj.error = e;
                }
                response[index++] = responseObj;
            }
            return response;
        }
        @Override
        protected void onPostExecute(TaskResponse<BaseResponse>[] taskResponses) {
            super.onPostExecute(taskResponses);
            //dismiss dialog
            dismissAllowingStateLoss();
            List<TaskResponse<BaseResponse>> successfullResponse = new ArrayList<TaskResponse<BaseResponse>>();
            List<String> removedPath = new ArrayList<String>();
            List<String> failedPath = new ArrayList<String>();

            for (int i = 0; i < taskResponses.length; i++) {
                TaskResponse<BaseResponse> taskResponse = taskResponses[i];
                // A photo counts as removed only if no exception occurred and the server reports
                // success. For example, with three photos where the second throws, removed holds
                // paths one and three, and failed holds path two.
                if (taskResponse.error == null && taskResponse.data.isSucceeded()) {
                    removedPath.add(removingPhotos[i].getLocalPath());

                } else
                    failedPath.add(removingPhotos[i].getLocalPath());

            }
                // In the example above, the listener gets onPhotoDeletedSuccessfully and then
                // onPhotoDeletingError, but not the all-deleted call. With an empty photo list
                // both lists stay empty, and only onAllPhotosDeletedSuccessfully fires.
                if (removedPath.size() > 0)
                    passSuccessToActivity(removedPath);

                if (failedPath.size() > 0)
                   passFailToActivity(failedPath);
                else {
                    passAllPhotoDeletedToActivity(photosToUpload);
                }
        }

        private void passFailToActivity(List<String> paths) {
            PhotoDialogFragmentListener listener = getDialogListener();
            if (listener != null) {
                listener.onPhotoDeletingError(paths);
            }
        }

        private void passSuccessToActivity(List<String> paths) {
            PhotoDialogFragmentListener listener = getDialogListener();
            if (listener != null) {
                listener.onPhotoDeletedSuccessfully(paths);
            }
        }

        private void passAllPhotoDeletedToActivity(ArrayList<String> photosToUpload) {
            PhotoDialogFragmentListener listener = getDialogListener();
            if (listener != null) {
                listener.onAllPhotosDeletedSuccessfully(photosToUpload);
            }
        }

        /**
         * Only a target fragment that is a PostAdPhotoFragment is used; any other target, or none,
         * yields null, and the pass methods then do nothing. The activity is not consulted.
         */
        private PhotoDialogFragmentListener getDialogListener() {
            Fragment target = getTargetFragment();
            target = target != null && target instanceof PostAdPhotoFragment ?
                    (PostAdPhotoFragment)target : null;
            return (PhotoDialogFragmentListener)target;
        }

        /**
         * The server slot is passed as a string; the riak id and ad id are passed as they are.
         */
        private RemoveUploadedPhotoRequest getRemoveUploadedPhotoRequest(NewAdvertPhoto photo) {
            return new RemoveUploadedPhotoRequest(
                    String.valueOf(photo.getServerSlot()),
                    photo.getRiakId(),
                    photo.getAdId());
        }

    }

    /**
     * Callbacks the target fragment receives, carrying the photos' local paths.
     */
    public interface PhotoDialogFragmentListener {
        void onPhotoDeletedSuccessfully(List<String> path);
        void onPhotoDeletingError(List<String> OldPath);

        void onAllPhotosDeletedSuccessfully(ArrayList<String> photoToUpload);
    }
}
