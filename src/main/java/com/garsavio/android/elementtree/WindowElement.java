/*
 * Element for a window: FormType, Active and Title are filled on each invalidate, and offsets
 * summed from the ancestors above rootView are added to the Left and Top of the child ViewElements
 * it creates. Children are rootView itself when it differs from getView(), otherwise that view's
 * direct children, plus the popup view when one is set.
 */
package com.garsavio.android.elementtree;

import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;

import com.garsavio.android.ElementNode;
import com.garsavio.android.logging.Bounds;
import com.garsavio.util.Log2;

import java.util.ArrayList;
import java.util.Properties;

public class WindowElement extends ViewElement implements ElementNode {
	private int offsetLeft = 0, offsetTop = 0;
	private boolean active;
	private View rootView;
	private View contentView;
	private View popupView;
	
	public WindowElement(View contentView, View rootView, View popUpView, ElementNode parent, boolean active) {
		super(contentView, parent);
		initViews(contentView, rootView, popUpView, active);
	}
	
	public WindowElement(View contentView, View rootView, ElementNode parent, boolean active) {
		super(contentView, parent);
		initViews(contentView, rootView, null, active);
	}
	
	private ElementNode wrapWithOffset(View view, ElementNode parent) {
		ElementNode elem = new ViewElement(view, parent);
		Properties p = elem.getProperties();
		// Shifts the new ViewElement's Left and Top by the window offsets, e.g. Left 10 with
		// offsetLeft 24 becomes 34; a missing or non-Integer value throws, and getChildren logs it
		// and returns the children gathered so far.
		p.put("Left", ((int)p.get("Left")) + offsetLeft);
		p.put("Top", ((int)p.get("Top")) + offsetTop);
		return elem;
	}
	
	private void initViews(View contentView, View rootView, View popUpView, boolean active) {
		this.rootView = rootView;
		this.popupView = popUpView;
		this.contentView = contentView;
		this.active = active;
		this.invalidate();
	}
	
	/**
	 * Adds the top and left of each ancestor above rootView, stopping at child or the top of the
	 * hierarchy. E.g. with rootView inside frame F inside window view W, F's offsets are added and
	 * the climb stops at W. With rootView null, getParentView catches the exception and returns
	 * null, so the offsets stay 0.
	 */
	protected void walkParents(View child, View current, View rootView) {
		if (child == current )
			return;
		View currentView = current;
		if (current == rootView)
			currentView = getParentView(rootView);
		if (currentView == null)
			return;

		addOffset(currentView);
		View parent = getParentView(currentView);
			
		if (parent != null)
			walkParents(child, parent, rootView);
	}
	
	protected void fillProperties(View current, View rootView, boolean active){
		putProperty("FormType", "Window");
		putProperty("Active", active);
		if (parent instanceof ActivityElement) {
			android.app.Activity act = ((ActivityElement)parent).getActivity();
			act.getCallingActivity();
			if (act instanceof TabActivity)
				putProperty("Title", "TabActivity");
			else
				putProperty("Title", act.getClass().getSimpleName());
		}
		else
			putProperty("Title", "(none)");

		walkParents(current, rootView, rootView);
	}

	@Override
  protected Bounds getBounds() {
		return getScreenBounds();
	}

	protected void addOffset(View rootView) {
		offsetTop += rootView.getTop();
		offsetLeft += rootView.getLeft();
	}

	protected View getParentView(View v) {
		View parent = null;
		try {
			parent = (View)v.getParent();
		}
		catch (Exception ex) {
		}
		return parent;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Offsets are reset before fillProperties walks the parents again; without this each
		// invalidate would add the same offsets once more.
		offsetTop = 0;
		offsetLeft = 0;
		fillProperties(contentView, rootView, active);
	}

	@Override
	public ArrayList getChildren() {

		ArrayList children = new ArrayList();
		try {
			LOCK.lock();

			if (rootView != getView()) {
				children.add(wrapWithOffset(rootView, this));
			}
			else if (rootView instanceof ViewGroup) {

				ViewGroup parent = (ViewGroup) rootView;
				for (int index = 0; index < parent.getChildCount(); index++)
					children.add(wrapWithOffset(parent.getChildAt(index), this));
			}

			if(popupView != null) {
				children.add(wrapWithOffset(popupView, this));
			}
		}
		catch (Exception e) {
			Log2.logException(e);
		}
		finally {
			LOCK.unlock();
		}

		return children;
	}
}
