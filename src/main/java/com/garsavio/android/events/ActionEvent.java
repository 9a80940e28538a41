/*
 * Records an action performed on an element. The constructor stores the event type, the element
 * id, the action name and up to two optional parameters next to the UI tree that BaseEvent adds,
 * then reports the event to EventLogger straight away. The element screenshot is captured only
 * when write serializes the event.
 */
package com.garsavio.android.events;

import com.garsavio.android.ElementNode;
import com.garsavio.android.logging.EventLogger;
import com.garsavio.communication.EventWriter;
import com.garsavio.contracts.ResponseWriter;

import java.io.IOException;

public class ActionEvent extends BaseEvent implements ResponseWriter
{
    private ElementNode element;
    
    public ActionEvent(final ElementNode element, String actionName, Object param0, Object param1)
    {
        super();

        properties.put(EventFieldNames.EVENT_TYPE, EventTypeNames.EVENT_ACTION );
        properties.put(EventFieldNames.ELEMENT, element.getId());
        
        properties.put(EventParamNames.ACTION_NAME, actionName);
        // Properties is a Hashtable and rejects null values, so absent parameters are left out
        // rather than stored. actionName has no such check and must be non-null.
        if(param0 != null)
            properties.put(EventParamNames.PARAM0, param0);

        if(param1 != null)
            properties.put(EventParamNames.PARAM1, param1);
        
        // Kept for attachScreenshot, which runs later from write.
        this.element = element;        
        EventLogger.onReplayEvent(element, this);
    }
    
    private void attachScreenshot() 
    {        
        try
        {
            byte[] imgdata = element.getRawData("png", 90, false);
            if(imgdata != null)        
                properties.put(EventParamNames.SCREENSHOT, imgdata );        
        }
        catch(Exception e)
        {
            EventLogger.logErrorWithException("Failed to retrieve schreenshot for element.", e);
            // A capture that throws also drops any screenshot left by an earlier write, so no
            // stale image is sent.
            properties.remove(EventParamNames.SCREENSHOT);            
        }   
    }
    
    @Override
    public String write(EventWriter writer) throws IOException
    {
        attachScreenshot();
        return writer.CreatePattern(
                EventTypeNames.EVENT_ACTION,
                EventFieldNames.EVENT_TYPE,
                EventFieldNames.ELEMENT,
                EventFieldNames.TREE,
                EventParamNames.ACTION_NAME,
                EventParamNames.PARAM0,
                EventParamNames.PARAM1,
                EventParamNames.SCREENSHOT )
                .Apply(properties);      
    }
}
