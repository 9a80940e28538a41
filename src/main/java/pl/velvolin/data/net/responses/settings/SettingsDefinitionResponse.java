/*
 * Holds eight flags from JSON, one for each key settings_personal, settings_password,
 * settings_changeemail, settings_notifications, settings_invoice, settings_gg, settings_sms and
 * settings_delete, each readable through an is-getter. The flags are parceled as one byte each in
 * a fixed order that writeToParcel and the private Parcel constructor share.
 */
package pl.velvolin.data.net.responses.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra keys are ignored, and an absent key leaves its flag false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsDefinitionResponse implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eight bytes, 1 for true and 0 for false, in the order personal, password,
        // changeMail, mailNotifications, invoice, gg, sms, delete. The Parcel constructor must
        // read in this same order, since a swap would silently move one flag's value into another.
        dest.writeByte(this.personal ? (byte) 1 : (byte) 0);
        dest.writeByte(this.password ? (byte) 1 : (byte) 0);
        dest.writeByte(this.changeMail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mailNotifications ? (byte) 1 : (byte) 0);
        dest.writeByte(this.invoice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.gg ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sms ? (byte) 1 : (byte) 0);
        dest.writeByte(this.delete ? (byte) 1 : (byte) 0);
    }

    @JsonProperty("settings_personal")
    boolean personal;

    @JsonProperty("settings_password")
    boolean password;

    /**
     * The key settings_changeemail fills the field changeMail.
     */
    @JsonProperty("settings_changeemail")
    boolean changeMail;

    /**
     * The key settings_notifications fills mailNotifications.
     */
    @JsonProperty("settings_notifications")
    boolean mailNotifications;

    @JsonProperty("settings_invoice")
    boolean invoice;

    @JsonProperty("settings_gg")
    boolean gg;

    @JsonProperty("settings_sms")
    boolean sms;

    @JsonProperty("settings_delete")
    boolean delete;

    public SettingsDefinitionResponse() {
    }

    public boolean isPersonal() {
        return personal;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isChangeMail() {
        return changeMail;
    }

    public boolean isMailNotifications() {
        return mailNotifications;
    }

    public boolean isInvoice() {
        return invoice;
    }

    public boolean isGg() {
        return gg;
    }

    public boolean isSms() {
        return sms;
    }

    public boolean isDelete() {
        return delete;
    }

    /**
     * Each read treats any nonzero byte as true; for example, the bytes 1,0,0,0,0,0,0,1 make
     * personal and delete true and the other six false.
     */
    private SettingsDefinitionResponse(Parcel in) {
        this.personal = in.readByte() != 0;
        this.password = in.readByte() != 0;
        this.changeMail = in.readByte() != 0;
        this.mailNotifications = in.readByte() != 0;
        this.invoice = in.readByte() != 0;
        this.gg = in.readByte() != 0;
        this.sms = in.readByte() != 0;
        this.delete = in.readByte() != 0;
    }

    /**
     * Android needs this static creator to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SettingsDefinitionResponse> CREATOR = new Parcelable.Creator<SettingsDefinitionResponse>() {
        @Override
        public SettingsDefinitionResponse createFromParcel(Parcel source) {
            return new SettingsDefinitionResponse(source);
        }

        @Override
        public SettingsDefinitionResponse[] newArray(int size) {
            return new SettingsDefinitionResponse[size];
        }
    };
}
