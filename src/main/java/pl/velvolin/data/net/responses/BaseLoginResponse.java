/*
 * Error fields of a JSON reply: per-field formErrors with values of any JSON type, an errorKey and
 * an error message. It does not extend BaseResponse, so no status is read, and unknown keys are
 * ignored.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseLoginResponse {
    @JsonProperty("formErrors")
    Map<String, Object> formErrors;

    @JsonProperty("errorKey")
    String errorKey;

    @JsonProperty("error")
    String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public Map<String, Object> getFormErrors() {
        return formErrors;
    }

    public void setFormErrors(Map<String, Object> formErrors) {
        this.formErrors = formErrors;
    }
}
