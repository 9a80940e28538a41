/*
 * Wraps one conversation as parsed from JSON: its id, a status, the ad and user it concerns, and
 * its list of AdConversationAnswer messages. The whole tree is Parcelable, so it can be handed
 * between Android components as one object.
 */
package pl.velvolin.data.net.responses.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyConversationResponse implements Parcelable {
    @JsonProperty("id")
    public String id;
    @JsonProperty("form_status")
    public Status status;
    @JsonProperty("ad")
    public Ad adData;
    @JsonProperty("user")
    public User user;
    @JsonProperty("answers")
    public List<AdConversationAnswer> answers;

    public MyConversationResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // writeParcelable records the class name before the object, so a null status, ad or user
        // is written as null and read back as null.
        dest.writeParcelable(this.status, 0);
        dest.writeParcelable(this.adData, 0);
        dest.writeParcelable(this.user, 0);
        dest.writeTypedList(this.answers);
    }

    /**
     * Field order here must match writeToParcel, and each nested object is rebuilt with its own
     * class loader.
     */
    private MyConversationResponse(Parcel in) {
        this.id = in.readString();
        this.status = in.readParcelable(Status.class.getClassLoader());
        this.adData = in.readParcelable(Ad.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        // A fresh list is needed because readTypedList fills an existing list rather than creating
        // one.
        this.answers = new ArrayList<>();
        in.readTypedList(this.answers, AdConversationAnswer.CREATOR);
    }

    public static final Creator<MyConversationResponse> CREATOR = new Creator<MyConversationResponse>() {
        public MyConversationResponse createFromParcel(Parcel source) {
            return new MyConversationResponse(source);
        }

        public MyConversationResponse[] newArray(int size) {
            return new MyConversationResponse[size];
        }
    };
}
