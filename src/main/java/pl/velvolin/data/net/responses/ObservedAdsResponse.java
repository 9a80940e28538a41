/*
 * Observed-ads reply: the ids of the observed ads as strings, whether the user is logged in, and
 * the counts object, added to BaseResponse.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObservedAdsResponse extends BaseResponse {

    @JsonProperty("ads")
    public List<String> observedAdsIds;

    @JsonProperty("is_logged")
    public boolean isLogged;

    @JsonProperty("counts")
    public ObservedAdsCounts countsData;

}
