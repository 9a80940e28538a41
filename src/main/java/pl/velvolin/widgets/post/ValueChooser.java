/*
 * A chooser row that holds a shown label and the key behind it. set shows the label in black,
 * stores the key, sets the OK mark and hides the icon. clear restores the field name, drops the
 * key, hides the mark and puts back the default icon. setLabel changes only the display and setKey
 * only the key, so the two can drift apart.
 */
package pl.velvolin.widgets.post;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import pl.velvolin.R;

public class ValueChooser extends PostParamChooser {
    private String mKey;

    public ValueChooser(Context context) {
        super(context);
    }

    public ValueChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The key may be any value, including null; getSelectedKey returns it as stored.
     */
    public void set(String label, String key) {
        mKey = key;
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(label);
        // set black text color
        ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        setFieldNameText(ssb);
        setMark(MarkState.OK);
        setFieldIcon(null);
    }

    /**
     * Same display as set, but the stored key is left unchanged.
     */
    public void setLabel(String label) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(label);
        // set black text color
        ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        setFieldNameText(ssb);
        setMark(MarkState.OK);
        setFieldIcon(null);
    }

    public String getSelectedKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void clear() {
        // The field name goes in unstyled, so it takes the colour set when the row was built
        // rather than black. It is null when no name attribute was given.
        setFieldNameText(mFieldName);
        mKey = null;
        // INVISIBLE makes the mark GONE whatever mHideMarkIfEmpty says, unlike EMPTY.
        setMark(MarkState.INVISIBLE);
        setFieldIcon(getContext().getResources().getDrawable(R.drawable.post_input_icon));
    }
}
