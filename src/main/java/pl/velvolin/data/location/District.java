package pl.velvolin.data.location;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A district of one city, the last level of the location chooser. Its fields are City's.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class District extends City {
    public static final Creator<District> CREATOR = new Creator<District>() {
        @Override
        public District createFromParcel(Parcel source) {
            return new District(source);
        }

        @Override
        public District[] newArray(int size) {
            return new District[size];
        }
    };

    public District() {
    }

    public District(Parcel in) {
        super(in);
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }
}
