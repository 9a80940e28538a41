/*
 * Shows a dialog for editing a salary range: "from" and "to" inputs, an "arranged" checkbox and a
 * currency spinner. The spinner is shown only when more than one currency is configured. build
 * runs first: it reads the field from the arguments, sets the title and the buttons, then inflates
 * the form through getFormView, which fills the views from the field's current value map. When
 * Ready is pressed, getValue collects the inputs into a map keyed from, to, arranged and currency.
 * getDisplayValue turns that map into text, and attachCurrency rewrites the label. The updated
 * field is then handed back through ParamReturnHelper.
 */
package pl.velvolin.fragments.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.fields.SalaryParemeterField;
import pl.velvolin.data.parameters.DisplayValues;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class SalaryDialogFragment extends SimpleDialogFragment {

    InputTextEdit inputFrom;
    InputTextEdit inputTo;
    CheckBox salaryArranged;
    Spinner salaryCurrency;

    /**
     * Assigned in build from the "field" argument and read by fillViews and the Ready handler, so
     * the form must not be filled before build has run.
     */
    SalaryParemeterField field;

    HashMap<String, String> value = new HashMap<String, String>();

    /**
     * The field is stored under "field", but build reads it back as SalaryParemeterField, so the
     * object passed here must be of that type.
     */
    public static SalaryDialogFragment newInstance(RangeParameterField f) {
        SalaryDialogFragment fragment = new SalaryDialogFragment();
        Bundle  args = new Bundle();

        args.putSerializable("field", f);

        fragment.setArguments(args);

        return fragment;
    }

    protected View getFormView(){
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_salary, null);

        inputFrom       = (InputTextEdit)   v.findViewById(R.id.inputFrom);
        inputTo         = (InputTextEdit)   v.findViewById(R.id.inputTo);
        salaryCurrency  = (Spinner)         v.findViewById(R.id.salaryCurrency);
        salaryArranged  = (CheckBox)        v.findViewById(R.id.salaryArranged);

        fillViews();
        return v;
    }

    /**
     * Does nothing when field is null. Each input gets its own ParameterField, built from one key
     * of the salary map, and both inputs share the salary field's validators.
     */
    protected void fillViews(){
        if (field != null){
            ParameterField from = new ParameterField("", getString(R.string.from), "");
            from.value = field.value != null ? field.value.get("from") : null;
            from.validators = field.validators;

            inputFrom.setParameterField(from);

            ParameterField to = new ParameterField("", getString(R.string.to), "");
            to.value = field.value != null ? field.value.get("to") : null;
            to.validators = field.validators;

            inputTo.setParameterField(to);

            // The box is ticked only when a non-empty "arranged" entry exists; getValue writes "1"
            // when ticked and "" otherwise.
            salaryArranged.setChecked(field.value != null && field.value.containsKey("arranged") && !TextUtils.isEmpty(field.value.get("arranged")));

            if (TablicaApplication.getParametersController().getCurrencies().size() <= 1){
                salaryCurrency.setVisibility(View.GONE);
            } else {
                salaryCurrency.setVisibility(View.VISIBLE);

                ArrayList<String> currencies = TablicaApplication.getParametersController().getCurrenciesSymbolsAsArray();

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, currencies);
                salaryCurrency.setAdapter(adapter);
                // The stored "currency" entry is a key. getCurrenciesAsHashMap maps that key to a
                // symbol, and the symbol's index in the spinner's list is the position to select.
                if (field.value != null && field.value.containsKey("currency") && !TextUtils.isEmpty(field.value.get("currency"))) {
                    salaryCurrency.setSelection(currencies.indexOf(TablicaApplication.getParametersController().getCurrenciesAsHashMap().get(field.value.get("currency"))));
                }
            }
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(final BaseDialogFragment.Builder builder) {

        // Must run before getFormView at the end of this method, because fillViews reads field.
        field = (SalaryParemeterField) getArguments().getSerializable("field");

        // A label X with a non-empty suffix Y gives the title "X (Y)"; with an empty suffix the
        // title is just X.
        builder.setTitle(field.label + (TextUtils.isEmpty(field.suffix) ? "" : " (" + field.suffix + ")"));

        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setPositiveButton(R.string.ready, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: getDisplayValue and attachCurrency both read field.value, so
                // it has to be replaced first.
                field.value = getValue();
                field.displayValue = getDisplayValue(field.value);

                if (TablicaApplication.getParametersController().getCurrencies().size() > 1) {
                    attachCurrency(field);
                }

                ParamReturnHelper.returnParameterField(SalaryDialogFragment.this, field);

                dismiss();
            }
        });

        builder.setView(getFormView());

        return builder;
    }

    /**
     * Builds a fresh map on each call. The currency key is found by reverse lookup from the
     * selected symbol through Helpers.getKeyByValue.
     */
    protected HashMap<String, String> getValue(){
        HashMap<String, String> value = new HashMap<String, String>();

        value.put("from", inputFrom.getValue().toString());
        value.put("to", inputTo.getValue().toString());
        value.put("arranged", salaryArranged.isChecked() ? "1" : "");

        if (TablicaApplication.getParametersController().getCurrencies().size() > 1) {
            value.put("currency", Helpers.getKeyByValue(TablicaApplication.getParametersController().getCurrenciesAsHashMap(), salaryCurrency.getSelectedItem().toString()));
        }

        // Swaps reversed bounds, so from "5000" and to "3000" are stored as from "3000" and to
        // "5000". If either text does not parse as a number (an empty input, for example),
        // parseDouble throws and both values are kept as entered.
        try {
            if (Double.parseDouble(value.get("from")) > Double.parseDouble(value.get("to"))){
                String t = value.get("from");
                value.put("from", value.get("to"));
                value.put("to", t);
            }
        } catch (Exception e) {}

        return value;
    }

    protected String getDisplayValue(HashMap<String, String> value){
        return DisplayValues.decodeSalary(getActivity(), value);
    }

    /**
     * Cuts the label at its first " (" and then appends the currency key, so a label "Salary (A)"
     * with currency B becomes "Salary (B)". When the currency is empty, only the cut is applied.
     */
    protected void attachCurrency(RangeParameterField field) {
        if (field.label.contains(" (")){
            field.label = field.label.substring(0, field.label.indexOf(" ("));
        }
        if( field.value.containsKey("currency") && !TextUtils.isEmpty(field.value.get("currency")))
        {
            field.label += " (" + field.value.get("currency") + ")";
        }
    }
}
