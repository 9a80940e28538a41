/*
 * Carries the header labels of an ad list (query, location, distance, parameter count, category
 * icon) decoded from JSON, plus a list of PhotoSet objects with no JSON key, and moves them
 * through a Parcel. writeToParcel and the private constructor must keep the same field order.
 */
package pl.velvolin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class AdLabels implements Parcelable {
    @JsonProperty("query_label")
    public String query_label;
    @JsonProperty("location_label")
    public String location_label;
    /**
     * A primitive int, so a missing key leaves 0.
     */
    @JsonProperty("parameters_count")
    public int parametersCount;
    @JsonProperty("dist_label")
    public String dist_label;
    @JsonProperty("category_icon")
    public String category_icon;

    /**
     * Parcelled as a typed list through PhotoSet.CREATOR, so every element must be a PhotoSet.
     */
    public List<PhotoSet> photos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.query_label);
        dest.writeString(this.location_label);
        dest.writeInt(this.parametersCount);
        dest.writeString(this.dist_label);
        dest.writeString(this.category_icon);
        dest.writeTypedList(photos);
    }

    public AdLabels() {
    }

    private AdLabels(Parcel in) {
        this.query_label = in.readString();
        this.location_label = in.readString();
        this.parametersCount = in.readInt();
        this.dist_label = in.readString();
        this.category_icon = in.readString();
        // readTypedList fills this fresh list, so photos is non-null after unparcelling.
        this.photos = new ArrayList<PhotoSet>();
        in.readTypedList(photos,PhotoSet.CREATOR);
    }

    public static final Parcelable.Creator<AdLabels> CREATOR = new Parcelable.Creator<AdLabels>() {
        public AdLabels createFromParcel(Parcel source) {
            return new AdLabels(source);
        }

        public AdLabels[] newArray(int size) {
            return new AdLabels[size];
        }
    };
}
