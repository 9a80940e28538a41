// Stand-in for Google Tag Manager (Play services client): a tracking service this host does not reach; no container
// is loaded and nothing is sent.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {

    private static final TagManager INSTANCE = new TagManager();
    private final DataLayer dataLayer = new DataLayer();

    public static TagManager getInstance(Context context) {
        return INSTANCE;
    }

    public void loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
