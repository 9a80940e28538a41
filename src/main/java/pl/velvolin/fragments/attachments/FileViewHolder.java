/*
 * Inflates one upload row and keeps references to its views, then switches the row's look as an
 * upload moves through its stages. The constructor must run first, since every other method writes
 * to the views it finds. loadPhotoImage stores the file's uri and name. Each set* method records a
 * stage in state and sets which of the delete button, retry button and progress bar are shown,
 * plus the status text.
 */
package pl.velvolin.fragments.attachments;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.velvolin.R;

public class FileViewHolder {
    private static final String TAG = FileViewHolder.class.getSimpleName();

    public ViewGroup container;
    public TextView fileNameView;
    public TextView status;
    public Button retryBtn;
    public Button deleteBtn;
    public ProgressBar progressBar;
    public Uri fileUri;
    public String fileName;

    private ViewHolderState state = ViewHolderState.None;

    /**
     * The row is inflated without being attached to parent (the false argument), so the caller
     * adds container itself. It starts with the spinner shown and both buttons hidden, the same as
     * the sending stage but with no status text.
     */
    public FileViewHolder(Context context, ViewGroup parent) {
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_upload_row, parent, false);

        container = viewGroup;
        fileNameView = (TextView) viewGroup.findViewById(R.id.file_name);
        status = (TextView) viewGroup.findViewById(R.id.status_text);
        retryBtn = (Button) viewGroup.findViewById(R.id.retryBtn);
        deleteBtn = (Button) viewGroup.findViewById(R.id.deleteAccountDeleteBtn);
        progressBar = (ProgressBar) viewGroup.findViewById(R.id.progress);

        deleteBtn.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the uri and name for later use. The name view is updated only if it was found, and
     * setPhotoStartUploading writes fileName into it again.
     */
    public void loadPhotoImage(Uri fileUri, String name) {
        fileName = name;
        this.fileUri = fileUri;
        if (fileNameView != null) {
            fileNameView.setText(fileName);
        }
    }


    public void setPhotoStartUploading() {
        Log.d(TAG, "setPhotoStartUploading");
        state = ViewHolderState.StartUploading;
        fileNameView.setText(fileName);
        deleteBtn.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        status.setText(R.string.photos_sending);
    }

    /**
     * The tile looks the same as at upload start, because the display work is handed to
     * setPhotoStartUploading.
     */
    public void updateProgressTextOnPhotoTile(double progress) {
        Log.d(TAG, "updateProgressTextOnPhotoTile");
        state = ViewHolderState.InProgress;
        setPhotoStartUploading();
    }

    /**
     * After a successful upload only delete is offered. INVISIBLE, unlike GONE, keeps the progress
     * bar's space in the layout.
     */
    public void setPhotoUploadedSuccessfully() {
        Log.d(TAG, "setPhotoUploadedSuccessfully");
        state = ViewHolderState.EndSuccessfully;
        deleteBtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        retryBtn.setVisibility(View.GONE);
        status.setText(R.string.attachments_uploaded_successfully);
    }

    /**
     * After a failure both delete and retry are offered, and the spinner is hidden.
     */
    public void setPhotoUploadedWithError() {
        Log.d(TAG, "setPhotoUploadedWithError");
        state = ViewHolderState.EndWithFail;
        deleteBtn.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        status.setText(R.string.attachments_error_while_sending);
    }

    /**
     * A queued row looks like a sending row; only the status text differs.
     */
    public void setPhotoWaitInQueueForUpload() {
        Log.d(TAG, "setPhotoWaitInQueueForUpload");
        state = ViewHolderState.WaitingInQueue;
        deleteBtn.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        status.setText(R.string.attachments_waiting_in_queue);
    }


    /**
     * The stages a row goes through. It stays None until the first set* call.
     */
    protected enum ViewHolderState {
        None,
        StartUploading,
        InProgress,
        WaitingInQueue,
        EndSuccessfully,
        EndWithFail
    }
}
