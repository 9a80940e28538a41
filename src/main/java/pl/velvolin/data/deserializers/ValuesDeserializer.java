/*
 * Splits one JSON object into a ValueValues: the "_key" array becomes an ordered key list and
 * every other field becomes a string entry. It relies on a new ValueValues having non-null keys
 * and vals.
 */
package pl.velvolin.data.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import pl.velvolin.data.parameters.ValueValues;

public class ValuesDeserializer extends JsonDeserializer<ValueValues>
{
    public ValueValues deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException
    {
        ValueValues result = new ValueValues();

        JsonNode rootNode = jp.readValueAsTree();
        Iterator<Map.Entry<String, JsonNode>> fields = rootNode.fields();

        while(fields.hasNext()){
            Map.Entry<String, JsonNode> field = fields.next();
            if(field.getKey().equals("_key")){
                // A non-array "_key" still iterates: an object yields its values, and a scalar
                // yields nothing.
                Iterator<JsonNode> iterator = rootNode.get("_key").iterator();
                while(iterator.hasNext()){
                    JsonNode node = iterator.next();
                    result.keys.add(node.asText());
                }
            } else {
                // asText gives the text of a scalar, so {"a":1} gives a=1; objects and arrays
                // become empty strings.
                result.vals.put(field.getKey(),field.getValue().asText());
            }
        }

        return result;
    }
}
