// Stand-in for the QuickReturn library's list scroll listener (library served by no registry). Scrolling toward the
// end of the list hides the header and the footer (moves them by the given translations); scrolling back shows them
// again. It takes the list's only scroll listener slot, so it passes every scroll event on to the registered extra
// listeners.
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;

import java.util.ArrayList;
import java.util.List;

public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    private final View header;
    private final int headerTranslation;
    private final View footer;
    private final int footerTranslation;
    private final List<AbsListView.OnScrollListener> extraListeners = new ArrayList<>();
    private int lastFirstVisible;
    private int lastTop;

    public QuickReturnListViewOnScrollListener(QuickReturnType type, View header, int headerTranslation,
                                               View footer, int footerTranslation) {
        this.header = header;
        this.headerTranslation = headerTranslation;
        this.footer = footer;
        this.footerTranslation = footerTranslation;
    }

    public void registerExtraOnScrollListener(AbsListView.OnScrollListener listener) {
        extraListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : extraListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int top = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
        // > 0: the content moved up (toward the end of the list); < 0: it moved back down.
        int moved = firstVisibleItem != lastFirstVisible ? firstVisibleItem - lastFirstVisible : lastTop - top;
        if (moved != 0) {
            boolean hide = moved > 0;
            header.setTranslationY(hide ? headerTranslation : 0);
            footer.setTranslationY(hide ? footerTranslation : 0);
        }
        lastFirstVisible = firstVisibleItem;
        lastTop = top;
        for (AbsListView.OnScrollListener listener : extraListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
