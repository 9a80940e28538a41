/*
 * Holds one conversation message as parsed from JSON, with its read state and a list of named file
 * links, and lets it travel between Android components as a Parcel. Jackson fills the public
 * fields through the no-argument constructors and skips keys it does not know. writeToParcel and
 * the private Parcel constructor mirror each other field by field, and the nested Attachment class
 * does the same for its two strings. CREATOR rebuilds an answer and relies on Attachment.CREATOR
 * for the list.
 */
package pl.velvolin.data.net.responses.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdConversationAnswer implements Parcelable {

    @JsonProperty("id")
    public String id;
    @JsonProperty("date_label")
    public String dateLabel;
    @JsonProperty("date")
    public String date;
    @JsonProperty("type")
    public String type;
    @JsonProperty("message")
    public String message;
    @JsonProperty("read_at_label")
    public String whenReadLabel;
    @JsonProperty("read_at")
    public String whenRead;
    @JsonProperty("unread")
    public boolean unread;
    @JsonProperty("attachments")
    public List<Attachment> attachments = new ArrayList<>();

    public AdConversationAnswer() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.dateLabel);
        dest.writeString(this.date);
        dest.writeString(this.type);
        dest.writeString(this.message);
        dest.writeString(this.whenReadLabel);
        dest.writeString(this.whenRead);
        // The boolean is stored as one byte, 1 for unread and 0 otherwise, and is read back as
        // true for any non-zero byte.
        dest.writeByte(this.unread ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.attachments);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving or adding a field on one side only
     * would shift every later read onto the wrong value.
     */
    private AdConversationAnswer(Parcel in) {
        this.id = in.readString();
        this.dateLabel = in.readString();
        this.date = in.readString();
        this.type = in.readString();
        this.message = in.readString();
        this.whenReadLabel = in.readString();
        this.whenRead = in.readString();
        this.unread = in.readByte() != 0;
        // Fills the list made by the field initializer, which has already run by the time this
        // line is reached.
        in.readTypedList(this.attachments, Attachment.CREATOR);
    }

    public static final Creator<AdConversationAnswer> CREATOR = new Creator<AdConversationAnswer>() {
        public AdConversationAnswer createFromParcel(Parcel source) {
            return new AdConversationAnswer(source);
        }

        public AdConversationAnswer[] newArray(int size) {
            return new AdConversationAnswer[size];
        }
    };

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attachment implements Parcelable {
        @JsonProperty("url")
        public String url;
        @JsonProperty("name")
        public String name;

        public Attachment() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeString(this.name);
        }

        private Attachment(Parcel in) {
            this.url = in.readString();
            this.name = in.readString();
        }

        public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
            public Attachment createFromParcel(Parcel source) {
                return new Attachment(source);
            }

            public Attachment[] newArray(int size) {
                return new Attachment[size];
            }
        };
    }
}
