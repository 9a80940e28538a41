/*
 * Extends BaseParameterDefinition with a name, suffix, offer_seek, numeric flag and a validators
 * map of string keys to string values, all bound by Jackson alongside the inherited properties.
 */
package pl.velvolin.data.parameters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParameterDefinition extends BaseParameterDefinition implements Serializable {

    @JsonProperty("name")
    public String name;
    @JsonProperty("suffix")
    public String suffix;
    @JsonProperty("offer_seek")
    public String offerSeek;
    @JsonProperty("is_numeric")
    public boolean isNumeric;
    @JsonProperty("validators")
    public HashMap<String, String> validators;
}
