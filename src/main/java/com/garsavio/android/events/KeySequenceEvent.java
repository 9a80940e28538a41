/*
 * Records a key press against the element that ElementHistory reports as current, storing the key
 * code's name from KeyCodes, then reports the event to EventLogger. write serializes the type,
 * element, tree and key.
 */
package com.garsavio.android.events;

import com.garsavio.android.ElementNode;
import com.garsavio.android.logging.ElementHistory;
import com.garsavio.android.logging.EventLogger;
import com.garsavio.communication.EventWriter;
import com.garsavio.contracts.ResponseWriter;
import com.garsavio.util.KeyCodes;

import java.io.IOException;

public class KeySequenceEvent extends BaseEvent implements ResponseWriter
{       
    public KeySequenceEvent (int which)
    {
        super();
        
        // getCurrent must return a node here, since getId is called on it without a null check.
        ElementNode element = ElementHistory.getCurrent();        
        
        properties.put(EventFieldNames.EVENT_TYPE, EventTypeNames.EVENT_KEY_SEQUENCE ) ;
        properties.put(EventFieldNames.ELEMENT, element.getId());
        // The name must not be null, because Properties rejects null values.
        properties.put(EventParamNames.KEY, keyName(which) );
      
        EventLogger.onReplayEvent(element, this);
    }
    
    @Override
    public String write(EventWriter writer) throws IOException
    {

        return writer.CreatePattern(
                EventTypeNames.EVENT_KEY_SEQUENCE,
                EventFieldNames.EVENT_TYPE,
                EventFieldNames.ELEMENT,
                EventFieldNames.TREE,
                EventParamNames.KEY )
                .Apply(properties);      
    }

    final String keyName(int which)
    {
        return KeyCodes.nameForKeyCode(which);
    }
}
