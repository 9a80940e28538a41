package com.garsavio.android.properties;

import android.view.View;
import android.widget.EditText;

import java.util.Properties;

/**
 * For EditText only. The length is the distance between start and end, so start 3 and end 7 give 4.
 */
public class TextSelectionPropertyProvider implements PropertyProvider 
{

    @Override
    public Properties getProperties(View view)
    {
        Properties properties = new Properties();
        
        if(EditText.class.isInstance(view))
        {
            int start = ((EditText)view).getSelectionStart();   
            int end   = ((EditText)view).getSelectionEnd();  
                        
            properties.put("SelectionStart", start);                    
            properties.put("SelectionEnd", end);
            properties.put("SelectionLength", Math.abs(end - start));
        }
        
        return properties;        
    }

}
