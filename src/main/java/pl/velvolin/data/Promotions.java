/*
 * Jackson-bound root of the promotion data: a version number and promotion groups keyed by string,
 * with unknown properties ignored.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Promotions {

    @JsonProperty("version")
    public int version;

    @JsonProperty("groups")
    public HashMap<String, PromotionGroup> groups;
}
