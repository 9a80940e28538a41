/*
 * Edits a price parameter in a dialog. The user picks a price type (an entered price, exchange,
 * free or arranged) and can enter an amount, tick an "arranged" checkbox and choose a currency; on
 * Ready the result is written back into the field. build reads the serialized PriceParameterField
 * from the arguments before getFormView inflates and fills the views, because fillViews reads
 * field. The value is a string map: "0" holds the type, "1" the amount, "2" the arranged flag
 * outside the BG language version, and "currency" the currency key when more than one currency
 * exists. Choosing a non-price type clears the amount, while focusing the amount or ticking the
 * checkbox switches back to the price type.
 */
package pl.velvolin.fragments.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.PriceParameterField;
import pl.velvolin.data.parameters.DisplayValues;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class PriceDialogFragment extends SimpleDialogFragment implements View.OnClickListener {
    /**
     * Set in build from the fragment arguments; every view method reads it, so it must be set
     * before getFormView runs.
     */
    PriceParameterField field;
    HashMap<String, String> value = new HashMap<String, String>();

    CheckedTextView priceTypeExchange;
    CheckedTextView priceTypeFree;
    CheckedTextView priceTypeArranged;
    RadioButton priceTypePrice;


    View priceInputContainer;
    InputTextEdit input;
    Spinner priceCurrency;
    CheckBox priceArranged;

    protected InputTextEditValidator mValidator;


    public static PriceDialogFragment newInstance(PriceParameterField f) {
        PriceDialogFragment fragment = new PriceDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("field", f);
        fragment.setArguments(args);
        return fragment;
    }

    protected View getFormView() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_price, null);

        priceTypeExchange = (CheckedTextView) v.findViewById(R.id.priceTypeExchange);
        priceTypeFree = (CheckedTextView) v.findViewById(R.id.priceTypeFree);
        priceTypeArranged = (CheckedTextView) v.findViewById(R.id.priceTypeArranged);
        priceTypePrice = (RadioButton) v.findViewById(R.id.priceTypePrice);

        priceInputContainer = v.findViewById(R.id.priceInputContainer);
        input = (InputTextEdit) v.findViewById(R.id.priceInput);
        // A throwaway ParameterField passes the current value and validators to the amount input.
        // Because the validators map is assigned by reference, adding the "number" entry also adds
        // it to field.validators.
        ParameterField parameterField = new ParameterField("", "", "");
        parameterField.value = field.getValue();
        parameterField.validators = field.validators;
        if(parameterField.validators!=null) {
            parameterField.validators.put("number", "1");
        }
        input.setParameterField(parameterField);
        input.setInputType(InputTextEdit.InputMethod.FLOAT);

        priceCurrency = (Spinner) v.findViewById(R.id.priceCurrency);

        priceArranged = (CheckBox) v.findViewById(R.id.priceArranged);
        // Ticking the checkbox forces the price type, since "arranged" qualifies an entered price;
        // unticking leaves the type unchanged.
        priceArranged.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkTypePrice();
                }
            }
        });

        // bindClicks must run before fillViews, because fillViews restores the type through
        // performClick, and the CheckedTextView entries change state only through the listeners
        // set there.
        bindClicks();

        fillViews();

        return v;
    }


    protected void fillViews() {


        // The stored type is restored first, because clicking a non-price type runs
        // clearPriceInput, which would wipe an amount or checkbox restored earlier.
        if (field.value != null) {
            String type = field.value.get("0");
            if (type != null) {
                if (type.equals("price")) {
                    priceTypePrice.performClick();
                }
                if (type.equals("exchange")) {
                    priceTypeExchange.performClick();
                }
                if (type.equals("free")) {
                    priceTypeFree.performClick();
                }
                if (type.equals("arranged")) {
                    priceTypeArranged.performClick();
                }
            }

            String val = field.value.get("1");
            if (val != null) {
                input.setValue(val);
            }

            String exchange = field.value.get("2");
            if (exchange != null) {
                // Any non-empty value other than "0" ticks the box, e.g. "arranged" ticks it and
                // "" or "0" leaves it clear.
                priceArranged.setChecked(!exchange.equals("") && !exchange.equals("0"));
            }


            // Only the types present as keys in the allowed-values dictionary are shown. BG shows
            // "arranged" as its own type entry; other language versions show it as the checkbox.
            // The price radio is hidden when neither exchange nor free is offered, since it would
            // be the only choice.
            if (field.values.vals != null) {

                priceInputContainer.setVisibility(field.values.vals.containsKey("price") ? View.VISIBLE : View.GONE);

                if (Config.LANGUAGE_VERSION.equals(LanguageVersionType.BG)) {
                    priceTypeArranged.setVisibility(field.values.vals.containsKey("arranged") ? View.VISIBLE : View.GONE);
                } else {
                    priceArranged.setVisibility(field.values.vals.containsKey("arranged") ? View.VISIBLE : View.GONE);
                }

                priceTypeExchange.setVisibility(field.values.vals.containsKey("exchange") ? View.VISIBLE : View.GONE);
                priceTypeFree.setVisibility(field.values.vals.containsKey("free") ? View.VISIBLE : View.GONE);

                if (!field.values.vals.containsKey("exchange") && !field.values.vals.containsKey("free")) {
                    priceTypePrice.setVisibility(View.GONE);
                }
            }
        }

        // The spinner appears only when there are at least two currencies. The stored currency key
        // is mapped through the currency map to its symbol, and that symbol's index in the symbol
        // list is selected.
        if (TablicaApplication.getParametersController().getCurrencies().size() <= 1) {
            priceCurrency.setVisibility(View.GONE);
        } else {
            priceCurrency.setVisibility(View.VISIBLE);
            final ArrayList<String> currencies = TablicaApplication.getParametersController().getCurrenciesSymbolsAsArray();
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, currencies);
            priceCurrency.setAdapter(adapter);
            if (field.value != null && field.value.containsKey("currency") && !TextUtils.isEmpty(field.value.get("currency"))) {
                priceCurrency.setSelection(currencies.indexOf(TablicaApplication.getParametersController().getCurrenciesAsHashMap().get(field.value.get("currency"))));
            }
        }
    }

    protected void bindClicks() {
        // Focusing the amount field implies an entered price, so the price type is selected.
        input.setOnFocusListener(new InputTextEdit.OnInputFocus() {
            @Override
            public void onFocus(boolean hasFocus) {
                if (hasFocus) {
                    checkTypePrice();
                }
            }
        });

        priceTypeExchange.setOnClickListener(this);
        priceTypeFree.setOnClickListener(this);

        priceTypePrice.setOnClickListener(this);
        priceTypeArranged.setOnClickListener(this);
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        field = (PriceParameterField) getArguments().getSerializable("field");

        // The title shows the suffix in parentheses when there is one, e.g. label "Price" with
        // suffix "net" gives "Price (net)".
        builder.setTitle(field.label + (!TextUtils.isEmpty(field.suffix) ? " (" + field.suffix + ")" : ""));
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // getValue fills the field first, and the display text is derived from field.value
        // afterwards. The label gets its currency suffix only when several currencies exist, and
        // then the field is handed back through ParamReturnHelper.
        builder.setPositiveButton(R.string.ready, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                field.setValue(getValue());
                field.displayValue = getDisplayValue(field.value);
                if(TablicaApplication.getParametersController().getCurrencies().size() > 1) {
                    attachCurrency(field);
                }
                ParamReturnHelper.returnParameterField(PriceDialogFragment.this, field);
                dismiss();
            }
        });

        builder.setView(getFormView());
        return builder;
    }

    /**
     * Exchange, free and arranged exclude each other. Each of them also clears the amount and
     * hides any validation error, since these types carry no amount.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.priceTypePrice:
                checkTypePrice();
                break;
            case R.id.priceTypeArranged:
                priceTypeArranged.setChecked(true);
                priceTypeExchange.setChecked(false);
                priceTypeFree.setChecked(false);

                clearPriceInput();
                input.hideError();
                break;
            case R.id.priceTypeExchange:
                priceTypeExchange.setChecked(true);
                priceTypeFree.setChecked(false);
                priceTypeArranged.setChecked(false);

                clearPriceInput();
                input.hideError();
                break;
            case R.id.priceTypeFree:
                priceTypeFree.setChecked(true);
                priceTypeExchange.setChecked(false);
                priceTypeArranged.setChecked(false);

                clearPriceInput();
                input.hideError();
                break;
        }
    }

    /**
     * Makes the price radio the only checked type; the amount and checkbox are left as they are.
     */
    protected void checkTypePrice() {
        priceTypeFree.setChecked(false);
        priceTypeExchange.setChecked(false);
        priceTypeArranged.setChecked(false);
        priceTypePrice.setChecked(true);
    }

    /**
     * Unchecks the price radio and the arranged checkbox, empties the amount and drops focus, so
     * no stale amount survives a switch to another type.
     */
    protected void clearPriceInput() {
        priceTypePrice.setChecked(false);
        input.setValue("");
        input.clearFocus();
        priceArranged.setChecked(false);
    }

    protected HashMap<String, String> getValue() {
        HashMap<String, String> value = new HashMap<String, String>();
        // Exchange beats free, and "price" is recorded only when an amount was typed; otherwise
        // "0" is empty. For example, with neither box checked and amount "120", the map gets
        // "0"="price" and "1"="120".
        value.put(
                "0",

                (
                        priceTypeExchange.isChecked() ? "exchange" :

                                (priceTypeFree.isChecked() ? "free" :

                                        (input.getValue().toString().length() > 0 ? "price" : "")
                                )
                )
        );
        value.put("1", input.getValue().toString());
        // In BG a checked arranged entry overwrites "0" whatever was chosen above. Elsewhere "2"
        // is always written, as "arranged" or "".
        if (Config.LANGUAGE_VERSION.equals(LanguageVersionType.BG)) {
            if (priceTypeArranged.isChecked())
                value.put("0", "arranged");
        } else {
            value.put("2", priceArranged.isChecked() ? "arranged" : "");
        }
        // attach currency
        if (TablicaApplication.getParametersController().getCurrencies().size() > 1) {
            // The spinner shows symbols, so the selected symbol is mapped back to its currency
            // key.
            value.put("currency", Helpers.getKeyByValue(TablicaApplication.getParametersController().getCurrenciesAsHashMap(), priceCurrency.getSelectedItem().toString()));
        }
        return value;
    }

    protected String getDisplayValue(HashMap<String,String> value) {
        return DisplayValues.decodePrice(getActivity(), value);
    }

    /**
     * Any earlier " (" suffix is cut first, so repeated saves replace the currency instead of
     * stacking it. For example, "Price (A)" with currency "B" becomes "Price (B)". Any label text
     * from the first " (" on is also removed.
     */
    protected void attachCurrency(PriceParameterField field) {
        if (field.label.contains(" (")) {
            field.label = field.label.substring(0, field.label.indexOf(" ("));
        }

        if (field.value.containsKey("currency") && !TextUtils.isEmpty(field.value.get("currency"))) {
            field.label += " (" + field.value.get("currency") + ")";
        }
    }
}
