/*
 * Tracks one photo attached to a new advert: where the file is on the device, its position and
 * server slot, where it ended up on the server, the ids it belongs to, upload state flags and two
 * rotation values. An instance can be duplicated field by field with the copy constructor or
 * passed between Android components as a Parcel. writeToParcel and the Parcel constructor must
 * read and write the fields in exactly the same order. rotateRight90Degrees is the only method
 * that changes both rotations in one step.
 */
package pl.velvolin.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import pl.velvolin.helpers.BitmapUtils.ImageRotate;

public class NewAdvertPhoto implements Parcelable, Serializable {

    private int localPosition;
    private int serverSlot;
    private String localPath;
    private String serverPath;
    private String adId;
    private String categoryId;
    private String riakId;
    /**
     * Two rotations are kept side by side. rotateRight90Degrees turns both at once, but each also
     * has its own setter, so the two values can differ.
     */
    private ImageRotate rotate = ImageRotate.Degrees_0;
    private ImageRotate rotateToSent = ImageRotate.Degrees_0;
    /**
     * State flags for the upload. The sent flag's setter is named setIsSent, unlike the field.
     */
    private boolean sent;
    private boolean isUploading = false;
    private boolean errorOccurred = false;

    public NewAdvertPhoto(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Copies all twelve fields through their getters. A field added to the class must also be
     * copied here, or the copy keeps that field's default value.
     */
    public NewAdvertPhoto(NewAdvertPhoto photoToCopyFrom) {
        this.localPosition = photoToCopyFrom.getLocalPosition();
        this.localPath = photoToCopyFrom.getLocalPath();
        this.serverSlot = photoToCopyFrom.getServerSlot();
        this.serverPath = photoToCopyFrom.getServerPath();
        this.rotate = photoToCopyFrom.getRotate();
        this.rotateToSent = photoToCopyFrom.getRotateToSent();
        this.riakId = photoToCopyFrom.getRiakId();
        this.adId = photoToCopyFrom.getAdId();
        this.categoryId = photoToCopyFrom.getCategoryId();
        this.sent = photoToCopyFrom.isSent();
        this.isUploading = photoToCopyFrom.isUploading();
        this.errorOccurred = photoToCopyFrom.isErrorOccurred();
    }

    public ImageRotate getRotateToSent() {
        return rotateToSent;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public int getLocalPosition() {
        return localPosition;
    }

    public void setLocalPosition(int localPosition) {
        this.localPosition = localPosition;
    }

    public int getServerSlot() {
        return serverSlot;
    }

    public void setServerSlot(int serverSlot) {
        this.serverSlot = serverSlot;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public ImageRotate getRotate() {
        return rotate;
    }

    public void setRotate(ImageRotate rotate) {
        this.rotate = rotate;
    }

    public String getRiakId() {
        return riakId;
    }

    public void setRiakId(String riakId) {
        this.riakId = riakId;
    }

    public void setIsSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setIsUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    public boolean isSent() {
        return sent;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    public void setIsErrorOccurred(boolean isErrorOccurred) {
        this.errorOccurred = isErrorOccurred;
    }

    public void setRotateToSent(ImageRotate rotateToSent) {
        this.rotateToSent = rotateToSent;
    }

    /**
     * Advances both rotations by the same quarter turn, so whatever offset existed between rotate
     * and rotateToSent is preserved.
     */
    public void rotateRight90Degrees() {
        setRotate(getRotate().rotateRightBy90Degrees());
        setRotateToSent(getRotateToSent().rotateRightBy90Degrees());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads values in the same order writeToParcel wrote them. Rotations arrive as degree ints and
     * are turned back into ImageRotate through fromDegrees. Each boolean arrives as a byte, and
     * any nonzero byte counts as true.
     */
    protected NewAdvertPhoto(Parcel in) {
        localPosition = in.readInt();
        serverSlot = in.readInt();
        localPath = in.readString();
        serverPath = in.readString();
        rotate = ImageRotate.fromDegrees(in.readInt());
        rotateToSent = ImageRotate.fromDegrees(in.readInt());
        riakId = in.readString();
        adId = in.readString();
        categoryId = in.readString();
        sent = in.readByte() != 0;
        isUploading = in.readByte() != 0;
        errorOccurred = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(localPosition);
        dest.writeInt(serverSlot);
        dest.writeString(localPath);
        dest.writeString(serverPath);
        // getDegrees is called on both rotations, so neither may have been set to null before
        // parceling.
        dest.writeInt(rotate.getDegrees());
        dest.writeInt(rotateToSent.getDegrees());
        dest.writeString(riakId);
        dest.writeString(adId);
        dest.writeString(categoryId);
        // Each boolean is written as one byte, 1 or 0, which the Parcel constructor compares
        // against zero.
        dest.writeByte((byte) (sent ? 1 : 0));
        dest.writeByte((byte) (isUploading ? 1 : 0));
        dest.writeByte((byte) (errorOccurred ? 1 : 0));
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<NewAdvertPhoto> CREATOR = new Creator<NewAdvertPhoto>() {
        @Override
        public NewAdvertPhoto createFromParcel(Parcel in) {
            return new NewAdvertPhoto(in);
        }

        @Override
        public NewAdvertPhoto[] newArray(int size) {
            return new NewAdvertPhoto[size];
        }
    };
}
