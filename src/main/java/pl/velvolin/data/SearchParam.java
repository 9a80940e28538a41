/*
 * Represents one selectable search option: a value sent with the search, display texts, an
 * optional URL for loading child options, an icon and a selection flag. The from* methods fill an
 * existing instance from a loosely typed map, such as an autocomplete or location entry, and
 * return the instance for chaining. Equality, ordering and hashing use only value and
 * displayValue.
 */
package pl.velvolin.data;

import android.text.Html;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.logic.Search;

public class SearchParam implements Serializable, Comparable {

    public String value;
    public String displayMiniValue;
    public String displayValue;
    public String childsUrl;
    public String label;
    public Integer icon;
    public Boolean isSelected;
    public HashMap<String, String> extraParams;



    /**
     * The defaults keep display text, label and child URL non-null; value, displayValue and icon
     * stay null until they are set.
     */
    public SearchParam() {
        displayMiniValue = "";
        childsUrl = "";
        extraParams = new HashMap<>();
        label = "";
        isSelected = false;
    }

    public SearchParam(String value, String displayValue) {
        this();
        this.value = value;
        this.displayValue = displayValue;
    }

    /**
     * Copy constructor. extraParams gets a fresh map holding the source entries, so later puts on
     * either object do not affect the other.
     */
    public SearchParam(SearchParam init) {
        this();
        this.value = init.value;
        this.displayMiniValue = init.displayMiniValue;
        this.displayValue = init.displayValue;
        this.childsUrl = init.childsUrl;
        this.label = init.label;
        this.icon = init.icon;
        this.isSelected = init.isSelected;
        if (init.extraParams != null) {
            this.extraParams.putAll(init.extraParams);
        }
    }

    /**
     * value is the city id, dropped when empty or "0", followed by the region and district parts
     * from Search.toSearchArray. The display texts come from "text" and "text_small".
     */
    public SearchParam fromLocationAutocomplete(Map m) {
        String city_id = assignValueOrEmptyString(m, "id");
        String region_id = assignValueOrEmptyString(m, "region_id");
        String district_id = assignValueOrEmptyString(m, "district_id");

        value = new StringBuilder().append(city_id.equals("") || city_id.equals("0") ? "" : city_id).append(Search.toSearchArray("region_id", region_id)).append(Search.toSearchArray("district_id", district_id)).toString();
        displayValue = assignValueOrEmptyString(m, "text");
        displayMiniValue = assignValueOrEmptyString(m, "text_small");
        return this;
    }

    /**
     * Wraps every exact, case-sensitive occurrence of the query in the "q" text with bold tags for
     * display; toString later turns these back into plain text through Html.fromHtml.
     */
    public SearchParam fromInputAutocomplete(Map m, String query) {
        value = assignValueOrEmptyString(m, "q");
        displayValue = m.containsKey("q") ? m.get("q").toString().replace(query, "<b>" + query + "</b>") : "";
        displayMiniValue = "";
        this.icon = R.drawable.ic_action_search;
        return this;
    }

    public SearchParam fromLocation(Map m) {
        String city_id = assignValueOrEmptyString(m, "city_id");
        String region_id = assignValueOrEmptyString(m, "region_id");
        String district_id = assignValueOrEmptyString(m, "district_id");

        value = new StringBuilder().append(city_id.equals("") || city_id.equals("0") ? "" : city_id).append(Search.toSearchArray("region_id", region_id)).append(Search.toSearchArray("district_id", district_id)).toString();
        displayValue = assignValueOrEmptyString(m, "name");
        displayMiniValue = assignValueOrEmptyString(m, "detail");

        // A map with "has_districts" gets the city selector URL. Otherwise, a map without
        // "city_id" but with a non-null region other than "0" gets the region selector URL. Any
        // other map gets no child URL.
        if (m.containsKey("has_districts")) {
            childsUrl = Config.getBaseUrl() + "ajax/selector/locationcity/?json=1&region_id=" + region_id + "&city_id=" + city_id;
        } else {
            if (!m.containsKey("city_id") && m.get("region_id") != null && ! region_id.equals("0")) {
                childsUrl = Config.getBaseUrl() + "ajax/selector/locationregion/?json=1&region_id=" + region_id;
            } else
                childsUrl = "";
        }
        return this;
    }

    /**
     * Returns the string form of the map value, or an empty string when the key is absent or maps
     * to null.
     */
    private String assignValueOrEmptyString(Map m, String key) {
        String returningString = "";
        if(m.containsKey(key)){
            Object object = m.get(key);
            if(object != null){
                returningString = m.get(key).toString();
            }
        }
        return  returningString;
    }

    /**
     * Builds value the same way as fromLocationAutocomplete, but always clears the child URL.
     */
    public SearchParam fromCity(Map m) {
        String city_id = assignValueOrEmptyString(m, "id");
        String region_id = assignValueOrEmptyString(m, "region_id");
        String district_id = assignValueOrEmptyString(m, "district_id");

        value = new StringBuilder().append(city_id.equals("") || city_id.equals("0")? "" : city_id).append(Search.toSearchArray("region_id", region_id)).append(Search.toSearchArray("district_id", district_id)).toString();
        displayValue = assignValueOrEmptyString(m, "text");
        displayMiniValue = assignValueOrEmptyString(m, "text_small");
        childsUrl = "";

        return this;
    }

    /**
     * Orders by value, then by displayValue. Both fields must be non-null, and the argument must
     * be a SearchParam, or the cast fails.
     */
    @Override
    public int compareTo(Object o) {
        SearchParam tmp = (SearchParam) o;
        int deptComp = this.value.compareTo(tmp.value);
        if (deptComp == 0) {
            deptComp = this.displayValue.compareTo(tmp.displayValue);
        }
        return deptComp;
    }

    /**
     * Uses the same two fields as hashCode and compareTo, so equal objects hash alike and compare
     * as zero.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchParam) {
            SearchParam tmp = (SearchParam) obj;
            return (this.value.equals(tmp.value) && this.displayValue.equals(tmp.displayValue));
        } else
            return false;
    }

    @Override
    public int hashCode() {
        int result = value == null ? 0 : value.hashCode();
        return 31 * result + (displayValue == null ? 0 : displayValue.hashCode());
    }

    /**
     * Parses displayValue as HTML and returns its plain text, which drops the bold tags added for
     * autocomplete.
     */
    @Override
    public String toString() {
        return Html.fromHtml(this.displayValue).toString();
    }

}
