/*
 * Holds promotion prices keyed by the field names of one JSON object. The nested custom
 * deserializer turns each field value into a PromotionPriceDefinition.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@JsonDeserialize(using = PromotionPrices.PromotionPricesDeserializer.class)
public class PromotionPrices {

    public HashMap<String, PromotionPriceDefinition> prices;

    public PromotionPrices() {

    }

    public static class PromotionPricesDeserializer extends JsonDeserializer<PromotionPrices> {

        public PromotionPricesDeserializer() {

        }

        @Override
        public PromotionPrices deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            JsonNode rootNode = jp.getCodec().readTree(jp);
            PromotionPrices result = new PromotionPrices();
            result.prices = new HashMap<>();

            // Each top-level field becomes one map entry. For {"a":{"price":"5","label":"x"}}, the
            // map gets key "a" with value "5" and label "x".
            Iterator<Map.Entry<String, JsonNode>> fields = rootNode.fields();

            // A separate ObjectMapper binds each field value, so it applies its own default
            // settings, not the settings of the mapper that invoked this deserializer.
            ObjectMapper mapper = new ObjectMapper();

            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                PromotionPriceDefinition priceDefinition = mapper.readValue(field.getValue().traverse(mapper), PromotionPriceDefinition.class);
                result.prices.put(field.getKey(), priceDefinition);
            }
            return result;
        }
    }
}
