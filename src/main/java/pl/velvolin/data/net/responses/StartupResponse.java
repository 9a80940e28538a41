/*
 * Startup reply: data version numbers, the numeric user id as a String, ad counters as text pairs
 * and a badge count.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartupResponse {

    @JsonProperty("version")
    public Version version;

    @JsonProperty("user_id")
    public String numericUserId;

    @JsonProperty("adscounters")
    public HashMap<String, String> adsCounters;

    /**
     * Starts at 0, so an absent key still leaves a usable count.
     */
    @JsonProperty("badge")
    public Integer badge = 0;

    /**
     * Version numbers for locations, the category tree and parameters; each is null when its key
     * is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Version {
        @JsonProperty("locations")
        public Integer locations;

        @JsonProperty("categoryTree")
        public Integer categoryTree;

        @JsonProperty("parameters")
        public Integer parameters;
    }

}
