/*
 * Location result extending the district data with latitude, longitude, a url, a zoom level and an
 * isMyLocation flag. Its constructors copy ids level by level from a BaseLocation, Region, City or
 * District, and it travels between Android components as a Parcel. Two results are equal when
 * their region, city and district ids match.
 */
package pl.velvolin.data.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationResult extends District implements Parcelable {
    public static Creator<LocationResult> CREATOR = new Creator<LocationResult>() {
        @Override
        public LocationResult createFromParcel(Parcel source) {
            return new LocationResult(source);
        }

        @Override
        public LocationResult[] newArray(int size) {
            return new LocationResult[size];
        }
    };
    @JsonProperty("lat")
    protected String latitude;
    @JsonProperty("lon")
    protected String longitude;
    @JsonProperty("url")
    protected String url;
    @JsonProperty("zoom")
    protected int zoom;
    protected boolean isMyLocation;

    public LocationResult() {
    }

    /**
     * Copies only the shared base fields; coordinates, url and zoom keep their defaults.
     */
    public LocationResult(BaseLocation location) {
        this.regionId = location.getRegionId();
        this.name = location.getName();
        this.details = location.getDetails();
    }

    public LocationResult(pl.velvolin.data.location.Region region) {
        // The cast picks the BaseLocation constructor, so each overload adds one level of ids on
        // top of the next more general one.
        this((BaseLocation) region);
        this.regionId = region.getRegionId();
    }

    public LocationResult(City city) {
        this((pl.velvolin.data.location.Region)city);
        this.cityId = city.getCityId();
        // An empty district id from the city leaves districtId at its default.
        if (!TextUtils.isEmpty(city.getDistrictId()))
            this.districtId = city.getDistrictId();
        this.hasDistrict = city.getHasDistrict();
    }

    public LocationResult(District district) {
        // Runs the City constructor first, then overwrites districtId with the district's own
        // value, even when it is empty.
        this((City) district);
        this.districtId = district.getDistrictId();
    }

    public boolean isMyLocation() {
        return isMyLocation;
    }

    public void setMyLocation(boolean isMyLocation) {
        this.isMyLocation = isMyLocation;
    }

    public LocationResult(Parcel in) {
        // The order must mirror writeToParcel: parent fields first, then the flag as an int, the
        // three strings and zoom.
        super(in);
        isMyLocation = in.readInt() == 1;
        latitude = in.readString();
        longitude = in.readString();
        url = in.readString();
        zoom = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(isMyLocation ? 1 : 0);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(url);
        dest.writeInt(zoom);
    }

    @Override
    public boolean equals(Object object) {
        boolean retVal = false;

        // Only the three ids decide equality; name, coordinates, url and zoom are ignored, so two
        // results with the same ids but different names are equal.
        if (object instanceof LocationResult) {
            LocationResult result = (LocationResult) object;
            boolean citySame = compare(this.cityId, result.cityId);
            boolean regionSame = compare(this.regionId, result.regionId);
            boolean districtSame = compare(this.districtId, result.districtId);
            retVal = citySame && regionSame && districtSame;
        }

        return retVal;
    }

    private static boolean compare(String first, String second) {
        // Null-safe comparison: two nulls match, and a null never matches a value.
        return first == null ? second == null : first.equals(second);
    }
}
