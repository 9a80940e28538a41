/*
 * Holds one page of ads decoded from JSON with its paging data (next page URL, page, total pages,
 * ads per page, total ads) and header labels, ignoring unknown keys. The user header labels are
 * kept as raw strings and wrapped in a UserAdsLabels on first request.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdList {
    @JsonProperty("ads")
    public List<Ad> ads;
    @JsonProperty("view")
    public String viewType;
    @JsonProperty("top_header_labels")
    public AdLabels labels;
    @JsonProperty("user_header_labels")
    public List<String> useradslabels;

    @JsonProperty("head_message")
    public String headMessage;

    @JsonProperty("next_page_url")
    public String next_page_url;

    @JsonProperty("total_ads")
    public Integer total_ads;

    /**
     * Has no JSON key; starts false and is set only by AddToObserved.
     */
    protected Boolean addToObserved = false;

    /**
     * Built lazily and cached; while useradslabels is null it returns null and tries again on the
     * next call, and once built, later changes to useradslabels are not reflected.
     */
    public UserAdsLabels getUserAdsLabelsObj() {
        if(userAdsLabelsObj == null){
            if(useradslabels!=null){
                userAdsLabelsObj = new UserAdsLabels(useradslabels);
            }
        }
        return userAdsLabelsObj;
    }
    /**
     * Public, so a value set here directly is returned as is by getUserAdsLabelsObj.
     */
    public UserAdsLabels userAdsLabelsObj;

    @JsonProperty("total_pages")
    public Integer totalPages;

    @JsonProperty("page")
    public Integer page;

    @JsonProperty("ads_on_page")
    public Integer adsOnPage;

    public void AddToObserved(){
        addToObserved = true;
    }

}
