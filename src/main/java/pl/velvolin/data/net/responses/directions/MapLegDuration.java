/*
 * Pairs a duration's display text with its numeric value from the JSON, writing the text and then
 * the value to a Parcel and reading them back in that order through CREATOR. A value absent from
 * the JSON stays at the long default of 0, while absent text stays null.
 */
package pl.velvolin.data.net.responses.directions;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MapLegDuration implements Parcelable {

    @JsonProperty("text")
    public String text;
    @JsonProperty("value")
    public long value;

    public MapLegDuration() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeLong(this.value);
    }

    private MapLegDuration(Parcel in) {
        this.text = in.readString();
        this.value = in.readLong();
    }

    public static final Creator<MapLegDuration> CREATOR = new Creator<MapLegDuration>() {
        public MapLegDuration createFromParcel(Parcel source) {
            return new MapLegDuration(source);
        }

        public MapLegDuration[] newArray(int size) {
            return new MapLegDuration[size];
        }
    };
}
