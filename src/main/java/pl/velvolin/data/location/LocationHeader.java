/*
 * A label row placed among the location list's items. It carries only its text on top of
 * BaseLocation's fields.
 */
package pl.velvolin.data.location;

import android.os.Parcel;

/**
 * A section header row of the location list ("popular", "regions", ...).
 */
public class LocationHeader extends BaseLocation {
    /**
     * Its own CREATOR makes the row come back from a Parcel as a LocationHeader, not as the parent
     * type.
     */
    public static final Creator<LocationHeader> CREATOR = new Creator<LocationHeader>() {
        @Override
        public LocationHeader createFromParcel(Parcel source) {
            return new LocationHeader(source);
        }

        @Override
        public LocationHeader[] newArray(int size) {
            return new LocationHeader[size];
        }
    };

    protected String label;

    public LocationHeader() {
    }

    public LocationHeader(String label) {
        this.label = label;
    }

    /**
     * Reads BaseLocation's fields before the label, the order writeToParcel uses.
     */
    public LocationHeader(Parcel in) {
        super(in);
        label = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(label);
    }
}
