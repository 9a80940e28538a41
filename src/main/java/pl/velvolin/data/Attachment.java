/*
 * Holds one message attachment from selection to upload. The file, file name and MIME type are set
 * locally, while the storage key and slot come from the server's JSON. Because it extends
 * BaseResponse, it also carries that reply's status and message. Every one of these values travels
 * in a Parcel, so the attachment can be handed between screens.
 */
package pl.velvolin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

import pl.velvolin.data.net.responses.BaseResponse;

/**
 * A file attached to a message: the local file to send, and the storage key and slot the server
 * gives back once it is uploaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment extends BaseResponse implements Parcelable {
    @JsonProperty("riak_key")
    private String riakKey;
    @JsonProperty("slot")
    private int slot;
    private String filename;
    private String mimeType;
    private File file;

    public Attachment() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. The File travels as its
     * path, and a null path becomes a null file, since new File(null) would throw.
     */
    private Attachment(Parcel in) {
        riakKey = in.readString();
        slot = in.readInt();
        filename = in.readString();
        mimeType = in.readString();
        String path = in.readString();
        file = path == null ? null : new File(path);
        // status and message are BaseResponse's fields; they are restored last because they are
        // written last.
        status = in.readString();
        message = in.readString();
    }

    public String getRiakKey() {
        return riakKey;
    }

    public int getSlot() {
        return slot;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(riakKey);
        dest.writeInt(slot);
        dest.writeString(filename);
        dest.writeString(mimeType);
        // Written as a path string because File is not Parcelable; null means no file is set.
        dest.writeString(file == null ? null : file.getPath());
        dest.writeString(status);
        dest.writeString(message);
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
