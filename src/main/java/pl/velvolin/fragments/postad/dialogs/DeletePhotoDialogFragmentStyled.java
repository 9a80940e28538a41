/*
 * Removes one uploaded advert photo from the server while a progress dialog that cannot be
 * cancelled is showing. onCreate reads the photo from the arguments and builds a removal request
 * from its server slot, riak id and ad id, then runs it on a background task. When the task ends,
 * the dialog is dismissed and the outcome is reported with the photo's local path. The listener is
 * the target fragment when one is set, otherwise the hosting activity. The instance is retained,
 * so the photo and task fields are kept when the activity is recreated.
 */
package pl.velvolin.fragments.postad.dialogs;

import android.app.Activity;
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

import pl.velvolin.R;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.data.net.requests.RemoveUploadedPhotoRequest;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class DeletePhotoDialogFragmentStyled extends SimpleDialogFragment {
    private static final String PHOTO_KEY = "photo_key";
    /**
     * onPostExecute reads this photo's local path for either callback.
     */
    private NewAdvertPhoto photo;
    private RemovePhotoAsyncTask task;

    public static DeletePhotoDialogFragmentStyled newInstance(NewAdvertPhoto photo) {
        DeletePhotoDialogFragmentStyled frag = new DeletePhotoDialogFragmentStyled();
        Bundle args = new Bundle();

        args.putParcelable(PHOTO_KEY, photo);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        photo = getArguments().getParcelable(PHOTO_KEY);
        // A task that already exists is run again rather than building a new request.
        if (task != null) {
            task.execute();
        } else {
            RemoveUploadedPhotoRequest request = new RemoveUploadedPhotoRequest(
                    String.valueOf(photo.getServerSlot()),
                    photo.getRiakId(),
                    photo.getAdId());
            task = new RemovePhotoAsyncTask(request);
            task.execute();
        }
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
        // Cancelling, outside touches and the back key are all blocked, so only onPostExecute
        // closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(backButtonBlockKeyListener);
        return dialog;
    }

    DialogInterface.OnKeyListener backButtonBlockKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK; //disable back button
        }
    };

    /**
     * Takes no input, because the request is fixed in the constructor, and yields a single
     * response.
     */
    private class RemovePhotoAsyncTask  extends AsyncTask<Void, Void, TaskResponse<BaseResponse>>{
        private RemoveUploadedPhotoRequest request;
        public RemovePhotoAsyncTask(RemoveUploadedPhotoRequest request) {
            this.request = request;
        }
        @Override
        protected TaskResponse<BaseResponse> doInBackground(Void... params) {
            TaskResponse<BaseResponse> responseObj = new TaskResponse<BaseResponse>();
            // Exceptions are stored in the error field rather than thrown, so onPostExecute always
            // runs and reports failure for them.
            try {
                responseObj.data = CommunicationV2.removeUploadedPhoto(request);
            } catch (Exception e) {
                e.printStackTrace();
                responseObj.error = e;
            }
            return responseObj;
        }
        @Override
        protected void onPostExecute(TaskResponse<BaseResponse> taskResponse) {
            super.onPostExecute(taskResponse);
            //dismiss dialog
            dismissAllowingStateLoss();
            // Success is reported only when there was no exception and the server response
            // succeeded; every other case goes to the error callback.
            if(taskResponse.error == null) {
                if(taskResponse.data.isSucceeded())
                    passSuccessToActivity();
                else
                    passFailToActivity();
            } else
                passFailToActivity();
        }

        private void passFailToActivity() {
            PhotoDialogFragmentListener listener = getDialogListener();
            if (listener != null) {
                listener.onPhotoDeletingError(photo.getLocalPath());
            }
        }

        private void passSuccessToActivity() {
            PhotoDialogFragmentListener listener = getDialogListener();
            if (listener != null) {
                listener.onPhotoDeletedSuccessfully(photo.getLocalPath());
            }
        }

        /**
         * A target fragment takes priority: if one is set but does not implement the listener,
         * null is returned and the activity is not tried, even if it implements the listener. With
         * null, neither callback is delivered.
         */
        private PhotoDialogFragmentListener getDialogListener() {
            Fragment target = getTargetFragment();
            if(target != null) {
                return target instanceof PhotoDialogFragmentListener ?
                        (PhotoDialogFragmentListener)target : null;
            } else {
                Activity activity = getActivity();
                return activity != null && activity instanceof PhotoDialogFragmentListener ?
                        (PhotoDialogFragmentListener)activity :
                        null;
            }
        }
    }

    /**
     * Both callbacks receive the local path of the photo.
     */
    public interface PhotoDialogFragmentListener {
        void onPhotoDeletedSuccessfully(String path);
        void onPhotoDeletingError(String path);
    }
}
