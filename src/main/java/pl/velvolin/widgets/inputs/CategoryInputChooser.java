/*
 * Chooser for category fields that shows the chosen category with its parent as a path and resets
 * category-specific state when cleared. Other field types fall through to the base chooser.
 */
package pl.velvolin.widgets.inputs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import pl.velvolin.data.fields.CategoryParameterField;
import pl.velvolin.data.fields.ParameterField;

public class CategoryInputChooser extends InputChooser {
    protected Button mValue;

    public CategoryInputChooser(Context context) {
        super(context);
    }

    public CategoryInputChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryInputChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setStateBaseOnField(ParameterField field) {
        if (field instanceof CategoryParameterField) {
            CategoryParameterField catField = (CategoryParameterField) field;
            String category = field.getDisplayValue();
            String parentCategory = catField.getParentCategoryName();

            // Prefixes the parent unless it is missing or equal to the category: parent "Cars" and
            // value "Sedan" show "Cars > Sedan".
            if (parentCategory != null && !parentCategory.equals(category))
                category = parentCategory + " > " + category;

            setValue(category);

            if (isClearable && !isReadOnly && field.displayValue != null && !field.displayValue.equals(""))
                showClearBtn();

        } else
            super.setStateBaseOnField(field);
    }

    @Override
    public void onClearBtnClick() {
        if (field instanceof CategoryParameterField)
            ((CategoryParameterField)field).clearParentCategories();
        // Parent categories are dropped before the base clear runs, and value is then overwritten
        // with "0" whatever the base clear left.
        super.onClearBtnClick();
        if (field instanceof CategoryParameterField)
            field.value="0";
    }


}
