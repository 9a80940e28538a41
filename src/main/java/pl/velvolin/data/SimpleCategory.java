/*
 * Carries a lightweight copy of a Category's display and routing data, so it can pass between
 * Android components as a Parcelable. It is built either from a Category, copying its fields and
 * counting its children, or from a Parcel written by writeToParcel.
 */
package pl.velvolin.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleCategory implements Parcelable {

    public String id;
    public String url;
    public String name;
    public String label;
    public String icon;
    public String counter;
    public String viewType;
    public String addingName;
    public Boolean showIcon;
    public int childrenCount;
    public boolean isRelated;
    /**
     * Holds the same reference as the source category, so the routing params object is shared.
     */
    public Category.SearchRoutingParams searchRoutingParams;
    public int maxPhotos;

    /**
     * The Category constructor does not set this field; it is only carried through the parcel.
     */
    public String oryginalCategoryId;

    /**
     * showIcon always starts true, and childrenCount is 0 when the category has no child list.
     */
    public SimpleCategory(Category category)
    {
        this.showIcon = true;
        this.id = category.id;
        this.url = category.url;
        this.name = category.name;
        this.label = category.label;
        this.isRelated = category.related_category;
        this.viewType = category.viewType;
        this.icon = category.icon;
        this.counter = category.counter;
        this.addingName = category.addingName;
        if(category.childs != null) {
            this.childrenCount = category.childs.size();
        }else{
            this.childrenCount = 0;
        }
        this.searchRoutingParams = category.searchRoutingParams;
        this.maxPhotos=category.maxPhotos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, because a Parcel is read in
     * sequence. The routing params go through Java serialization, and isRelated is stored as one
     * byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.oryginalCategoryId);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.addingName);
        dest.writeString(this.label);
        dest.writeString(this.icon);
        dest.writeString(this.counter);
        dest.writeString(this.viewType);
        dest.writeValue(this.showIcon);
        dest.writeInt(this.childrenCount);
        dest.writeInt(this.maxPhotos);
        dest.writeSerializable(this.searchRoutingParams);
        dest.writeByte(isRelated ? (byte) 1 : (byte) 0);
    }

    public static final Creator<SimpleCategory> CREATOR = new Creator<SimpleCategory>() {
        public SimpleCategory createFromParcel(Parcel source)  { return new SimpleCategory(source); }

        public SimpleCategory[] newArray(int size) {
            return new SimpleCategory[size];
        }
    };

    private SimpleCategory(Parcel in) {
        this.id = in.readString();
        this.oryginalCategoryId = in.readString();
        this.url = in.readString();
        this.name = in.readString();
        this.addingName = in.readString();
        this.label = in.readString();
        this.icon = in.readString();
        this.counter = in.readString();
        this.viewType = in.readString();
        // showIcon is written with writeValue, so it comes back as a Boolean that may be null.
        this.showIcon = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.childrenCount = in.readInt();
        this.maxPhotos = in.readInt();
        this.searchRoutingParams = (Category.SearchRoutingParams) in.readSerializable();
        this.isRelated = in.readByte() != 0;
    }
}
