/*
 * Reply to an ad preview: the ad, its id, its status, an error key and the per-field form errors
 * read from formErrors.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import pl.velvolin.data.Ad;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreviewAdResponse {
	@JsonProperty("ad")
	public Ad ad;

	@JsonProperty("is_logged")
	public Boolean isLogged;

	@JsonProperty("id")
	public String adId;

	@JsonProperty("formErrors")
	public HashMap<String, String> errors;
	/**
	 * Starts as an empty map, so it is non-null even when errors is null.
	 */
	public HashMap<String, String> normalizedErrors = new HashMap<String, String>();

	@JsonProperty("status")
	public String status;

	@JsonProperty("errorKey")
	public String errorKey;
}
