/*
 * Sorts fields by ascending order, with fields that have an order placed first. Null fields and
 * null orders tie with each other, so orders 2 and null give -1.
 */
package pl.velvolin.data.fields;

import java.util.Comparator;

public class ParameterFieldSortComparator implements Comparator<ParameterField> {

	@Override
	public int compare(ParameterField lhs, ParameterField rhs) {
		boolean lhsHasOrder = lhs != null && lhs.order != null;
		boolean rhsHasOrder = rhs != null && rhs.order != null;
		if (lhsHasOrder && rhsHasOrder)
			return lhs.order.compareTo(rhs.order);
		if (lhsHasOrder == rhsHasOrder)
			return 0;
		return lhsHasOrder ? -1 : 1;
	}
}
