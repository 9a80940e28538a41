/*
 * Adds a fixed Title of "ActionBar" for views that ViewClassifier identifies as action bars, and
 * returns an empty map for any other view.
 */
package com.garsavio.android.properties;

import android.view.View;

import com.garsavio.android.logging.ViewClassifier;

import java.util.Properties;

public class ActionBarPropertyProvider implements PropertyProvider
{
    @Override
    public Properties getProperties(View view)
    {
        Properties properties = new Properties();
        
        if(ViewClassifier.isActionBarView(view))
            properties.put("Title", "ActionBar");
        
        return properties;
    }    
}
