/*
 * JSON reply with a version and a list of regions; both fields are package-private with no
 * accessors, so only this package reads them.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.velvolin.data.location.Region;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationDefinitionsResponse {
    @JsonProperty("version")
    String version;
    @JsonProperty("regions")
    List<Region> regions;
}
