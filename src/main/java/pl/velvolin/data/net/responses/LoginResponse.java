package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Login result: status "ok" on success, otherwise the form errors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends BaseLoginResponse {
    @JsonProperty("status")
    String status;

    public String getStatus() {
        return status;
    }
}
