/*
 * The current user's flags for one conversation, read from JSON by Jackson and carried between
 * screens as a Parcelable. All six flags travel as a single boolean array.
 */
package pl.velvolin.data.net.responses.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * State of a conversation for the current user, driving its buttons and menu.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Status implements Parcelable {
    @JsonProperty("active")
    public boolean active;
    @JsonProperty("archived")
    public boolean archived;
    @JsonProperty("blocked")
    public boolean blocked;
    @JsonProperty("can_block")
    public boolean canBlock;
    @JsonProperty("has_upload")
    public boolean hasUpload;
    @JsonProperty("star")
    public boolean star;

    public Status() {
    }

    private Status(Parcel in) {
        // writeBooleanArray stores the array's length, and readBooleanArray throws unless the
        // target has that same length. This array must therefore stay at six. Its indices must
        // follow writeToParcel's order: active, archived, blocked, canBlock, hasUpload, star.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        active = flags[0];
        archived = flags[1];
        blocked = flags[2];
        canBlock = flags[3];
        hasUpload = flags[4];
        star = flags[5];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a flag means appending it here, reading it at the same index in the constructor,
        // and growing that array to match.
        dest.writeBooleanArray(new boolean[]{active, archived, blocked, canBlock, hasUpload, star});
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
