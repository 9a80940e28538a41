/*
 * The three overall states of sending a batch of photos.
 */
package pl.velvolin.fragments.postad;

public enum PhotoSendStatus {
    AllPhotosSent,
    StillSendingPhotos,
    PhotosSendingError
}
