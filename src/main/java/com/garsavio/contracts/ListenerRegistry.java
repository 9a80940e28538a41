package com.garsavio.contracts;

import java.util.List;

/**
 * Used for listener management.
 */
public interface ListenerRegistry {

    /**
     * Raw list whose elements are the PropertyProvider instances passed to addListener.
     */
    List getListeners();

    /**
     * Adds a listener to the captured events.
     *
     * @param listener the listener to add.
     */
    void addListener(PropertyProvider listener);
}
