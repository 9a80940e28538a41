/*
 * Reports a clicked SimpleCategory together with a fragment number.
 */
package pl.velvolin.interfaces;

import pl.velvolin.data.SimpleCategory;

public interface OnCategoryListClickListener {
    public void onCategoryClicked(SimpleCategory cat, int fragmentNumber);
}
