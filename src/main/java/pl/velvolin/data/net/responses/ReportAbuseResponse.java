/*
 * Abuse-report reply with per-field form errors and an error key; getFormErrors returns that map,
 * which is null when formErrors was absent.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class ReportAbuseResponse extends BaseResponse {
	@JsonProperty("formErrors")
	public HashMap<String, String> errors;

	@JsonProperty("errorKey")
	public String errorKey;

	public Map<String,String> getFormErrors(){
		return errors;
	}
}
