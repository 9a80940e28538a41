/*
 * Jackson mapping of a saved (observed) search returned by the server: its location, category,
 * result counts and labels, links to all ads and to new ads, an alarm flag and its search
 * parameters. It is also Parcelable, so writeToParcel and the private Parcel constructor must stay
 * in the same field order. The JSON "params" object is routed through ParamsDeserializer. That
 * deserializer flattens the nested "search" object into string pairs and merges ranged keys such
 * as "price:from" and "price:to" into a single "from;to" value. ObservedSearchParameters carries
 * the result and is itself Parcelable.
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
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.velvolin.data.deserializers.ObservedLabelsDeserializer;
import pl.velvolin.helpers.SearchHelper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObservedSearch implements Parcelable {

    public String params;
    @JsonProperty("region")
    public String region;
    @JsonProperty("subregion")
    public String subregion;
    @JsonProperty("category")
    public String category;
    @JsonProperty("city")
    public String city;
    @JsonProperty("shopId")
    public String shopId;
    @JsonProperty("district")
    public String district;
    @JsonProperty("found")
    public long found;
    @JsonProperty("found_label")
    public String found_label;
    @JsonProperty("found_all")
    public long found_all;
    @JsonProperty("found_all_label")
    public String found_all_label;
    @JsonProperty("link_all")
    public String url;
    @JsonProperty("link")
    public String urlNewAds;
    @JsonProperty("id")
    public String id;
    /**
     * This field is package-private, unlike the others. It is parceled with writeList and
     * readList.
     */
    @JsonProperty("suggest")
    List<String> querySuggestions;

    @JsonProperty("alarm")
    public Boolean alarm;

    @JsonProperty("labels_mobile_upper")
    public ArrayList<String> upperLabels = new ArrayList<String>();

    @JsonProperty("labels")
    public HashMap<String, String> labels = new HashMap<String, String>();

    @JsonProperty("labels_mobile")
    @JsonDeserialize(using=ObservedLabelsDeserializer.class)
    public HashMap<String, HashMap<String, String>> mobileLabels;

    @JsonProperty("params")
    @JsonDeserialize(using= ParamsDeserializer.class)
    public ObservedSearchParameters parameters;

    public ObservedSearch(){}

    /**
     * Reads fields in the same order writeToParcel writes them. The collections come back through
     * readSerializable and are cast from raw types.
     */
    private ObservedSearch(Parcel in){
        region = in.readString();
        subregion = in.readString();
        category = in.readString();
        shopId = in.readString();
        city = in.readString();
        district = in.readString();
        found = in.readLong();
        found_label = in.readString();
        found_all = in.readLong();
        found_all_label = in.readString();
        url = in.readString();
        urlNewAds = in.readString();
        id = in.readString();
        // readValue and writeValue keep a null alarm distinct from false.
        alarm = (Boolean) in.readValue(Boolean.class.getClassLoader());
        upperLabels = (ArrayList) in.readSerializable();
        labels = (HashMap) in.readSerializable();
        parameters = in.readParcelable(ObservedSearchParameters.class.getClassLoader());
        params = in.readString();
        // readList appends into an existing list, so an empty list must be created before it is
        // called.
        querySuggestions = new ArrayList<String>();
        in.readList(querySuggestions, null);
        mobileLabels = (HashMap) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(region);
        dest.writeString(subregion);
        dest.writeString(category);
        dest.writeString(shopId);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeLong(found);
        dest.writeString(found_label);
        dest.writeLong(found_all);
        dest.writeString(found_all_label);
        dest.writeString(url);
        dest.writeString(urlNewAds);
        dest.writeString(id);
        dest.writeValue(alarm);
        dest.writeSerializable(upperLabels);
        dest.writeSerializable(labels);
        // parameters is written as a nested Parcelable and rebuilt by
        // ObservedSearchParameters.CREATOR, using that class's loader.
        dest.writeParcelable(parameters, flags);
        dest.writeString(params);
        dest.writeList(querySuggestions);
        dest.writeSerializable(mobileLabels);
    }

    public static final Parcelable.Creator<ObservedSearch> CREATOR = new Parcelable.Creator<ObservedSearch>() {
        @Override
        public ObservedSearch createFromParcel(Parcel source) {
            return new ObservedSearch(source);
        }

        @Override
        public ObservedSearch[] newArray(int size) {
            return new ObservedSearch[size];
        }
    };

    /**
     * Builds ObservedSearchParameters from the "params" JSON object. Keys inside "search" are
     * flattened, "min_id" is stored both as minId and in the map, and any other top-level key is
     * stored as its text.
     */
    public static class ParamsDeserializer extends JsonDeserializer<ObservedSearchParameters> {

        @Override
        public ObservedSearchParameters deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // Reads the whole object as a tree so its fields can be walked in any order.
            JsonNode rootNode = jp.getCodec().readTree(jp);
            ObservedSearchParameters observedSearchParameters = new ObservedSearchParameters();
            HashMap<String, String> searchParams = new HashMap<String, String>();
            observedSearchParameters.searchParams = searchParams;

            for (Iterator<Map.Entry<String, JsonNode>> iter = rootNode.fields(); iter.hasNext(); ) {
                Map.Entry<String, JsonNode> elt = iter.next();

                JsonNode valueElem = elt.getValue();

                if(elt.getKey().equals("search")){
                    for (Iterator<Map.Entry<String, JsonNode>> iterSearch = valueElem.fields(); iterSearch.hasNext(); ) {
                        Map.Entry<String, JsonNode> elemSearch = iterSearch.next();
                        String key = elemSearch.getKey();
                        String rangeType = "";
                        // The key is split at the first colon. For example, "price:from" gives the
                        // key "price" and the range type "from". A key without a colon keeps its
                        // full name and an empty range type.
                        if (elemSearch.getKey().contains(":")){
                            rangeType = elemSearch.getKey().substring(elemSearch.getKey().indexOf(":") + 1);
                            key = elemSearch.getKey().substring(0, elemSearch.getKey().indexOf(":"));
                        }

                        String value = searchParams.get(key);
                        JsonNode element = elemSearch.getValue();

                        // Both range halves merge into one "from;to" string. If decodeValue yields
                        // 100 for "from" first, the entry is "100;". A later "to" of 500 then
                        // makes it "100;500". In the reverse order, "to" alone gives ";500" and
                        // "from" turns it into "100;;500", which the replace collapses to
                        // "100;500".
                        if (rangeType.equals("from")){
                            searchParams.put(
                                    key,
                                    (SearchHelper.decodeValue(element) + ";" + (value == null ? "" : value)).replace(";;", ";")
                            );
                        }else if(rangeType.equals("to")){
                            searchParams.put(
                                    key,
                                    ((value == null ? ";" : value) +  SearchHelper.decodeValue(element)).replace(";;", ";")
                            );

                        }else {
                            // A key with no range type, or with any suffix other than from or to,
                            // overwrites whatever is stored for that key.
                            searchParams.put(key, SearchHelper.decodeValue(element));
                        }
                    }

                }else if(elt.getKey().equals("min_id")){
                    observedSearchParameters.minId = elt.getValue().asText();
                    searchParams.put(elt.getKey(), valueElem.asText());
                }else{
                    searchParams.put(elt.getKey(), valueElem.asText());
                }
            }

            return observedSearchParameters;
        }
    }

    /**
     * Parcelable holder for the deserialized parameters. minId is kept on its own field and also
     * inside searchParams.
     */
    public static class ObservedSearchParameters implements Parcelable {
        public String minId;
        public HashMap<String, String> searchParams;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(minId);
            dest.writeSerializable(searchParams);
        }

        public ObservedSearchParameters(){}

        private ObservedSearchParameters(Parcel in){
            minId = in.readString();
            // The map comes back through Java serialization and is cast without a type check.
            searchParams = (HashMap<String, String>) in.readSerializable();
        }

        public static final Parcelable.Creator<ObservedSearchParameters> CREATOR = new Parcelable.Creator<ObservedSearchParameters>() {
            @Override
            public ObservedSearchParameters createFromParcel(Parcel source) {
                return new ObservedSearchParameters(source);
            }

            @Override
            public ObservedSearchParameters[] newArray(int size) {
                return new ObservedSearchParameters[size];
            }
        };
    }

}
