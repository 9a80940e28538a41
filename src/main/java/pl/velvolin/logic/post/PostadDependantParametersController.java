/*
 * Builds the posting form's dependent inputs. `buildFormFields` sorts the non-global fields with
 * `ParameterFieldSortComparator` and creates one input per field based on its type string. Price,
 * salary, date and checkbox-group types get a chooser that opens a dialog fragment targeted at
 * `mFragment`; text, single checkbox and spinner types are edited in place. A type that matches
 * none of the branches gets no input. `isAdding` returns true, so every key, both here and in the
 * base class, uses the adding variant, and `getPriceValue` reads back the price field's display
 * text.
 */
package pl.velvolin.logic.post;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldSortComparator;
import pl.velvolin.data.fields.PriceParameterField;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.fields.ValueParameterField;
import pl.velvolin.data.parameters.DisplayValues;
import pl.velvolin.fragments.dialogs.DateDialogFragment;
import pl.velvolin.fragments.dialogs.MultichooseDialogFragment;
import pl.velvolin.fragments.dialogs.PriceDialogFragment;
import pl.velvolin.fragments.dialogs.SalaryDialogFragment;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputCheckbox;
import pl.velvolin.widgets.inputs.InputChooser;
import pl.velvolin.widgets.inputs.InputSpinner;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class PostadDependantParametersController extends DependantParametersController {

    public PostadDependantParametersController(final View layout, final Fragment fragment, final Activity activity) {
        super(layout, fragment, activity);
    }

    @Override
    protected void buildFormFields() {
        // Clearing lets each `showDependantFields` call replace the previous category's inputs
        // instead of adding to them.
        mFormFields.clear();

        // `HashMap` order is undefined, so the sort alone fixes the order in which inputs enter
        // `mFormFields` and the container.
        ArrayList<ParameterField> fields = new ArrayList<>(postadFields.values());
        Collections.sort(fields, new ParameterFieldSortComparator());

        for (final ParameterField field : fields) {
            if (field.type.equals("input")) {
                InputTextEdit inputView = new InputTextEdit(mActivity);
                addField(field, inputView);
            } else if (field.type.equals("price")) {
                InputChooser inputView = new InputChooser(mActivity);

                // An existing price value is decoded into `displayValue` so the chooser shows text
                // before the dialog is ever opened.
                if (((PriceParameterField) field).value != null) {
                    field.displayValue = DisplayValues.decodePrice(mActivity, ((PriceParameterField) field).value);
                }

                // Each listener captures the field object from this build and passes it to the
                // dialog, with `mFragment` as target and request code 0.
                inputView.setClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PriceDialogFragment pickerDialog = PriceDialogFragment.newInstance((PriceParameterField) field);
                        pickerDialog.setTargetFragment(mFragment, 0);
                        pickerDialog.show(mFragment.getFragmentManager(), "PriceDialogFragment");
                    }
                });
                // A price whose only option is "free" or "exchange" gets a chooser that cannot be
                // cleared.
                if (((PriceParameterField) field).values.vals.size() == 1 && (((PriceParameterField) field).values.vals.containsKey("free") || ((PriceParameterField) field).values.vals.containsKey("exchange"))) {
                    inputView.setIsClearable(false);
                }
                addField(field, inputView);
            } else if (field.type.equals("salary")) {
                InputChooser inputView = new InputChooser(mActivity);

                // Same prefill as for price, decoded as a salary range.
                if (((RangeParameterField) field).value != null) {
                    field.displayValue = DisplayValues.decodeSalary(mActivity, ((RangeParameterField) field).value);
                }
                inputView.setClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SalaryDialogFragment pickerDialog = SalaryDialogFragment.newInstance((RangeParameterField) field);
                        pickerDialog.setTargetFragment(mFragment, 0);
                        pickerDialog.show(mFragment.getFragmentManager(), "SalaryDialogFragment");
                    }
                });
                addField(field, inputView);
            } else if (field.type.equals("date")) {
                InputChooser inputView = new InputChooser(mActivity);
                inputView.setClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DateDialogFragment pickerDialog = DateDialogFragment.newInstance(field);
                        pickerDialog.setTargetFragment(mFragment, 0);
                        pickerDialog.show(mFragment.getFragmentManager(), "DateDialogFragment");
                    }
                });
                addField(field, inputView);
            } else if (field.type.equals("checkboxsingle")) {
                InputCheckbox inputView = new InputCheckbox(mActivity);
                addField(field, inputView);
            } else if (field.type.equals("select") || field.type.equals("dependent") || field.type.equals("year")) {
                InputSpinner inputView = new InputSpinner(mActivity);
                if (field instanceof ValueParameterField) {
                    ((ValueParameterField) field).values.vals.remove("");
                }
                addField(field, inputView);
            } else if (field.type.equals("checkboxes")) {
                // The click casts the field to `ValueParameterField`, so a "checkboxes" field must
                // be of that class.
                InputChooser inputView = new InputChooser(mActivity);
                inputView.setClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MultichooseDialogFragment pickerDialog = MultichooseDialogFragment.newInstance((ValueParameterField) field);
                        pickerDialog.setTargetFragment(mFragment, 0);
                        pickerDialog.show(mFragment.getFragmentManager(), "MultichooseDialogFragment");
                    }
                });
                addField(field, inputView);
            }
        }

        // Runs after the loop so that every input built above gets optional visibility enabled,
        // whatever its type.
        for (Map.Entry<String, InputBase> f : mFormFields.entrySet()) {
            f.getValue().setOptionalVisibilityEnabled(true);
        }
    }

    /**
     * Returns the display text of the first price field found, with spaces removed ("1 200"
     * becomes "1200"). Returns "" when that field has no display text, and null when there is no
     * price field. If several price fields exist, `HashMap` order decides which one is used.
     */
    public String getPriceValue() {
        for (ParameterField f : postadFields.values()) {
            if (f.type.equals("price")) {
                return f.displayValue != null ? f.displayValue.replace(" ", "") : "";
            }
        }

        return null;
    }

    @Override
    protected boolean isAdding() {
        return true;
    }

}
