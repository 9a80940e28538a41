/*
 * Jackson-bound pairing of a full ParameterDefinition, read from property p, with the category set
 * that InvertedHashMapDeserializer builds from property c. The categories field stays null when c
 * is absent.
 */
package pl.velvolin.data.parameters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.HashSet;

import pl.velvolin.data.deserializers.InvertedHashMapDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Parameter implements Serializable {

    @JsonProperty("p")
    public ParameterDefinition parameter;
    @JsonDeserialize(using = InvertedHashMapDeserializer.class)
    @JsonProperty("c")
    public HashSet<String> categories;

}
