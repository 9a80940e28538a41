/*
 * Jackson-bound description of one parameter: each public field maps to the snake_case JSON
 * property named in its annotation, and ignoreUnknown lets payloads carry extra properties without
 * failing. ParameterDefinition extends it, and ViewParameter holds it directly.
 */
package pl.velvolin.data.parameters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseParameterDefinition implements Serializable {

    @JsonProperty("id")
    public String id;
    @JsonProperty("key")
    public String key;
    @JsonProperty("type")
    public String type;
    @JsonProperty("label")
    public String label;
    @JsonProperty("url_key")
    public String urlKey;
    @JsonProperty("parent_id")
    public String parentId;
    @JsonProperty("has_adding_form")
    public boolean hasAddingForm;
    @JsonProperty("has_searching_form")
    public boolean hasSearchingForm;
    @JsonProperty("has_ranges")
    public boolean hasRanges;
    @JsonProperty("parent_codes")
    public ArrayList<String> parentCode;
    @JsonProperty("post_key")
    public String postKey;
    /**
     * Keeps 1000 when the JSON has no sort property, because Jackson only overwrites fields whose
     * properties it finds.
     */
    @JsonProperty("sort")
    public int order = 1000;

}
