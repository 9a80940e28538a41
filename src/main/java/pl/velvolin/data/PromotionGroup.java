/*
 * Jackson-bound promotion group with a name, a type and its options; unknown JSON properties are
 * ignored, and options starts as an empty list.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromotionGroup {

    @JsonProperty("name")
    public String name;

    @JsonProperty("type")
    public String type;

    @JsonProperty("options")
    public List<PromotionOption> options = new ArrayList<>();
}
