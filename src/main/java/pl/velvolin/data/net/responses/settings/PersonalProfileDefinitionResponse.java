/*
 * Holds profile data read from JSON: four booleans (keys has_gg, has_hide_user_ads,
 * autocomplete_disabled, hide_user_ads) and seven strings (city_id, district_id, location_label,
 * person, phone, skype, gg). The fields are package-private and read by callers through getters.
 * Parceling writes and reads them in one shared order that differs from the declaration order,
 * with gg handled last.
 */
package pl.velvolin.data.net.responses.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalProfileDefinitionResponse implements Parcelable {

    /**
     * The JSON key has_gg fills this differently named field, exposed as
     * isCommunicatorFieldVisible.
     */
    @JsonProperty("has_gg")
    boolean communicatorFieldVisible;

    @JsonProperty("gg")
    String gg;

    @JsonProperty("has_hide_user_ads")
    boolean hideUserAdsVisible;

    /**
     * Missing JSON keys leave booleans false and strings null.
     */
    @JsonProperty("autocomplete_disabled")
    boolean autocompleteDisabledOn;

    @JsonProperty("city_id")
    String cityId;

    @JsonProperty("district_id")
    String districtId;

    @JsonProperty("hide_user_ads")
    boolean hideUserAdsOn;

    @JsonProperty("location_label")
    String locationLabel;

    @JsonProperty("person")
    String personName;

    @JsonProperty("phone")
    String phone;

    @JsonProperty("skype")
    String skype;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans become 1 or 0 bytes and strings are written as they are, null included. Because
        // bytes and strings are interleaved, writes and reads must follow exactly the same
        // sequence or every later field would be read from the wrong position.
        dest.writeByte(this.communicatorFieldVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideUserAdsVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autocompleteDisabledOn ? (byte) 1 : (byte) 0);
        dest.writeString(this.cityId);
        dest.writeString(this.districtId);
        dest.writeByte(this.hideUserAdsOn ? (byte) 1 : (byte) 0);
        dest.writeString(this.locationLabel);
        dest.writeString(this.personName);
        dest.writeString(this.phone);
        dest.writeString(this.skype);
        // gg is written last even though it is declared second, matching its place as the last
        // read in the Parcel constructor.
        dest.writeString(this.gg);
    }

    public boolean isCommunicatorFieldVisible() {
        return communicatorFieldVisible;
    }

    public boolean isHideUserAdsVisible() {
        return hideUserAdsVisible;
    }

    public boolean isAutocompleteDisabledOn() {
        return autocompleteDisabledOn;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public boolean isHideUserAdsOn() {
        return hideUserAdsOn;
    }

    public String getLocationLabel() {
        return locationLabel;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPhone() {
        return phone;
    }

    public String getSkype() {
        return skype;
    }

    public String getGG() {
        return gg;
    }

    public PersonalProfileDefinitionResponse() {
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; readString returns null wherever
     * null was written.
     */
    private PersonalProfileDefinitionResponse(Parcel in) {
        this.communicatorFieldVisible = in.readByte() != 0;
        this.hideUserAdsVisible = in.readByte() != 0;
        this.autocompleteDisabledOn = in.readByte() != 0;
        this.cityId = in.readString();
        this.districtId = in.readString();
        this.hideUserAdsOn = in.readByte() != 0;
        this.locationLabel = in.readString();
        this.personName = in.readString();
        this.phone = in.readString();
        this.skype = in.readString();
        this.gg = in.readString();
    }

    /**
     * Android uses this creator to recreate this object and arrays of it from a Parcel.
     */
    public static final Parcelable.Creator<PersonalProfileDefinitionResponse> CREATOR = new Parcelable.Creator<PersonalProfileDefinitionResponse>() {
        @Override
        public PersonalProfileDefinitionResponse createFromParcel(Parcel source) {
            return new PersonalProfileDefinitionResponse(source);
        }

        @Override
        public PersonalProfileDefinitionResponse[] newArray(int size) {
            return new PersonalProfileDefinitionResponse[size];
        }
    };
}
