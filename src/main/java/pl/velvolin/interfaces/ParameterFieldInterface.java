/*
 * Implemented by anything that accepts a ParameterField to work with.
 */
package pl.velvolin.interfaces;

import pl.velvolin.data.fields.ParameterField;

public interface ParameterFieldInterface {
    void setParameterField(ParameterField field);
}
