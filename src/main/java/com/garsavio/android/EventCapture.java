package com.garsavio.android;

import com.garsavio.contracts.ListenerRegistry;

/**
 * Captures user iteractions with the device. The information
 * can be retrieved from the registered listeners.
 */
public interface EventCapture extends ListenerRegistry {

    /**
     * Starts the event capturing and turns off the alternate mode.
     */
    void startCapture();

    /**
     * Stops the event capturing.
     */
    void stopCapture();

    /**
     * Sets if events are captured in alternate mode.
     *
     * @param b true if events are captured in alternate mode.
     */
    void setAlternateMode(boolean b);

}
