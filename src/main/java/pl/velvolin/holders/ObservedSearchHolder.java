/*
 * Public view references for one observed-search row: a params container, a new-ads button with
 * count and label, a notify button with image and label, and an observe button.
 */
package pl.velvolin.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ObservedSearchHolder {
    public LinearLayout paramsContainer;
    
    public LinearLayout btnNewAds;
    public TextView newAdsCount;
    public TextView foundAdsLabel;
    
    public View btnNotifyContainer;
    public View btnNotify;
    public ImageView btnNotifyImg;
    public TextView notifyLabel;

    public View btnObs;
}
