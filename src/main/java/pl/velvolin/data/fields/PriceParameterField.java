/*
 * Range field for prices that adds a ValueValues holder and changes how values are set. A map is
 * stored as given and the display text is rebuilt from it. An empty string becomes a three-entry
 * default map instead of being parsed.
 */
package pl.velvolin.data.fields;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velvolin.data.parameters.BaseParameterDefinition;
import pl.velvolin.data.parameters.ParameterDefinition;
import pl.velvolin.data.parameters.ValueValues;

public class PriceParameterField extends RangeParameterField {

    public PriceParameterField(ParameterDefinition definition) {
        super(definition);
    }


    public PriceParameterField(BaseParameterDefinition definition) {
        super(definition);
    }

    public PriceParameterField(BaseParameterDefinition definition, HashMap<String, ArrayList<String>> range) {
        super(definition, range);
    }

    public PriceParameterField(ParameterDefinition definition, HashMap<String, ArrayList<String>> range) {
        super(definition, range);
    }

    public ValueValues values = new ValueValues();

    @Override
    public void setValue(HashMap<String, String> v) {
        // Skips RangeParameterField's reparse through getValue, so the map keeps whatever keys it
        // has.
        value = v;
        displayValue = getDisplayValue();
    }

    @Override
    public void setValue(String v) {
        // Example: "" yields {0=price, 1="", 2=""}, and the display text joins those values; null
        // and any other string go to the inherited from;to parsing.
        if (v != null && v.equals("")) {
            HashMap<String, String> priceValue = new HashMap<String, String>();
            priceValue.put("0", "price");
            priceValue.put("1", "");
            priceValue.put("2", "");
            setValue(priceValue);
        } else {
            super.setValue(v);
        }
    }
}
