/*
 * String values stored under the EVENT_TYPE key, one name per event kind. The same names are
 * passed as the first argument to EventWriter.CreatePattern in each write method. The constructor
 * only stores the given EventSink.
 */
package com.garsavio.android.events;

public class EventTypeNames
{
    final EventSink sink;
    
    public static final String EVENT_TOUCH = "EventTouch";
    public static final String EVENT_SET_VALUE = "EventSetValue";
    public static final String EVENT_KEY_SEQUENCE = "EventKeySequence";
    public static final String EVENT_CLICK = "EventClick";
    public static final String EVENT_ACTION = "EventAction";
    public static final String EVENT_UI_TREE_REBUILD = "EventUITreeRebuild";
    public static final String EVENT_APP_STARTED = "EventAppStarted";
    
    public EventTypeNames(EventSink sink)
    {
        this.sink = sink;
    }
}
