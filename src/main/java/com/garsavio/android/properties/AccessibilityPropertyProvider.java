/*
 * Reads an automation label for a view from its tags. The first call resolves the integer tag key
 * named by the RxAutomationId field of the app's generated R.id class; the static fields share
 * that key across all instances. A string stored under that key becomes the label. Otherwise a
 * plain string tag with the "RxAutomationId:" prefix yields both the label and the id. Lookup
 * failures are logged or ignored, and the map built so far is returned.
 */
package com.garsavio.android.properties;

import android.view.View;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.logging.RClassResolver;
import com.garsavio.util.Log2;

import java.lang.reflect.Field;
import java.util.Properties;

public class AccessibilityPropertyProvider implements PropertyProvider
{
    

    private static final String ACCESSIBILITY_ID_KEY = "AccessibilityId";
    private static final String ACCESSIBILITY_LABEL_KEY = "AccessibilityLabel";
    private static final String AUTOMATION_ID_FIELD = "RxAutomationId";
    private static final int NO_TAG = 0;
    /**
     * Shared by all instances; stays NO_TAG until the R.id field is found.
     */
    private static int automationIdTagKey = NO_TAG;
    /**
     * Set to false when the key search fails, so a failed search is not repeated on later calls.
     */
    private static boolean tagLookupEnabled = true;    
    
    
    private boolean findAutomationIdTagKey()
    {
        boolean found = false;
        try
        {
            // Find generated R.id class if possible
            Class idClass = RClassResolver.findRClass(GarsavioAndroidAutomation.getRootNode().getActivity(), "id");

            if (idClass != null)
            {
                found = readAutomationIdField(idClass);
            }

        }
        catch (Exception e)
        {
        }
        
        // Any exception while resolving the class, including one from getRootNode or getActivity,
        // is swallowed and reported as not found.
        return found;
    }

    private boolean readAutomationIdField(Class idClass)
    {
        Field[] fields = idClass.getFields();
        for (Field field : fields)
        {
            try
            {
                
                String name = field.getName();
                
                if(name.equals(AUTOMATION_ID_FIELD))
                {
                    // The field is read statically with a null receiver and its value must be an
                    // Integer. A failed cast is logged and the scan moves on to the next field.
                    automationIdTagKey = (Integer)field.get(null);
                    return true;
                }
            }
            catch (Exception e)
            {
                Log2.logException(e);
            }
        }
        
        return false;
    }

    @Override
    public Properties getProperties(View view)
    {
        Properties properties = new Properties();
        
        try
        {
            try
            {
                if(tagLookupEnabled && automationIdTagKey == NO_TAG)
                    tagLookupEnabled = findAutomationIdTagKey();
                
                if(tagLookupEnabled)
                {
                    Object tag = view.getTag(automationIdTagKey);
                
                    if (tag != null && tag instanceof String)
                    {
                        properties.put(ACCESSIBILITY_LABEL_KEY, (String) tag);
                        return properties;
                    }
                }
                
                Object view_tag= view.getTag();
                if(view_tag != null && view_tag instanceof String)
                {
                    String text = (String)view_tag;
                    // For example, a tag "RxAutomationId:loginButton" gives "loginButton" for both
                    // keys.
                    String prefix = "RxAutomationId:";
                    
                    if(text.startsWith(prefix))
                    {
                        String stripped = text.replace(prefix, "");
                        
                        properties.put(ACCESSIBILITY_LABEL_KEY, stripped);
                        properties.put(ACCESSIBILITY_ID_KEY, stripped);
                    }                        
                }

            }
            catch (Exception e)
            {
                Log2.logException(e);
            }
        }
        finally
        {
            // Returning from finally makes every exit, including the early return and any
            // throwable, end by returning this map.
            return properties;
        }
    }
}
