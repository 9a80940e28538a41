/*
 * Jackson-bound price entry: the JSON "price" field maps to value and "label" maps to label, and
 * other properties are ignored.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromotionPriceDefinition {

    @JsonProperty("price")
    public String value;

    @JsonProperty("label")
    public String label;
}
