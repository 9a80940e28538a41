/*
 * Jackson deserializer that turns a JSON object into the set of its field names and discards the
 * values.
 */
package pl.velvolin.data.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.HashSet;

public class InvertedHashMapDeserializer extends JsonDeserializer<HashSet<String>>
{
    public HashSet<String> deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException
    {
        HashSet<String> values = new HashSet<String>();

        while(!jp.isClosed()){
            JsonToken jsonToken = jp.nextToken();
            // Stops at the object's closing brace, or when a null token shows that the input ran
            // out.
            if(jsonToken== null || jsonToken.equals(JsonToken.END_OBJECT)){
                break;
            }

            if(JsonToken.FIELD_NAME.equals(jsonToken)){
                // Steps onto the value; getCurrentName still returns the field name there, so
                // {"a":1,"b":2} gives {a, b}. The code expects flat objects with scalar values.
                jp.nextToken();
                values.add(jp.getCurrentName());
            }
        }

        return values;

    }
}
