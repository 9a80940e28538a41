/*
 * Status response that also carries a dataUrl string read from the JSON key of the same name.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdActivateResponse extends BaseResponse {
    @JsonProperty("dataUrl")
    public String dataUrl;
}
