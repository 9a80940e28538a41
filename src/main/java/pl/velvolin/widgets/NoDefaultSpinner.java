/*
 * A nothingSelected flag, set by each setAdapter and cleared by the first setSelection, drives
 * three wrappers: HintAdapter blanks the closed view and shows the hint, getSelectedItem returns
 * null, and the wrapped listener turns selection callbacks into onNothingSelected. So a selection
 * callback the spinner fires by itself before any setSelection reaches the caller as
 * onNothingSelected.
 */
package pl.velvolin.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Spinner that starts with nothing selected after each setAdapter and shows the hint instead of
 * the first item. getSelectedItem() is null and the listener hears onNothingSelected until an item
 * is picked or set with setSelection.
 */
public class NoDefaultSpinner extends Spinner {

    private boolean nothingSelected = true;
    private String hint = "";
    private HintAdapter hintAdapter;

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHint(String hint) {
        this.hint = hint;
        // Notifying redraws the closed view, so a new hint shows at once.
        if (hintAdapter != null) {
            hintAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        nothingSelected = true;
        // With a null adapter hintAdapter stays null, so later setHint calls have nothing to
        // redraw.
        hintAdapter = adapter == null ? null : new HintAdapter(adapter);
        super.setAdapter(hintAdapter);
    }

    @Override
    public void setSelection(int position) {
        boolean wasNothing = nothingSelected;
        // Cleared before super.setSelection, so the callback that call triggers reaches the
        // listener as onItemSelected.
        nothingSelected = false;
        // Read before the super call moves the position, e.g. with the hint over item 0,
        // setSelection(0) makes same true.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (wasNothing && hintAdapter != null) {
            // Redraws the closed view so the item's text replaces the hint.
            hintAdapter.notifyDataSetChanged();
            // The spinner reports only changed positions; picking the item it already held
            // behind the hint is a change for the user.
            if (same && getOnItemSelectedListener() != null) {
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
            }
        }
    }

    @Override
    public Object getSelectedItem() {
        return nothingSelected ? null : super.getSelectedItem();
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        // A null listener passes through unwrapped; otherwise every callback goes through the flag
        // check below.
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The flag is read when each callback arrives, not when the listener was set.
                if (nothingSelected) {
                    listener.onNothingSelected(parent);
                } else {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /**
     * Passes everything to the item adapter, except that the closed spinner shows the hint while
     * nothing is selected.
     */
    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
            // Forwards the item adapter's change notices, so the spinner refreshes when the items
            // change.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = adapter.getView(position, convertView, parent);
            // Only TextView item views get the hint; other views show their item as is. Drop-down
            // rows are never blanked, so the open list still shows every item.
            if (nothingSelected && view instanceof TextView) {
                ((TextView) view).setText("");
                ((TextView) view).setHint(hint);
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }
    }
}
