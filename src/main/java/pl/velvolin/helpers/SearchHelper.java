/*
 * Prepares search fields for requests: the removeExtraParams variants strip fields whose isGlobal
 * flag is false, either in place or returning them, and getParamsFromFields flattens a field map
 * into request parameters. Range fields become search[key:bound] entries, value fields become
 * search[key] or indexed search[key][n] entries, global plain fields are wrapped as search[key],
 * and the rest keep their bare urlKey. decodeValue turns a JSON node into one string, joining
 * container elements with ';'. Parameter keys come from each field's urlKey, not its map key.
 */
package pl.velvolin.helpers;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.fields.ValueParameterField;

public class SearchHelper {

    /***
     * Remove non-global parameters from search parameters
     */
    public static void removeExtraParams(LinkedHashMap<String, ParameterField> searchFields) {
        // LinkedHashMap extends HashMap, so it is passed as it is, and the remaining entries
        // keep their insertion order.
        removeExtrasParams(searchFields);
    }

    /***
     * Remove non-global parameters from search parameters
     */
    public static void removeExtraParams(HashMap<String, ParameterField> searchFields) {
        removeExtrasParams(searchFields);
    }

    /***
     * Remove non-global parameters from search parameters
     */
    private static void removeExtrasParams(HashMap<String, ParameterField> searchFields) {
        // Keys are gathered first and removed afterward, since removing from the map while
        // iterating its keySet would throw ConcurrentModificationException. A null value in the
        // map throws NullPointerException at isGlobal.
        Set<String> removeKeys = new HashSet<String>();
        for (String key : searchFields.keySet()) {
            if (!searchFields.get(key).isGlobal) {
                removeKeys.add(key);
            }
        }
        // removeAll on the keySet view deletes the matching entries from the map itself.
        searchFields.keySet().removeAll(removeKeys);
    }

    /***
     * Remove non-global parameters from search parameters and return the removed ones
     */
    public static HashMap<String, ParameterField> removeExtraParamsAndReturn(HashMap<String, ParameterField> searchFields) {
        // A plain HashMap, so the returned fields lose any insertion order a LinkedHashMap input
        // had.
        HashMap<String, ParameterField> removedParameters = new HashMap<String, ParameterField>();

        for (String key : searchFields.keySet()) {
            ParameterField fieldForKey = searchFields.get(key);

            if (!searchFields.get(key).isGlobal) {
                removedParameters.put(key, fieldForKey);
            }
        }
        searchFields.keySet().removeAll(removedParameters.keySet());
        return removedParameters;
    }

    /**
     * Reads data from given node, decoding different types of values;
     * array and object elements are joined with ";"
     */
    public static String decodeValue (JsonNode node) {
        // Examples: ["a","b"] gives "a;b"; {"x":1,"y":"z"} gives "1;z", keeping values and
        // dropping keys. The separator test looks at the accumulated string, so a leading empty
        // element vanishes with no separator (["","b"] gives "b") while a trailing one leaves
        // "a;". Nested arrays or objects contribute their asText, which Jackson returns empty for
        // containers.
        String value;
        if ( node.isArray() ) { // if array
            value = "";
            for (final JsonNode objNode : node) {
                value += (value.equals("") ? "" : ";") + objNode.asText();
            }
        }
        else if ( node.isObject() ) {
            value = "";
            for (final JsonNode objNode : node) {
                value += (value.equals("") ? "" : ";") + objNode.asText();
            }
        }
        else {
            value = node.asText();
        }
        return value;
    }


    /**
     * Converts search parameters map from <K,V> -> <K,Parameterfield> into hashmap <K, V> decoding field values
     */
    public static HashMap<String, String> getParamsFromFields(HashMap<String, ParameterField> searchFields ) {
        // HashMap output, so parameter order in the request is unspecified; each field goes
        // through the branches in a fixed order: range, value, global, then everything else.
        HashMap<String, String> parameters = new HashMap<String, String>();

        for (String key : searchFields.keySet()) {
            ParameterField field = searchFields.get(key);

            if (field instanceof RangeParameterField) {
                RangeParameterField rangeFieldRange = (RangeParameterField)field;

                for (Map.Entry<String, String> entry : rangeFieldRange.value.entrySet()) {

                    // search[{FIELD_KEY}:{range key}]
                    StringBuffer urlKey = new StringBuffer();
                    // Example: urlKey "price" with entry from mapped to "1 000" gives key
                    // "search[price:from]" and value "1000", since spaces are stripped; empty
                    // bounds are skipped.
                    urlKey.append( "search" ).append( "[" ).append(rangeFieldRange.urlKey).append( ":" ).append( entry.getKey() ).append( "]" );

                    String val = entry.getValue();
                    if (!TextUtils.isEmpty(val)) {
                        parameters.put(urlKey.toString(), val.replace(" ", ""));
                    }
                }
                continue;
            }
            if (field instanceof ValueParameterField) {
                ValueParameterField valueField = (ValueParameterField)field;

                // Distance is dropped only when city_id is present with an empty value; if city_id
                // is absent from the map, distance is still sent.
                if(field.name.equals(ParameterFieldKeys.DISTANCE) &&
                        searchFields.containsKey("city_id") &&
                        TextUtils.isEmpty(searchFields.get("city_id").getValue())){
                    continue;
                }
                // Currency is sent under its bare urlKey, not wrapped in search[...].
                if (field.name.equals("currency")) {
                    if (!TextUtils.isEmpty(field.getValue())) {
                        parameters.put(field.urlKey, field.getValue());
                    }
                } else if (!valueField.isMultiSelect) {
                    // A single-select field sends only its first value; later values are ignored.
                    if (valueField.value.size() > 0) {
                        String val = valueField.value.get(0);
                        if (!TextUtils.isEmpty(val)) {
                            parameters.put("search[" + field.urlKey + "]", val);
                        }
                    }
                } else {
                    // index advances only for non-empty values, so indices stay contiguous:
                    // ["a","","b"] gives [0]=a and [1]=b.
                    int index = 0;
                    for (String val : valueField.value) {
                        if (!val.equals("")) {
                            parameters.put("search[" + field.urlKey + "][" + (index++) + "]", val);
                        }
                    }

                }
                continue;
            }
            // min_id, even when global, skips the search[...] wrapping and falls through to the
            // bare urlKey below.
            if (field.isGlobal && (!field.name.equals("min_id"))) {
                if (!TextUtils.isEmpty(field.value)) {
                        parameters.put("search" + "[" + field.urlKey + "]",
                                field.value);
                }
                continue;
            }
            // Non-global plain fields, and min_id, go out under the bare urlKey; empty values are
            // omitted.
            if (!TextUtils.isEmpty(field.value)) {
                parameters.put(field.urlKey, field.value);
            }
        }

        return parameters;
    }

}
