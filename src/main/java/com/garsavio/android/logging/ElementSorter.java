/*
 * Splits a list of element nodes into three groups and rejoins them in a fixed order, each group
 * keeping its input order. The window group may be narrowed to the root node's activity. The wrap
 * helpers pass their lists through unchanged, and describeElements builds a text listing.
 */
package com.garsavio.android.logging;

import android.app.Activity;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.elementtree.PopupElement;
import com.garsavio.android.elementtree.WindowElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ElementSorter {

	/*
	 * Orders the elements: popups first, then the other views, then the
	 * windows (only those of the current activity when there are several)
	 */
	public static List orderElements(List list) {

		List<ElementNode> logList = new ArrayList<ElementNode>();

		List<ElementNode> windowList = new ArrayList<ElementNode>();
		List<ElementNode> viewList = new ArrayList<ElementNode>();
		List<ElementNode> popupList = new ArrayList<ElementNode>();

		for (ElementNode element : (List<ElementNode>) list) {
			// An exact class check: subclasses of WindowElement fall through to the popup or view
			// group.
			if (element.getClass() == WindowElement.class) {
				windowList.add(element);
			} else if (element instanceof PopupElement) {
				popupList.add(element); 
			}
			else {
				viewList.add(element);
			}
		}
		
		logList.addAll(wrapCollectionAlt(popupList));

		logList.addAll(wrapCollection(viewList));

		Collection sortedWindows = filterByActivity(windowList);
		
		logList.addAll(sortedWindows);

		return logList;
	}

	private static Collection filterByActivity(List list) {
		// With zero or one window, the list is returned as is, even if it belongs to another
		// activity.
		if (list.size() > 1) {
			list = sortByActivity(list);
		}
		return list;
	}

	private static Collection wrapCollection(List list) {

		return list;
	}
	
	private static Collection wrapCollectionAlt(List list) {

		return list;
	}

	private static String describeElements(List list) {
		String description = "";
		for (ElementNode element : (List<ElementNode>) list) {
			// Each element adds "ClassName(FormType:id) ,", leaving a trailing comma.
			description += element.getView().getClass().getName()
					+ "("
					+ element.getProperties().getProperty("FormType")
					+ ":"
					+ element.getId() + ") ,";
		}
		return description;
	}

	/**
	 * Returns only elements that belong to the current activity
	 */
	private static List sortByActivity(List list) {

		List<ElementNode> newList = new LinkedList<ElementNode>();

		for (ElementNode node : (List<ElementNode>) list) {

			Activity activity1 = activityOf(node);

			// Compared by identity, not equals.
			if (activity1 == GarsavioAndroidAutomation.getRootNode().getActivity()) {
				newList.add(node);
			}

		}

		return newList;

	}

	private static Activity activityOf(ElementNode node) {
		// A view whose context is not an Activity maps to null and is kept only if the root
		// activity is also null.
		return node.getView().getContext() instanceof Activity ? (Activity) node
				.getView().getContext() : null;
	}

}
