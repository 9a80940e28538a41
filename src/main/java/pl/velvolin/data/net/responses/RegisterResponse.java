package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Registration result: status "ok" on success, otherwise the form errors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResponse extends BaseLoginResponse {
    @JsonProperty("status")
    String status;

    public String getStatus() {
        return status;
    }
}
