/*
 * An empty class; the name tables take an instance in their constructors.
 */
package com.garsavio.android.events;

public class EventSink
{
}
