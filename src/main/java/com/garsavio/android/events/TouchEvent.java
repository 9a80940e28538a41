/*
 * Records a touch on an element: the type, the element id, the touch position relative to the
 * element's screen bounds as a coordinate string, and the caller's touch type string. The event is
 * then reported to EventLogger. write serializes these fields with the tree; no screenshot is
 * taken.
 */
package com.garsavio.android.events;

import android.view.MotionEvent;

import com.garsavio.android.ElementNode;
import com.garsavio.android.logging.EventLogger;
import com.garsavio.android.logging.ScreenCoordinate;
import com.garsavio.communication.EventWriter;
import com.garsavio.contracts.ResponseWriter;

import java.io.IOException;

public class TouchEvent extends BaseEvent implements ResponseWriter
{
    public TouchEvent(final String touch_type, final ElementNode element, final MotionEvent evt)
    {
        super();

        properties.put(EventFieldNames.EVENT_TYPE, EventTypeNames.EVENT_TOUCH );
        properties.put(EventFieldNames.ELEMENT, element.getId());

        // ScreenCoordinate combines the MotionEvent with the element's screen bounds, as
        // ClickEvent does for views outside android.widget.
        ScreenCoordinate screen_coord = new ScreenCoordinate(evt, element.getScreenBounds());
        String location = screen_coord.toCoordinateString();

        properties.put(EventParamNames.LOCATION, location);
      
        properties.put(EventFieldNames.TOUCH_TYPE, touch_type);
     
        EventLogger.onReplayEvent(element, this);
    }
    
    @Override
    public String write(EventWriter writer) throws IOException
    {
        return writer.CreatePattern(
                EventTypeNames.EVENT_TOUCH,
                EventFieldNames.EVENT_TYPE,
                EventFieldNames.ELEMENT,
                EventFieldNames.TREE,
                EventParamNames.LOCATION,
                EventFieldNames.TOUCH_TYPE )
                .Apply(properties);      
    }
}
