/*
 * Fades the toolbar background from transparent to the opaque menu bar colour as the attached
 * scroll view moves through the gallery header. The constructor registers a scroll listener and
 * sets the fade distance to the gallery item height minus the toolbar height. Each scroll event
 * turns the vertical offset into a 0..1 ratio and applies it as the alpha of the colour.
 */
package pl.velvolin.fragments.myaccount;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.widget.ScrollView;

import pl.velvolin.R;
import pl.velvolin.widgets.NotifyingScrollView;

public class TransparentActionBarHelper {

	protected NotifyingScrollView scrollView;

	protected Toolbar toolbar;

	private int galleryHeaderHeightWithoutActionBar;

	private int galleryItemHeight;

	private int backgroundColor;

	public TransparentActionBarHelper(NotifyingScrollView container, Toolbar toolbar, Context context) {
		Resources res = context.getResources();
		galleryItemHeight = res.getDimensionPixelSize(R.dimen.ad_details_gallery_item_height);
		backgroundColor = res.getColor(R.color.menubar_background);

		this.scrollView = container;
		container.addOnScrollChangedListener(mOnScrollChangedListener);

		this.toolbar = toolbar;

		// Reads the toolbar height once; if the toolbar has not been laid out yet, getHeight() is
		// 0 and the fade covers the whole gallery height.
		galleryHeaderHeightWithoutActionBar = galleryItemHeight - toolbar.getHeight();
	}

	private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
		public void onScrollChanged(ScrollView who, int l, int nscrollY, int oldl, int oldt) {
			setAlphaOnBarView(countAlphaRatioBaseOnScroll(galleryHeaderHeightWithoutActionBar, nscrollY));
		}
	};

	public void setAlphaOnBarView(float alphaFactor) {
		int adjusted = adjustAlpha(backgroundColor, alphaFactor);
		toolbar.setBackgroundColor(adjusted);
	}

	public int adjustAlpha(int color, float factor) {
		// Only the alpha changes and the RGB of the colour is kept; for example factor 0.25 gives
		// round(63.75) = 64.
		int alpha = Math.round(255.0F * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	public float countAlphaRatioBaseOnScroll(int actionBarHeight, int scrollValue) {
		float ratio = 0f;
		// Clamping keeps the ratio within 0..1: with distance 200, a scroll of -30 gives 0, 50
		// gives 0.25 and 500 gives 1.
		if (scrollValue < 0) {
			scrollValue = 0;
		} else if (scrollValue > actionBarHeight) {
			scrollValue = actionBarHeight;
		}

		ratio = (float)scrollValue / (float)actionBarHeight;

		return ratio;

	}

	public float getAlphaBaseOnScroll() {
		// Without a scroll view the bar is treated as fully transparent.
		return scrollView != null ? countAlphaRatioBaseOnScroll(galleryHeaderHeightWithoutActionBar, scrollView.getScrollY()) : 0f;
	}

}
