/*
 * Like Parameter, but typed as BaseParameterDefinition, so Jackson reads only the base properties
 * of p and ignoreUnknown skips the rest, such as name or suffix. Categories come from c.
 */
package pl.velvolin.data.parameters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.HashSet;

import pl.velvolin.data.deserializers.InvertedHashMapDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewParameter implements Serializable {

    @JsonProperty("p")
    public BaseParameterDefinition parameter;
    @JsonProperty("c")
    @JsonDeserialize(using = InvertedHashMapDeserializer.class)
    public HashSet<String> categories;

}
