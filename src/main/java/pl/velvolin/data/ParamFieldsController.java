/*
 * Holds the search parameter fields, keyed by field name, in an insertion-ordered map. The
 * constructor seeds the map with the defaults from Search.generateDefaultParamFields. Fields can
 * then be replaced singly or in bulk, read through typed getters, and saved to and restored from a
 * Bundle across instance-state changes.
 */
package pl.velvolin.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.logic.Search;

public class ParamFieldsController {

    /**
     * The empty map is replaced by the defaults in the constructor.
     */
    protected LinkedHashMap<String,ParameterField> searchFields = new LinkedHashMap<String,ParameterField>();

    public ParamFieldsController(Context context){
        searchFields = Search.generateDefaultParamFields(context);
    }

    /**
     * Keeps the given map itself rather than a copy. getFields likewise returns the live map, so
     * changes made by callers affect this controller.
     */
    public void setSearchFields(LinkedHashMap<String,ParameterField> searchFields){
        this.searchFields = searchFields;
    }

    public void saveParamFields(Bundle outState){
        outState.putSerializable("searchFields", searchFields);
    }

    /**
     * If the Bundle holds no saved map, the current fields (the constructor's defaults) stay in
     * place. Otherwise the saved entries are copied into a new LinkedHashMap in the saved map's
     * iteration order.
     */
    public void restoreParamFields (Bundle savedInstanceState){
        HashMap<String,ParameterField> savedFields = (HashMap<String,ParameterField>) savedInstanceState.getSerializable("searchFields");
        if(savedFields != null){
            this.searchFields = new LinkedHashMap<String,ParameterField>(savedFields);
        }
    }

    /**
     * Fields are stored under their own name. A field whose name is already present replaces the
     * old entry but keeps that entry's original position in the map's order.
     */
    public void setSingleFields(ArrayList<ParameterField> fields){
        for(ParameterField field : fields) {
            searchFields.put(field.name, field);
        }
    }
    public void setField(ParameterField field){
        searchFields.put(field.name, field);
    }

    public LinkedHashMap<String,ParameterField> getFields(){
        return searchFields;
    }

    public ParameterField get(String key){
        return searchFields.get(key);
    }

    public ParameterField getQuery(){
        return searchFields.get(ParameterFieldKeys.QUERY);
    }

    /**
     * Some keys are literal strings here, while others come from ParameterFieldKeys. Either way,
     * the key must match the name the field was stored under.
     */
    public ParameterField getCity(){
        return searchFields.get("city_id");
    }

    public ParameterField getRegion(){
        return searchFields.get("region_id");
    }

    public ParameterField getDistrict(){
        return searchFields.get("district_id");
    }

    public ParameterField getCategory(){
        return searchFields.get(ParameterFieldKeys.CATEGORY);
    }

    public ParameterField getDistance(){
        return searchFields.get(ParameterFieldKeys.DISTANCE);
    }

    public ParameterField getPrice(){
        return searchFields.get("price");
    }

    /**
     * True only when the field exists and its displayValue is neither null nor empty.
     */
    public boolean fieldExistsAndHasDisplayValue(String param){
        ParameterField field = searchFields.get(param);
        return (field != null && !TextUtils.isEmpty(field.displayValue));
    }
}
