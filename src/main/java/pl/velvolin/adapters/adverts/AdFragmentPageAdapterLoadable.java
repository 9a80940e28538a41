/*
 * Adds one trailing loading page to the ad pager whenever totalSize exceeds the number of loaded
 * ads. It also passes the tracking flags set by setTrackData into each ad fragment.
 */
package pl.velvolin.adapters.adverts;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import pl.velvolin.data.Ad;
import pl.velvolin.fragments.advert.BaseAdFragment;

public class AdFragmentPageAdapterLoadable extends AdFragmentPageAdapter {
    protected int totalSize;
    protected boolean trackPresses;
    protected boolean openedFromCategory;


    public AdFragmentPageAdapterLoadable(FragmentManager fm, ArrayList<Ad> adverts, int size) {
        super(fm, adverts);
        this.totalSize = size;
    }


    @Override
    public BaseAdFragment getItem(int position) {

        BaseAdFragment fragment = null;

        // Positions past the loaded ads are reached only by the extra page, and they get a loading
        // fragment.
        if (position < adverts.size()) {
            fragment = BaseAdFragment.newInstance(adverts.get(position), position,
                    !isLast(position), trackPresses, openedFromCategory);
        } else {

            fragment = BaseAdFragment.newInstanceLoading(position);
        }

        return fragment;

    }

    /**
     * Only fragments created after this call see the new flags, since nothing is refreshed here.
     */
    public void setTrackData(boolean trackPresses, boolean openedFromCategory){
        this.trackPresses = trackPresses;
        this.openedFromCategory = openedFromCategory;

    }

    /**
     * Example: with 10 ads loaded and totalSize 25, count becomes 11. Position 9 is not last (10 <
     * 11), and position 10, the loading page, is.
     */
    protected boolean isLast(int position){
        int count = super.getCount();
        if (totalSize > adverts.size()){
            ++count;
        }
        return position + 1 >= count;

    }

    @Override
    public int getCount() {
        return totalSize > adverts.size() ? super.getCount() + 1 : super.getCount();
    }
}
