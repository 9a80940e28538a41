package pl.velvolin.fragments.attachments;

import android.net.Uri;

/**
 * Listener for progress of file upload process
 */
public interface FileUploadStateListener {
    /** Notify about uploading progress update */
    public void onPhotoUploadProgressChange(Uri uri, double progress);

    /** Notify about adding file to queue for uploading */
    public void onPhotoWaitingInUploadQueue(Uri uri);

    /** Notify about starting file uploading process */
    public void onPhotoUploadStart(Uri uri);

    /** Notify that uploading ended */
    public void onPhotoUploaded(Uri uri, Exception error, boolean serverError);

    /** Notify that deleting ended */
    public void onPhotoDeleted(Uri uri, Exception error, boolean serverError);
}
