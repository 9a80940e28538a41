/*
 * A ViewPager meant to hold other ViewPagers: an inner pager keeps a horizontal drag while it can
 * still move in that direction, and this pager takes the drag once the inner one is at its first
 * or last page. It also declines to intercept touches during a fake drag.
 */
package pl.velvolin.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FixedParentViewPager extends ViewPager{

    public FixedParentViewPager(Context context) {
        super(context);
    }

    public FixedParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isFakeDragging()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        // An inner pager without an adapter keeps true, so this pager never takes its drags.
        boolean result = true;
        if (v != this && v instanceof ViewPager) {
            int currentItem = ((ViewPager) v).getCurrentItem();
            PagerAdapter adapter = ((ViewPager) v).getAdapter();
            if(adapter != null){
                int countItem = adapter.getCount();

                // dx below zero asks for the next page, which the last page lacks; dx above zero
                // asks for the previous page, which the first page lacks.
                if (currentItem == countItem - 1 && dx < 0) {
                    return false;
                }
                if (currentItem == 0 && dx > 0) {
                    return false;
                }
            }
        } else {
            result = super.canScroll(v, checkV, dx, x, y);
        }

        return result;
    }


}
