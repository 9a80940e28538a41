package pl.velvolin.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that keeps the pages it has instantiated, so callers can reach the
 * live fragments directly.
 */
public abstract class DirectStateFragmentPagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private final SparseArray<T> fragments = new SparseArray<T>();

    public DirectStateFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        fragments.put(position, (T) fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * null when the page at that position is not instantiated.
     */
    public T getFragmentFromPosition(int position) {
        return fragments.get(position);
    }
}
