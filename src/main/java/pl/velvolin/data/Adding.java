/*
 * Holds the server's reply for the ad form, bound by Jackson: a message and a status, the ad's
 * current values under data, and the form's rules under form. Unknown JSON keys are ignored at
 * each level. Ad params pass through ParamsDeserializer, which turns each param into a map of
 * string keys to values decoded by SearchHelper.decodeValue. FormData is also Parcelable, so
 * writeToParcel and its Parcel constructor must handle the fields in the same order.
 */
package pl.velvolin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.velvolin.helpers.SearchHelper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Adding {

    @JsonProperty("message")
    public String message;

    @JsonProperty("status")
    public String status;

    @JsonProperty("data")
    public AddingData addingData;

    @JsonProperty("form")
    public FormData formData;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AddingData {

        @JsonProperty("city_label")
        public String cityLabel;

        /**
         * Jackson binds the slots value straight to one PhotoSet using its default rules.
         */
        @JsonProperty("slots")
        public PhotoSet photos;

        @JsonProperty("offer_seek")
        public String offerSeek;

        @JsonProperty("person")
        public String personName;

        @JsonProperty("description")
        public String description;

        @JsonProperty("private_business")
        public String privateBusiness;

        @JsonProperty("id")
        public String id;

        @JsonProperty("email")
        public String emailAddress;

        /**
         * The custom deserializer replaces default binding, so params of any shape end up as
         * string maps inside Params.
         */
        @JsonProperty("params")
        @JsonDeserialize(using = ParamsDeserializer.class)
        public Params params;

        @JsonProperty("region_id")
        public String regionId;

        @JsonProperty("phone")
        public String phone;

        @JsonProperty("category_id")
        public String categoryId;

        @JsonProperty("title")
        public String title;

        @JsonProperty("city_id")
        public String cityId;

        @JsonProperty("district_id")
        public String districtId;

        @JsonProperty("gg")
        public String gg;

        @JsonProperty("skype")
        public String skype;

        @JsonProperty("riak_key")
        public String riakKey;


        /**
         * Slot numbers in the order given by the slots_order JSON array.
         */
        @JsonProperty("slots_order")
        public List<Integer> slotsOrder;

        /**
         * JSON deserializator for photosets returned from server
         */

        public static class AddingPhotoSetsDeserializer extends JsonDeserializer<List<PhotoSet>> {

            /**
             * Reads the JSON object as a tree and maps each non-null field value to a PhotoSet,
             * keeping field order but dropping the keys. For example {"1":{...},"2":null} yields a
             * list with one PhotoSet.
             */
            @Override
            public List<PhotoSet> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                JsonNode rootNode = jp.readValueAsTree();
                List<PhotoSet> photoSets = new ArrayList<>();

                Iterator<Map.Entry<String, JsonNode>> fields;
                Map.Entry<String, JsonNode> field;
                // A new ObjectMapper with default settings parses each element through
                // traverse(mapper).
                ObjectMapper mapper = new ObjectMapper();

                fields = rootNode.fields();
                while (fields.hasNext()) {
                    field = fields.next();
                    JsonNode currentNode = field.getValue();
                    // Null slots are skipped, so the list size counts only the filled entries.
                    if (!currentNode.isNull()) {
                        PhotoSet photo = mapper.readValue(currentNode.traverse(mapper), PhotoSet.class);
                        photoSets.add(photo);
                    }
                }
                return photoSets;
            }
        }

        public static class ParamsDeserializer extends JsonDeserializer<Params> {

            /**
             * Builds Params with one inner map for each key of the params object. Array elements
             * are stored under their index as a string, object values keep their own keys, and any
             * non-object value is also stored under the empty-string key.
             */
            @Override
            public Params deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                JsonNode rootNode = jp.readValueAsTree();
                Params paramsObj = new Params();

                // With no tree, the result keeps the empty map set by the field initializer.
                if (rootNode != null) {
                    paramsObj.params = new HashMap<>();

                    Iterator<Map.Entry<String, JsonNode>> iterator = rootNode.fields();
                    while (iterator.hasNext()) {
                        Map.Entry<String, JsonNode> node = iterator.next();
                        String keyName = node.getKey();
                        JsonNode value = node.getValue();

                        HashMap<String, String> param = new HashMap<>();
                        // An array such as [a,b] gives the keys "0" and "1"; an empty array adds
                        // nothing here.
                        if (value.isArray() && value.size() > 0) {
                            for (int i = 0; i < value.size(); i++) {
                                param.put(String.valueOf(i), SearchHelper.decodeValue(value.get(i)));
                            }
                        }
                        // This check is separate from the array one, so both arrays and scalars
                        // reach the else branch. For example {"p":["x","y"]} gives p the keys "0",
                        // "1" and "".
                        if (value.isObject()) {
                            Iterator<Map.Entry<String, JsonNode>> nodeIterator = value.fields();
                            while (nodeIterator.hasNext()) {
                                Map.Entry<String, JsonNode> nodeValue = nodeIterator.next();
                                param.put(nodeValue.getKey(), SearchHelper.decodeValue(nodeValue.getValue()));
                            }
                        } else {
                            param.put("", SearchHelper.decodeValue(value));
                        }
                        // Each top-level key gets its own inner map, which is empty when the value
                        // is an object with no fields.
                        paramsObj.params.put(keyName, param);
                    }
                }
                return paramsObj;
            }
        }

        /**
         * Serializable, so parsed params can go through Java serialization together with the
         * surrounding data.
         */
        public static class Params implements Serializable {
            public HashMap<String, HashMap<String, String>> params = new HashMap<>();
        }
    }

    /**
     * Form rules from the server: read-only and hidden flags, a photo limit, and maps of disabled
     * and hidden attributes. It can be written into an Android Parcel.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FormData implements Parcelable {
        @JsonProperty("is_email_readonly")
        public boolean emailReadOnly;

        @JsonProperty("is_accept_hidden")
        public boolean isAcceptHidden;

        @JsonProperty("is_newsletter_hidden")
        public boolean isNewsletterHidden;

        @JsonProperty("is_category_readonly")
        public boolean isCategoryReadOnly;

        /**
         * Stays 8 when the JSON has no max_photos key, because Jackson sets only the properties
         * that appear in the input.
         */
        @JsonProperty("max_photos")
        public int maxPhotos = 8;

        @JsonProperty("is_sms_number_disabled")
        public boolean smsNumberDisabled;

        @JsonProperty("is_gg_disabled")
        public boolean ggDisabled;

        @JsonProperty("is_account_restricted")
        public boolean accountRestricted;

        @JsonProperty("is_private_business_hidden")
        public boolean privateBusinessHidden;

        @JsonProperty("is_private_business_readonly")
        public boolean privateBusinessReadonly;

        @JsonProperty("is_location_readonly")
        public boolean locationReadOnly;

        /**
         * Null when the key is absent; writeSerializable and readSerializable carry that null
         * through the parcel.
         */
        @JsonProperty("attributes_disabled")
        public HashMap<String, String> disabledAttributes;

        @JsonProperty("attributes_hidden")
        public HashMap<String, String> hiddenAttributes;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel layout is maxPhotos, then the ten flags at one byte each, then the two
            // maps. The Parcel constructor must read them in exactly this order, or every later
            // field shifts.
            dest.writeInt(this.maxPhotos);
            dest.writeByte(this.emailReadOnly ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isAcceptHidden ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isNewsletterHidden ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isCategoryReadOnly ? (byte) 1 : (byte) 0);
            dest.writeByte(this.smsNumberDisabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.ggDisabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.accountRestricted ? (byte) 1 : (byte) 0);
            dest.writeByte(this.privateBusinessHidden ? (byte) 1 : (byte) 0);
            dest.writeByte(this.privateBusinessReadonly ? (byte) 1 : (byte) 0);
            dest.writeByte(this.locationReadOnly ? (byte) 1 : (byte) 0);
            dest.writeSerializable(this.disabledAttributes);
            dest.writeSerializable(this.hiddenAttributes);
        }

        public FormData() {
        }

        /**
         * Mirrors writeToParcel field by field; a byte of 0 reads as false and any other value as
         * true.
         */
        private FormData(Parcel in) {
            this.maxPhotos = in.readInt();
            this.emailReadOnly = in.readByte() != 0;
            this.isAcceptHidden = in.readByte() != 0;
            this.isNewsletterHidden = in.readByte() != 0;
            this.isCategoryReadOnly = in.readByte() != 0;
            this.smsNumberDisabled = in.readByte() != 0;
            this.ggDisabled = in.readByte() != 0;
            this.accountRestricted = in.readByte() != 0;
            this.privateBusinessHidden = in.readByte() != 0;
            this.privateBusinessReadonly = in.readByte() != 0;
            this.locationReadOnly = in.readByte() != 0;
            // Casts back to the HashMap type that writeToParcel wrote.
            this.disabledAttributes = (HashMap<String, String>) in.readSerializable();
            this.hiddenAttributes = (HashMap<String, String>) in.readSerializable();
        }

        /**
         * Android uses this to rebuild FormData from a parcel and to allocate typed arrays of it.
         */
        public static final Parcelable.Creator<FormData> CREATOR = new Parcelable.Creator<FormData>() {
            public FormData createFromParcel(Parcel source) {
                return new FormData(source);
            }

            public FormData[] newArray(int size) {
                return new FormData[size];
            }
        };
    }
}
