/*
 * For Switch views, reports the label that matches the current state as CheckState instead of a
 * boolean. Switch only exists from Ice Cream Sandwich on, so the version check keeps older
 * platforms away from it.
 */
package com.garsavio.android.properties;

import android.os.Build;
import android.view.View;
import android.widget.Switch;

import java.util.Properties;

public class SwitchPropertyProvider implements PropertyProvider {

    @Override
    public Properties getProperties(View currentView) {
        Properties properties = new Properties();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (currentView instanceof Switch) {
                Switch switchView = (Switch) currentView;
                if (switchView.isChecked()) {
                    // A null on or off label is stored as an empty string.
                    properties.put("CheckState", switchView.getTextOn() != null ? switchView.getTextOn() : "");
                } else {
                    properties.put("CheckState", switchView.getTextOff() != null ? switchView.getTextOff() : "");
                }
            }
        }

        return properties;
    }
}
