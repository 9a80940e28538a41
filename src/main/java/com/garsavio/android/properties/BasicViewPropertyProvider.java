/*
 * Collects the layout and state properties of any view: class names, position relative to the
 * parent's scrolled area, size, visibility, scroll offsets and enabled state.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garsavio.android.logging.ViewClassifier;

import java.util.Properties;

public class BasicViewPropertyProvider implements PropertyProvider {

    @Override
    public Properties getProperties(View currentView) {
        Properties properties = new Properties();

        properties.put("Classname", currentView.getClass().getName());

        String mappedClassName = ViewClassifier.getMappedClassName(currentView);
        if(mappedClassName != null)
            properties.put("KnownControlClass", mappedClassName);

        int left;
        int top;

        // Top and Left are shifted by the parent's scroll. For example, getTop 300 in a parent
        // scrolled down by 120 gives Top 180. A parent that is not a ViewGroup, or no parent,
        // gives no shift.
        if(currentView.getParent() instanceof ViewGroup)
        {
            ViewGroup parent = (ViewGroup)currentView.getParent();
            left = -parent.getScrollX();
            top = -parent.getScrollY();
        }
        else
        {
            left = 0;
            top = 0;
        }

        properties.put("Top", top + currentView.getTop());
        properties.put("Left", left + currentView.getLeft());
        properties.put("Height", currentView.getHeight());
        properties.put("Width", currentView.getWidth());
        properties.put("Visibility", currentView.getVisibility());
        // ScrollX and ScrollY are left out for WebViews so that WebViewPropertyProvider's values
        // are the only ones in the merged result.
        if (!(currentView instanceof WebView)) {
            properties.put("ScrollX", currentView.getScrollX());
            properties.put("ScrollY", currentView.getScrollY());
        }

        properties.put("Enabled", currentView.isEnabled());
        // Visible is true only for VISIBLE; INVISIBLE and GONE both give false, while Visibility
        // keeps the raw int.
        if(currentView.getVisibility() == View.VISIBLE)
            properties.put("Visible", true);
        else
            properties.put("Visible", false);

        return properties;
    }
}
