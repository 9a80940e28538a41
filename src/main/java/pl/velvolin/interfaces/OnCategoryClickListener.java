/*
 * Callback carrying the Category that was clicked.
 */
package pl.velvolin.interfaces;

import pl.velvolin.data.Category;

public interface OnCategoryClickListener {
    public void onCategoryClicked(Category cat);
}
