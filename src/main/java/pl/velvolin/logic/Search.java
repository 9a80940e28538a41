/*
 * Builds the search form's parameter fields and loads them into the application's current
 * parameters controller. Default global fields come first (query, location, category, view,
 * currency, order). Category-specific fields are built from the definitions the parameters
 * controller holds: params, ranges, values, view parameters and view values. The results are
 * written back through setSearchFields, setSingleFields or setField when an observed search is
 * restored, a category is picked, a filter screen returns or autocomplete supplies extra params.
 * Every method is static, so the only shared state is the controller returned by
 * TablicaApplication and the LocationCache flag.
 */
package pl.velvolin.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

import pl.velvolin.R;
import pl.velvolin.activities.AdsFilteringActivity;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.data.Category;
import pl.velvolin.data.ObservedSearch;
import pl.velvolin.data.ParamFieldsController;
import pl.velvolin.data.SearchParam;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.data.fields.CategoryParameterField;
import pl.velvolin.data.fields.LocationParameters;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.data.fields.PriceParameterField;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.fields.SalaryParemeterField;
import pl.velvolin.data.fields.ValueParameterField;
import pl.velvolin.data.parameters.Parameter;
import pl.velvolin.data.parameters.Range;
import pl.velvolin.data.parameters.Value;
import pl.velvolin.data.parameters.ValueValues;
import pl.velvolin.data.parameters.ViewParameter;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.LocationCache;
import pl.velvolin.helpers.SearchHelper;

/**
 * Holds only static helpers; an instance carries no state.
 */
public class Search {
	public Search() {
	}

	/**
	 * The insertion order of the puts below sets the iteration order of the returned map: query,
	 * description, city, district, region, distance, category, view, min_id, currency, order. The
	 * four location fields come from LocationCache when its data is valid. Otherwise they are
	 * freshly built defaults.
	 */
	public static LinkedHashMap<String, ParameterField> generateDefaultParamFields(Context context) {
		Resources res = context.getResources();

		LinkedHashMap<String, ParameterField> parameters = new LinkedHashMap<>();

		ParameterField queryField = new ParameterField(ParameterFieldKeys.QUERY, ParameterFieldKeys.QUERY, res.getString(R.string.search_with_dots), null);
		ParameterField descriptionField = new ParameterField(ParameterFieldKeys.DESCRIPTION, ParameterFieldKeys.DESCRIPTION, res.getString(R.string.in_description), null);
		LocationParameters locationParams = LocationCache.readLocationData(context);
		// Reusing the cached location fields sets the static LocationCache flag to true. Nothing
		// in this method sets it back to false.
		if (locationParams != null && locationParams.isValid()) {
			LocationCache.locationParamsLoadedFromFile = true;
		} else {
			ParameterField cityField = new ParameterField("city_id", "city_id", res.getString(R.string.select_location), "drawable:// 2130837781");
			ParameterField districtField = new ParameterField("district_id", "district_id", "", null, false);
			ParameterField regionField = new ParameterField("region_id", "region_id", "", null, false);
			ParameterField distanceField = prepareDefaultDistanceField(context);
			locationParams = new LocationParameters(cityField, districtField, regionField, distanceField);
		}
		CategoryParameterField categoryField = prepareDefaultCategoryField(context);
		ValueParameterField viewField = prepareDefaultViewTypeField(context);
		ParameterField minIdField = new ParameterField("min_id", "min_id", "", null, false);

		ParameterField currencyField = prepareDefaultCurrencyField(context);
		ParameterField orderField = new ParameterField("order", "order", "");

		// Other methods look fields up by these exact keys, for example "city_id" when restoring
		// an observed search's location label.
		parameters.put(ParameterFieldKeys.QUERY, queryField);
		parameters.put(ParameterFieldKeys.DESCRIPTION, descriptionField);
		parameters.put("city_id", locationParams.getCityField());
		parameters.put("district_id", locationParams.getDistrictField());
		parameters.put("region_id", locationParams.getRegionField());
		parameters.put(ParameterFieldKeys.DISTANCE, locationParams.getDistanceField());
		parameters.put(ParameterFieldKeys.CATEGORY, categoryField);
		parameters.put(ParameterFieldKeys.VIEW, viewField);
		parameters.put("min_id", minIdField);
		parameters.put("currency", currencyField);
		parameters.put("order", orderField);
		return parameters;
	}

    /**
     * Fields for the excluded keys are taken from the current controller and overlaid on fresh
     * defaults. Those keys therefore keep the controller's field in place of the default one. For
     * example, excluded {"city_id"} keeps city_id in its default position but with the
     * controller's field. A key absent from the defaults is appended at the end. A key the
     * controller lacks is stored with a null field.
     */
    public static LinkedHashMap<String, ParameterField> generateDefaultParamFieldsWithExclussion(Context context, String[] excluded) {
        LinkedHashMap<String, ParameterField> exludedList = new LinkedHashMap<>();
        for (int i = 0; i < excluded.length; i++) {
            exludedList.put(excluded[i], TablicaApplication.getCurrentParametersController().get(excluded[i]));
        }

        LinkedHashMap<String, ParameterField> fields = generateDefaultParamFields(context);
        fields.putAll(exludedList);

        return fields;
    }

	public static CategoryParameterField prepareDefaultCategoryField(Context context) {
		return new CategoryParameterField(ParameterFieldKeys.CATEGORY, ParameterFieldKeys.CATEGORY, context.getString(R.string.selected_category), "drawable:// 2130837771");
	}

	/**
	 * Builds a single-select field whose keys keep the array order "0" to "100". Each label is the
	 * distance prefixed with "+" and followed by the localized km string, so "5" is shown as "+5
	 * km".
	 */
	public static ValueParameterField prepareDefaultDistanceField(Context context) {
		ValueParameterField distanceField = new ValueParameterField(ParameterFieldKeys.DISTANCE, ParameterFieldKeys.DISTANCE, context.getString(R.string.select_distance), "drawable:// 2130837773");
		distanceField.isVisible = true;
		distanceField.isMultiSelect = false;
		HashMap<String, String> distanceValues = new HashMap<>();
		String[] distances = {"0", "5", "10", "15", "30", "50", "75", "100"};
		String km = context.getString(R.string.km);
		for (String distance : distances) {
			distanceValues.put(distance, "+" + distance + " " + km);
		}

		// The "5" preselection is added only when the configured location tool version is 6 or
		// higher. Otherwise the value list is left as the constructor created it.
		if (Config.getConfiguration().applicationConfig.locationToolVersion >= 6) {
			distanceField.value.add("5");
		}

		// The vals map is a HashMap, so the ordered keys list is what carries the display order.
		distanceField.values.vals = distanceValues;
		distanceField.values.keys = new ArrayList<>(Arrays.asList(distances));

		return distanceField;
	}

	/**
	 * Builds a hidden view-type field with two options. It is preselected to "gallery" or "list"
	 * from Config.listType. Unlike the distance field, only values.vals is assigned here, not
	 * values.keys.
	 */
	private static ValueParameterField prepareDefaultViewTypeField(Context context) {
		ValueParameterField viewField = new ValueParameterField(ParameterFieldKeys.VIEW, ParameterFieldKeys.VIEW, context.getString(R.string.viewby_search_label), null);
		viewField.isVisible = false;
		viewField.isMultiSelect = false;
		HashMap<String, String> viewValues = new HashMap<>();
		viewValues.put("list", context.getString(R.string.search_list));
		viewValues.put("gallery", context.getString(R.string.search_gallery));
		viewField.values.vals = viewValues;
		// list type 3 is the gallery view
		if (Config.listType == 3) {
			viewField.value.add("gallery");
		} else {
			viewField.value.add("list");
		}

		return viewField;
	}

	/**
	 * Builds a hidden, non-global, single-select currency field from the controller's currency
	 * map. Its keys list follows that map's keySet iteration order. The value starts as a single
	 * empty-string entry.
	 */
	public static ValueParameterField prepareDefaultCurrencyField(Context context) {
		ValueParameterField currencyField = new ValueParameterField("currency", "currency", context.getString(R.string.currency), null);
		currencyField.isVisible = false;
		currencyField.isGlobal = false;
		currencyField.type = "select";
		currencyField.isMultiSelect = false;
		currencyField.values.vals = TablicaApplication.getParametersController().getCurrenciesAsHashMap();
		currencyField.values.keys = new ArrayList<>(TablicaApplication.getParametersController().getCurrenciesAsHashMap().keySet());
		currencyField.value.add("");
		return currencyField;
	}

	/**
	 * Writes the same text as both the stored value and the displayed value of the current
	 * controller's query field.
	 */
	public static void setQueryParameterFieldValue(String val) {
		ParameterField f = TablicaApplication.getCurrentParametersController().getQuery();
		f.value = val;
		f.displayValue = val;
	}

	/**
	 * Clears each field's value through clearValue; every entry stays in the map.
	 */
	public static void clearDefaultValues(LinkedHashMap<String, ParameterField> fields) {
		for (ParameterField p : fields.values()) {
			p.clearValue();
		}
	}

	/**
	 * Rebuilds the whole search form from a saved search and replaces the controller's fields with
	 * it. The steps run in order: cleared defaults, the category, removal of extra params, the
	 * category's search fields, saved values applied by key and then by urlKey, matching view
	 * fields, the location label, and an "observed" marker.
	 */
	public static void restoreSearchFieldsFromObservedSearch(Context context, ObservedSearch observedSearch) {
		LinkedHashMap<String, ParameterField> fields = generateDefaultParamFields(context);
		clearDefaultValues(fields);

		Category category = Categories.findCategory(context, observedSearch.category);

		ParameterField categoryField = fields.get(ParameterFieldKeys.CATEGORY);

		// The category id is stored even when no matching category is found. In that case the
		// display value stays cleared and no parents list is set.
		categoryField.value = observedSearch.category;

		if (category != null) {
			categoryField.displayValue = category.name;
			if (categoryField instanceof CategoryParameterField) {
				((CategoryParameterField) categoryField).parentsList = Search.findParentsForCategory(observedSearch.category, category.name);
			}
		}

		SearchHelper.removeExtraParams(fields);

		// put single selects
		List<ParameterField> tabFields = getSearchDefinitionForCategory(observedSearch.category);
		// Category search fields are marked visible and replace any default field that has the
		// same name.
		for (ParameterField f : tabFields) {
			f.isVisible = true;
			fields.put(f.name, f);
		}

		// Saved params are matched against map keys. The category key always takes the else branch
		// because its value was set above. appendUncommonObservedField then ignores it, since it
		// only accepts "paidads_id_index". Any other unmatched key is dropped.
		for (Map.Entry<String, String> p : observedSearch.parameters.searchParams.entrySet()) {
			if (fields.containsKey(p.getKey()) && !p.getKey().equals(ParameterFieldKeys.CATEGORY)) {
				fields.get(p.getKey()).setValue(p.getValue());
			} else {
				appendUncommonObservedField(fields, p.getKey(), p.getValue());
			}
		}

		// A second pass matches saved params by each field's urlKey, which can differ from its map
		// key. A field whose urlKey equals its key receives the same value twice.
		for (ParameterField f : fields.values()) {
			if (observedSearch.parameters.searchParams.containsKey(f.urlKey) && !f.urlKey.equals(ParameterFieldKeys.CATEGORY)) {
				f.setValue(observedSearch.parameters.searchParams.get(f.urlKey));
			}
		}

		// A view field is added only when the saved params contain its urlKey, so view filters the
		// saved search did not use stay off the form.
		if (category != null && !TextUtils.isEmpty(category.id)) {
			ArrayList<ParameterField> viewFields = Search.getViewFieldsDefinitionForCategory(category.id);
			for (ParameterField f : viewFields) {
				if (observedSearch.parameters.searchParams.containsKey(f.urlKey)) {
					f.setValue(observedSearch.parameters.searchParams.get(f.urlKey));
					fields.put(f.name, f);
				}
			}
		}

		// The city field's label is taken from the "name" entry of the saved "location" mobile
		// label, when one exists.
		if (observedSearch.mobileLabels != null && observedSearch.mobileLabels.containsKey("location")) {
			fields.get("city_id").displayValue = observedSearch.mobileLabels.get("location").get("name");
		}

		// A non-global marker field with value "1" is added so the restored form carries an
		// observed flag.
		ParameterField observedSearchField = new ParameterField("observed", "observed", "", null, false);
		observedSearchField.isGlobal = false;
		observedSearchField.value = "1";
		fields.put("observed", observedSearchField);

		TablicaApplication.getCurrentParametersController().setSearchFields(fields);
	}

	/**
	 * Only the "paidads_id_index" key is turned into a non-global range field. Any other key
	 * passed here adds nothing.
	 */
	protected static void appendUncommonObservedField(LinkedHashMap<String, ParameterField> fields, String key, String value) {
	    if (key.equals("paidads_id_index")) {
	        RangeParameterField f = new RangeParameterField(key, key, "");
	        f.isGlobal = false;
	        f.setValue(value);
	        fields.put(key, f);
	    }
    }

	/**
	 * Builds search-form view fields for a category and skips the "order" view parameter. Each
	 * field's order is its index in the controller list plus 1000, so the entry at index 2 gets
	 * 1002. Skipped entries still use up their index.
	 */
	public static ArrayList<ParameterField> getViewFieldsDefinitionForCategory(String categoryId) {
		ArrayList<ParameterField> paramsFields = new ArrayList<>();

		ArrayList<ViewParameter> viewParameters = TablicaApplication.getParametersController().getViewParameters();
		if (viewParameters != null) {
			for (int i = 0; i < viewParameters.size(); i++) {
				ViewParameter param = viewParameters.get(i);
				if (param.parameter.urlKey.equals("order")) {
					continue;
				}
				ParameterField newField = generateViewParameterFieldFromParam(param, categoryId, true);
				if (newField != null) {
					newField.order = i + 1000;
					paramsFields.add(newField);
				}
			}
		}

		return paramsFields;
	}

	/**
	 * Returns null unless the parameter belongs to the requested form, is not of type "hidden" and
	 * lists the category. A ranged parameter becomes a range field with no ranges attached. Any
	 * other parameter becomes a single-select value field filled from the view values.
	 */
	private static ParameterField generateViewParameterFieldFromParam(ViewParameter param, String categoryId, boolean isSearchForm) {
		ParameterField createdField = null;
		boolean isUsedOnSearchForm = (isSearchForm && param.parameter.hasSearchingForm);
		boolean isUsedOnAddingForm = (!isSearchForm && param.parameter.hasAddingForm);

		if ((isUsedOnSearchForm || isUsedOnAddingForm) && !param.parameter.type.equals("hidden") && param.categories.contains(categoryId)) {
			if (param.parameter.hasRanges) {
				RangeParameterField field = new RangeParameterField(param.parameter);
				field.isGlobal = false;
				createdField = field;
			} else {
				ValueParameterField field = new ValueParameterField(param.parameter);
				appendValuesToViewField(param, categoryId, field);
				field.isGlobal = false;
				field.isMultiSelect = false;
				createdField = field;
			}
		}

		return createdField;
	}

	/**
	 * Uses the first view Value that matches both the parameter key and the category. The field
	 * then shares that Value's values object, so removing the empty-string key and list entry acts
	 * on that shared object.
	 */
	private static void appendValuesToViewField(ViewParameter param, String categoryId, ParameterField field) {
		if (field instanceof ValueParameterField || field instanceof PriceParameterField) {
			ArrayList<Value> values = TablicaApplication.getParametersController().getViewValues();
			if (values != null) {
				for (int rI = 0, valuesSize = values.size(); rI < valuesSize; rI++) {
					Value value = values.get(rI);
					if (value.keys.contains(param.parameter.key) && value.categories.contains(categoryId)) {
						if (field instanceof ValueParameterField) {
							((ValueParameterField) field).values = value.values;
							((ValueParameterField) field).values.vals.remove("");;
							((ValueParameterField) field).values.keys.remove("");;
						}

						break;
					}
				}
			}
		}
	}


	/**
	 * Shortcut for the search-form variant of getSearchFieldsDefinitionForCategory.
	 */
	public static ArrayList<ParameterField> getSearchDefinitionForCategory(String categoryId) {
		return getSearchFieldsDefinitionForCategory(categoryId, true);
	}

	public static ArrayList<ParameterField> getSearchFieldsDefinitionForCategory(String categoryId, Boolean isSearchForm) {
		ArrayList<Parameter> parameters = TablicaApplication.getParametersController().getParams();
		return generateParameterFieldsForParameters(categoryId, parameters, isSearchForm);
	}

	/**
	 * A null parameter list gives an empty result. Fields keep the controller's parameter order,
	 * and parameters that produce no field are skipped.
	 */
	private static ArrayList<ParameterField> generateParameterFieldsForParameters(String categoryId, ArrayList<Parameter> parameters, boolean isSearchForm) {
		ArrayList<ParameterField> paramsFields = new ArrayList<>();

		if (parameters != null) {
			for (int i = 0; i < parameters.size(); i++) {
				Parameter param = parameters.get(i);
				ParameterField newField = generateParameterFieldFromParam(param, categoryId, isSearchForm);
				if (newField != null) {
					paramsFields.add(newField);
				}
			}
		}

		return paramsFields;
	}

	/**
	 * Applies the same form, hidden and category filter as the view variant, then chooses the
	 * field class by type. "date" gives a plain field. "price" and "salary" get both ranges and
	 * values. Other types get a range field when ranged and a value field otherwise.
	 */
	private static ParameterField generateParameterFieldFromParam(Parameter param, String categoryId, boolean isSearchForm) {
		ParameterField createdField = null;
		boolean isUsedOnSearchForm = (isSearchForm && param.parameter.hasSearchingForm);
		boolean isUsedOnAddingForm = (!isSearchForm && param.parameter.hasAddingForm);

		if ((isUsedOnSearchForm || isUsedOnAddingForm) && !param.parameter.type.equals("hidden") && param.categories.contains(categoryId)) {
			if (param.parameter.type.equals("date")) {
				ParameterField field = new ParameterField(param.parameter);
				field.isGlobal = false;
				createdField = field;
			} else if (param.parameter.type.equals("price")) {
				PriceParameterField field = new PriceParameterField(param.parameter);

				// appendRangesToField accepts a RangeParameterField, so price and salary fields
				// are range fields as well.
				appendRangesToField(param, categoryId, field);
				appendValuesToField(param, categoryId, field);
				field.isGlobal = false;
				// On the adding form, a price whose only option is "free" is preset to the map
				// {"0":"free","1":"","2":""}.
				if (!isSearchForm && field.values.vals.size() == 1 && field.values.vals.containsKey("free")) {
					HashMap<String, String> priceValue = new HashMap<>();
					priceValue.put("0", "free");
					priceValue.put("1", "");
					priceValue.put("2", "");
					field.setValue(priceValue);
				}
				createdField = field;
			} else if (param.parameter.type.equals("salary")) {
				SalaryParemeterField field = new SalaryParemeterField(param.parameter);
				appendRangesToField(param, categoryId, field);
				appendValuesToField(param, categoryId, field);
				field.isGlobal = false;
				createdField = field;
			} else {
				if (param.parameter.hasRanges) {
					RangeParameterField field = new RangeParameterField(param.parameter);
					appendRangesToField(param, categoryId, field);
					field.isGlobal = false;
					createdField = field;
				} else {
					ValueParameterField field = new ValueParameterField(param.parameter);
					appendValuesToField(param, categoryId, field);
					field.isGlobal = false;
					createdField = field;

				}
			}
		}

		return createdField;
	}

	/**
	 * Takes the first controller Value that matches both the parameter key and the category. Value
	 * fields also receive that Value's icons. Price fields receive only its values.
	 */
	private static void appendValuesToField(Parameter param, String categoryId, ParameterField field) {
		if (field instanceof ValueParameterField || field instanceof PriceParameterField) {
			ArrayList<Value> values = TablicaApplication.getParametersController().getValues();
			if (values != null) {
				for (int rI = 0, valuesSize = values.size(); rI < valuesSize; rI++) {
					Value value = values.get(rI);
					if (value.keys.contains(param.parameter.key) && value.categories.contains(categoryId)) {
						if (field instanceof ValueParameterField) {
							((ValueParameterField) field).values = value.values;
							((ValueParameterField) field).values.icons = value.icons;
						} else if (field instanceof PriceParameterField) {
							((PriceParameterField) field).values = value.values;
						}

						break;
					}
				}
			}
		}
	}

	/**
	 * Attaches the values of the first Range that matches both key and category. If none matches,
	 * field.range is left unchanged.
	 */
	private static void appendRangesToField(Parameter param, String categoryId, RangeParameterField field) {
		ArrayList<Range> ranges = TablicaApplication.getParametersController().getRanges();
		if (ranges != null) {
			for (int rI = 0, rangesSize = ranges.size(); rI < rangesSize; rI++) {
				Range range = ranges.get(rI);
				if (range.keys.contains(param.parameter.key) && range.categories.contains(categoryId)) {
					field.range = range.values;
					break;
				}
			}
		}
	}

	/**
	 * Unlike generateViewParameterFieldFromParam, this checks no form flags and does not strip the
	 * empty-string option. Date and ranged view parameters yield null, so only value fields are
	 * produced.
	 */
	private static ParameterField generateParameterFieldFromViewParam(ViewParameter param, String categoryId) {
		ParameterField createdField = null;
		if (!param.parameter.type.equals("hidden") && param.categories.contains(categoryId)) {
			if (param.parameter.type.equals("date") || param.parameter.hasRanges)
				return createdField;
			ValueParameterField field = new ValueParameterField(param.parameter);
			ArrayList<Value> values = TablicaApplication.getParametersController().getViewValues();
			if (values != null) {
				for (int rI = 0, valuesSize = values.size(); rI < valuesSize; rI++) {
					Value value = values.get(rI);
					if (value.keys.contains(param.parameter.key) && value.categories.contains(categoryId)) {
						field.values = value.values;
						break;
					}
				}
			}
			field.isGlobal = false;
			createdField = field;
		}
		return createdField;
	}

	/**
	 * Turns category routing params into fields that already hold their values. The category's
	 * parameters are indexed by urlKey, and a later duplicate urlKey overwrites an earlier one.
	 * The output follows the iteration order of the routingParams HashMap. Entries with no
	 * matching definition produce no field.
	 */
	public static ArrayList<ParameterField> generateParameterFieldsForParametersAndBindValues(String categoryId, HashMap<String, String> routingParams, boolean isSearchForm) {
		ArrayList<ParameterField> paramsFields = new ArrayList<>();
		// get categorized params
		ArrayList<Parameter> parameters = TablicaApplication.getParametersController().getParams();
		HashMap<String, Parameter> mapOfParameters = new HashMap<>();
		for (Parameter param : parameters) {
			if (param.categories.contains(categoryId)) {
				mapOfParameters.put(param.parameter.urlKey, param);
			}
		}
		for (Map.Entry<String, String> entryParam : routingParams.entrySet()) {
			ParameterField newField = null;
			// check if is normal param
			Parameter paramDefinition = mapOfParameters.get(entryParam.getKey());
			// check if is ENUM param
			if (paramDefinition == null && entryParam.getKey().contains("_enum_")) {
				paramDefinition = mapOfParameters.get(entryParam.getKey().replace("_enum_", "_float_"));
			}

			// Among view parameters the last match wins, because the loop has no break.
			if (paramDefinition == null) {
				ArrayList<ViewParameter> viewParams = TablicaApplication.getParametersController().getViewParameters();
				for (ViewParameter viewParam : viewParams) {
					if (entryParam.getKey().equals(viewParam.parameter.urlKey) && viewParam.categories.contains(categoryId)) {
						newField = generateParameterFieldFromViewParam(viewParam, categoryId);
					}
				}
			} else {
				newField = generateParameterFieldFromParam(paramDefinition, categoryId, isSearchForm);
			}
			if (newField != null) {
				// Price is tested before range because a price field is also a range field. Both
				// receive the routed value only as their "from" bound.
				if (newField instanceof PriceParameterField) {
					HashMap<String, String> rangesValues = new HashMap<>();
					rangesValues.put("from", entryParam.getValue());
					((PriceParameterField) newField).setValue(rangesValues);
				} else if (newField instanceof RangeParameterField) {
					HashMap<String, String> rangesValues = new HashMap<>();
					rangesValues.put("from", entryParam.getValue());
					((RangeParameterField) newField).setValue(rangesValues);
				} else if (newField instanceof ValueParameterField) {
					((ValueParameterField) newField).setValue(entryParam.getValue());
				} else {
					newField.setValue(entryParam.getValue());
				}
				paramsFields.add(newField);
			}
		}

		return paramsFields;
	}

    /**
     * Percent-encodes the text as UTF-8 form data, so "a b" becomes "a+b". If the encoding is
     * reported as unsupported, the input is returned unchanged.
     */
    public static String encode(String q) {
        try {
            q = URLEncoder.encode(q, "utf-8");
        } catch (UnsupportedEncodingException ignore) {
        }
        return q;
    }

    /**
     * Returns an empty string for "" or "0". Otherwise it returns a query fragment: ("city_id",
     * "5") gives "&search[city_id]=5". The value is inserted as given, without encoding.
     */
    public static String toSearchArray(String field, String value) {
        return (value.equals("") || value.equals("0")) ? "" : "&search[" + field + "]=" + value ;
    }

    /**
     * Acts only on request code 3444 with RESULT_OK. It reads the "category" and
     * "parent_categories" extras and returns whether it handled the result.
     */
    public static boolean handleCategoryPick(int requestCode, int resultCode, Intent data, Context context) {
		boolean handled = false;
		if (3444 == requestCode && Activity.RESULT_OK == resultCode) {

			SimpleCategory category = data.getParcelableExtra("category");
			ArrayList<SimpleCategory> models = data.getParcelableArrayListExtra("parent_categories");

			Search.setCategoryFieldAndOtherFields(category, category.searchRoutingParams, models);

			handled = true;
		}
		return handled;
	}

	/**
	 * Writes the picked category's id and name into the current category field. Its parents list
	 * is rebuilt from models in the given order, and is empty when models is null. Routing params,
	 * when present, become bound fields passed to setSingleFields.
	 */
	public static void setCategoryFieldAndOtherFields(SimpleCategory category, Category.SearchRoutingParams searchRoutingParams, ArrayList<SimpleCategory> models) {
		CategoryParameterField categoryField = (CategoryParameterField)TablicaApplication.getCurrentParametersController().getCategory();
		categoryField.value = category.id;
		categoryField.displayValue = category.name;

		ArrayList<SerializablePair<String, String>> lists = new ArrayList<>();
		if (models != null) {
			for (SimpleCategory model : models) {
				lists.add(new SerializablePair<>(model.id, model.name));
			}
		}

		categoryField.parentsList = lists;

		if (searchRoutingParams != null && searchRoutingParams.params != null) {
			ArrayList<ParameterField> paramsFields = Search.generateParameterFieldsForParametersAndBindValues(categoryField.value, searchRoutingParams.params.routingParams, true);
			TablicaApplication.getCurrentParametersController().setSingleFields(paramsFields);
		}
	}

	/**
	 * The returned HashMap is copied into a LinkedHashMap, so the field order follows the
	 * HashMap's iteration, not the original form order. The return value of getParamsFromFields is
	 * not used here.
	 */
	public static boolean handleFiltering(int requestCode, int resultCode, Intent data, Context context) {
		boolean handled = false;
		if (AdsFilteringActivity.FILTERING_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {

			HashMap<String, ParameterField> params = (HashMap<String, ParameterField>) data.getSerializableExtra("PARAMS");

            ParamFieldsController controller = TablicaApplication.getCurrentParametersController();

            LinkedHashMap<String, ParameterField> newMap = new LinkedHashMap(params);
            controller.setSearchFields(newMap);

			SearchHelper.getParamsFromFields(controller.getFields());

			handled = true;
		}
		return handled;
	}

	/**
	 * Each extra param whose key names an existing controller field overwrites that field's raw
	 * value. A category field also gets its name and parents when the category is found. The field
	 * is then written back with setField, and keys with no field are ignored.
	 */
	public static void setExtraFieldsFromAutocomplete(Context context, SearchParam searchParam) {
		if (searchParam.extraParams.size() > 0) {

			for (Map.Entry<String, String> m : searchParam.extraParams.entrySet()) {
				ParameterField field = TablicaApplication.getCurrentParametersController().get(m.getKey());
				if (field != null) {
					field.value = m.getValue();

					if (field instanceof CategoryParameterField) {
						Category c = Categories.findCategory(context, field.value);
						if (c != null) {
							field.displayValue = c.name;
							((CategoryParameterField)field).parentsList = findParentsForCategory(field.value, field.displayValue);
						}
					}
					TablicaApplication.getCurrentParametersController().setField(field);
				}
			}


		}
	}

	/**
	 * Drops the last element of the looked-up category list, then skips any entry whose name
	 * equals displayValue. Given [A, B, C] with displayValue "B", the result is [A]. A null lookup
	 * yields null, and an empty lookup yields an empty list.
	 */
	public static ArrayList<SerializablePair<String, String>> findParentsForCategory(String categoryId, String displayValue) {
		ArrayList<SerializablePair<String, String>> list;
		List<Category> cats = Categories.findNotRelatedCategoryWithParents(categoryId, Categories.getCategories());
		if (cats != null) {
			if (CollectionUtils.isNotEmpty(cats)) {
				cats.remove(cats.size() - 1);
			}
			list = new ArrayList<>();
			for (Category category : cats) {
				if (!category.name.equals(displayValue)) {
					list.add(new SerializablePair<>(category.id, category.name));
				}
			}
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Merges the values of every Value for this key and category whose non-empty parentValues
	 * share an item with parentValue split on ";". For example, "a;b" matches parentValues
	 * containing "b". Keys are appended, so duplicates can appear. For equal vals keys, the later
	 * Value's label replaces the earlier one, and the result is empty when nothing matches.
	 */
	public static ValueValues getValuesForDependentField(final String key, String categoryId, String parentValue){
		ValueValues result = new ValueValues();

		for (Value value : TablicaApplication.getParametersController().getValues()) {
			if (!Helpers.isEmpty(value.parentValues)
					&& value.categories.contains(categoryId)
					&& value.keys.contains(key)
					&& Helpers.hasIntersection(value.parentValues,
					Arrays.asList(parentValue.split(";")))){
				result.keys.addAll(value.values.keys);
				result.vals.putAll(value.values.vals);
			}
		}

		return result;
	}

}
