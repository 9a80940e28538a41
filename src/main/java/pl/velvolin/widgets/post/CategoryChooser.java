/*
 * Shows a chosen category in a chooser row. setCategory stores the category and builds a two-line
 * label: the path text, shrunk to 90%, sits on the first line and the category name, in black, on
 * the second. It then puts that label into the inherited value text, loads the category icon from
 * its URI and sets the OK mark. getCategory returns whatever setCategory last stored, or null
 * before the first call.
 */
package pl.velvolin.widgets.post;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import pl.velvolin.data.Category;

public class CategoryChooser extends PostParamChooser {
    private Category mCategory;

    public CategoryChooser(Context context) {
        super(context);
    }

    public CategoryChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCategory(Category category, String pathSegments){
        mCategory = category;
        // category must be non-null, because buildLabel reads its name and this method then reads
        // its icon.
        SpannableStringBuilder ssb = buildLabel(category, pathSegments);
        setFieldNameText(ssb);
        setFieldIconFromUri(category.icon);
        setMark(DoubleImageView.MarkState.OK);
    }

    private SpannableStringBuilder buildLabel(Category category, String pathSegments){
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(pathSegments);
        // set smaller size
        ssb.setSpan(new RelativeSizeSpan(0.9f), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The size span was set before this append and is exclusive at both ends, so it does not
        // spread onto the name. The colour span starts at length minus name length. For example,
        // path "A > B" (5 chars), then "\n", then "Cars" gives length 10, so only chars 6..10, the
        // name, turn black.
        ssb.append("\n" + category.name);
        // set black text color on the end
        ssb.setSpan(new ForegroundColorSpan(Color.BLACK), ssb.length() - category.name.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    public Category getCategory() {
        return mCategory;
    }

}
