/*
 * Range field for salaries with its own ValueValues holder. Its map setter stores the map as given
 * and rebuilds the display text by joining the map values, skipping RangeParameterField's from/to
 * reparse. String values still go through the inherited parsing.
 */
package pl.velvolin.data.fields;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velvolin.data.parameters.BaseParameterDefinition;
import pl.velvolin.data.parameters.ParameterDefinition;
import pl.velvolin.data.parameters.ValueValues;

public class SalaryParemeterField extends RangeParameterField {

    public SalaryParemeterField(ParameterDefinition definition) {
        super(definition);
    }


    public SalaryParemeterField(BaseParameterDefinition definition) {
        super(definition);
    }

    public SalaryParemeterField(BaseParameterDefinition definition, HashMap<String, ArrayList<String>> range) {
        super(definition, range);
    }

    public SalaryParemeterField(ParameterDefinition definition, HashMap<String, ArrayList<String>> range) {
        super(definition, range);
    }

    public ValueValues values = new ValueValues();

    @Override
    public void setValue(HashMap<String, String> v) {
        value = v;
        displayValue = getDisplayValue();
    }
}
