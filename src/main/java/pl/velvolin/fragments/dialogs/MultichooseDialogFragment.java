/*
 * Shows a multi-select list for a ValueParameterField and writes the checked options back to the
 * field. Rows are the option labels in the order of field.values.keys, optionally preceded by an
 * All row at position 0. onItemClick keeps All and the other rows mutually exclusive. On ready,
 * checked rows are mapped from label back to key and joined with ";" as the value, their labels
 * joined with ", " become the display value, and the field is passed on through ParamReturnHelper.
 * build must read the arguments before getFormView, which depends on both field and
 * isUseAllOption.
 */
package pl.velvolin.fragments.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.adapters.dialogs.MultichoiceWithIconAdapter;
import pl.velvolin.data.fields.ValueParameterField;

public class MultichooseDialogFragment extends SimpleDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String FIELD = "field";
    private static final String USE_ALL = "use_all";
    ListView mainList;
    ValueParameterField field;
    ArrayAdapter<String> adapter;
    HashMap<String, String> value = new HashMap<String, String>();
    boolean isUseAllOption;

    public static MultichooseDialogFragment newInstance(ValueParameterField f) {
        return newInstance(f, false);
    }

    public static MultichooseDialogFragment newInstance(ValueParameterField f, boolean isUseAllOption) {
        MultichooseDialogFragment fragment = new MultichooseDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(FIELD, f);
        args.putBoolean(USE_ALL, isUseAllOption);
        fragment.setArguments(args);
        return fragment;
    }

    private String getAllString(){
        // When the fragment is not attached to an activity the resource cannot be read, so a fixed
        // "ALL" label is used.
        return isAdded()? getActivity().getString(R.string.all): "ALL";
    }

    protected View getFormView() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_multilist, null);
        ArrayList<String> values = new ArrayList<String>();
        if (isUseAllOption) {
            values.add(getAllString());
        }

        int i = 0;
        for (String key : field.values.keys) {
            values.add(field.values.vals.get(key));
        }

        //Choose adapter
        if(field.values.icons != null){
            // The icon adapter also gets the key-to-label map and the icons. Both adapters hold
            // the same label list, so row positions match in either case.
            adapter =  new MultichoiceWithIconAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, values, field.values.vals, field.values.icons);
        } else {
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, values);
        }

        mainList = (ListView) v.findViewById(R.id.mainlist);
        mainList.setAdapter(adapter);
        mainList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mainList.setOnItemClickListener(this);

        // If the value holds only "" and the All row is shown, All is checked. Otherwise each key
        // found in the value checks its row, shifted by one when All occupies row 0. For keys a,
        // b, c with value {b} and All shown, row 2 is checked. An empty value with All shown also
        // checks All.
        if (field.value.size() > 0) {
            if (isUseAllOption && field.value.size() == 1 && field.value.contains("")) {
                //nic nie zaznaczone dla ALL
                mainList.setItemChecked(0, true);
            } else {
                i = isUseAllOption ? 1 : 0;
                for (String key : field.values.keys) {
                    if (field.value.contains(key)) {
                        mainList.setItemChecked(i, true);
                    }
                    i++;
                }
            }
        } else {
            if (isUseAllOption) {
                //wszystkie zaznaczone dla ALL, value nie pole nie jest uzupelnione aby moglo byc ""
                mainList.setItemChecked(0, true);
            }
        }
        bindClicks();
        fillViews();
        return v;
    }

    protected void fillViews() {
        if(field.value != null){
        }
    }

    protected void bindClicks() {
    }

    @Override
    protected BaseDialogFragment.Builder build(Builder builder) {
        field = (ValueParameterField) getArguments().getSerializable(FIELD);
        isUseAllOption = getArguments().getBoolean(USE_ALL);

        builder.setTitle(field.label);
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
        builder.setPositiveButton(R.string.ready, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checking only All gives a one-element list, and findValue maps its label to ""
                // unless an option has that same label. The stored value is then "", which the
                // initial-check code reads back as All.
                field.setValue(TextUtils.join(";", getValue()));
                field.displayValue = getDisplayValue();

                ParamReturnHelper.returnParameterField(MultichooseDialogFragment.this, field);
                dismiss();
            }
        });
        builder.setView(getFormView());
        return builder;
    }

    @Override
    public void onClick(View v) {

    }

    protected List<String> getValue() {
        List<String> value = new ArrayList<String>();
        // Walks every row and keeps the checked ones in row order. With keys a, b labelled A, B
        // and both checked, the list is [a, b] and the joined value is "a;b".
        int len = mainList.getCount();
        SparseBooleanArray checked = mainList.getCheckedItemPositions();
        for (int i = 0; i < len; i++){
            if (checked.get(i)) {
                value.add(findValue(adapter.getItem(i)));
            }
        }
        return value;
    }

    protected String getDisplayValue() {
        int len = mainList.getCount();
        StringBuilder stringBuilder = new StringBuilder();
        SparseBooleanArray checked = mainList.getCheckedItemPositions();
        for (int i = 0; i < len; i++) {
            if (checked.get(i)) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(adapter.getItem(i));
            }

        }
        return stringBuilder.toString();
    }


    /**
     * Reverse lookup by a linear scan of the key-to-label map. With duplicate labels, the first
     * entry in the map's iteration order wins; an unknown label yields "".
     */
    protected String findValue(String label) {
        for (Map.Entry<String, String> f : field.values.vals.entrySet()) {
            if (f.getValue().equals(label))
                return f.getKey();
        }
        return "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing All unchecks every option row, and choosing any option unchecks All. The
        // clicked row has already been toggled by the list's multiple choice mode before this
        // runs.
        if(isUseAllOption && position == 0){
            //ALL clicked
            for(int i = 1; i < mainList.getCount(); ++i){
                mainList.setItemChecked(i, false);
            }
        } else if (isUseAllOption) {
            mainList.setItemChecked(0, false);
        }
    }
}
