/*
 * Keeps the selected keys of a choice parameter as a list and renders them through the label
 * lookup in values.vals. setValue(String) splits semicolon-joined text into the list and builds
 * displayValue, and getValue joins the list back with semicolons.
 */
package pl.velvolin.data.fields;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.velvolin.data.parameters.BaseParameterDefinition;
import pl.velvolin.data.parameters.ParameterDefinition;
import pl.velvolin.data.parameters.ValueValues;

public class ValueParameterField extends ParameterField implements Serializable {
    /**
     * Hides the parent's value field, so an unqualified value in this class refers to this list.
     */
    public List<String> value = new ArrayList<>();
    public ValueValues values = new ValueValues();
    public boolean isMultiSelect = true;

    public ValueParameterField(String name, String key, String label, String icon) {
        super(name, key, label, icon);
    }

    public ValueParameterField(BaseParameterDefinition definition) {
        super(definition);
    }

    public ValueParameterField(ParameterDefinition definition) {
        super(definition);
    }

    public ValueParameterField(ParameterDefinition definition, ValueValues values) {
        super(definition);
        this.values = values;
    }

    @Override
    public String getDisplayValue() {
        StringBuilder sb = new StringBuilder();
        for (String val : value) {
            // When no labels exist the key itself is shown; otherwise a key with no label is
            // skipped. Example: keys [a, c] with vals {a=Apple} give "Apple".
            String label = values.vals.isEmpty() ? val : values.vals.get(val);
            if (label == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(label);
        }
        return sb.toString();
    }

    @Override
    public void setValue(String text) {
        if (text != null) {
            super.value = text;
            // String.split drops trailing empty pieces, so "a;b;" gives the keys [a, b].
            String[] vals = text.split(";");
            value = new ArrayList<>();
            for (int i = 0; i < vals.length; i++) {
                value.add(vals[i]);
            }

            displayValue = "";
            // Only labelled keys are shown, and with no labels the raw text is used. Example:
            // "a;b" with vals {a=Apple} gives displayValue "Apple".
            if (values.vals.size() > 0) {
                for (String k : vals) {
                    if (values.vals.containsKey(k)) {
                        if (!TextUtils.isEmpty(displayValue))
                            displayValue += ", ";
                        displayValue += values.vals.get(k);
                    }
                }
            } else {
                displayValue = super.value;
            }
        }
    }

    @Override
    public String getValue() {
        return TextUtils.join(";", value);
    }

    @Override
    public void setValue(HashMap<String, String> map) {
        value = new ArrayList<>();

        // Map keys are ignored; the values are taken in HashMap iteration order, which is not
        // fixed.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            value.add(entry.getValue());
        }
        displayValue = getDisplayValue();
    }

    @Override
    public void clearValue() {
        // Only the list is reset; displayValue and the parent's string keep their old contents.
        value = new ArrayList<>();
    }

    @Override
    public boolean hasEqualsValues(ParameterField compare) {
        // Compares the offered options, not the selected keys, and any type other than the two
        // handled is never equal.
        return compare instanceof RangeParameterField
                ? hasEqualsValues((RangeParameterField) compare)
                : compare instanceof ValueParameterField
                ? hasEqualsValues((ValueParameterField) compare)
                : false;
    }

    public boolean hasEqualsValues(ValueParameterField compare) {
        return values.vals.equals(compare.values.vals);
    }

    public boolean hasEqualsValues(RangeParameterField compare) {
        return false;
    }
}
