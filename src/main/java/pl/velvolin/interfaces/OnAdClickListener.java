/*
 * Reports ad clicks either for one ad, with afterLogin, afterSMS and afterPhone flags, or for an
 * ad list, with the clicked position, source, category name and id, and a randomized-category
 * flag.
 */
package pl.velvolin.interfaces;

import java.util.ArrayList;

import pl.velvolin.data.Ad;

public interface OnAdClickListener {
    public void onAdClicked(Ad ad,
                            String category,
                            Boolean afterLogin,
                            Boolean afterSMS,
                            Boolean afterPhone);
    public void onAdClicked(ArrayList<Ad> ads,
                            String category,
                            Boolean isRandomizedCategoryClick,
                            int adPosition,
                            String source,
                            int categoryId);
}
