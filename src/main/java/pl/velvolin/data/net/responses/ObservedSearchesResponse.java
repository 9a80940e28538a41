/*
 * Observed-searches reply holding the searches as untyped objects, a logged-in flag and the
 * counts; ObservedSearchesListResponse maps the same key to typed entries.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObservedSearchesResponse extends BaseResponse {

    @JsonProperty("searches")
    public List<Object> searches;

    @JsonProperty("is_logged")
    public boolean isLogged;

    @JsonProperty("counts")
    public ObservedAdsCounts countsData;
}
