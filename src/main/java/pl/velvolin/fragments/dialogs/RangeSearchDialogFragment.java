/*
 * Edits a from/to range parameter in a dialog that pairs each text input with a list of preset
 * values taken from field.range under the empty key. Tapping a list entry copies it into the
 * matching input and checks it; clearing an input empties the stored value and unchecks its list.
 * On Ready, getValue reads the inputs, maps a non-numeric price label back to its dictionary key
 * and swaps the bounds when from exceeds to; the resulting "from"/"to" map is stored in the field
 * and returned through ParamReturnHelper. The to list keeps only the preset entries that parse as
 * integers.
 */
package pl.velvolin.fragments.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.adapters.SelectableAdapter;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.PriceParameterField;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.parameters.DisplayValues;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class RangeSearchDialogFragment extends SimpleDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Keys of the value map, also used as the names of the two input fields.
     */
    public static final String FROM_VALUE = "from";
    public static final String TO_VALUE = "to";

    RangeParameterField field;
    HashMap<String,String> value = new HashMap<String, String>();

    InputTextEdit fromText;
    InputTextEdit toText;
    ListView fromListView;
    ListView toListView;
    SelectableAdapter fromAdapter;
    SelectableAdapter toAdapter;

    /**
     * fromValue and toValue hold the current bounds between list taps, restores and getValue; for
     * price fields fromValue may hold a display label instead of a number.
     */
    List<String> fromResources;
    String fromValue;
    List<String> toResources;
    String toValue;

    public static RangeSearchDialogFragment newInstance(RangeParameterField f) {
        RangeSearchDialogFragment fragment = new RangeSearchDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("field", f);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // The field must be read before getFormView, which builds the inputs and lists from it.
        field = (RangeParameterField) getArguments().getSerializable("field");

        builder.setTitle(field.label);
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // getValue runs first because getDisplayValue reads the fromValue and toValue it sets,
        // including any swap.
        builder.setPositiveButton(R.string.ready, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                field.setValue(getValue());
                field.displayValue = getDisplayValue();
                ParamReturnHelper.returnParameterField(RangeSearchDialogFragment.this, field);
                dismiss();
            }
        });

        builder.setView(getFormView());
        return builder;
    }

    protected View getFormView() {
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_range, null);

        fromListView = (ListView) v.findViewById(R.id.fromList);
        toListView = (ListView) v.findViewById(R.id.toList);
        fromText = (InputTextEdit) v.findViewById(R.id.fromText);
        toText = (InputTextEdit) v.findViewById(R.id.toText);

        // Each input gets its own ParameterField named "from" or "to", sharing the range
        // validators, and both accept digits only.
        ParameterField fromField = new ParameterField(FROM_VALUE, getActivity().getString(R.string.from), null);
        fromField.validators = field.validators;
        fromText.setParameterField(fromField);
        ParameterField toField = new ParameterField(TO_VALUE, getActivity().getString(R.string.to), null);
        toField.validators = field.validators;
        toText.setParameterField(toField);
        fromText.setInputType(InputTextEdit.InputMethod.DIGIT);
        toText.setInputType(InputTextEdit.InputMethod.DIGIT);

        fromResources = field.range.get("");
        fromAdapter = new SelectableAdapter(getActivity(), R.layout.selectable_adapter, fromResources);
        // The bounds span the whole int range, so no list entry is limited by a bound here.
        fromAdapter.setMinValue(Integer.MIN_VALUE);
        fromAdapter.setMaxValue(Integer.MAX_VALUE);
        if(field instanceof PriceParameterField) {
            fromAdapter.setDictionaryVals(((PriceParameterField) field).values.vals);
        }

        // The to list is a filtered copy, so removing entries leaves fromResources untouched.
        // Integer.valueOf rejects decimals and labels, e.g. "100", "1.5", "500" becomes "100",
        // "500".
        toResources = new ArrayList<String>();
        toResources.addAll(fromResources);
        Iterator<String> iter = toResources.iterator();
        while(iter.hasNext()) {
            String s = iter.next();
            try {
                Integer.valueOf(s);
            } catch (NumberFormatException e) {
                iter.remove();
            }
        }
        toAdapter = new SelectableAdapter(getActivity(), R.layout.selectable_adapter, toResources);
        toAdapter.setMinValue(Integer.MIN_VALUE);
        toAdapter.setMaxValue(Integer.MAX_VALUE);

        fromListView.setAdapter(fromAdapter);
        toListView.setAdapter(toAdapter);

        bindClicks();

        fillViews();

        // Clearing an input resets its stored bound to "" and unchecks its list, so a stale list
        // pick cannot come back in getValue.
        fromText.setOnClearListener(new InputBase.OnClearListener() {
            @Override
            public void onClear() {
                fromValue = "";
                fromAdapter.uncheckAll();
                fromAdapter.notifyDataSetChanged();
            }
        });

        toText.setOnClearListener(new InputBase.OnClearListener() {
            @Override
            public void onClear() {
                toValue = "";
                toAdapter.uncheckAll();
                toAdapter.notifyDataSetChanged();
            }
        });

        return v;
    }

    /**
     * Typing is allowed only for the "input" and "price" types; other types are chosen from the
     * lists only.
     */
    protected void fillViews() {
        fromText.setEnabled(isFieldEdittable());
        toText.setEnabled(isFieldEdittable());
        if (field.value != null) {
            fromValue = field.value.get(FROM_VALUE);
            toValue = field.value.get(TO_VALUE);
            if(field instanceof PriceParameterField) {
                // For price fields a stored key is shown as its dictionary label when the
                // dictionary has it, otherwise as is.
                fromValue = ((PriceParameterField) field).values.vals.containsKey(fromValue) ?
                        ((PriceParameterField) field).values.vals.get(fromValue) : fromValue;
            }
            fromText.setValue(fromValue);
            toText.setValue(toValue);
            
            updateListPosition();
        }
    }

    private boolean isFieldEdittable() {
        return "input".equals(field.type) || "price".equals(field.type);
    }

    /**
     * Checks the list rows matching the current bounds. A from label is mapped back to its key
     * because the list holds keys, and a value not in a list gives index -1.
     */
    private void updateListPosition() {

        String mappedFromValue = fromValue;
        if (fromValue != null && !isNumeric(fromValue)
                && field instanceof PriceParameterField) {
            mappedFromValue = Helpers.getKeyByValue(
                    ((PriceParameterField) field).values.vals, fromValue);
        }

        fromAdapter.checkPosition(fromResources.indexOf(mappedFromValue));
        toAdapter.checkPosition(toResources.indexOf(toValue));

        fromAdapter.notifyDataSetChanged();
        toAdapter.notifyDataSetChanged();
    }

    protected void bindClicks() {
        fromListView.setOnItemClickListener(this);
        toListView.setOnItemClickListener(this);
    }

    protected HashMap<String, String> getValue() {
        HashMap<String,String> value = new HashMap<String, String>();

        // A numeric typed from value wins; otherwise the list pick or restored label is kept. The
        // to value is always taken from its input.
        fromValue = isNumeric(fromText.getValue()) ? fromText.getValue() : fromValue ;
        toValue = toText.getValue();

        // A price label is turned back into its dictionary key before it is stored.
        if(fromValue != null && !isNumeric(fromValue) && field instanceof PriceParameterField) {
            fromValue = Helpers.getKeyByValue(((PriceParameterField) field).values.vals, fromValue);
        }

        switchValueWhenAppropriate();
        
        value.put(FROM_VALUE, fromValue);
        value.put(TO_VALUE, toValue);
        return value;
    }

    /**
     * A missing or non-integer bound counts as the open end (MIN for from, MAX for to), so only
     * two integer bounds can be swapped. For example, from "500" and to "100" become from "100"
     * and to "500", while "1.5" never triggers a swap.
     */
    private void switchValueWhenAppropriate() {
        int fromValueInt = Integer.MIN_VALUE;
        int toValueInt = Integer.MAX_VALUE;

        try {
            fromValueInt = Integer.parseInt(fromValue);
        } catch (NumberFormatException ignored) {
        }

        try {
            toValueInt = Integer.parseInt(toValue);
        } catch (NumberFormatException ignored) {
        }

        if (fromValueInt > toValueInt) {
            String val = toValue;
            toValue = fromValue;
            fromValue = val;
        }
    }

    /**
     * Price fields are formatted from field.value. Other fields show "from-to" when both bounds
     * are set, "from and over" for a numeric lone from, a non-numeric lone from as is, and "under
     * to" for a lone to.
     */
    protected String getDisplayValue() {
        String displayValue = "";
        if (field instanceof PriceParameterField) {
            displayValue = DisplayValues.decodePriceFromTo(getActivity(), field.value);
        } else if (!TextUtils.isEmpty(fromValue) && !TextUtils.isEmpty(toValue)) {
            displayValue = String.format(getString(R.string.from_to), fromValue, toValue);
        } else if (!TextUtils.isEmpty(fromValue)) {
            if (isNumeric(fromValue)) {
                displayValue = String.format(getString(R.string.from_and_over), fromValue);
            } else {
                displayValue = fromValue;
            }
        } else if (!TextUtils.isEmpty(toValue)) {
            displayValue = String.format(getString(R.string.under_to), toValue);
        }
        return displayValue;
    }

    /**
     * Optional sign, optional digits and dot, then at least one digit: "12", "-3.5" and ".5"
     * match, while "5." and "" do not.
     */
    protected boolean isNumeric(String s) {
        return s != null && s.matches("[-+]?\\d*\\.?\\d+");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's value is read from its tag, and the parent tells which of the two lists was
        // tapped.
        final String valueText = (String) view.getTag(R.id.view_data);
        if (parent == fromListView) {
            fromValue = valueText;
            fromAdapter.checkPosition(position);
            fromText.setValue(valueText);
            fromAdapter.notifyDataSetChanged();
        } else {
            toValue = valueText;
            toAdapter.checkPosition(position);
            toText.setValue(valueText);
            toAdapter.notifyDataSetChanged();
        }
    }

    private void updateSelectionWithValue(String text) {
    }

    private void updateMinimumToValue(int value) {
        toAdapter.setMinValue(value);
        toAdapter.notifyDataSetChanged();
    }

    private void updateMaximumFromValue(int value) {
        fromAdapter.setMaxValue(value);
        fromAdapter.notifyDataSetChanged();
    }
}
