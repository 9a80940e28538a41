/*
 * Base form field for a parameter, built either from an explicit key, label and icon or copied
 * from a parameter definition. It keeps a raw value and a display value, which the String setter
 * keeps in step, and subclasses override the value methods for range data. The TYPE constants name
 * the input kinds, and type defaults to input.
 */
package pl.velvolin.data.fields;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import pl.velvolin.data.parameters.BaseParameterDefinition;
import pl.velvolin.data.parameters.ParameterDefinition;

public class ParameterField implements Serializable {
	public String name;
	public String postKey;
	public String urlKey;
	public String value;
	public String displayValue;
	public boolean isNumeric;
	public String icon;
	public String label;
	public String type = TYPE_INPUT;
	public String suffix;
	public HashMap<String, String> validators;
	public Integer order;
	public boolean isVisible = true;
	public boolean isGlobal = true;
	public boolean isReadOnly = false;
	public String id;
	public ArrayList<String> parentValues;
	public String parentId;
	public String offerSeek;

	/**
	 * One key serves as name, URL key and post key.
	 */
	public ParameterField(String key, String label, String icon) {
		this.name = key;
		this.urlKey = key;
		this.postKey = key;
		this.label = label;
		this.icon = icon;
	}

	/**
	 * The name is kept separate from the key, and the key is used for both the URL key and the
	 * post key.
	 */
	public ParameterField(String name, String key, String label, String icon) {
		this.name = name;
		this.urlKey = key;
		this.postKey = key;
		this.label = label;
		this.icon = icon;
	}

	public ParameterField(String name, String key, String label, String icon, boolean isVisible) {
		this.name = name;
		this.urlKey = key;
		this.postKey = key;
		this.label = label;
		this.icon = icon;
		this.isVisible = isVisible;
	}

	/**
	 * Copies references, so validators and parentValues share the definition's collections;
	 * parentValues comes from parentCode.
	 */
	public ParameterField(ParameterDefinition definition) {
		this.id = definition.id;
		this.name = definition.name;
		this.type = definition.type;
		this.urlKey = definition.urlKey;
		this.postKey = definition.postKey;
		this.label = definition.label;
		this.suffix = definition.suffix;
		this.validators = definition.validators;
		this.order = definition.order;
		this.isNumeric = definition.isNumeric;
		this.offerSeek = definition.offerSeek;

		this.parentId = definition.parentId;
		this.parentValues = definition.parentCode;
	}

	/**
	 * The base definition supplies no suffix, validators or numeric flag, so these become null or
	 * false and order becomes 0. Order 0 is non-null, so ParameterFieldSortComparator sorts these
	 * fields ahead of unordered ones.
	 */
	public ParameterField(BaseParameterDefinition definition) {
		this.id = definition.id;
		this.name = definition.key;
		this.type = definition.type;
		this.urlKey = definition.urlKey;
		this.postKey = definition.postKey;
		this.label = definition.label;
		this.suffix = null;
		this.validators = null;
		this.order = 0;
		this.isNumeric = false;

		this.parentId = definition.parentId;
		this.parentValues = definition.parentCode;
	}

	public String getDisplayValue() {
		return this.displayValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String v) {
		this.value = v;
		this.displayValue = v;

	}

	/**
	 * Both values come from the entry under the "" key, and a map without that key sets both to
	 * null.
	 */
	public void setValue(HashMap<String, String> v) {
		this.value = v.get("");
		this.displayValue = v.get("");
	}

	/**
	 * Only value is reset; displayValue keeps its previous text.
	 */
	public void clearValue() {
		this.value = "";
	}

	/**
	 * The base version treats any two fields as equal, and RangeParameterField overrides this.
	 */
	public boolean hasEqualsValues(ParameterField compare) {
		return true;
	}

	public String getKeyInPostAd() {
		return postKey;
	}

	/**
	 * Both branches return postKey unless a subclass overrides getKeyInPostAd; a null request
	 * throws NullPointerException on unboxing.
	 */
	public String getKey(Boolean request) {
		if (request)
			return getKeyInPostAd();
		return postKey;
	}

	/**
	 * These are the strings compared against type, which defaults to TYPE_INPUT.
	 */
	public static final String TYPE_INPUT = "input";
	public static final String TYPE_SELECT = "select";
	public static final String TYPE_MULTICHOICE = "checkboxes";
	public static final String TYPE_DEPENDENT = "dependent";
	public static final String TYPE_PRICE = "price";
	public static final String TYPE_HIDDEN = "hidden";
	public static final String TYPE_CHECKBOXSINGLE = "checkboxsingle";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_YEAR = "year";
	public static final String TYPE_SALARY = "salary";

}
