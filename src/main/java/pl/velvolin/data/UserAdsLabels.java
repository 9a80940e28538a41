/*
 * Holds a query label and an ads label taken from a string list, plus an optional list of photo
 * sets; JSON maps "query_label" onto user_name.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserAdsLabels implements Serializable {


    @JsonProperty("query_label")
    public String user_name;

    public String ads_label;

    public ArrayList<PhotoSet> photos;

    /**
     * The list needs at least two elements, with index 0 becoming user_name and index 1 becoming
     * ads_label; a shorter list throws IndexOutOfBoundsException.
     */
    public UserAdsLabels(List<String> adsList){
        this.user_name = adsList.get(0).toString();
        this.ads_label = adsList.get(1).toString();
    }

}
