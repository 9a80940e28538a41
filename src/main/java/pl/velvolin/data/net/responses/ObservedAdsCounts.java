/*
 * Observed ad and search counts. The Integer fields stay null when a key is absent, where an int
 * would read 0.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObservedAdsCounts {

    @JsonProperty("ads")
    public Integer adsCount;

    @JsonProperty("searches")
    public Integer searchesCount;

}
