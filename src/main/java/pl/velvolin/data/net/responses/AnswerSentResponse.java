/*
 * Status response from BaseResponse plus the date string sent back under the JSON date key.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnswerSentResponse extends BaseResponse {
    @JsonProperty("date")
    public String date;
}
