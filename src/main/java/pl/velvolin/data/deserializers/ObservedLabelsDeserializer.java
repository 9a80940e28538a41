/*
 * Turns a JSON object of objects into a map of string-to-string maps keyed by the outer field
 * names. The tree is read through the parser's codec, and each inner node is then re-read by a
 * locally built ObjectMapper into a HashMap<String, String>.
 */
package pl.velvolin.data.deserializers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObservedLabelsDeserializer extends JsonDeserializer<HashMap<String, HashMap<String, String>>> {

    @Override
    public HashMap<String, HashMap<String, String>> deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException {

        HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();

        // This needs jp.getCodec() to be set, as it is when an ObjectMapper drives the parse.
        JsonNode rootNode = jp.getCodec().readTree(jp);
        Iterator<Map.Entry<String, JsonNode>> fieldsIterator = rootNode.fields();

        JsonFactory factory = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper(factory);

        while (fieldsIterator.hasNext()) {
            Map.Entry<String, JsonNode> field = fieldsIterator.next();

            // Example: {"a":{"x":"1"}} gives a → {x=1}; an inner string or number can't become a
            // map, so readValue throws.
            result.put(field.getKey(), mapper.readValue(field.getValue().traverse(mapper),
                    TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, String.class)));
        }

        return result;
    }

}
