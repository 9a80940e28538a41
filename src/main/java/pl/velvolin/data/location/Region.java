package pl.velvolin.data.location;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A region of the location chooser. hasCities false marks a row that is picked as it is instead
 * of opening its city list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Region extends BaseLocation {
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @JsonProperty("has_cities")
    public boolean hasCities = true;
    @JsonProperty("cities")
    protected List<City> cities;

    public Region() {
    }

    /**
     * Reads BaseLocation's fields, then hasCities and the cities, in writeToParcel's order.
     */
    public Region(Parcel in) {
        super(in);
        hasCities = in.readInt() == 1;
        cities = in.createTypedArrayList(City.CREATOR);
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(hasCities ? 1 : 0);
        dest.writeTypedList(cities);
    }
}
