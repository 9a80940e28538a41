/*
 * Root of the element tree for the device: it holds Build identity properties and at most one
 * ActivityElement, which attachActivity replaces and to which hit tests and raw data capture are
 * delegated.
 */
package com.garsavio.android.elementtree;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.ElementNode;
import com.garsavio.android.logging.Bounds;

import java.util.ArrayList;

public class DeviceElement extends AbstractElement {
	/**
	 * Holds zero or one ActivityElement; getChildren hands out this same list, so callers see
	 * later attachActivity changes.
	 */
	private ArrayList activities = new ArrayList();

	public DeviceElement()
	{
		this.putProperty("BuildId", Build.ID);
		this.putProperty("Device", Build.DEVICE);
		this.putProperty("Brand", Build.BRAND);
		this.putProperty("Manufacturer", Build.MANUFACTURER);

		register();
	}

	@Override
	public void dispatchTouch(MotionEvent event) {
		// not implemented
	}


	@Override
	public void setProperty(String property, Object value) {
		// not implemented
	}

	@Override
	public void setNamedProperty(String name, Object index, Object value) {
		// not implemented
	}

	@Override
	public byte[] getRawData(String format, int quality, boolean applyZOrder) {
		// Only the attached activity's data is captured; no activity or any exception gives null.
		byte[] rawData = null;

		try {
			if (activities.size() > 0) {
				ElementNode elem = ((ElementNode)activities.get(0));
				rawData = elem.getRawData(format, quality, applyZOrder);
			}
		}
		catch(Exception ex) { }
		return rawData;
	}

	/**
	 * Null when no activity has been attached yet.
	 */
	public ActivityElement getActivityElement() {
		if (activities == null || activities.size() <= 0)
			return null;
		return (ActivityElement)activities.get(0);
	}

	@Override
	public ElementNode findChildAt(float x, float y) {
		// With no attached activity the hit tests return null instead of throwing.
		if (activities == null || activities.size() <= 0)
			return null;
		else
			return ((ElementNode)activities.get(0)).findChildAt(x, y);
	}

	@Override
	public ElementNode findDescendantAt(float x, float y) {
		if (activities == null || activities.size() <= 0)
			return null;
		else
			return ((ElementNode)activities.get(0)).findDescendantAt(x, y);
	}

	@Override
	public void highlight(int index) {
		// not implemented
	}

	@Override
	public ElementNode getParent() {
		return null;
	}

	@Override
	public View getView() {
		return null;
	}


	@Override
	public void click() {
	}

	@Override
	public void invalidate() {
	}

	@Override
	public ArrayList getChildren() {
		return activities;
	}

	public void attachActivity(Activity activity)
	{
		// Clearing first keeps at most one activity; the new ActivityElement fills its properties
		// and registers itself in the element cache in its constructor.
		activities.clear();
		ActivityElement elem = new ActivityElement(activity);
		activities.add(elem);
	}

	@Override
	public Bounds getScreenBounds() {
		return null;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void update() {
		// not implemented
	}
}
