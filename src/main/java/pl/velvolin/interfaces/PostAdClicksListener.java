/*
 * Click callbacks for posting an ad, going back, and previewing an Ad.
 */
package pl.velvolin.interfaces;

import pl.velvolin.data.Ad;

public interface PostAdClicksListener {
    public void onPostAdClicked();
    public void onBackClicked();
    public void onAdPreviewClicked(Ad ad);
}
