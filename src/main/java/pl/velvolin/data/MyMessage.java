/*
 * Holds a message summary bound by Jackson: id, the last post date as a label and as a value, user
 * and recievers strings, topic and unread counts, ad title, text, attachment and star flags, and
 * order_for_ad. Like the other Parcelable models here, writeToParcel and the private constructor
 * must handle the fields in the same order.
 */
package pl.velvolin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyMessage implements Parcelable {
    @JsonProperty("id")
    public String id;

    @JsonProperty("last_post_date_label")
    public String lastPostDateLabel;

    @JsonProperty("last_post_date")
    public String lastPostDate;

    @JsonProperty("user")
    public String user;

    /**
     * The JSON key is spelled recievers; the annotation must match the server's key, not the field
     * name.
     */
    @JsonProperty("recievers")
    public String recivers;

    @JsonProperty("topics_count")
    public int topicsCount;

    @JsonProperty("unreaded_count")
    public int unreadedCount;

    @JsonProperty("ad_title")
    public String adTitle;

    @JsonProperty("text")
    public String text;

    @JsonProperty("has_attachments")
    public boolean hasAttachments;

    @JsonProperty("star")
    public boolean hasStar;

    @JsonProperty("order_for_ad")
    public String orderForAd;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.lastPostDateLabel);
        dest.writeString(this.lastPostDate);
        dest.writeString(this.user);
        dest.writeString(this.recivers);
        dest.writeInt(this.topicsCount);
        dest.writeInt(this.unreadedCount);
        dest.writeString(this.adTitle);
        dest.writeString(this.text);
        // The two flags are written as bytes between text and orderForAd; the constructor must
        // read them at the same position.
        dest.writeByte(this.hasAttachments ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasStar ? (byte) 1 : (byte) 0);
        dest.writeString(this.orderForAd);
    }

    public MyMessage() {
    }

    /**
     * Mirrors writeToParcel exactly; reading a field out of order would shift every value after
     * it.
     */
    private MyMessage(Parcel in) {
        this.id = in.readString();
        this.lastPostDateLabel = in.readString();
        this.lastPostDate = in.readString();
        this.user = in.readString();
        this.recivers = in.readString();
        this.topicsCount = in.readInt();
        this.unreadedCount = in.readInt();
        this.adTitle = in.readString();
        this.text = in.readString();
        // A non-zero byte reads as true.
        this.hasAttachments = in.readByte() != 0;
        this.hasStar = in.readByte() != 0;
        this.orderForAd = in.readString();
    }

    /**
     * Android uses this to rebuild MyMessage from a parcel and to allocate typed arrays of it.
     */
    public static final Parcelable.Creator<MyMessage> CREATOR = new Parcelable.Creator<MyMessage>() {
        public MyMessage createFromParcel(Parcel source) {
            return new MyMessage(source);
        }

        public MyMessage[] newArray(int size) {
            return new MyMessage[size];
        }
    };
}
