/*
 * Maps widget classes to the class whose name ViewClassifier.getMappedClassName reports, each
 * entry added with an order number through addWithOrder.
 */
package com.garsavio.android.logging;

import com.garsavio.util.ManualAscendingOrderedMap;

final class WidgetTypeMap extends ManualAscendingOrderedMap {

	WidgetTypeMap() {
		// initialization of supported android widgets
		addWithOrder(1, android.widget.RadioButton.class, android.widget.RadioButton.class);
		addWithOrder(2, android.widget.CheckBox.class, android.widget.CheckBox.class);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// A Switch subclass is reported as CheckBox; as in WidgetTypeList, Switch is
			// registered only from API 14.
			addWithOrder(3, android.widget.Switch.class, android.widget.CheckBox.class);
		}
		addWithOrder(4, android.widget.Button.class, android.widget.Button.class);
		addWithOrder(5, android.widget.EditText.class, android.widget.EditText.class);
		addWithOrder(6, android.widget.TextView.class, android.widget.TextView.class);
		addWithOrder(10, android.widget.ImageButton.class, android.widget.ImageButton.class);
		addWithOrder(11, android.widget.ImageView.class, android.widget.ImageView.class);
		addWithOrder(20, android.webkit.WebView.class, android.webkit.WebView.class);
		addWithOrder(30, android.widget.SeekBar.class, android.widget.SeekBar.class);
		// Abstract bases map to a concrete widget, so a custom AbsSeekBar subclass is reported as
		// SeekBar; likewise AbsSpinner maps to Spinner and AbsListView to ListView.
		addWithOrder(31, android.widget.AbsSeekBar.class, android.widget.SeekBar.class);
		addWithOrder(32, android.widget.ProgressBar.class, android.widget.ProgressBar.class);
		addWithOrder(40, android.widget.Spinner.class, android.widget.Spinner.class);
		addWithOrder(41, android.widget.AbsSpinner.class, android.widget.Spinner.class);
		addWithOrder(50, android.widget.ListView.class, android.widget.ListView.class);
		addWithOrder(51, android.widget.AbsListView.class, android.widget.ListView.class);
	}
}
