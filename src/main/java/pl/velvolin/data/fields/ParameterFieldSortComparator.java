package pl.velvolin.data.fields;

import java.util.Comparator;

public class ParameterFieldSortComparator implements Comparator<ParameterField> {

	@Override
	public int compare(ParameterField lhs, ParameterField rhs) {
		// Sorts by ascending order when both fields have an order.
		if (lhs != null && lhs.order != null && rhs != null && rhs.order != null)
			return lhs.order.compareTo(rhs.order);
		return -1;
	}
}
