/*
 * Public view references for one category row: the row, two images, and name and counter labels.
 */
package pl.velvolin.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CategoryViewHolder {
    public View row;

    public ImageView icon;
    public ImageView next;

    public TextView name;
    public TextView counter;
}
