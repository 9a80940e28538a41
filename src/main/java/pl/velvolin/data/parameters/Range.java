/*
 * Holder for range data whose deserialization the class-level annotation hands entirely to
 * RangesDeserializer, so the fields carry no property mappings of their own.
 */
package pl.velvolin.data.parameters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.velvolin.data.deserializers.RangesDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = RangesDeserializer.class)
public class Range implements Serializable {
    public HashMap<String, ArrayList<String>> values;
    public HashSet<String> keys;
	public HashSet<String> categories;

    public Range() {
        super();
    }

    /**
     * Stores the three given collections by reference. The no-argument constructor leaves all of
     * them null.
     */
    public Range(HashMap<String, ArrayList<String>> values, HashSet<String> keys, HashSet<String> categories) {
        this.values = values;
        this.keys = keys;
        this.categories = categories;
    }
}
