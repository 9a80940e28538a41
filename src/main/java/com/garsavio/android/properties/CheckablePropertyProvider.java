/*
 * Reports the checked state under "Checked" for any view implementing Checkable, such as a
 * CheckBox or Switch; other views get an empty map.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.Checkable;

import java.util.Properties;

public class CheckablePropertyProvider implements PropertyProvider
{
    @Override
    public Properties getProperties(View view)
    {
        Properties properties = new Properties();

        if(Checkable.class.isInstance(view))
            properties.put("Checked", ((Checkable)view).isChecked());
        
        return properties;
    }
}
