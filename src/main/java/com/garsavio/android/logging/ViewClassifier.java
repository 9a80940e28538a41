/*
 * Classifies Android views by class. Fixed name checks spot framework action bars, popup
 * containers, menus and dialog titles. isKnownWidget and getMappedClassName test a view against
 * the widget types held in WidgetTypeList and WidgetTypeMap. getMappedClassName returns a
 * supported base class name only for custom subclasses; it returns null for framework packages,
 * for exact mapped target types and for unmatched views.
 */
package com.garsavio.android.logging;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.garsavio.util.Log2;
import com.garsavio.util.ManualAscendingOrderedMap;

import java.util.ArrayList;

public class ViewClassifier {

	static final ManualAscendingOrderedMap knownWidgetMap = new WidgetTypeMap();
	static final ArrayList widgetClassList = new WidgetTypeList();

	public static boolean isScrollView(View view) {
		return view instanceof ScrollView || view instanceof HorizontalScrollView;
	}

	public static boolean isActionBarView(View view) {
		String className = view.getClass().getName();
		return (className.equals("com.android.internal.widget.ActionBarContainer")) ||
				(className.startsWith("com.actionbarsherlock.internal.widget.ActionBar"));
	}

	public static boolean isPopupViewContainer(View view) {
		String className = view.getClass().getName();
		return className.equals("android.widget.PopupWindow$PopupViewContainer");
	}

	public static boolean isMenuView(View view) {
		String className = view.getClass().getName();
		return className.contains("com.android.internal.view.menu.");
	}

	public static boolean isDialogTitle(View view) {
		String className = view.getClass().getName();
		return className.equalsIgnoreCase("com.android.internal.widget.DialogTitle");
	}

	public static boolean isKnownWidget(View widget) {
	    try {
	    	// Any instance of a listed class counts, framework subclasses included; an exception
	    	// is logged and reported as false.
	    	for (Class t : (ArrayList<Class>) widgetClassList) {
	    		if (t.isInstance(widget)) {
	    			return true;
	    		}
	        }
    		
    		return false;
		} catch (Exception e) {
            Log2.logException(e);
		}
	    
	    return false;
	}

	public static String getMappedClassName(View view) {
		Class viewType = view.getClass();
		String fullClassname = viewType.getName();

		// write type directly for native controls (no mapping)
		if (fullClassname.startsWith("com.android.internal") ||
				fullClassname.startsWith("com.actionbarsherlock") ||
				fullClassname.startsWith("android.widget") ||
				fullClassname.startsWith("android.view")) {
			return null;
		}

		// the type itself is already a mapped target type
		if (knownWidgetMap.containsValue(viewType)) {
			return null;
		}

		// else we do an instanceof on all known controls
		for (Object key : knownWidgetMap.getSortedKeys()) {
			Class t = (Class) key;
			if (t.isInstance(view)) {
				return ((Class) knownWidgetMap.getValue(t)).getName();
			}
		}

		// No more fallback type
		return null;
	}
}
