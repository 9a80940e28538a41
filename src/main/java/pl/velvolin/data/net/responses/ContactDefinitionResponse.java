/*
 * Contact settings read from JSON, holding a token, the allowed contactMethods and flags for
 * required email, required captcha and upload. It can also be passed between Android components as
 * a Parcel, where CREATOR calls the private Parcel constructor, which reads the fields in
 * writeToParcel's order.
 */
package pl.velvolin.data.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactDefinitionResponse implements Parcelable {
    /**
     * Android looks this up by name to rebuild instances from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<ContactDefinitionResponse> CREATOR = new Parcelable.Creator<ContactDefinitionResponse>() {
        @Override
        public ContactDefinitionResponse createFromParcel(Parcel source) {
            return new ContactDefinitionResponse(source);
        }

        @Override
        public ContactDefinitionResponse[] newArray(int size) {
            return new ContactDefinitionResponse[size];
        }
    };
    /**
     * Private with only a getter; Jackson fills it through the field annotation.
     */
    @JsonProperty("token")
    private String token;
    @JsonProperty("contactMethods")
    public HashMap<String, String> contactMethods = new HashMap<>();
    @JsonProperty("required_email")
    private boolean requiredMail = false;
    @JsonProperty("required_captcha")
    private boolean requiredCaptcha;
    @JsonProperty("has_upload")
    private boolean hasUpload;

    public ContactDefinitionResponse() {

    }

    /**
     * Layout is token, then requiredMail, requiredCaptcha and hasUpload as one byte each (non-zero means true),
     * then the contactMethods map. Must match writeToParcel.
     */
    @SuppressWarnings("unchecked")
    private ContactDefinitionResponse(Parcel in) {
        this.token = in.readString();
        this.requiredMail = in.readByte() != 0;
        this.requiredCaptcha = in.readByte() != 0;
        this.hasUpload = in.readByte() != 0;
        // readHashMap returns a new HashMap, replacing the empty default.
        this.contactMethods = in.readHashMap(String.class.getClassLoader());
    }

    public boolean isRequiredMail() {
        return requiredMail;
    }

    public String getToken() {
        return token;
    }

    public boolean isRequiredCaptcha() {
        return requiredCaptcha;
    }

    public boolean isHasUpload() {
        return hasUpload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeByte(this.requiredMail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.requiredCaptcha ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasUpload ? (byte) 1 : (byte) 0);
        // The map goes last, matching the constructor, which reads it after the three flag bytes.
        dest.writeMap(this.contactMethods);
    }
}
