/*
 * Holds one page of the user's ads as parsed by Jackson, with the page number and totals, plus a
 * Type enum for the four list categories.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.velvolin.data.MyAccountAd;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyAdsListResponse {
	@JsonProperty("ads")
	public List<MyAccountAd> ads;

	@JsonProperty("page")
	public int page;

	@JsonProperty("total_ads")
	public long totalAds;

	@JsonProperty("total_pages")
	public int totalPages;

	@JsonProperty("ads_on_page")
	public int adsOnPage;

	public enum Type{
		Moderated("moderated"),
		Active("active"),
		Archive("archive"),
		Waiting("waiting");

		private String value;

		Type(String s) {
			this.value = s;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Exact and case-sensitive: any other text, null and unpaid included, gives null; for
		 * example, fromString("Active") returns null.
		 */
		public static Type fromString(String t){
			return "moderated".equals(t) ? Moderated :
					"active".equals(t) ? Active :
					"archive".equals(t) ? Archive :
					"waiting".equals(t) ? Waiting :
					null;
		}
	}
}
