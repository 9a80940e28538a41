/*
 * Models a category tree bound from JSON, with subcategories nested under children and optional
 * search routing params. Jackson does not set fullPathStr, so initializeCategories must be called
 * on a root after parsing to fill in each descendant's path. RoutingParamsDeserializer reduces the
 * params.search object to one decoded string per key. Category is Serializable, and so are its
 * field types Params and SearchRoutingParams.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.velvolin.helpers.SearchHelper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Serializable {
    @JsonProperty("name")
    public String name = "NULL";

    @JsonProperty("id")
    public String id;

    @JsonProperty("url")
    public String url;

    @JsonProperty("img")
    public String icon;

    @JsonProperty("ads_label")
    public String label;

    @JsonProperty("view")
    public String viewType;

    @JsonProperty("search_category")
    private Boolean search_category;

    @JsonProperty("adding_category")
    private Boolean adding_category;

    /**
     * Stays 8 when the JSON has no max_photos key.
     */
    @JsonProperty("max_photos")
    public Integer maxPhotos = 8;

    @JsonProperty("children")
    public ArrayList<Category> childs = new ArrayList<>();

    @JsonProperty("not_homepage_category")
    public Boolean not_homepage_category = Boolean.FALSE;

    @JsonProperty("related_category")
    public Boolean related_category = Boolean.FALSE;

    @JsonProperty("adding_name")
    public String addingName;

    @JsonProperty("search_routing_params")
    public SearchRoutingParams searchRoutingParams;

    /**
     * Not bound from JSON; initializeCategories on the parent sets it.
     */
    public String fullPathStr = "";
    public String counter = "";

    public Category() {
    }

    /**
     * A related category is never an adding category. Otherwise an explicit adding_category value
     * decides. When both flags are absent the category counts as adding, and when only
     * search_category is present it does not.
     */
    public boolean isAddingCategory() {
        boolean addingCategory = false;
        if (!related_category) {
            if (adding_category != null)
                addingCategory = adding_category;
            else if (search_category == null)
                addingCategory = true;
        }

        return addingCategory;
    }

    public Category(String name, String url, String icon, String label, ArrayList<Category> childs) {
        this.name = name;
        this.url = url;
        this.icon = icon;
        this.label = label;
        this.childs = childs;
    }

    /**
     * Walks the subtree depth-first, giving each child the names of its ancestors joined with " \
     * ". For example, calling this on root A with an empty path gives child B the path "A" and B's
     * child C the path "A \ B"; a category's own name is never part of its path.
     */
    public void initializeCategories(){
        for (Category child: childs){
            child.fullPathStr=fullPathStr + (fullPathStr.equals("") ? "" : " \\ ") + name;
            child.initializeCategories();
        }
    }

    public static class Params implements Serializable {

        public HashMap<String, String> routingParams;

        public Params() {
            routingParams = new HashMap<>();
        }
    }

    public static class SearchRoutingParams implements Serializable {

        @JsonProperty("category")
        public String categoryId;

        @JsonProperty("params")
        @JsonDeserialize(using = RoutingParamsDeserializer.class)
        public Params params;

        /**
         * True only when params were parsed and hold at least one entry.
         */
        public boolean hasValuesInRoutingParams() {
            return params != null && params.routingParams != null && params.routingParams.size() > 0;
        }
    }

    public static class RoutingParamsDeserializer extends JsonDeserializer<Params> {

        @Override
        public Params deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            JsonNode rootNode = jp.readValueAsTree();
            Params paramsObj = new Params();

            //		Parse for values

            JsonNode searchNode = rootNode.get("search");
            // Only the search sub-object is read; without it, the result keeps the empty map made
            // by the Params constructor.
            if (searchNode != null) {
                paramsObj.routingParams = new HashMap<>();

                Iterator<Map.Entry<String, JsonNode>> iterator = searchNode.fields();
                while (iterator.hasNext()) {
                    Map.Entry<String, JsonNode> node = iterator.next();
                    String keyName = node.getKey();
                    JsonNode value = node.getValue();
                    // A non-empty array keeps only its first element, so {"a":["x","y"]} maps a to
                    // the decoded "x". Any other value, including an empty array, is decoded
                    // whole.
                    if (value.isArray() && value.size() > 0)
                        paramsObj.routingParams.put(keyName, SearchHelper.decodeValue(value.get(0)));
                    else
                        paramsObj.routingParams.put(keyName, SearchHelper.decodeValue(value));
                }
            }
            return paramsObj;
        }
    }

}
