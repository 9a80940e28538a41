/*
 * Jackson-bound currency entry with code and symbol strings, a default flag read from the JSON
 * property default, and a category set that InvertedHashMapDeserializer builds from property c.
 */
package pl.velvolin.data.parameters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.HashSet;

import pl.velvolin.data.deserializers.InvertedHashMapDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Currency implements Serializable {

    @JsonProperty("code")
    public String code;
    @JsonProperty("symbol")
    public String symbol;
    @JsonProperty("default")
    public boolean isDefault;
    /**
     * Starts as an empty set, so it is not null when c is absent.
     */
    @JsonDeserialize(using = InvertedHashMapDeserializer.class)
    @JsonProperty("c")
    public HashSet<String> categories = new HashSet<String>();


}
