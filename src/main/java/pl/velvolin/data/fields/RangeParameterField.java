/*
 * Parameter field that holds a from/to range in a string map, which hides the parent's String
 * value. The string form is "from;to" or just "from". setValue(String) parses it into the map and
 * builds display text through DisplayValues, getValue joins it back, and setValue(Map) round-trips
 * through both. range holds per-key value lists, and hasEqualsValues compares only those lists.
 */
package pl.velvolin.data.fields;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.velvolin.application.TablicaApplication;
import pl.velvolin.data.parameters.BaseParameterDefinition;
import pl.velvolin.data.parameters.DisplayValues;
import pl.velvolin.data.parameters.ParameterDefinition;

public class RangeParameterField extends ParameterField implements Serializable {
	public HashMap<String, ArrayList<String>> range;
	/**
	 * Code that reads the field through a ParameterField reference sees the parent's String
	 * instead, which super.setValue fills.
	 */
	public HashMap<String, String> value = new HashMap<String, String>();

	public RangeParameterField(String key, String label, String icon) {
		super(key, label, icon);
	}

	public RangeParameterField(ParameterDefinition definition) {
		super(definition);
	}

	/**
	 * Appends every map value with a trailing space, in HashMap iteration order, so from and to
	 * may appear in either order.
	 */
	@Override
	public String getDisplayValue() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> r : value.entrySet()) {
			sb.append(r.getValue());
			sb.append(" ");
		}
		return sb.toString();
	}

	public RangeParameterField(BaseParameterDefinition definition) {
		super(definition);
	}

	public RangeParameterField(BaseParameterDefinition definition, HashMap<String, ArrayList<String>> range) {
		super(definition);
		this.range = range;
	}

	/**
	 * Example: {from=10, to=20} gives "10;20", {from=10, to=""} gives "10", and a map holding only
	 * to gives ";20".
	 */
	@Override
	public String getValue() {
		String result = "";
		if (value.containsKey("from")) {
			result = value.get("from");
		}
		if (value.containsKey("to") && !TextUtils.isEmpty(value.get("to"))) {
			result += ";" + value.get("to");
		}
		return result;
	}

	@Override
	public void setValue(String v) {
		// Stores the raw text in the parent's String value and displayValue first; for non-null
		// input, displayValue is replaced below.
		super.setValue(v);
		if (v != null) {
			// "10;20" becomes {from=10, to=20} and "10" becomes {from=10}. split drops trailing
			// empty parts, so "10;" also gives {from=10}, and "" gives {from=""}.
			String[] vals = v.split(";");
			this.value = new HashMap<String, String>();
			if (vals.length > 1) {
				value.put("to", vals[1]);
			}
			if (vals.length > 0) {
				value.put("from", vals[0]);
			}
			this.displayValue = DisplayValues.decodeFromTo(TablicaApplication.getContext(), value);
		}
	}

	/**
	 * The new map is replaced at once by reparsing its from;to form, which drops any other keys.
	 * displayValue then ends up as the plain joined text rather than the DisplayValues text.
	 */
	@Override
	public void setValue(HashMap<String, String> v) {
		value = v;
		this.setValue(getValue());
		this.displayValue = getDisplayValue();
	}

	/**
	 * Leaves displayValue and the parent's String value untouched.
	 */
	@Override
	public void clearValue() {
		this.value = new HashMap<String, String>();
	}

	/**
	 * Dispatches on the runtime type so that the overloads below run; two range fields match only
	 * when their range maps are equal, not their current values.
	 */
	@Override
	public boolean hasEqualsValues(ParameterField compare) {
		if (compare instanceof RangeParameterField)
			return this.hasEqualsValues((RangeParameterField) compare);
		else if (compare instanceof ValueParameterField)
			return this.hasEqualsValues((ValueParameterField) compare);
		return false;
	}

	public boolean hasEqualsValues(RangeParameterField compare) {
		return this.range == null ? compare.range == null : this.range.equals(compare.range);
	}

	public boolean hasEqualsValues(ValueParameterField compare) {
		return false;
	}
}
