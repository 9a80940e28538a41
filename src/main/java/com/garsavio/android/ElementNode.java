/*
 * Contract for one node of the on-screen element tree. A node has an id, a parent and children, an
 * optional view, properties and screen bounds. It can be searched by coordinates, clicked, sent
 * touch events, highlighted or rendered to raw bytes.
 */
package com.garsavio.android;

import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.logging.Bounds;

import java.util.ArrayList;
import java.util.Properties;

public interface ElementNode {
    public void setProperty(String key, Object value);
	void setNamedProperty(String propertyName, Object xpath, Object value);
	void invalidate();
    byte[] getRawData(String format, int quality, boolean applyZOrder);
    ElementNode findChildAt(float x, float y);
    void setId(int hash);
    ElementNode findDescendantAt(float x, float y);
    void highlight(int i);
    int getId();
    Properties getProperties();
    ArrayList getChildren();
    ElementNode getParent();
    View getView();
	void click();
	Bounds getScreenBounds();
	boolean isVisible();
	void update();
	void dispatchTouch(MotionEvent motionEvent);
}
