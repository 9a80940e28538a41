/*
 * String keys for per-event parameters such as location, key, value, attribute, action parameters,
 * screenshot and long-click flag, used as property names by the event classes. The constructor
 * only stores the given EventSink.
 */
package com.garsavio.android.events;

public class EventParamNames
{
    final EventSink sink;
    
    public static final String VALUE = "Value";
    public static final String KEY = "Key";
    public static final String LOCATION = "Location";
    public static final String ATTRIBUTE = "Attribute";
    public static final String ACTION_NAME = "ActionName";
    public static final String PARAM0 = "Param0";
    public static final String PARAM1 = "Param1";
    public static final String SCREENSHOT = "Screenshot";
    public static final String IS_LONG_CLICK = "IsLongClick";

    public EventParamNames(EventSink sink)
    {
        this.sink = sink;
    }
}
