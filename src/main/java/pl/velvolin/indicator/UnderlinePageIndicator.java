/*
 * Draws one filled rectangle under a ViewPager and slides it as the pager scrolls. setViewPager
 * makes the indicator the pager's page-change listener, taking the pager's listener slot, so each
 * callback updates currentPage and positionOffset, redraws and then forwards the event to the
 * caller's listener. onDraw turns those two fields into the bar's left edge.
 */
package pl.velvolin.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Underline under a pager: a bar one page wide that follows the pager's scroll. The pager's page
 * events are passed on to the listener set with setOnPageChangeListener.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float positionOffset;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unhooks only a different previous pager; passing the same pager again keeps it
        // registered.
        if (viewPager != null && viewPager != view) {
            viewPager.setOnPageChangeListener(null);
        }
        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setViewPager must run first, since setCurrentItem dereferences viewPager.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Throws NullPointerException unless setViewPager has been called.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // No pages means no bar, which also avoids an infinite page width.
        if (count == 0) {
            return;
        }
        // Width is shared evenly among pages, e.g. 300 px with no padding and 3 pages gives 100
        // px; page 1 at offset 0.5 puts the left edge at 150.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the pair being scrolled, so the bar moves toward the next
        // page as the offset goes from 0 to 1.
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        positionOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
