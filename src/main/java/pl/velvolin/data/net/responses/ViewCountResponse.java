/*
 * Holds a view count read from the views key; it is null when the key is absent.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewCountResponse {
	@JsonProperty("views")
	public Integer count;
}
