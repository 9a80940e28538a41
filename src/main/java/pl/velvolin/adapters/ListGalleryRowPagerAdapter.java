/*
 * Pager adapter for a photo gallery inside one list row. It defers loading the second photo until
 * the user starts paging towards it, and reports taps and page changes together with the row's
 * index. The delay flag is set again every time setImages swaps the photo list. Either of the
 * pager listener's two callbacks can clear it and load photo 1. The row index set by
 * setRowPosition is attached to both callbacks of the row listener.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import pl.velvolin.indicator.PageIndicator;

public class ListGalleryRowPagerAdapter extends BaseGalleryRowPagerAdapter {
    private PageIndicator indicator;
    /**
     * True while photo 1 is still unloaded; setImages sets it again for each new photo list.
     */
    private boolean loadIsDelayed = true;
    private GalleryRowItemListener rowItemListener;
    private int rowPosition;

    /**
     * Unlike the base interface, both callbacks carry the row index as well as the photo index.
     */
    public interface GalleryRowItemListener {
        public void onGalleryRowItemPressed(int rowIndex, int imageIndex);
        public void onGalleryRowItemSelected(int rowIndex, int imageIndex);
    }

    public ListGalleryRowPagerAdapter(Context context, List<String> images, PageIndicator indicator, DisplayImageOptions options) {
        super(context, images, options);
        this.indicator = indicator;
        // Page changes reach pageListener only through this indicator, so the indicator must be
        // bound to the pager.
        indicator.setOnPageChangeListener(pageListener);
    }

    public void setRowPosition(int rowPosition) {
        this.rowPosition = rowPosition;
    }

    @Override
    public void setImages(List<String> images) {
        super.setImages(images);
        // A fresh photo list again starts with photo 1 deferred.
        loadIsDelayed = true;
    }

    public void setLoadIsDelayed(boolean isDelayed) {
        loadIsDelayed = isDelayed;
    }

    public void setGalleryRowItemPressedListener(GalleryRowItemListener listener) {
        rowItemListener = listener;
    }

    // the photo at position 1 is loaded only once the user starts paging towards it
    @Override
    protected void loadImage(String image, ImageView v, final int position) {
        if (position == 1 && loadIsDelayed) return;
        imageLoader.displayImage(image, v, displayOptions);
    }

    @Override
    protected void galleryViewPressed(View v, final int position) {
        if (rowItemListener != null) {
            rowItemListener.onGalleryRowItemPressed(rowPosition, position);
        }
    }

    ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // Fires once page 0 has moved more than 0.3% of its width towards page 1. For example,
            // an offset of 0.01 triggers the load, while 0.002 does not.
            if (position == 0 && positionOffset > 0.003 && loadIsDelayed) {
                ImageView view = imageViews.get(1);
                // Page 1 may not be instantiated yet, for instance in a single-photo row. The flag
                // then stays set, so a later scroll or selection can still load it.
                if (view == null) return;
                loadIsDelayed = false;
                loadFirstPositionPhoto();
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Covers reaching page 1 without an earlier scroll event having loaded it.
            if (position == 1 && loadIsDelayed) {
                loadIsDelayed = false;
                loadFirstPositionPhoto();
            }
            // Sent on every selection so the list adapter can save the page for this row.
            if (rowItemListener != null) {
                rowItemListener.onGalleryRowItemSelected(rowPosition, position);
            }
        }
    };

    /**
     * Loads photos[1] into the stored view for page 1; callers make sure that view exists.
     */
    private void loadFirstPositionPhoto() {
        ImageView view = imageViews.get(1);
        imageLoader.displayImage(photos.get(1), view, displayOptions);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
