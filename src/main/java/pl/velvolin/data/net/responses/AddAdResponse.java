/*
 * Fields of a JSON reply with an id, dataUrl, links, per-field formErrors, login state, status
 * details and an error key; unknown keys are ignored.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddAdResponse {
    @JsonProperty("id")
    public String adId;

    @JsonProperty("dataUrl")
    public String dataUrl;

    @JsonProperty("links")
    public HashMap<String, String> links;

    @JsonProperty("formErrors")
    public HashMap<String, String> errors;

    @JsonProperty("is_logged")
    public Boolean isLogged;
    @JsonProperty("status")
    public String status;
    @JsonProperty("status_details")
    public String statusDetails;
    @JsonProperty("errorKey")
    public String errorKey;

    /**
     * Starts as an empty map, unlike the mapped maps, which stay null when their keys are missing.
     */
    public HashMap<String, String> normalizedErrors = new HashMap<>();
}
