/*
 * Common reply fields status and message, with the status string turned into a ResponseStatus on
 * demand.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {
    @JsonProperty("status")
    public String status;
    @JsonProperty("message")
    public String message;

    private ResponseStatus statusType;

    public ResponseStatus getStatusType() {
        // Computed on first use and cached, so a later change to status is not seen; a null result
        // is recomputed on each call.
        if (statusType == null)
            statusType = ResponseStatus.fromName(this.status);
        return statusType;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSucceeded() {
        ResponseStatus status = getStatusType();
        return status != null && status == ResponseStatus.Success;
    }
}
