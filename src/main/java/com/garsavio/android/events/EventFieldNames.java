/*
 * String keys for the core fields that events share; the constructor only stores the given
 * EventSink.
 */
package com.garsavio.android.events;

public class EventFieldNames
{
    final EventSink sink;
    
    public static final String EVENT_TYPE = "EventType";
    public static final String TOUCH_TYPE = "TouchType";
    public static final String ELEMENT = "Element";
    public static final String TREE = "Tree";

    public EventFieldNames(EventSink sink)
    {
        this.sink = sink;
    }
}
