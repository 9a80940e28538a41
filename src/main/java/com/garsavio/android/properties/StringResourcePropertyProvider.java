/*
 * Matches the text shown by a TextView to a string resource by object identity. On first use, a
 * static map is built from the identity hash of each string the activity returns for platform and
 * app string resources to the resource field name. A TextView's text is looked up by its own
 * identity hash and reported as "ResourceId", for example "R.string.app_name".
 */
package com.garsavio.android.properties;

import android.R;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.logging.RClassResolver;
import com.garsavio.util.Log2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StringResourcePropertyProvider implements PropertyProvider
{
    @SuppressWarnings("rawtypes")
    static Map stringNames = null;
    final static String RESOURCE_TYPE = "string";

    private void registerStrings(Class cls, Activity activity)
    {
        Field[] fields = cls.getFields();
        
        for (Field field : fields)
        {
            try
            {
                Object value = field.get(null);                
                String name = field.getName();
                
                String str = activity.getString((Integer) value);
                
                // The key is the identity of this String object, not its content. Text that is an
                // equal but different object, or a styled CharSequence, gives no match, while two
                // objects with the same identity hash also match.
                int hash = System.identityHashCode( str );
                
                // Equal keys overwrite, so the last name registered wins.
                stringNames.put(hash, name);
            }
            catch (Exception e)
            {
                Log2.logIfLevelEnabled(e.getMessage(), Log2.LEVEL_INFO);
            }
        }
    }  
    
    private void loadStrings()
    {
        // Assigned before loading, so a failed load is not retried.
        stringNames = new HashMap();
        
        try
        {
            Class<R.string> cls = R.string.class;
                    
            Activity activity = GarsavioAndroidAutomation.getRootNode().getActivity();
            
            //Internal android strings
            registerStrings( cls, activity );
            
            //Application strings
            Class rclass = RClassResolver.findRClass(activity, RESOURCE_TYPE);
            
            if(rclass != null)
                registerStrings(rclass, activity);
            else
                Log2.logError("Failed to load R.string class from package name.");
        }
        catch (Exception e)
        {
            Log2.logIfLevelEnabled(e.getMessage(), Log2.LEVEL_INFO);
        }
    }                  
    
    @SuppressWarnings({ "unchecked" })
    @Override
    public Properties getProperties(View view)
    {
        Properties properties = new Properties();
        
        if(stringNames == null)
        {
            loadStrings();
        }
        
        if (view instanceof TextView)
        {
            CharSequence text = ((TextView)view).getText();
            
            int hash = System.identityHashCode( text );
            
            if(stringNames.containsKey(hash) )            
            {
                properties.put("ResourceId", "R." + RESOURCE_TYPE + "." + stringNames.get(hash));
            }
        }
        
        return properties;
    }
}
