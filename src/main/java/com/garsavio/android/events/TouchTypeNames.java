package com.garsavio.android.events;

/**
 * Values stored under TouchType. The caller of TouchEvent picks which.
 */
public class TouchTypeNames
{
    final EventSink sink;
    
    public static final String TOUCH_START = "TouchStart";
    public static final String TOUCH_END = "TouchEnd";
    public static final String TOUCH_MOVE = "TouchMove";

    public TouchTypeNames(EventSink sink)
    {
        this.sink = sink;
    }
}
