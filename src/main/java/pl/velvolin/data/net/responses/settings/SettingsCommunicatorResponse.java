/*
 * Holds a string from the gg-uid key and a notification setting that arrives as a string, and
 * exposes that setting as a boolean. Both strings go into and out of a Parcel unchanged, so the
 * boolean is worked out from the stored text on every call.
 */
package pl.velvolin.data.net.responses.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsCommunicatorResponse implements Parcelable {

    @JsonProperty("gg-uid")
    private String communicatorNumber;

    /**
     * Kept as the raw JSON string rather than a boolean, so the original text survives parceling.
     */
    @JsonProperty("is_notification_enabled")
    private String isNotificationEnabled;

    public String getCommunicatorNumber() {
        return communicatorNumber;
    }

    public boolean getIsNotificationEnabled() {
        // Only the exact string "1" yields true; "0", "true", null or any other text gives false,
        // and calling equals on the literal means a null field needs no check.
        return "1".equals(isNotificationEnabled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them.
        dest.writeString(this.communicatorNumber);
        dest.writeString(this.isNotificationEnabled);
    }

    public SettingsCommunicatorResponse() {
    }

    private SettingsCommunicatorResponse(Parcel in) {
        this.communicatorNumber = in.readString();
        this.isNotificationEnabled = in.readString();
    }

    public static final Parcelable.Creator<SettingsCommunicatorResponse> CREATOR = new Parcelable.Creator<SettingsCommunicatorResponse>() {
        @Override
        public SettingsCommunicatorResponse createFromParcel(Parcel source) {
            return new SettingsCommunicatorResponse(source);
        }

        @Override
        public SettingsCommunicatorResponse[] newArray(int size) {
            return new SettingsCommunicatorResponse[size];
        }
    };
}
