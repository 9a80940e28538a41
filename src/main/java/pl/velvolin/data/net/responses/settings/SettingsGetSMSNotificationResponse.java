/*
 * Holds the phone string from a JSON response and makes it Parcelable. It has the same shape as
 * SettingsSMSNotificationResponse but is a separate type, so the two cannot be used in place of
 * each other.
 */
package pl.velvolin.data.net.responses.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsGetSMSNotificationResponse implements Parcelable {

    /**
     * Jackson sets this from the phone key; an absent key leaves it null.
     */
    @JsonProperty("phone")
    private String phone;

    public String getPhone() {
        return phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as one string, null allowed, and read back by the private Parcel constructor.
        dest.writeString(this.phone);
    }

    public SettingsGetSMSNotificationResponse() {
    }

    private SettingsGetSMSNotificationResponse(Parcel in) {
        this.phone = in.readString();
    }

    /**
     * Android needs this creator to restore this type from a Parcel.
     */
    public static final Parcelable.Creator<SettingsGetSMSNotificationResponse> CREATOR = new Parcelable.Creator<SettingsGetSMSNotificationResponse>() {
        @Override
        public SettingsGetSMSNotificationResponse createFromParcel(Parcel source) {
            return new SettingsGetSMSNotificationResponse(source);
        }

        @Override
        public SettingsGetSMSNotificationResponse[] newArray(int size) {
            return new SettingsGetSMSNotificationResponse[size];
        }
    };
}
