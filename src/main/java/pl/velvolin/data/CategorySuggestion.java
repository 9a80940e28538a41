/*
 * Jackson binds one category suggestion: the query text and the suggested category's id and label.
 * Other keys are ignored.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategorySuggestion {

    @JsonProperty("q")
    public String q;

    @JsonProperty("category_id")
    public String categoryId;

    @JsonProperty("category_label")
    public String categoryLabel;

}
