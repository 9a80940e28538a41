/*
 * Jackson binds a listing-count reply: a display string that defaults to empty, a numeric count,
 * and an observed flag.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdsTotal {

    @JsonProperty("total")
    public String totalString = "";

    @JsonProperty("total_count")
    public int totalCount;

    @JsonProperty("is_observed")
    public boolean isObserved;
}
