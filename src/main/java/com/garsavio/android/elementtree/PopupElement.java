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

	/**
	 * Popups always report FormType and Title as "Popup". Active mirrors the flag passed in by the
	 * caller.
	 */
	@Override
	protected void fillProperties(View wnd, View view, boolean activeWnd)
	{
		boolean isActive = activeWnd;
		String cls = "Popup";
		
		this.setProperty2("FormType", cls);
		this.setProperty2("Title", "Popup");
		this.setProperty2("Active", isActive);
		
		Bounds bounds = getBounds();
		
		// Bounds values are cast to int, which truncates toward zero. For example, 12.7 becomes
		// 12.
		this.setProperty2("Top", (int)bounds.y);
		this.setProperty2("Left", (int)bounds.x);
		this.setProperty2("Height", (int)bounds.height);
		this.setProperty2("Width", (int)bounds.width);
		
		walkParents(wnd, view, view);
	}
}
