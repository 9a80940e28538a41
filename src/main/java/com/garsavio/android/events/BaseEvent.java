/*
 * Base of the event classes. On construction it builds a GetFullHierachyMethod with the automation
 * element locator and stores the full UI tree under TREE. If reading the tree throws, the
 * exception is logged and the event has no TREE entry. Subclasses add their keys to the same
 * public map.
 */
package com.garsavio.android.events;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.communication.methods.GetFullHierachyMethod;
import com.garsavio.contracts.PropertyProvider;
import com.garsavio.util.Log2;

import java.util.Properties;

public class BaseEvent implements PropertyProvider
{
    public Properties properties = new Properties();
    
    BaseEvent()
    {
        GetFullHierachyMethod method = new GetFullHierachyMethod(GarsavioAndroidAutomation.getElementLocator());
        
        try
        {
            properties.put(EventFieldNames.TREE, method.getTree());
        }
        catch (Exception ex)
        {
            Log2.logException(ex);
        }
    }
    
    @Override
    public Properties getProperties()
    {
        return properties;
    }
}
