package com.garsavio.communication;

import com.garsavio.rpc.RpcMethodCall;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Writes recorded events as messages: a call named by the event type whose one parameter is a
 * struct of the pattern's fields. Fields the event does not hold are left out.
 */
public class EventWriter {

    public Pattern CreatePattern(String eventType, String... fieldNames) {
        return new Pattern(eventType, fieldNames);
    }

    public static class Pattern {
        final String eventType;
        final String[] fieldNames;

        Pattern(String eventType, String[] fieldNames) {
            this.eventType = eventType;
            this.fieldNames = fieldNames;
        }

        public String Apply(Properties properties) {
            Map fields = new LinkedHashMap();
            for (String name : fieldNames) {
                if (properties.containsKey(name)) {
                    fields.put(name, properties.get(name));
                }
            }
            RpcMethodCall message = new RpcMethodCall(eventType);
            message.params.add(fields);
            return message.toXml();
        }
    }
}
