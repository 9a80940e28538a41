/*
 * Response carrying the list of abuse reasons and the form settings mapped from maxtext, mintext,
 * label and text_hint. It can be read from JSON and passed as an Android Parcel, and the Parcel
 * constructor reads fields in the exact order writeToParcel writes them.
 */
package pl.velvolin.data.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.data.AbuseReason;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AbuseResponse extends BaseResponse implements Parcelable {

    public AbuseResponse() {
    }

    private List<AbuseReason> reasons;
    @JsonProperty("maxtext")
    private int maximumText;
    @JsonProperty("mintext")
    private int minimumText;
    private String label;
    @JsonProperty("text_hint")
    private String hint;

    /**
     * Only this class's own fields are parcelled; the inherited status and message are not
     * written, so they are null in the rebuilt object.
     */
    public AbuseResponse(Parcel in) {
        // readList needs an existing list to fill
        this.reasons = new ArrayList<>();
        in.readList(this.reasons, AbuseReason.class.getClassLoader());
        maximumText = in.readInt();
        minimumText = in.readInt();
        label = in.readString();
        hint = in.readString();
    }

    public int getMaximumText() {
        return maximumText;
    }

    public void setMaximumText(int maximumText) {
        this.maximumText = maximumText;
    }

    public int getMinimumText() {
        return minimumText;
    }

    public void setMinimumText(int minimumText) {
        this.minimumText = minimumText;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public List<AbuseReason> getReasons() {
        return reasons;
    }

    public void setReasons(List<AbuseReason> reasons) {
        this.reasons = reasons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // reasons must stay first, matching the Parcel constructor, which fills its fresh list
        // before reading the two ints and two strings.
        dest.writeList(this.reasons);
        dest.writeInt(maximumText);
        dest.writeInt(minimumText);
        dest.writeString(label);
        dest.writeString(hint);
    }
}
