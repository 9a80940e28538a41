/*
 * Single-choice list of strings in which at most one position is checked at a time. Numeric
 * entries outside the range from minValue to maxValue are greyed out and disabled. Non-numeric
 * entries can be swapped for display text from a dictionary. Each row carries its holder under
 * view_holder and its displayed text under view_data.
 */
package pl.velvolin.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import pl.velvolin.R;

public class SelectableAdapter extends BaseAdapter {
    /**
     * getView inflates through mContext.get(), so the context must still be reachable whenever a
     * new row is created.
     */
    private WeakReference<Context> mContext;

    private int resLayout;
    private List<String> items;
    /**
     * -1 means no row is checked.
     */
    private int checkedPosition = -1;


    private HashMap<String, String> mDictionary = new HashMap<String, String>();

    /**
     * Both bounds default to 0, so until they are set every numeric entry except 0 is disabled.
     */
    private int minValue;
    private int maxValue;

    public SelectableAdapter(Context context, int resLayout, List<String> items) {
        mContext = new WeakReference<Context>(context);
        this.items = items;
        this.resLayout = resLayout;
    }

    /**
     * Only the field changes; the caller must refresh the list for the check mark to move.
     */
    public void checkPosition(int position) {
        this.checkedPosition = position;
    }

    public void uncheckAll() {
        this.checkedPosition = -1;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setDictionaryVals(HashMap<String, String> vals) {
        mDictionary = vals;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    class ViewHolder {
        CheckedTextView text;
    }

    @Override
    @SuppressLint("WrongViewCast")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resLayout, parent, false);

            vh = new ViewHolder();
            vh.text = (CheckedTextView)convertView.findViewById(R.id.text);

            convertView.setTag(R.id.view_holder, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.id.view_holder);
        }

        String item = getItem(position);

        vh.text.setChecked(position == checkedPosition);
        // Only non-numeric entries are looked up in the dictionary; "5" stays "5", while a word
        // with an entry is replaced by its mapped text.
        if (!isNumeric(item) && mDictionary.containsKey(item))
            item = mDictionary.get(item);

        vh.text.setText(item);


        // The range test runs on the displayed text. With min 1 and max 10, "12" is greyed and
        // disabled and "5" is enabled. A decimal such as "2.5" fails parseInt and stays enabled.
        // Both branches reset the background and enabled state because rows are recycled.
        try {
            int value = Integer.parseInt(item);
            if (value < minValue || value > maxValue) {
                vh.text.setBackgroundColor(Color.GRAY);
                vh.text.setEnabled(false);
            }
            else {
                vh.text.setBackgroundColor(0);
                vh.text.setEnabled(true);
            }
        } catch (NumberFormatException e) {
            vh.text.setBackgroundColor(0);
            vh.text.setEnabled(true);
        }

        // Stores the displayed text, which may be the dictionary replacement, rather than the raw
        // item.
        convertView.setTag(R.id.view_data, item);

        return convertView;
    }

    protected boolean isNumeric(String s) {
        // Accepts an optional sign, optional digits, an optional dot and at least one trailing
        // digit: "-3", "+.5" and "4.0" match, while "" and "1." do not.
        return s.matches("[-+]?\\d*\\.?\\d+");
    }
}
