/*
 * Base for location types, holding a region id, a name and a details line, filled from JSON by
 * Jackson or rebuilt from an Android Parcel. Both the name and title keys fill name, and both
 * detail and text_small fill details; when written out, only name and detail are used.
 */
package pl.velvolin.data.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseLocation implements Parcelable, Serializable {
    @JsonProperty("region_id")
    protected String regionId;
    protected String name;
    protected String details;

    public BaseLocation() {
    }

    /**
     * Reads in the same order writeToParcel writes, regionId, name, details, so subclasses read
     * their own fields after calling this.
     */
    public BaseLocation(Parcel in) {
        regionId = in.readString();
        name = in.readString();
        details = in.readString();
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    @JsonGetter("name")
    public String getName() {
        return name;
    }

    @JsonSetter("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonSetter("title")
    public void setTitle(String name) {
        this.name = name;
    }

    @JsonGetter("detail")
    public String getDetails() {
        return details;
    }

    @JsonSetter("detail")
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Shares the field with the detail setter, so whichever of the two keys comes last in the JSON
     * wins.
     */
    @JsonSetter("text_small")
    public void setTextSmall(String details) {
        this.details = details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.regionId);
        dest.writeString(this.name);
        dest.writeString(this.details);
    }
}
