/*
 * Assigns integer ids to element nodes and keeps a map from id to node, so nodes can be found
 * again by id or by their view. An id comes from the hashCode of the node's activity or view,
 * recorded the first time that object is seen, and the device node always gets id 0. Adding a node
 * also registers WebViews and collects EditTexts, and reset drops all of this state.
 */
package com.garsavio.android;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.garsavio.android.elementtree.ActivityElement;
import com.garsavio.android.elementtree.DeviceElement;
import com.garsavio.android.webview.WebViewRegistry;
import com.garsavio.util.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElementCache {
    private Map elementsById;
    /**
     * Maps each activity or view to the hash recorded the first time it was seen, and the device
     * node to 0.
     */
    private Map hashes;
    private List editTexts;

    public ElementCache() {
        this.elementsById = new HashMap();
        this.hashes = new HashMap();
        this.editTexts = new ArrayList();
    }

    private int hashOf(Object o) {
        // Recording the first hash keeps an object's id fixed until reset, even if its hashCode
        // later changes.
        if (!hashes.containsKey(o))
            hashes.put(o, o.hashCode());
        return ((Integer) hashes.get(o)).intValue();
    }

    private void storeHash(ElementNode node, int hash) {
        hashes.put(node, hash);
    }

    private void trackViews(ElementNode node) {
        if (node.getView() instanceof WebView) {
            WebViewRegistry.ensureRegistered((WebView) node.getView());
        } else if (node.getView() instanceof EditText) {
            EditText view = (EditText) node.getView();
            if (!editTexts.contains(view)) {
                editTexts.add(view);
            }
        }
    }

    public ElementNode getElement(int id) {
        // Returns null for an id never added, or one dropped by reset.
        if (elementsById.containsKey(Integer.valueOf(id))) {
            return (ElementNode) elementsById.get(Integer.valueOf(id));
        } else {
            return null;
        }
    }

    public ElementNode findElement(View view) {
        Iterator viewIterator = elementsById.values().iterator();
        while (viewIterator.hasNext()) {
            ElementNode node = (ElementNode) viewIterator.next();
            // Linear scan over all cached nodes; nodes without a view are skipped.
            if (node.getView() != null && node.getView().equals(view))
                return node;
        }
        Log2.logError("Could not find element " + view.getClass().getName()
                + " (" + view.toString() + ")");
        return null;
    }

    public void addElement(ElementNode node) {
        int hash = 0;
        if (node instanceof DeviceElement) {
            storeHash(node, hash);
        } else if (node instanceof ActivityElement) {
            hash = hashOf(((ActivityElement) node).getActivity());
        } else {
            hash = hashOf(node.getView());
        }

        // Two objects with the same hash share one id, and the later node replaces the earlier one
        // in the map.
        elementsById.put(Integer.valueOf(hash), node);
        trackViews(node);
        node.setId(hash);
    }

    public void cacheById(ElementNode elementNode) {

        if (elementNode != null)
            elementsById.put(elementNode.getId(), elementNode);
    }

    public List getEditTexts() {
        // Returns the internal list itself, so changes made by the caller show up here.
        return editTexts;
    }

    public List getViews() {
        List result = new ArrayList();
        Iterator it = elementsById.values().iterator();
        while (it.hasNext()) {
            ElementNode node = (ElementNode) it.next();
            View view = node.getView();
            if (view != null)
                result.add(view);
        }
        return result;
    }

    public void reset() {
        elementsById.clear();
        hashes.clear();
        clearEditTexts();
    }

    public void clearEditTexts() {
        editTexts.clear();
        // Clearing the edit texts also clears every WebView registration, so both kinds of view
        // tracking start over together.
        WebViewRegistry.clearAll();
    }
}
