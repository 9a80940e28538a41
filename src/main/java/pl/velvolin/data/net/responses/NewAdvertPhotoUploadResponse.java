/*
 * Result of uploading one photo for a new advert: its riakKey, its slot and its image URLs, added
 * to the common BaseResponse fields.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewAdvertPhotoUploadResponse extends BaseResponse {
	@JsonProperty("riak_key")
	public String riakKey;
	@JsonProperty("slot")
	public String slot;
	@JsonProperty("url_biggest")
	public String biggestUrl;
	@JsonProperty("url_thumb")
	public String thumbnailUrl;
	@JsonProperty("url")
	public String url;
}
