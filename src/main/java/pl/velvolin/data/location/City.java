/*
 * A city row of the location chooser, built by Jackson from JSON or rebuilt from a Parcel. It
 * extends Region with city, district and has-districts strings. Its Parcel form is Region's fields
 * followed by these three. District adds no fields, so it reuses this form unchanged.
 */
package pl.velvolin.data.location;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A city of one region. A non-empty hasDistrict means the city has its own district list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class City extends Region {
    /**
     * Every subclass needs its own CREATOR. Without one, the inherited Region creator would be
     * found and the city would come back as a Region without these three fields.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @JsonProperty("city_id")
    protected String cityId;
    @JsonProperty("district_id")
    protected String districtId;
    /**
     * A string rather than a boolean, so callers test it for emptiness.
     */
    @JsonProperty("has_districts")
    protected String hasDistrict;

    public City() {
    }

    /**
     * Reads Region's fields, then cityId, districtId and hasDistrict, in writeToParcel's order.
     */
    public City(Parcel in) {
        super(in);
        cityId = in.readString();
        districtId = in.readString();
        hasDistrict = in.readString();
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getHasDistrict() {
        return hasDistrict;
    }

    public void setHasDistrict(String hasDistrict) {
        this.hasDistrict = hasDistrict;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Region's fields go first because the Parcel constructor calls super(in) before reading
        // this class's three strings.
        super.writeToParcel(dest, flags);
        dest.writeString(cityId);
        dest.writeString(districtId);
        dest.writeString(hasDistrict);
    }
}
