/*
 * Variant of ValueParameterField that adds no behaviour; its constructors forward to the parent,
 * and the two-argument one assigns the option set after the parent constructor runs.
 */
package pl.velvolin.data.fields;

import java.io.Serializable;

import pl.velvolin.data.parameters.ParameterDefinition;
import pl.velvolin.data.parameters.ValueValues;

public class ViewParameterField extends ValueParameterField implements Serializable {
    public ViewParameterField(ParameterDefinition definition) {
        super(definition);
    }

    public ViewParameterField(ParameterDefinition definition, ValueValues values) {
        super(definition);
        this.values =  values;
    }

    public ViewParameterField(String name, String key, String label, String icon) {
        super(name, key, label, icon);
    }
}
