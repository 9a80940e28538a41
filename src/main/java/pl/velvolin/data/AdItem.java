/*
 * Pairs an ad with an optional message, read from JSON by Jackson and passed between screens as a
 * Parcelable. Jackson fills the public fields through the no-argument constructor and ignores
 * unknown keys. The private Parcel constructor reads both values back in the order writeToParcel
 * wrote them.
 */
package pl.velvolin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One ad loaded by its url, with an optional message shown above it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdItem implements Parcelable {
    @JsonProperty("ad")
    public Ad ad;
    @JsonProperty("message")
    public Message message;

    public AdItem() {
    }

    private AdItem(Parcel in) {
        // The order must match writeToParcel: the ad first, then the message. Each is read with
        // its own class loader, and a null written by writeParcelable reads back as null.
        ad = in.readParcelable(Ad.class.getClassLoader());
        message = in.readParcelable(Message.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags 0 means nested objects are written in full.
        dest.writeParcelable(ad, 0);
        dest.writeParcelable(message, 0);
    }

    public static final Creator<AdItem> CREATOR = new Creator<AdItem>() {
        public AdItem createFromParcel(Parcel in) {
            return new AdItem(in);
        }

        public AdItem[] newArray(int size) {
            return new AdItem[size];
        }
    };

    /**
     * text is HTML; link, when set, is an ads list url.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Message implements Parcelable {
        @JsonProperty("text")
        public String text;
        @JsonProperty("link")
        public String link;

        public Message() {
        }

        /**
         * Reads text before link, mirroring writeToParcel.
         */
        private Message(Parcel in) {
            text = in.readString();
            link = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(link);
        }

        public static final Creator<Message> CREATOR = new Creator<Message>() {
            public Message createFromParcel(Parcel in) {
                return new Message(in);
            }

            public Message[] newArray(int size) {
                return new Message[size];
            }
        };
    }
}
