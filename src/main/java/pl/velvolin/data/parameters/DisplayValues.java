/*
 * Turns a parameter field's stored value into display text, taking localized labels from the given
 * Context. getDisplayValueFromValue is the entry point: plain fields return their value unchanged,
 * and range fields pick a decoder by field type. The from/to decoders build their text through
 * appendWithPrefix and then trim it.
 */
package pl.velvolin.data.parameters;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.i18n.I18n;

public class DisplayValues {

    public static String getDisplayValueFromValue(Context context, ParameterField parameterField) {
        String ret = "";
        // Range fields hold a key-value map rather than one string. Price uses decodePrice, salary
        // uses decodeFromTo, and any other type reads the entry under the empty key.
        if (parameterField instanceof RangeParameterField) {
            if (parameterField.type.equals("price")) {
                ret = decodePrice(context, ((RangeParameterField) parameterField).value);
            } else if (parameterField.type.equals("salary")) {
                ret = decodeFromTo(context, ((RangeParameterField) parameterField).value);
            } else {
                ret = decodeFirstValue(((RangeParameterField) parameterField).value);
            }
        } else {
            ret = parameterField.value;
        }
        return ret;
    }

    public static String decodePrice(Context context, HashMap<String, String> hashMap) {
        // Key 0 holds the price kind, 1 the amount and 2 the arranged flag. With no recognised
        // kind, the raw amount is returned, possibly null.
        String ret = hashMap.get("1");
        if (hashMap.containsKey("0") && hashMap.get("0").equals("price")) {
            String amount = hashMap.get("1") == null ? "" : hashMap.get("1");
            // For example, 0=price, 1=1500, 2=1 yields the formatted amount, a comma and the
            // arranged label. With a blank amount the comma is dropped and only the label follows.
            ret = I18n.formatNumber(amount).trim() + ((hashMap.containsKey("2") && (hashMap.get("2").equals("1") || hashMap.get("2").equals("arranged"))) ? ((amount.trim().length() == 0 ? "" : ", ") + context.getString(R.string.arranged)) : "");
        } else if (hashMap.containsKey("0") && hashMap.get("0").equals("free")) {
            ret = context.getString(R.string.free);
        } else if (hashMap.containsKey("0") && hashMap.get("0").equals("exchange")) {
            ret = context.getString(R.string.exchange);
        } else if (hashMap.containsKey("0") && hashMap.get("0").equals("arranged")) {
            ret = context.getString(R.string.arranged);
        }
        return ret;

    }

    public static String decodeSalary(Context context, HashMap<String, String> hashMap) {
        String ret = decodeFromTo(context, hashMap);
        // The note is added only when the arranged key has a non-empty value, so from=10 with
        // arranged=1 gives "<from> 10 (<arranged>)".
        if (hashMap.containsKey("arranged") && !TextUtils.isEmpty(hashMap.get("arranged"))) {
            ret = ret + " (" + context.getString(R.string.arranged) + ")";
        }
        return ret;
    }

    public static String decodeFromTo(Context context, HashMap<String, String> hashMap) {

        String ret = "";
        // With from=10 and to=20 this yields "<from> 10 <to> 20". With only to=20, the first call
        // leaves the string empty, so no leading space appears.
        ret = appendWithPrefix(ret, hashMap.get("from"), context.getString(R.string.from));
        ret = appendWithPrefix(ret, hashMap.get("to"), context.getString(R.string.to));
        ret = ret.trim();
        return ret;

    }

    public static String decodePriceFromTo(Context context, HashMap<String, String> hashMap) {

        String ret = "";
        String from = hashMap.get("from");
        // Keyword values of from are swapped for their localized labels before the prefix is
        // added, while to is used as given.
        if(from!=null && from.equals("free")){
            from = context.getString(R.string.free);
        }else if(from!=null && from.equals("exchange")){
            from = context.getString(R.string.exchange);
        }else if(from!=null && from.equals("arranged")){
            from = context.getString(R.string.arranged);
        }
        ret = appendWithPrefix(ret, from , context.getString(R.string.from));
        ret = appendWithPrefix(ret, hashMap.get("to"), context.getString(R.string.to));
        ret = ret.trim();
        return ret;

    }

    /**
     * A null or blank key leaves the source unchanged apart from the separator space. The caller's
     * trim removes the trailing space, so from "10" with no to gives "<from> 10".
     */
    protected static String appendWithPrefix(String source, String key, String prefix){
        if (key == null) {
            key = "";
        } else {
            key = key.trim();
        }
        return source + (source.equals("") ? "" : " ") + (key.equals("") ? "" : (prefix + " " + key));

    }

    protected static String decodeFirstValue(HashMap<String, String> hashMap) {
        // Returns an empty string, not null, when the empty key is absent.
        return hashMap.containsKey("") ? hashMap.get("") : "";
    }
}
