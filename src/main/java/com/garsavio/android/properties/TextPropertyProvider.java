/*
 * Reports the plain text of any TextView or subclass, such as EditText or Button; other views get
 * nothing.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.TextView;

import java.util.Properties;

public class TextPropertyProvider implements PropertyProvider {

    @Override
    public Properties getProperties(View currentView) {
        Properties properties = new Properties();

        if (TextView.class.isInstance(currentView)){
            properties.put("Text", ((TextView) currentView).getText().toString());
        }
        return properties;
    }
}
