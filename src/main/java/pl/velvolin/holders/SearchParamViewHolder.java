/*
 * Public view references for one search parameter row, with icon, label, value, selection image,
 * next image and small text.
 */
package pl.velvolin.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class SearchParamViewHolder {
    public ImageView icon;
    public TextView label;
    public TextView value;
    public ImageView isSelected;
    public ImageView next;
    public TextView small;
}
