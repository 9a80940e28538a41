/*
 * Builds click events. The id-only constructor stores a centered, short click with no screenshot
 * and no logger call. The element constructors go through populate, which also captures a PNG
 * screenshot and reports to EventLogger. write serializes the type, element, tree, location,
 * long-click flag and screenshot.
 */
package com.garsavio.android.events;

import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.ElementNode;
import com.garsavio.android.logging.EventLogger;
import com.garsavio.android.logging.ScreenCoordinate;
import com.garsavio.communication.EventWriter;
import com.garsavio.contracts.ResponseWriter;

import java.io.IOException;

public class ClickEvent extends BaseEvent implements ResponseWriter
{
    public ClickEvent(final int elementId)
    {
        super();
        
        properties.put(EventFieldNames.EVENT_TYPE, EventTypeNames.EVENT_CLICK);
        properties.put(EventFieldNames.ELEMENT, elementId);
        
        properties.put(EventParamNames.LOCATION, "Center");
        properties.put(EventParamNames.IS_LONG_CLICK, false);    
    }
    
    public ClickEvent(final ElementNode element, final MotionEvent evt, boolean is_long_click)
    {
        super();
            
        View view = element.getView();
        String viewClassname = view.getClass().getName();
        // A view whose class name contains "android.widget", such as android.widget.Button, is
        // recorded as clicked at "Center". Any other view records the MotionEvent position
        // relative to the element's screen bounds.
        if(viewClassname.contains("android.widget"))
            populate(element, "Center", is_long_click);
        else
        {
            ScreenCoordinate screen_coord = new ScreenCoordinate(evt, element.getScreenBounds());
            String location = screen_coord.toCoordinateString();

            populate(element, location, is_long_click);            
        }
    }
    
    public ClickEvent(final ElementNode element, boolean is_long_click)
    {
        super();
        
        populate(element, "Center", is_long_click);
    }
    
    private void populate(final ElementNode element, String location, boolean is_long_click)
    {
        properties.put(EventFieldNames.EVENT_TYPE, EventTypeNames.EVENT_CLICK);
        properties.put(EventFieldNames.ELEMENT, element.getId());
        properties.put(EventParamNames.LOCATION, location);
        properties.put(EventParamNames.IS_LONG_CLICK, is_long_click);
        
        // Unlike ActionEvent, the screenshot is taken here at construction, and an exception from
        // getRawData propagates out of the constructor.
        byte[] imgdata = element.getRawData("png", 90, false);
        if(imgdata != null)        
            properties.put(EventParamNames.SCREENSHOT, imgdata );        
        
        // Called last, so the event handed to the logger already carries every field.
        EventLogger.onReplayEvent(element, this);
    }
    
    @Override
    public String write(EventWriter writer) throws IOException
    {
        
        return writer.CreatePattern(
                EventTypeNames.EVENT_CLICK,
                EventFieldNames.EVENT_TYPE,
                EventFieldNames.ELEMENT,
                EventFieldNames.TREE,
                EventParamNames.LOCATION,
                EventParamNames.IS_LONG_CLICK,
                EventParamNames.SCREENSHOT)
                .Apply(properties);      
    }
}
