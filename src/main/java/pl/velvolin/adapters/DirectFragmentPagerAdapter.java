/*
 * Records each page fragment the pager instantiates in a map keyed by position and drops it when
 * the pager destroys that page. The map therefore holds only the pages the adapter currently
 * tracks, and lookups read it instead of the fragment manager.
 */
package pl.velvolin.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

/**
 * FragmentPagerAdapter that keeps the pages it has instantiated, so callers can reach the live
 * fragments directly.
 */
public abstract class DirectFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private final SparseArray<T> fragments = new SparseArray<T>();

    public DirectFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment already held by the fragment manager instead of a
        // new one; either way, that fragment is the one recorded.
        Object fragment = super.instantiateItem(container, position);
        fragments.put(position, (T) fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed first, so lookups stop returning a page once it is being destroyed.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * null when the page at that position is not instantiated.
     */
    public T getFragmentFromPosition(int position) {
        return fragments.get(position);
    }

    public Collection<T> getAllInstantiatedFragments() {
        // A new list on each call, in ascending position order, since SparseArray keeps its keys
        // sorted.
        ArrayList<T> all = new ArrayList<T>();
        for (int i = 0; i < fragments.size(); i++) {
            all.add(fragments.valueAt(i));
        }
        return all;
    }
}
