/*
 * Top level of the parsed directions reply, keeping only the routes array and ignoring every other
 * key. It is Parcelable so the routes, with any points MapRoute has already decoded, can be passed
 * between Android components as one object.
 */
package pl.velvolin.data.net.responses.directions;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleDirectionsResponse implements Parcelable{

    @JsonProperty("routes")
    public ArrayList<MapRoute> routes;

    public GoogleDirectionsResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(routes);
    }

    private GoogleDirectionsResponse(Parcel in) {
        // readTypedList fills a list it is given, so one is created here; a route list written as
        // null therefore comes back empty rather than null.
        routes = new ArrayList<>();
        in.readTypedList(routes, MapRoute.CREATOR);
    }

    public static final Creator<GoogleDirectionsResponse> CREATOR = new Creator<GoogleDirectionsResponse>() {
        public GoogleDirectionsResponse createFromParcel(Parcel source) {
            return new GoogleDirectionsResponse(source);
        }

        public GoogleDirectionsResponse[] newArray(int size) {
            return new GoogleDirectionsResponse[size];
        }
    };
}
