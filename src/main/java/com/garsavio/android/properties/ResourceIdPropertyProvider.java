/*
 * Maps a view's numeric id back to the name of its id resource. On first use, a static map from id
 * value to field name is built from android.R.id and then from the app's generated id class. Each
 * call reports the bare field name under "RId", for example "title" rather than "R.id.title".
 */
package com.garsavio.android.properties;

import android.R;
import android.app.Activity;
import android.view.View;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.logging.RClassResolver;
import com.garsavio.util.Log2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ResourceIdPropertyProvider implements PropertyProvider
{
    @SuppressWarnings("rawtypes")
    static Map idNames = null;
    final static String RESOURCE_TYPE = "id";
    
    private void loadIds()
    {
        // Assigned before loading, so a failed load is not retried and keeps whatever ids were
        // registered.
        idNames = new HashMap();
        
        try
        {
            Activity activity = GarsavioAndroidAutomation.getRootNode().getActivity();
            
            //Internal android ids
            registerIds( R.id.class );
            
            //Application ids
            Class rclass = RClassResolver.findRClass(activity, RESOURCE_TYPE);
            
            if(rclass != null)
                registerIds(rclass);
            else
                Log2.logError("Failed to load R.id class from package name.");
        }
        catch (Exception e)
        {
            Log2.logIfLevelEnabled(e.getMessage(), Log2.LEVEL_INFO);
        }
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void registerIds(Class cls)
    {
        Field[] fields = cls.getFields();
        
        for (Field field : fields)
        {
            try
            {
                Object value = field.get(null);
                // Field values must be Integer; other values fail the cast and are logged and
                // skipped. App ids replace platform names that share the same value.
                idNames.put((Integer)value, field.getName());
            }
            catch (Exception e)
            {
                Log2.logIfLevelEnabled(e.getMessage(), Log2.LEVEL_INFO);
            }
        }
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public Properties getProperties(View view)
    {
        Properties properties = new Properties();
        
        if(idNames == null)
            loadIds();
        
        // view.getId() is boxed to match the Integer keys. An id found in neither class gives an
        // empty map.
        if(idNames.containsKey(view.getId()) )            
        {
            properties.put("RId", idNames.get(view.getId()));
        }
        
        return properties;
    }
}
