// Stand-in for the QuickReturn library's NotifyingListView (library served by no registry): a plain ListView, inflated
// from the app's layouts, whose scroll listener is a QuickReturnListViewOnScrollListener.
package com.etiennelawlor.quickreturn.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NotifyingListView extends ListView {

    public NotifyingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
