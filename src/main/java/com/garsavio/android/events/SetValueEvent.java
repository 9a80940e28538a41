/*
 * Records a value being set on an element attribute. The id constructor stores only the type,
 * element, value and attribute. The element constructor also captures a PNG screenshot and reports
 * to EventLogger. write serializes these fields plus the tree from BaseEvent.
 */
package com.garsavio.android.events;

import com.garsavio.android.ElementNode;
import com.garsavio.android.logging.EventLogger;
import com.garsavio.communication.EventWriter;
import com.garsavio.contracts.ResponseWriter;

import java.io.IOException;

public class SetValueEvent extends BaseEvent implements ResponseWriter
{
    public SetValueEvent(final int elementId, String attribute, Object value)
    {
        super();
        
        properties.put(EventFieldNames.EVENT_TYPE, EventTypeNames.EVENT_SET_VALUE );
        properties.put(EventFieldNames.ELEMENT, elementId);
        // value and attribute must be non-null, since Properties throws NullPointerException on a
        // null value.
        properties.put(EventParamNames.VALUE, value);
        properties.put(EventParamNames.ATTRIBUTE, attribute);
    }
    
    public SetValueEvent(final ElementNode element, String attribute, Object value)
    {
        super();

        properties.put(EventFieldNames.EVENT_TYPE, EventTypeNames.EVENT_SET_VALUE );
        properties.put(EventFieldNames.ELEMENT, element.getId());
        properties.put(EventParamNames.VALUE, value);
        properties.put(EventParamNames.ATTRIBUTE, attribute);
      
        // The screenshot is taken at construction; a null result just leaves the SCREENSHOT key
        // unset.
        byte[] imgdata = element.getRawData("png", 90, false);
        if(imgdata != null)        
            properties.put(EventParamNames.SCREENSHOT, imgdata );
        
        // Called after every field is set, so the logger receives the complete event.
        EventLogger.onReplayEvent(element, this);
    }
    
    @Override
    public String write(EventWriter writer) throws IOException
    {
        return writer.CreatePattern(
                EventTypeNames.EVENT_SET_VALUE,
                EventFieldNames.EVENT_TYPE,
                EventFieldNames.ELEMENT,
                EventFieldNames.TREE,
                EventParamNames.VALUE,
                EventParamNames.ATTRIBUTE,
                EventParamNames.SCREENSHOT )
                .Apply(properties);      
    }
}
