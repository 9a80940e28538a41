/*
 * For AbsSpinner views, reports the selected position and the selected item's text; other views
 * get empty properties.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.AbsSpinner;
import android.widget.TextView;

import java.util.Properties;

public class SpinnerPropertyProvider implements PropertyProvider {

    @Override
    public Properties getProperties(View currentView) {
        Properties properties = new Properties();

        if (AbsSpinner.class.isInstance(currentView)){
            int selectedIndex = ((AbsSpinner)currentView).getSelectedItemPosition();
            String selectedText = "";
            Object selectedObj = ((AbsSpinner) currentView).getSelectedItem();
            // Text is filled only when the item is a String or a TextView. Any other item type, or
            // no selection, leaves an empty string, while the index may be -1.
            if (String.class.isInstance(selectedObj)) {
                selectedText = (String) selectedObj;
            }
            if (TextView.class.isInstance(selectedObj)) {
                selectedText = ((TextView) selectedObj).getText().toString();
            }
            properties.put("SelectedItemIndex", selectedIndex);
            properties.put("SelectedItemText", selectedText);
        }

        return properties;
    }
}
