/*
 * Window element for windows that are neither activity roots nor popups; it reports FormType
 * Dialog and takes its title from the first dialog-title TextView found in its view tree.
 */
package com.garsavio.android.elementtree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavio.android.ElementNode;
import com.garsavio.android.logging.Bounds;
import com.garsavio.android.logging.ViewClassifier;

public class DialogElement extends WindowElement implements ElementNode {

	public DialogElement(View contentView, View rootView, ElementNode parent, boolean active) {
		super(contentView, rootView, parent, active);
	}

	@Override
  protected void fillProperties(View current, View rootView, boolean active)
	{
		putProperty("FormType", "Dialog");
		putProperty("Active", active);

		// retrieve the titlebar, if dialog title set
		String title = findTitle(view);

		if (title != null)
			putProperty("Title", title);
		else
			putProperty("Title", "(none)");

		// Bounds come from getBounds, which WindowElement maps to getScreenBounds; the int casts
		// truncate, so a y of 12.7 is stored as Top 12.
		Bounds b = getBounds();
		putProperty("Top", (int)b.y);
		putProperty("Left", (int)b.x);
		putProperty("Height", (int)b.height);
		putProperty("Width", (int)b.width);
		walkParents(current, rootView, rootView);
	}

	/**
	 * Pre-order search that returns the first match, so an earlier sibling's subtree wins over
	 * later ones; null when no view matches.
	 */
	protected final String findTitle(View v) {
		String title = null;
		if (ViewClassifier.isDialogTitle(v))
			title = ((TextView)v).getText().toString();
		else if (ViewGroup.class.isInstance(v)) {
			for (int index = 0; index < ((ViewGroup)v).getChildCount(); index++) {
				title = findTitle(((ViewGroup) v).getChildAt(index));
				if(title != null)
					return title;
			}
		}
		return title;
	}
}
