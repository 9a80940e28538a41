/*
 * Hands the saved filter fields, keyed by string, to the listener.
 */
package pl.velvolin.interfaces;

import java.util.HashMap;

import pl.velvolin.data.fields.ParameterField;

public interface OnFilterListener {
    public void onFilterSave(HashMap<String, ParameterField> fields);
}
