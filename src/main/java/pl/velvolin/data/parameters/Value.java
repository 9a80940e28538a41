/*
 * Jackson-bound value entry that uses short property names. In it, pc lists parent values, c and k
 * become sets through InvertedHashMapDeserializer, i maps to icon lists, and ValuesDeserializer
 * builds v into a ValueValues. ViewValue carries the same c, k and v fields without pc and i.
 */
package pl.velvolin.data.parameters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.velvolin.data.deserializers.InvertedHashMapDeserializer;
import pl.velvolin.data.deserializers.ValuesDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Value implements Serializable {

    @JsonProperty("pc")
    public ArrayList<String> parentValues;
    @JsonProperty("c")
    @JsonDeserialize(using = InvertedHashMapDeserializer.class)
    public HashSet<String> categories;
    @JsonProperty("k")
    @JsonDeserialize(using = InvertedHashMapDeserializer.class)
    public HashSet<String> keys;
    @JsonProperty("i")
    public HashMap<String, ArrayList<String>> icons;
    @JsonProperty("v")
    @JsonDeserialize(using = ValuesDeserializer.class)
    public ValueValues values;
}
