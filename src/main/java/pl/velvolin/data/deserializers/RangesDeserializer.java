/*
 * Builds a Range from one JSON object by sorting its fields by key. Array fields whose key starts
 * with 'v' become named lists of value text. The field names inside the "c" and "k" objects become
 * the category set and the key set, and their values are ignored. Any other field is skipped, and
 * absent sections leave empty collections rather than null.
 */
package pl.velvolin.data.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import pl.velvolin.data.parameters.Range;

public class RangesDeserializer  extends JsonDeserializer<Range>
{
    public Range deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException
    {
        HashMap<String, ArrayList<String>> values = new HashMap<String, ArrayList<String>>();
        HashSet<String> keys = new HashSet<String>();
        HashSet<String> categories = new HashSet<String>();

        JsonNode rootNode = jp.readValueAsTree();
        Iterator<Map.Entry<String, JsonNode>> fields = rootNode.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String key = field.getKey();
            // charAt(0) throws StringIndexOutOfBoundsException if a field name is empty.
            if (key.charAt(0) == 'v') {
                JsonNode value = field.getValue();
                // A 'v' field that isn't an array is dropped without an error.
                if (value.isArray()) {
                    ArrayList<String> v = new ArrayList<String>();

                    for (final JsonNode objNode : value) {
                        v.add(objNode.asText());
                    }
                    // strip the "v" or "v_" prefix from the key
                    values.put(key.substring(key.contains("_") ? 2 : 1), v);
                }
            } else if (key.equals("c")) {
                // If "c" is not an object, fields() is empty and no category is added; the same
                // holds for "k" below.
                Iterator<Map.Entry<String, JsonNode>> cFields = field.getValue().fields();

                while (cFields.hasNext()) {
                    Map.Entry<String, JsonNode> f = cFields.next();
                    categories.add(f.getKey());
                }

            } else if (key.equals("k")) {
                Iterator<Map.Entry<String, JsonNode>> kFields = field.getValue().fields();

                while (kFields.hasNext()) {
                    Map.Entry<String, JsonNode> k = kFields.next();
                    keys.add(k.getKey());
                }
            }
        }
        Range r = new Range(values,keys,categories);
        return r;
    }
}
