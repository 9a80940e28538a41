/*
 * Builds the properties of a popup window element: FormType and Title are both fixed to "Popup",
 * Active comes from the given flag, and Top, Left, Height and Width come from getBounds truncated
 * to ints, before handing window and view to walkParents.
 */
package com.garsavio.android.elementtree;

import android.view.View;

import com.garsavio.android.ElementNode;
import com.garsavio.android.logging.Bounds;

public class PopupElement extends WindowElement implements ElementNode
{	
	public PopupElement(View wnd, View view, ElementNode parent, boolean activeWnd)
	{
		super(wnd, view, parent, activeWnd);
	}

	@Override
	protected void fillProperties(View wnd, View view, boolean activeWnd)
	{
		boolean isActive = activeWnd;
		String cls = "Popup";
		
		this.putProperty("FormType", cls);
		this.putProperty("Title", "Popup");
		this.putProperty("Active", isActive);
		
		Bounds bounds = getBounds();
		
		this.putProperty("Top", (int)bounds.y);
		this.putProperty("Left", (int)bounds.x);
		this.putProperty("Height", (int)bounds.height);
		this.putProperty("Width", (int)bounds.width);
		
		walkParents(wnd, view, view);
	}
}
