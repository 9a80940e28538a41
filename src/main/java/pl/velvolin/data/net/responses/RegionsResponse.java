package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.velvolin.data.location.LocationResult;
import pl.velvolin.data.location.Region;

/**
 * The top level of the location chooser: the regions, the first being the whole country, and
 * the popular locations. Also written to and read from the device cache with Jackson.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegionsResponse {
    @JsonProperty("regions")
    List<Region> regions;
    @JsonProperty("popular")
    List<LocationResult> popular;

    public List<Region> getRegions() {
        return regions;
    }

    public List<LocationResult> getPopular() {
        return popular;
    }
}
