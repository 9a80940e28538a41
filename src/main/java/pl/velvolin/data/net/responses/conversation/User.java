/*
 * The other participant of a conversation, mapped from JSON by Jackson and passed between screens
 * as a Parcelable of four strings.
 */
package pl.velvolin.data.net.responses.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The other side of a conversation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable {
    @JsonProperty("id")
    public String id;
    @JsonProperty("label")
    public String label;
    @JsonProperty("user_ads_url")
    public String userAdsListUrl;
    @JsonProperty("numeric_user_id")
    public String numericUserId;

    public User() {
    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them. Parcel stores no
     * field names, so swapping two lines would silently mix up id, label, ads url and numeric id.
     */
    private User(Parcel in) {
        id = in.readString();
        label = in.readString();
        userAdsListUrl = in.readString();
        numericUserId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(userAdsListUrl);
        dest.writeString(numericUserId);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
