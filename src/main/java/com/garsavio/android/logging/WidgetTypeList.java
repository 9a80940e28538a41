/*
 * Widget classes that ViewClassifier.isKnownWidget tests a view against with isInstance; any match
 * returns true, so order does not affect the result.
 */
package com.garsavio.android.logging;

import java.util.ArrayList;

final class WidgetTypeList extends ArrayList {
	WidgetTypeList() {
		// initialization of supported android widgets
		add(android.widget.RadioButton.class);
		add(android.widget.CheckBox.class);
		// Switch is added only on API 14 and above, where the class exists.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			add(android.widget.Switch.class);
		}
		add(android.widget.Button.class);
		add(android.widget.EditText.class);
		add(android.widget.TextView.class);
		add(android.widget.ImageButton.class);
		add(android.widget.ImageView.class);
		add(android.widget.SeekBar.class);
		add(android.widget.AbsSeekBar.class);
		add(android.widget.ProgressBar.class);
		add(android.widget.Spinner.class);
		add(android.widget.AbsSpinner.class);
	}
}
