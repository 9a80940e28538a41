/*
 * Acts as the element locator over a tree rooted in a device node. Activities are attached to that
 * root, lookups by id go to the shared element cache, and the event start signal triggers a
 * refresh. Id lookups and refreshes share one lock, and both first wait on the delay timer.
 */
package com.garsavio.android;

import android.app.Activity;

import com.garsavio.android.elementtree.DeviceElement;
import com.garsavio.android.instrumentation.EventHandler;
import com.garsavio.android.instrumentation.EventListeners;
import com.garsavio.android.logging.DelayTimer;
import com.garsavio.android.logging.ElementHistory;
import com.garsavio.android.logging.EventLogger;
import com.garsavio.util.Log2;

import java.util.Iterator;

public class ElementRegistry implements EventHandler, ElementLocator {
    private DeviceElement rootElement;
    private final Object lock = new Object();

    public ElementRegistry() {
        // Registers itself globally in the constructor; GarsavioAndroidAutomation.initialize clears
        // these listeners before creating a new registry.
        com.garsavio.android.instrumentation.EventListeners.addListener(this);
        rootElement = new DeviceElement();
    }

    private void refreshChildren(ElementNode element) {
        Iterator it = element.getChildren().iterator();
        while (it.hasNext()) {
            refreshChildren((ElementNode) it.next());
        }
    }

    @Override
    public ElementNode findElementAt(float x, float y) {
        // Searches by coordinates through the root's children without taking the lock or waiting
        // on the delay timer.
        return rootElement.findChildAt(x, y);
    }

    @Override
    public ElementNode getElementById(int id) {
        synchronized (lock) {
            // Waits before reading the cache, under the same lock that refresh uses, so a lookup
            // never runs while a refresh is in progress.
            DelayTimer.waitForDelay();
            return GarsavioAndroidAutomation.getElementCache().getElement(id);
        }
    }

    // event type EVENT_START requests a refresh of the element tree
    @Override
    public void onEvent(int eventType, Object param) {
        if (eventType == EventListeners.EVENT_START) {
            refresh();
        }
    }

    @Override
    public boolean isSameElement(ElementNode node1, ElementNode node2) {
        if ((node1 == null) || (node2 == null)) {
            return false;
        }

        try {
            // Walks up node1's parents. If node2 has id 7 and node1's parent has id 7, the second
            // call returns true, and reaching a null parent returns false. This also returns true
            // when node2 is an ancestor of node1.
            if (node1.getId() == node2.getId()) {
                return true;
            } else {
                return isSameElement(node1.getParent(), node2);
            }
        } catch (Exception e) {
            Log2.logException(e);
            return false;
        }
    }

    public void registerActivity(Activity activity) {
        EventLogger.logIfLevelEnabled("Register: " + activity.getLocalClassName(), Log2.LEVEL_INFO);
        rootElement.attachActivity(activity);
    }

    @Override
    public ElementNode getRootElement() {
        return rootElement;
    }

    @Override
    public void refresh() {
        synchronized (lock) {
            DelayTimer.waitForDelay();
            refreshChildren(rootElement);
        }
    }

    @Override
    public ElementNode getTopLevel() {
        // The top level is whatever ElementHistory holds as current; it is not derived from the
        // root element.
        return ElementHistory.getCurrent();
    }
}
