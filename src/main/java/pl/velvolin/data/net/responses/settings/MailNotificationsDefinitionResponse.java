/*
 * Carries three on/off flags read from a JSON response under the keys newsletter, notifications
 * and alarms, and lets them travel between Android components as a Parcelable. Jackson fills the
 * fields through their annotations, and the private Parcel constructor rebuilds them in the same
 * order writeToParcel writes them.
 */
package pl.velvolin.data.net.responses.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are skipped, and a missing key leaves its flag at the default false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailNotificationsDefinitionResponse implements Parcelable {

    @JsonProperty("newsletter")
    protected boolean newsletter;

    @JsonProperty("notifications")
    protected boolean notifications;

    public boolean isNewsletter() {
        return newsletter;
    }

    @JsonProperty("alarms")
    protected boolean alarms;

    public boolean isNotifications() {
        return notifications;
    }

    public boolean isAlarms() {
        return alarms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes one byte, 1 or 0; this order must match the reads in the Parcel
        // constructor.
        dest.writeByte(this.newsletter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notifications ? (byte) 1 : (byte) 0);
        dest.writeByte(this.alarms ? (byte) 1 : (byte) 0);
    }

    public MailNotificationsDefinitionResponse() {
    }

    private MailNotificationsDefinitionResponse(Parcel in) {
        // Any nonzero byte reads back as true.
        this.newsletter = in.readByte() != 0;
        this.notifications = in.readByte() != 0;
        this.alarms = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<MailNotificationsDefinitionResponse> CREATOR = new Parcelable.Creator<MailNotificationsDefinitionResponse>() {
        @Override
        public MailNotificationsDefinitionResponse createFromParcel(Parcel source) {
            return new MailNotificationsDefinitionResponse(source);
        }

        @Override
        public MailNotificationsDefinitionResponse[] newArray(int size) {
            return new MailNotificationsDefinitionResponse[size];
        }
    };
}
