/*
 * Holds the single string from the removehash key of a JSON response and makes it Parcelable. The
 * value is written and read as one string, so a null value comes back as null after the round
 * trip.
 */
package pl.velvolin.data.net.responses.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsDeleteAccountResponse implements Parcelable {

    /**
     * Jackson fills this private field through the annotation; if the key is missing it stays
     * null.
     */
    @JsonProperty("removehash")
    private String removehash;

    public String getRemovehash() {
        return removehash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only field, so the Parcel holds just this one string.
        dest.writeString(this.removehash);
    }

    public SettingsDeleteAccountResponse() {
    }

    private SettingsDeleteAccountResponse(Parcel in) {
        this.removehash = in.readString();
    }

    /**
     * Android uses this creator to rebuild the response from a Parcel.
     */
    public static final Parcelable.Creator<SettingsDeleteAccountResponse> CREATOR = new Parcelable.Creator<SettingsDeleteAccountResponse>() {
        @Override
        public SettingsDeleteAccountResponse createFromParcel(Parcel source) {
            return new SettingsDeleteAccountResponse(source);
        }

        @Override
        public SettingsDeleteAccountResponse[] newArray(int size) {
            return new SettingsDeleteAccountResponse[size];
        }
    };
}
