/*
 * Reports a chosen Category along with the categories on its selected path.
 */
package pl.velvolin.interfaces;

import java.util.List;

import pl.velvolin.data.Category;

public interface OnCategorySelectedListener {
    public void onCategorySelected(Category cat, List<Category> selectedPath);
}
