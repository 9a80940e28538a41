/*
 * Jackson-bound search suggestions: query strings come from the "suggest" array and category
 * suggestions from "categories", and other properties are ignored.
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuerySuggestions {

    /**
     * The custom deserializer flattens the array of suggestion objects into plain strings.
     */
    @JsonDeserialize(using = QueryDeserializer.class)
    @JsonProperty("suggest")
    public List<String> querySuggestions;

    @JsonProperty("categories")
    public List<CategorySuggestion> categoriesSugestions;

    public static class QueryDeserializer extends JsonDeserializer<List<String>> {
        @Override
        public List<String> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            JsonNode rootNode = jp.getCodec().readTree(jp);
            List<String> suggestions = new ArrayList<>();
            // A non-array value yields an empty list. Each element is expected to carry a "q"
            // field; for [{"q":"bike"},{"q":"bag"}] the result is ["bike","bag"].
            if (rootNode.isArray()) {
                Iterator<JsonNode> nodeIterator = rootNode.iterator();
                while (nodeIterator.hasNext()) {
                    JsonNode next = nodeIterator.next();
                    suggestions.add(next.get("q").asText());
                }
            }
            return suggestions;
        }
    }
}
