/*
 * Represents the photos of one item as a shared base URL, a key and an ordered list of slots, each
 * slot a number paired with an optional revision string. Jackson builds it through the nested
 * deserializer, which splits each incoming photo URL into these parts. getPhotoUrl and
 * getPhotoUrlList rebuild file URLs from the same parts for a chosen size, and the Parcelable
 * methods carry the three fields between Android components.
 */
package pl.velvolin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import pl.velvolin.config.Config;
import pl.velvolin.logic.SerializablePair;

@JsonDeserialize(using = PhotoSet.PhotosetDeserializer.class)
public class PhotoSet implements Parcelable{

    /**
     * Size tokens are read from Config once, when the class loads, and are inserted into the
     * generated file names.
     */
    public static final String TINY_IMG = Config.getTinyImageSize();
    public static final String SMALL_IMG = Config.getSmallImageSize();
    public static final String NORMAL_IMG = Config.getNormalImageSize();
    public static final String LARGE_IMG = Config.getLargeImageSize();

    /**
     * Each constant carries the Config size token that it puts into file names.
     */
    public enum PhotoSize {
        TINY_94(TINY_IMG),
        SMALL_261(SMALL_IMG),
        NORMAL_644(NORMAL_IMG),
        LARGE_1000(LARGE_IMG);

        String value;

        PhotoSize(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * In each pair, first holds the slot number and second holds the revision string or null; the
     * order follows the JSON array order.
     */
    public ArrayList<SerializablePair<String,String>> slots = new ArrayList<SerializablePair<String,String>>();
    public String baseUrl;
    public String riakKey;

    public PhotoSet() { }

    /**
     * Builds baseUrl + key + "_" + slot + "_" + size token, then "_" + revision when one is
     * present, then ".jpg". For slot "2" with revision "rev3" and size token S, the result is
     * baseUrl + key + "_2_S_rev3.jpg". A position outside the slot list throws
     * IndexOutOfBoundsException.
     */
    public String getPhotoUrl(int position, PhotoSize size) {
        SerializablePair<String,String> slot = slots.get(position);
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl + riakKey + "_" + slot.first + "_" + size.getValue());
        if (slot.second != null) {
            builder.append("_"+slot.second);
        }
        builder.append(".jpg");
        return  builder.toString();
    }

    /**
     * Uses the same naming as getPhotoUrl, applied to every slot in order.
     */
    public ArrayList<String> getPhotoUrlList(PhotoSize size) {
        ArrayList<String> list = new ArrayList<String>();
        for (SerializablePair<String,String> slot : slots) {
            StringBuilder builder = new StringBuilder();
            builder.append(baseUrl + riakKey+"_"+slot.first+"_"+size.getValue());
            if(slot.second!=null) {
                builder.append("_"+slot.second);
            }
            builder.append(".jpg");
            list.add(builder.toString());
        }
        return list;
    }

    public int size() {
        return slots.size();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor: baseUrl, then key, then
     * the slot list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.baseUrl);
        dest.writeString(this.riakKey);
        dest.writeSerializable(this.slots);
    }

    public static final Creator<PhotoSet> CREATOR = new Creator<PhotoSet>() {
        public PhotoSet createFromParcel(Parcel source) {
            return new PhotoSet(source);
        }

        public PhotoSet[] newArray(int size) {
            return new PhotoSet[size];
        }
    };

    private PhotoSet(Parcel in) {
        this.baseUrl = in.readString();
        this.riakKey = in.readString();
        this.slots = (ArrayList<SerializablePair<String,String>>)in.readSerializable();
    }

    static class PhotosetDeserializer extends JsonDeserializer<PhotoSet>
    {

        public PhotosetDeserializer() { }

        @Override
        public PhotoSet deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException
        {
            // Expects an iterable root in which each element is an object whose first field value
            // is a full photo URL.
            JsonNode rootNode = jp.readValueAsTree();
            PhotoSet photoSet = new PhotoSet();
            boolean baseUrlFound = false;
            photoSet.slots = new ArrayList<SerializablePair<String, String>>();
            for(JsonNode node : rootNode) {
                Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
                // only the first entry of each node is used
                if (fields.hasNext()) {
                    String photoUrl = fields.next().getValue().asText();
                    // Everything through the last slash becomes the constant part, and the file
                    // name after it is split on underscores. With no slash, lastIndexOf gives -1,
                    // so the constant part is empty and the whole URL is treated as the file name.
                    int indexOfLastPart = photoUrl.lastIndexOf("/");
                    String dynamicPart = photoUrl.substring(indexOfLastPart + 1);
                    String constantPart = photoUrl.substring(0, indexOfLastPart + 1);

                    /*
                     * Photo file name format:
                     * KEY + "_" + SLOT_NO + "_" + ... + "_" + REVISION_STRING (optional, starts with "rev")
                     */
                    String[] dynamicParts = dynamicPart.split("_");
                    // The file name must contain at least one underscore, or this index throws.
                    String slotNo = dynamicParts[1];
                    String revisionString = null;
                    try {
                        // A revision is looked for only when there are more than three parts, and
                        // only in the last part. For "k_2_S_rev3.jpg" the parts are k, 2, S and
                        // rev3.jpg, so the revision is "rev3", the text before the first dot.
                        if(dynamicParts.length>3){
                            String revStringWithExtension = dynamicParts[dynamicParts.length-1];
                            if (revStringWithExtension.startsWith("rev")) {
                                String[] revString = revStringWithExtension.split("\\.");
                                if(revString!=null && revString.length>0) {
                                    revisionString = revString[0];
                                }
                            }
                        }
                    }catch (Exception e)  {
                        // no revision string
                    }
                    // Base URL and key come from the first URL only; each later URL adds just its
                    // slot number and revision.
                    if (!baseUrlFound) {
                        baseUrlFound = true;
                        photoSet.baseUrl = constantPart;
                        photoSet.riakKey = dynamicParts[0];
                    }
                    photoSet.slots.add(new SerializablePair<String, String>(slotNo, revisionString));
                }
            }
            return photoSet;
        }
    }
}
