/*
 * Reports the pressed state under "Pressed" for Button instances and subclasses; other views get
 * an empty map.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.Button;

import java.util.Properties;

public class ButtonPropertyProvider implements PropertyProvider
{

    @Override
    public Properties getProperties(View view)
    {
        Properties properties = new Properties();
        
        if(Button.class.isInstance(view))
        {
            properties.put("Pressed", ((Button)view).isPressed());
        }
        
        return properties;        
    }

}
