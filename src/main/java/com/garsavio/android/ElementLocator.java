package com.garsavio.android;

/**
 * Locates the elements on the screen.
 */
public interface ElementLocator {

	/**
	 * In ElementRegistry, getElementById returns null for ids not in the ElementCache, and
	 * getTopLevel comes from the element history.
	 */
	ElementNode findElementAt(float x, float y);
    ElementNode getElementById(int id);
    /**
     * Checks if two instances of ElementNode are the same element, even
     * if they are different instances of ElementNode.
     *
     * @param node1 first ElementNode.
     * @param node2 second ElementNode.
     * @return true if node1 and node2 are the same element.
     * @see com.garsavio.android.ElementNode
     */
    boolean isSameElement(ElementNode node1, ElementNode node2);
    ElementNode getRootElement();
    void refresh();
    ElementNode getTopLevel();
}
