/*
 * Maps a JSON object whose urls object holds a phone list of entries with url and uri strings,
 * next to a status and a limitExceeded flag.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdPhoneResponse {
    @JsonProperty("urls")
    public NumbersData phoneData;

    /**
     * Boxed, so it stays null when the key is absent.
     */
    @JsonProperty("limitExceeded")
    public Boolean limitExceed;

    @JsonProperty("status")
    public String status;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NumberData {
        public String url;
        public String uri;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NumbersData {
        @JsonProperty("phone")
        public List<NumberData> phones;
    }
}
