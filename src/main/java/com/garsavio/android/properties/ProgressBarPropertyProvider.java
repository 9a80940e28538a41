/*
 * For ProgressBar views, and subclasses such as SeekBar, reports the current progress and the
 * maximum. The minimum is always reported as 0 rather than read from the view. Other views get an
 * empty map.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.ProgressBar;

import java.util.Properties;

public class ProgressBarPropertyProvider implements PropertyProvider 
{

	@Override
	public Properties getProperties(View view) 
	{
        Properties properties = new Properties();
        
        if(ProgressBar.class.isInstance(view))
        {
            ProgressBar pb = (ProgressBar) view;           
            properties.put("Value", pb.getProgress());
            properties.put("MaxValue", pb.getMax());
            properties.put("MinValue", 0);
        }        
        
        return properties;
	}

}
