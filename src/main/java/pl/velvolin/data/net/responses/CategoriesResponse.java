/*
 * JSON reply holding a version string and the list of categories, both mapped by JsonProperty.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.velvolin.data.Category;

public class CategoriesResponse {
    @JsonProperty("version")
    public String version;

    @JsonProperty("categories")
    public List<Category> categories;
}
