/*
 * Tracks one local image queued for upload: its URI and path, file name, list position, server
 * slot and key, and three status flags for sent, in progress and error. The setters let callers
 * record each step of the upload, and the object can cross Android components as a Parcelable.
 */
package pl.velvolin.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UploadingFile  implements Parcelable  {

    private int position;
    private String riakId;
    private int serverSlot;
    private String localPath;
    private String fileName;
    private Uri localUri;
    private boolean sent;
    private boolean isUploading = false;
    private boolean errorOccurred = false;

    /**
     * Only the URI is set at construction; the other fields keep their defaults until their
     * setters run.
     */
    public UploadingFile(Uri localUri) {
        this.localUri = localUri;
    }
    public Uri getLocalUri() {
        return localUri;
    }
    public String getLocalPath() {
        return localPath;
    }
    public String getFileName() {return fileName;}

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    public void setFileName(String fileName) {this.fileName = fileName;}
    public void setLocalUri(Uri uri) {
        this.localUri = uri;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public int getServerSlot() {
        return serverSlot;
    }
    public void setServerSlot(int serverSlot) {
        this.serverSlot = serverSlot;
    }
    public String getRiakId() {
        return riakId;
    }
    public void setRiakId(String riakId) {
        this.riakId = riakId;
    }
    public void setIsSent(boolean sent){this.sent = sent;}
    public boolean isUploading() { return isUploading; }
    public void setIsUploading(boolean uploading) { this.isUploading = uploading; }
    public boolean isSent(){return sent;}
    public boolean isErrorOccurred() { return errorOccurred; }
    public void setIsErrorOccurred(boolean errorOccurred) { this.errorOccurred = errorOccurred; }

    /**
     * Reads fields in the order writeToParcel writes them. The three flags are stored as single
     * bytes, where any nonzero value means true.
     */
    private UploadingFile(Parcel in) {
        this.position = in.readInt();
        this.riakId = in.readString();
        this.serverSlot = in.readInt();
        this.localPath = in.readString();
        this.fileName = in.readString();
        this.localUri = in.readParcelable(Uri.class.getClassLoader());
        this.sent = in.readByte() != 0;
        this.isUploading = in.readByte() != 0;
        this.errorOccurred = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UploadingFile> CREATOR = new Parcelable.Creator<UploadingFile>() {
        public UploadingFile createFromParcel(Parcel source)  { return new UploadingFile(source); }

        public UploadingFile[] newArray(int size) {
            return new UploadingFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor, so a new field has to be added at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeString(this.riakId);
        dest.writeInt(this.serverSlot);
        dest.writeString(this.localPath);
        dest.writeString(this.fileName);
        // The Uri is written as a Parcelable with no flags and read back using Uri's class loader.
        dest.writeParcelable(this.localUri, 0);
        dest.writeByte(sent ? (byte) 1 : (byte) 0);
        dest.writeByte(isUploading ? (byte) 1 : (byte) 0);
        dest.writeByte(errorOccurred == false ? (byte) 0 : (byte) 1);
    }
}
