/*
 * Pages through a list of ads, creating one BaseAdFragment per position. Each fragment is told
 * whether another page follows, and false is passed for the last two flags.
 */
package pl.velvolin.adapters.adverts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import pl.velvolin.adapters.DirectFragmentPagerAdapter;
import pl.velvolin.data.Ad;
import pl.velvolin.fragments.advert.BaseAdFragment;

public class AdFragmentPageAdapter extends DirectFragmentPagerAdapter<BaseAdFragment> {
    protected ArrayList<Ad> adverts;


    public AdFragmentPageAdapter(FragmentManager fm, ArrayList<Ad> adverts) {
        super(fm);
        this.adverts = adverts;
    }

    /**
     * Replaces the list and notifies the pager so it reads the new count.
     */
    public void setAdverts(ArrayList<Ad> adverts) {
        this.adverts = adverts;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        BaseAdFragment fragment = BaseAdFragment.newInstance(adverts.get(position), position, !isLast(position), false, false);
        return fragment;
    }

    /**
     * Example: with 3 ads, position 2 gives 3 >= 3, so that page is last and its fragment gets
     * false for the next-page flag.
     */
    protected boolean isLast(int position) {
        return position + 1 >= adverts.size();
    }

    @Override
    public int getCount() {
        return adverts.size();
    }
}
