/*
 * Narrows the parent's searches key to a typed list of ObservedSearch, kept in searchesList next
 * to the inherited untyped searches field.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.velvolin.data.ObservedSearch;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObservedSearchesListResponse extends ObservedSearchesResponse {

    @JsonProperty("searches")
    public List<ObservedSearch> searchesList;

    public void initialize() {
        if(searchesList != null) {
        }
    }

}
