/*
 * Jackson reads the "cities" array into City objects and ignores any other keys; getCities returns
 * null when the key is missing.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.velvolin.data.location.City;

/**
 * The cities of one region.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CitiesResponse {
    @JsonProperty("cities")
    List<City> cities;

    public List<City> getCities() {
        return cities;
    }
}
