/*
 * Holds one of the user's ads as bound by Jackson: id, title, answer counts, view counts per
 * contact channel, a photo URI and a promoted flag. It is Parcelable: writeToParcel writes the
 * fields in a fixed order, and the private Parcel constructor reads them back in that same order,
 * so adding a field means changing both together.
 */
package pl.velvolin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyAccountAd implements Parcelable {
    @JsonProperty("id")
    public String id;

    @JsonProperty("title")
    public String title;

    @JsonProperty("answersTotal")
    public int totalAnswers;

    /**
     * Bound from the camel-case key answersUnreaded, unlike the snake-case keys around it.
     */
    @JsonProperty("answersUnreaded")
    public int unreadedAnswers;

    @JsonProperty("views")
    public int views;

    @JsonProperty("phone_views")
    public int phoneViews;

    @JsonProperty("skype_views")
    public int skypeViews;

    @JsonProperty("communicator_views")
    public int communicatorViews;

    @JsonProperty("photo")
    public String photoUri;

    @JsonProperty("is_ad_promoted")
    public boolean isPromoted;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; Parcel.writeString and readString carry the null through.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.totalAnswers);
        dest.writeInt(this.unreadedAnswers);
        dest.writeInt(this.views);
        dest.writeInt(this.phoneViews);
        dest.writeInt(this.skypeViews);
        dest.writeInt(this.communicatorViews);
        dest.writeString(this.photoUri);
        // The boolean goes as one byte, 1 or 0, and the constructor treats any non-zero byte as
        // true.
        dest.writeByte(this.isPromoted ? (byte) 1 : (byte) 0);
    }

    public MyAccountAd() {
    }

    /**
     * Reads the values in the same order writeToParcel wrote them; any mismatch would misread
     * every later field.
     */
    private MyAccountAd(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.totalAnswers = in.readInt();
        this.unreadedAnswers = in.readInt();
        this.views = in.readInt();
        this.phoneViews = in.readInt();
        this.skypeViews = in.readInt();
        this.communicatorViews = in.readInt();
        this.photoUri = in.readString();
        this.isPromoted = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild instances from a parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<MyAccountAd> CREATOR = new Parcelable.Creator<MyAccountAd>() {
        public MyAccountAd createFromParcel(Parcel source) {
            return new MyAccountAd(source);
        }

        public MyAccountAd[] newArray(int size) {
            return new MyAccountAd[size];
        }
    };
}
