/*
 * Marks a rebuild of the UI tree. The event carries only its type and the tree that BaseEvent
 * captured, and is reported to EventLogger with a null element because no element is involved.
 */
package com.garsavio.android.events;

import com.garsavio.android.logging.EventLogger;
import com.garsavio.communication.EventWriter;
import com.garsavio.contracts.ResponseWriter;

import java.io.IOException;

public class TreeRebuildEvent extends BaseEvent implements ResponseWriter
{
    public TreeRebuildEvent()
    {
        super();
        properties.put(EventFieldNames.EVENT_TYPE, EventTypeNames.EVENT_UI_TREE_REBUILD );
        EventLogger.onReplayEvent(null, this);
    }
    
    @Override
    public String write(EventWriter writer) throws IOException
    {

        return writer.CreatePattern(
                EventTypeNames.EVENT_UI_TREE_REBUILD,
                EventFieldNames.EVENT_TYPE,
                EventFieldNames.TREE)
                .Apply(properties);      
    }

}
