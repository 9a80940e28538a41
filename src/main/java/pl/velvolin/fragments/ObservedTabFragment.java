/*
 * Hosts a pager of observed ads and observed searches under a sliding tab strip whose titles show
 * item counts. onCreateView only finds the views; the adapter is attached in onActivityCreated.
 * Titles are recomputed on every resume, and activity results are passed on to the ads page. When
 * the configuration turns observed searches off, the adapter has a single title and therefore a
 * single page.
 */
package pl.velvolin.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import pl.velvolin.R;
import pl.velvolin.adapters.DirectStateFragmentPagerAdapter;
import pl.velvolin.config.Config;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.ObservedSearchesManager;
import pl.velvolin.fragments.lists.ObsAdsListFragment;
import pl.velvolin.fragments.lists.ObservedSearchListFragment;

public class ObservedTabFragment extends android.support.v4.app.Fragment {

    /**
     * Created in onActivityCreated, so refreshPageTitles and onActivityResult need that step to
     * have run first.
     */
    private ObsFragmentAdapter adapter;
    protected PagerSlidingTabStrip indicatorTabs;
    protected ViewPager pager;

    public ObservedTabFragment(){

    }

    public static ObservedTabFragment newInstance(){
        ObservedTabFragment fragment = new ObservedTabFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_obs_tab, container, false);

        indicatorTabs = (PagerSlidingTabStrip) view.findViewById(R.id.pager_indicator);
        pager = (ViewPager) view.findViewById(R.id.pager);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        adapter = new ObsFragmentAdapter(getActivity(), getChildFragmentManager());
        // Tabs stretch to share the strip's full width.
        indicatorTabs.setShouldExpand(true);
        pager.setAdapter(adapter);
        indicatorTabs.setViewPager(pager);

        // Opens on the searches page when no ads but some searches are observed.
        if(ObservedAdsManager.getCount() == 0 && ObservedSearchesManager.getCount() > 0){
            pager.setCurrentItem(1);
        }

    }

    public void refreshPageTitles() {
        adapter.refreshPageTitlesAndNotify(
                ObservedAdsManager.getCount(),
                ObservedSearchesManager.getCount()
        );
        // The adapter only swaps its title array; this call makes the strip rebuild its tabs from
        // the new titles.
        indicatorTabs.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPageTitles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the ads page at position 0 receives the result; a null page, as when it has not
        // been created, is skipped.
        Fragment observedAdsFragment = adapter.getFragmentFromPosition(0);
        if (observedAdsFragment != null) {
            observedAdsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static class ObsFragmentAdapter extends DirectStateFragmentPagerAdapter<Fragment> {
        /**
         * Placeholder values; the constructor replaces them through refreshPageTitlesAndNotify
         * before any title can be read.
         */
        private String[] TITLES = { "Categories", "Home"};
        private Context context;
        public ObsFragmentAdapter(Context context,FragmentManager fm) {
            super(fm);
            this.context = context;
            refreshPageTitlesAndNotify(ObservedAdsManager.getCount(), ObservedSearchesManager.getCount());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() { return TITLES.length; }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the searches list.
            return position == 0? ObsAdsListFragment.newInstance() : ObservedSearchListFragment.newInstance();
        }

        /**
         * Builds titles from string resources plus counts, and zero counts add nothing. For
         * example, 3 ads and 0 searches give the ads title with " (3)" appended and the plain
         * searches title.
         */
        public void refreshPageTitlesAndNotify(int observedAdsCount, int observedSearchesCount){
            StringBuilder obsAdsTitle = new StringBuilder(context.getString(R.string.obs_ads));
            StringBuilder obsSearchesTitle = new StringBuilder(context.getString(R.string.obs_searches));

            if (observedAdsCount >0) {
                obsAdsTitle.append(" (" + String.valueOf(observedAdsCount) + ")");
            }
            if (observedSearchesCount>0){
                obsSearchesTitle.append(" (" + String.valueOf(observedSearchesCount) + ")");
            }

            // The searches title is built either way but is only kept when showObservedSearches is
            // on.
            if(Config.getConfiguration().applicationConfig.showObservedSearches) {
                TITLES = new String[]{obsAdsTitle.toString(), obsSearchesTitle.toString()};
            } else {
                // show only advertisements
                TITLES = new String[]{obsAdsTitle.toString()};
            }


        }
    }

}
