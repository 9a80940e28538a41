/*
 * Carries the single encoded points string of a route's overview line, parsed from JSON and copied
 * unchanged through a Parcel. MapRoute.getPathList decodes it into coordinates with
 * Helpers.decodePolyline.
 */
package pl.velvolin.data.net.responses.directions;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MapOverviewPolyline implements Parcelable {

    @JsonProperty("points")
    public String points;

    public MapOverviewPolyline() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as is, so a null string round-trips as null.
        dest.writeString(this.points);
    }

    private MapOverviewPolyline(Parcel in) {
        this.points = in.readString();
    }

    public static final Creator<MapOverviewPolyline> CREATOR = new Creator<MapOverviewPolyline>() {
        public MapOverviewPolyline createFromParcel(Parcel source) {
            return new MapOverviewPolyline(source);
        }

        public MapOverviewPolyline[] newArray(int size) {
            return new MapOverviewPolyline[size];
        }
    };
}
