/*
 * Reads a JSON object and returns the list stored as JSON text under its "_key" field, in the
 * order given; an object without "_key" yields null.
 */
package pl.velvolin.data.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;

public class KeyOrderDeserializer extends JsonDeserializer<ArrayList<String>> {

    @Override
    public ArrayList<String> deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

        // Reading the value as a tree consumes the whole object from the parser, so its other
        // fields are skipped.
        JsonNode rootNode = jp.readValueAsTree();

        if (rootNode.has("_key")) {
            // A fresh mapper parses the string, so "_key":"[\"b\",\"a\"]" gives [b, a]; text that
            // isn't a JSON array of strings makes readValue throw.
            ObjectMapper mapper = new ObjectMapper();

            // "_key" holds the key order as JSON text
            ArrayList<String> values = mapper.readValue(rootNode.get("_key").asText(),
                    TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, String.class));

            return values;
        }

        return null;
    }
}
