/*
 * Builds the search form's parameter inputs from postadFields, turning each field into a text
 * input, a spinner or a chooser that opens a dialog fragment targeted at the hosting fragment. The
 * currency field is first given an order that follows the price or salary field; fields are then
 * sorted with ParameterFieldSortComparator, and dependants are attached once every input is added.
 * The currency spinner is shown only when more than one currency exists and the form has a price
 * or salary field, and its value can be chosen by category. Clear events from every input, and
 * change events from spinners, go to the listeners passed to the constructor.
 */
package pl.velvolin.logic.post;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import pl.velvolin.application.TablicaApplication;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldSortComparator;
import pl.velvolin.data.fields.PriceParameterField;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.fields.ValueParameterField;
import pl.velvolin.data.parameters.Currency;
import pl.velvolin.data.parameters.DisplayValues;
import pl.velvolin.fragments.dialogs.DateDialogFragment;
import pl.velvolin.fragments.dialogs.MultichooseDialogFragment;
import pl.velvolin.fragments.dialogs.RangeSearchDialogFragment;
import pl.velvolin.fragments.dialogs.SalaryDialogFragment;
import pl.velvolin.logic.Search;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputChooser;
import pl.velvolin.widgets.inputs.InputSpinner;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class SearchDependantParametersController extends DependantParametersController {

    /**
     * onClearListener is passed to every input built here, while onChangeListener is attached only
     * to spinners.
     */
    InputBase.OnClearListener onClearListener;
    InputBase.OnChangeListener onChangeListener;

    public SearchDependantParametersController(View view, final Fragment fragment, final Activity activity, InputBase.OnClearListener onClearListener, InputBase.OnChangeListener onChangeListener) {
        super(view, fragment, activity);
        this.onClearListener = onClearListener;
        this.onChangeListener = onChangeListener;
    }

    /**
     * Building the form fields.
     */
    @Override
    protected void buildFormFields() {
        // mFormFields is emptied first so that a rebuild does not keep inputs from a previous
        // field set.
        mFormFields.clear();

        // This runs before sorting so the currency field's new order takes effect in this build.
        reorderCurrencyView();

        ArrayList<ParameterField> fieldsList = new ArrayList<>(postadFields.values());
        Collections.sort(fieldsList, new ParameterFieldSortComparator());
        for (final ParameterField field : fieldsList) {
            // Branch order decides the widget. Any RangeParameterField, whatever its type, takes
            // this branch before the type checks are reached, so a range field typed salary opens
            // RangeSearchDialogFragment. A field matching no branch gets no input.
            if (field instanceof RangeParameterField){
                InputChooser input = new InputChooser(mActivity);
                // Price ranges get a display text decoded from their value before binding, so the
                // chooser shows the current from-to range.
                if (field instanceof PriceParameterField) field.displayValue = DisplayValues.decodePriceFromTo(mActivity, ((PriceParameterField) field).value);
                input.setParameterField(field);
                input.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RangeSearchDialogFragment dialog = RangeSearchDialogFragment.newInstance((RangeParameterField) field);
                        // Each dialog targets mFragment with request code 0 and is shown through
                        // that fragment's manager under a fixed tag.
                        dialog.setTargetFragment(mFragment, 0);
                        dialog.show(mFragment.getFragmentManager(), "PriceDialogFragment");
                    }
                });
                input.setOnClearListener(onClearListener);
                addField(field, input);
            }
            else if (field.type.equals("input")){
                InputTextEdit input = new InputTextEdit(mActivity);
                input.setParameterField(field);
                input.setOnClearListener(onClearListener);
                addField(field, input);
            }
            else if (field.type.equals("salary")){
                InputChooser input = new InputChooser(mActivity);
                input.setParameterField(field);
                input.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SalaryDialogFragment dialog = SalaryDialogFragment.newInstance((RangeParameterField)field);
                        dialog.setTargetFragment(mFragment, 0);
                        dialog.show(mFragment.getFragmentManager(), "SalaryDialogFragment");
                    }
                });
                input.setOnClearListener(onClearListener);
                addField(field, input);
            }
            else if (field.type.equals("date")){
                InputChooser input = new InputChooser(mActivity);
                input.setParameterField(field);
                input.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateDialogFragment df = DateDialogFragment.newInstance(field);
                        df.setTargetFragment(mFragment, 0);
                        df.show(mFragment.getFragmentManager(), "DateDialogFragment");
                    }
                });
                input.setOnClearListener(onClearListener);
                addField(field, input);
            }

            else if(field.type.equals("year")){
                InputChooser input = new InputChooser(mActivity);
                input.setParameterField(field);
                input.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                input.setOnClearListener(onClearListener);
                addField(field, input);
            }
            else if (field instanceof ValueParameterField && !((ValueParameterField)field).isMultiSelect){
                // The empty-key entry is removed from the field's values before binding, so the
                // spinner is built without it.
                InputSpinner input  = new InputSpinner(mActivity);
                ((ValueParameterField)field).values.vals.remove("");
                input.setParameterField(field);
                input.setOnClearListener(onClearListener);
                input.setOnChangeListener(onChangeListener);
                addField(field, input);
            }
            else if (field.type.equals("checkboxes") || field.type.equals("select")){

                InputChooser input  = new InputChooser(mActivity);
                input.setParameterField(field);
                input.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultichooseDialogFragment dialog = MultichooseDialogFragment.newInstance((ValueParameterField)field, true);
                        dialog.setTargetFragment(mFragment, 0);
                        dialog.show(mFragment.getFragmentManager(), "MultichooseDialogFragment");
                    }
                });
                input.setOnClearListener(onClearListener);
                addField(field, input);
            }
        }
        // This call comes after the loop, once every field that matched a branch has its input in
        // mFormFields.
        attachDependentFields();
    }

    protected void reorderCurrencyView(){
        // The currency field's order becomes one past the price or salary field's order: price at
        // 7 puts currency at 8, and without such a field currency gets 101.
        ParameterField currencyField = postadFields.get("currency");
        if (currencyField != null) currencyField.order = getPriceFieldOrder() + 1;
    }

    protected int getPriceFieldOrder(){
        // Returns the order of the first price or salary field met in postadFields' iteration
        // order, or 100 when there is none.
        for (ParameterField field : postadFields.values()){
            if (field.type.equals("price") || field.type.equals("salary")){
                return field.order;
            }
        }
        return 100;
    }

    /**
     * Aktualizacja wartości pola waluty
     */
    public void prepareCurrencyField(String category){

        // Nothing happens when no currency spinner was built. Otherwise the currency entry in
        // postadFields is expected to exist, since its isVisible flag is set in both branches.
        InputSpinner currencyView = getCurrencyView();

        if (currencyView != null){
            if(TablicaApplication.getParametersController().getCurrencies().size() > 1 && formHasPrice())
            {
                currencyView.setVisibility(View.VISIBLE);
                postadFields.get("currency").isVisible = true;

                // no currency values loaded yet: fall back to the default currency field
                if (((ValueParameterField)postadFields.get("currency")).values.vals.size()==0){
                    // The replacement from Search.prepareDefaultCurrencyField is a new object, so
                    // its visibility has to be set again.
                    postadFields.put("currency", Search.prepareDefaultCurrencyField(mActivity));
                    postadFields.get("currency").isVisible = true;
                }
                // The spinner is bound only if it has no data yet, so an already bound spinner
                // keeps its field.
                if (!currencyView.isDataSetted())currencyView.setParameterField(postadFields.get("currency"));
                if (TextUtils.isEmpty(category)) setCurrencyForCategory(category);
            }
            else
            {
                currencyView.setVisibility(View.GONE);
                postadFields.get("currency").isVisible = false;
            }
        }


    }
    /**
     * Returns true as soon as any field has type price or salary; together with the currency
     * count, this decides the spinner's visibility.
     */
    protected boolean formHasPrice(){
        for (ParameterField field : postadFields.values())
        {
            if(field.type.equals("price") || field.type.equals("salary"))
            {
                return true;
            }
        }

        return false;
    }

    public void setCurrencyForCategory(String category){
        // With one currency or fewer, nothing is changed.
        ArrayList<Currency> currencies = TablicaApplication.getParametersController().getCurrencies();
        if (currencies.size() > 1){
        ParameterField field = postadFields.get("currency");
            // A default currency sets the value and the loop goes on, while the first currency
            // listing the category sets it and stops. For a default A and a B that lists the
            // category, the result is B whichever comes first. With no match, the last default
            // seen is kept.
            for(Currency currency : currencies){
                if (currency.isDefault) field.setValue(currency.code);
                if (currency.categories != null && currency.categories.contains(category)) {
                    field.setValue(currency.code);
                    break;
                }
            }
            // The updated field is rebound to the spinner so it shows the new value.
            getCurrencyView().setParameterField(field);
        }
    }

    /**
     * Finds the first spinner whose field key, read with getKey(false), is currency, or returns
     * null when there is none.
     */
    protected InputSpinner getCurrencyView(){
        InputSpinner result = null;
        for(InputBase field : mFormFields.values()){
            if (field instanceof InputSpinner && field.getParameterField().getKey(false).equals("currency")) {
                result = (InputSpinner) field;
                break;
            }

        }
        return result;
    }

}
