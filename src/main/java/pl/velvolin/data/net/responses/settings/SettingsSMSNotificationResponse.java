/*
 * Wraps the phone string returned in a JSON response and passes it between Android components as a
 * Parcelable. Its single field is written and read back as one string, and extra JSON keys are
 * ignored.
 */
package pl.velvolin.data.net.responses.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsSMSNotificationResponse implements Parcelable {
    /**
     * Filled by Jackson from the phone key even though private; stays null when the key is absent.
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
        // The sole value in the Parcel, matching the single readString in the constructor.
        dest.writeString(this.phone);
    }

    public SettingsSMSNotificationResponse() {
    }

    private SettingsSMSNotificationResponse(Parcel in) {
        this.phone = in.readString();
    }

    /**
     * Android relies on this creator to restore instances and arrays of this type.
     */
    public static final Parcelable.Creator<SettingsSMSNotificationResponse> CREATOR = new Parcelable.Creator<SettingsSMSNotificationResponse>() {
        @Override
        public SettingsSMSNotificationResponse createFromParcel(Parcel source) {
            return new SettingsSMSNotificationResponse(source);
        }

        @Override
        public SettingsSMSNotificationResponse[] newArray(int size) {
            return new SettingsSMSNotificationResponse[size];
        }
    };
}
