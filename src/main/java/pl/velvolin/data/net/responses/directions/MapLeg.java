/*
 * Holds one leg of a route as two parsed values, a distance and a duration, each pairing a text
 * label with a numeric value. Both are carried through a Parcel as nested Parcelables.
 */
package pl.velvolin.data.net.responses.directions;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MapLeg implements Parcelable {

    @JsonProperty("distance")
    public MapLegDistance distance;
    @JsonProperty("duration")
    public MapLegDuration duration;

    public MapLeg() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are 0 and each nested object is written with its class name, so a missing distance
        // or duration is written as null and read back as null.
        dest.writeParcelable(this.distance, 0);
        dest.writeParcelable(this.duration, 0);
    }

    private MapLeg(Parcel in) {
        this.distance = in.readParcelable(MapLegDistance.class.getClassLoader());
        this.duration = in.readParcelable(MapLegDuration.class.getClassLoader());
    }

    public static final Creator<MapLeg> CREATOR = new Creator<MapLeg>() {
        public MapLeg createFromParcel(Parcel source) {
            return new MapLeg(source);
        }

        public MapLeg[] newArray(int size) {
            return new MapLeg[size];
        }
    };
}
