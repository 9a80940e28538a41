/*
 * Shows a date picker dialog for a ParameterField passed in the arguments and pre-sets the picker
 * from the field's current value. It can also forbid today and earlier dates. On ready, the picked
 * date is written back to the field as a yyyy-MM-dd string and passed on through
 * ParamReturnHelper; cancel just dismisses. build creates the picker that getSelectedDate reads,
 * so it must run first.
 */
package pl.velvolin.fragments.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.DatePickerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.velvolin.R;
import pl.velvolin.data.fields.ParameterField;

public class DateDialogFragment extends DatePickerDialogFragment implements View.OnClickListener {
    ListView mainList;
    ParameterField field;
    ArrayAdapter<String> adapter;
    DatePicker mDatePicker;

    public static DateDialogFragment newInstance(ParameterField f) {
        DateDialogFragment fragment = new DateDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("field", f);
        fragment.setArguments(args);
        return fragment;
    }

    protected View getFormView() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_date, null);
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
        // The field is read here from the arguments bundle, because newInstance stores it there
        // rather than in a constructor.
        field = (ParameterField) getArguments().getSerializable("field");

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

                // Value and display text get the same date string, so the caller shows exactly
                // what it stores.
                field.value = getSelectedDate();
                field.displayValue = getSelectedDate();
                ParamReturnHelper.returnParameterField(DateDialogFragment.this, field);
                dismiss();
            }
        });

        mDatePicker = (DatePicker) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_part_datepicker, null);
        builder.setView(mDatePicker);

        // An empty value, or one that fails to parse as yyyy-MM-dd, leaves the picker on its
        // default date. Any parse error is swallowed.
        if (field.value != null && !field.value.equals("")) {
            try {
                Calendar c = Calendar.getInstance();
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(field.value);
                c.setTime(date);
                mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            } catch (Exception e) {}
        }

        //Setup field with future validator
        if (field.validators != null && field.validators.containsKey("dateFuture")) {
            try{
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, or one day, so the earliest day that can
                // be picked is tomorrow by the current clock.
                mDatePicker.setMinDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
            } catch(Exception e){
                Log.e("exception", e.getMessage());
            }

        }

        return builder;
    }

    public String getSelectedDate() {
        // DatePicker months are zero-based, hence the +1. Month index 0 and day 7 give "-01-07"
        // after the year.
        return mDatePicker.getYear() + "-" + fixedLen(String.valueOf(mDatePicker.getMonth() + 1), 2) + "-" + fixedLen(String.valueOf(mDatePicker.getDayOfMonth()), 2);
    }

    protected String fixedLen(String text, int len) {
        // Prepends two zeros and keeps the last two characters. "7" becomes "007" and then "07";
        // "12" becomes "0012" and then "12".
        String s = "00" + text;
        return s.substring(s.length() - 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

}
