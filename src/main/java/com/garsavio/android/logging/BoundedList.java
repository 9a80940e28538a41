/*
 * A linked list whose addBounded drops head entries until no more than maxSize remain.
 */
package com.garsavio.android.logging;

import java.util.LinkedList;

public class BoundedList extends LinkedList {
	private int maxSize;

	public BoundedList(int size) {
		this.maxSize = size;
	}

	public boolean addBounded(Object o) {
		super.add(o);
		while (size() > maxSize) {
			super.remove();
		}
		return true;
	}
}
