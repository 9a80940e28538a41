/*
 * Holds the views of one ad list row so they are looked up once and reused. The row has a paged
 * gallery with its indicator and adapter, header and separator views, date and location labels,
 * badge images, and title, subtitle and price text. Nothing here assigns the public fields, so
 * each stays null until set from outside.
 */
package pl.velvolin.holders;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pl.velvolin.adapters.ListGalleryRowPagerAdapter;
import pl.velvolin.indicator.PageIndicator;

public class AdViewHolder {

    public ViewPager galleryPager;
    public PageIndicator indicator;
    public ListGalleryRowPagerAdapter adapter;

    public TextView header;
    public View separator_line;
    public TextView separator;
    public TextView label_date;
    public TextView label_location;
    public ViewGroup subtitles;
    public ImageView locationIcon;

    public ImageView obs;

    public ImageView photo;
    public View nophoto;
    public View indicatorDivider;

    public ImageView urgent;
    public ImageView highlighted;

    public TextView title;
    public TextView subtitle;
    public TextView price;
    public TextView price_details;
    public View priceContainer;

}
