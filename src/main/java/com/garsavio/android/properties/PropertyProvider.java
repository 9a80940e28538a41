/*
 * Contract for providers that read a set of properties from a single view.
 */
package com.garsavio.android.properties;

import android.view.View;

import java.util.Properties;

public interface PropertyProvider
{
    public Properties getProperties(View view);
}
