/*
 * Lets callers get the Toolbar an activity holds, such as SingleAdActivity.
 */
package pl.velvolin.activities;

import android.support.v7.widget.Toolbar;

public interface ToolbarHolder {
    public Toolbar getToolbar();
}
