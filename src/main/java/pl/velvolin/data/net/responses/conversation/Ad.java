/*
 * The ad a conversation refers to, mapped from JSON by Jackson and passed between screens as a
 * Parcelable. Its Parcel form is three strings followed by the availability flag as one byte.
 */
package pl.velvolin.data.net.responses.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The ad a conversation is about, as shown in the conversation's header.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ad implements Parcelable {
    @JsonProperty("title")
    public String title;
    @JsonProperty("url")
    public String adUrl;
    @JsonProperty("thumbnail")
    public String thumbnailUri;
    @JsonProperty("available")
    public boolean isAdStillAvailable;

    public Ad() {
    }

    /**
     * Reads in writeToParcel's order: title, url, thumbnail, then the flag. The flag is stored as
     * a single byte, 1 or 0, and any non-zero byte reads back as true.
     */
    private Ad(Parcel in) {
        title = in.readString();
        adUrl = in.readString();
        thumbnailUri = in.readString();
        isAdStillAvailable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(adUrl);
        dest.writeString(thumbnailUri);
        // The byte written here must stay last to match the reader above.
        dest.writeByte(isAdStillAvailable ? (byte) 1 : (byte) 0);
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        public Ad createFromParcel(Parcel source) {
            return new Ad(source);
        }

        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
}
