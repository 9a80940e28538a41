package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.velvolin.data.location.District;

/**
 * The districts of one city. A CitiesResponse so that DistrictsLoader can hand it on as one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistrictsResponse extends CitiesResponse {
    @JsonProperty("districts")
    List<District> districts;

    public List<District> getDistricts() {
        return districts;
    }
}
