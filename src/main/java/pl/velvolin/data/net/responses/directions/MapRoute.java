/*
 * Represents one route: its legs and an encoded overview line from JSON, plus a list of map
 * coordinates that getPathList decodes from that line on first use and then keeps. The Parcel
 * methods carry the legs, the encoded line and the decoded list, so a route rebuilt from a Parcel
 * keeps any points already decoded.
 */
package pl.velvolin.data.net.responses.directions;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.helpers.Helpers;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MapRoute implements Parcelable {

    @JsonProperty("legs")
    public List<MapLeg> legs;
    @JsonProperty("overview_polyline")
    public MapOverviewPolyline overviewPolyline;
    /**
     * Not mapped from JSON; it stays null until getPathList fills it or a Parcel supplies it.
     */
    public List<LatLng> directions;

    public List<LatLng> getPathList() {
        // Decodes only once, and later calls return the cached list. With no overview line and
        // nothing cached, the result is null.
        if (directions == null && overviewPolyline != null) {
            directions = new ArrayList<>();
            directions.addAll(Helpers.decodePolyline(overviewPolyline.points));
        }
        return directions;
    }

    public MapRoute() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(legs);
        dest.writeParcelable(overviewPolyline, 0);
        dest.writeTypedList(directions);
    }

    private MapRoute(Parcel in) {
        this.legs = new ArrayList<>();
        in.readTypedList(this.legs, MapLeg.CREATOR);
        this.overviewPolyline = in.readParcelable(MapOverviewPolyline.class.getClassLoader());
        // Decoded points are carried through the parcel, so they need not be decoded again. A null
        // list comes back null.
        this.directions = in.createTypedArrayList(LatLng.CREATOR);
    }

    public static final Creator<MapRoute> CREATOR = new Creator<MapRoute>() {
        public MapRoute createFromParcel(Parcel source) {
            return new MapRoute(source);
        }

        public MapRoute[] newArray(int size) {
            return new MapRoute[size];
        }
    };
}
