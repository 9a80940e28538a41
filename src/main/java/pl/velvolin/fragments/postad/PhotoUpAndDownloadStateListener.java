/*
 * Callbacks for the result of downloading photos and for each upload stage of one photo,
 * identified by its source URI: queued, started, progress and finished.
 */
package pl.velvolin.fragments.postad;

public interface PhotoUpAndDownloadStateListener {

    public void onPhotosDownloaded();

    public void onPhotosDownloadedError();

    public void onPhotoWaitingInUploadQueue(String photoSourceURI);

    public void onPhotoUploadProgressChange(String photoSourceURI, double percentage);

    public void onPhotoUploadStart(String photoSourceURI);

    public void onPhotoUploaded(String photoSourceURI, Exception exceptionOrNull, boolean error);

}
