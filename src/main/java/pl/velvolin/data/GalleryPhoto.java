/*
 * A photo picked from the device gallery, identified by its MediaStore id and file path, that can
 * cross between screens in a Parcel. equals and hashCode both use the id and the path. A set or a
 * contains check therefore treats two instances as the same photo only when both values match.
 */
package pl.velvolin.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A photo of the device gallery: its MediaStore id and file path. Two photos with the same id and
 * path are equal, so selections can be kept in sets.
 */
public class GalleryPhoto implements Parcelable {
    private long imageId;
    private String path;

    public GalleryPhoto() {
    }

    public GalleryPhoto(long imageId, String path) {
        this.imageId = imageId;
        this.path = path;
    }

    private GalleryPhoto(Parcel in) {
        imageId = in.readLong();
        path = in.readString();
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal, so photos without a path match when
        // their ids do.
        return o instanceof GalleryPhoto && ((GalleryPhoto) o).imageId == imageId
                && TextUtils.equals(((GalleryPhoto) o).path, path);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, then adds the path's hash.
        // For example, id 5 with a null path gives 5 * 31 + 0 = 155.
        return (int) (imageId ^ (imageId >>> 32)) * 31 + (path == null ? 0 : path.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(imageId);
        dest.writeString(path);
    }

    public static final Creator<GalleryPhoto> CREATOR = new Creator<GalleryPhoto>() {
        public GalleryPhoto createFromParcel(Parcel in) {
            return new GalleryPhoto(in);
        }

        public GalleryPhoto[] newArray(int size) {
            return new GalleryPhoto[size];
        }
    };
}
