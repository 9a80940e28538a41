/*
 * Holds two flags from a JSON response, has_password and has_rules, and makes them Parcelable.
 * Setters let callers change either flag after parsing. Both flags are written as single bytes and
 * read back in the same order.
 */
package pl.velvolin.data.net.responses.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PasswordChangeDefinitionResponse implements Parcelable {

    /**
     * Jackson sets these private fields through the annotation, so parsing needs no setter call;
     * absent keys stay false.
     */
    @JsonProperty("has_password")
    private boolean hasPassword;

    @JsonProperty("has_rules")
    private boolean hasRules;


    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public boolean isHasRules() {
        return hasRules;
    }

    public void setHasRules(boolean hasRules) {
        this.hasRules = hasRules;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes hasPassword before hasRules; the Parcel constructor reads them in that order, so
        // reordering one side would swap the flags.
        dest.writeByte(this.hasPassword ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasRules ? (byte) 1 : (byte) 0);
    }

    public PasswordChangeDefinitionResponse() {
    }

    private PasswordChangeDefinitionResponse(Parcel in) {
        // A byte other than 0 is taken as true.
        this.hasPassword = in.readByte() != 0;
        this.hasRules = in.readByte() != 0;
    }

    /**
     * The Parcelable contract needs this creator to rebuild single instances and arrays.
     */
    public static final Parcelable.Creator<PasswordChangeDefinitionResponse> CREATOR = new Parcelable.Creator<PasswordChangeDefinitionResponse>() {
        @Override
        public PasswordChangeDefinitionResponse createFromParcel(Parcel source) {
            return new PasswordChangeDefinitionResponse(source);
        }

        @Override
        public PasswordChangeDefinitionResponse[] newArray(int size) {
            return new PasswordChangeDefinitionResponse[size];
        }
    };
}
