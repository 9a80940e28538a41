/*
 * Jackson binds one location autocomplete entry: an id, a URL, a zoom level, coordinates kept as
 * strings, full and short display text, name_pl, and region and district ids. Unknown keys are
 * ignored.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationAutocompleteData {
    @JsonProperty("id")
    public String id;

    @JsonProperty("url")
    public String url;

    @JsonProperty("zoom")
    public Integer zoomLevel;

    @JsonProperty("lat")
    public String latitude;

    @JsonProperty("lon")
    public String longitude;

    @JsonProperty("text")
    public String text;

    @JsonProperty("text_small")
    public String shortText;

    @JsonProperty("name_pl")
    public String plName;

    @JsonProperty("region_id")
    public String regionId;

    @JsonProperty("district_id")
    public String districtId;
    
    
}
