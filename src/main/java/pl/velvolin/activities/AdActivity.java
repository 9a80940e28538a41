/*
 * Pages through a list of ads in a ViewPager with one fragment per ad. Callers hand over the list
 * through the static CurrentAdsController.ads. onCreate copies it and clears the static field,
 * then gives the list, next-page URL and total count to a headless AdDownloadFragment, which holds
 * them across recreation. When the user selects the last loaded page and the total shows more ads
 * exist, the download fragment is asked for the next page, and newDataFetched or
 * setFragmentLoadError then updates the pager. On back or up, the list goes back into
 * CurrentAdsController.ads and the position, next URL and total go into the result intent. A
 * broadcast receiver is registered only between onResume and onPause, to report changes to
 * observed ads.
 */
package pl.velvolin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.adapters.adverts.AdFragmentPageAdapterLoadable;
import pl.velvolin.data.Ad;
import pl.velvolin.data.bus.CurrentAdsController;
import pl.velvolin.fragments.advert.AdDownloadFragment;
import pl.velvolin.fragments.advert.BaseAdFragment;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.ErrorHelper;

public class AdActivity extends BaseActivity
        implements BaseAdFragment.ObservedAdChangeListener, ToolbarHolder {

    public static final String TAG = AdActivity.class.getSimpleName();

    public static final String INTENT_ADVERTS_LIST_KEY = "adverts";
    public static final String INTENT_AD_KEY = "ad";
    public static final String INTENT_AD_EVENT_HISTORY = "adEventHistory";
    public static final String INTENT_CALLER_FRAGMENT_KEY = "callerFragment";
    public static final String INTENT_POSITION_KEY = "position";
    public static final String INTENT_NEXT_ADVERT_PAGE_URL_KEY = "nextAdvertPageUrl";
    public static final String INTENT_NUMBER_OF_ALL_ADS_KEY = "numberOfAllAds";
    public static final String INTENT_FAVORITES_MODE_KEY = "favoritesMode";
    public static final String INTENT_OPENED_FROM_CATEGORIES_KEY = "openedFromCategories";
    public static final int AD_ACTIVITY_REQUEST_CODE = 42219;
    public static final int AD_ACTIVITY_PREVIEW_REQUEST_CODE = 666;

    private AdFragmentPageAdapterLoadable adapter;
    private Toolbar toolbar;
    private ViewPager pager;
    private int currentPosition;
    private String nextAdsUrl;
    private int totalNoOfAds;

    private boolean favoritesMode = false;
    private AdDownloadFragment downloadFragment;

    private ArrayList<Ad> adverts = new ArrayList<>();
    private boolean openedFromCategories = true;
    private boolean trackViews = true;

    /**
     * Saved into and restored from the instance state under INTENT_AD_EVENT_HISTORY, so it
     * survives recreation.
     */
    private HashMap<String, Boolean> sentAdEventsHistory = new HashMap<>();

    /**
     * During a swipe, blends the alpha factors of the two visible pages by the scroll offset and
     * applies the result to the left page's bar. For example, factors 0.2 and 1.0 at offset 0.25
     * give 0.75 * 0.2 + 0.25 * 1.0 = 0.4.
     */
    ViewPager.OnPageChangeListener pagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            BaseAdFragment fragmentLeft = adapter.getFragmentFromPosition(position);
            BaseAdFragment fragmentRight = adapter.getFragmentFromPosition(position + 1);
            if (fragmentLeft != null && fragmentLeft.viewCreated && fragmentRight != null && fragmentRight.viewCreated) {
                float fromFragmentFactor = fragmentLeft.getAlphaFactorBaseOnScroll();
                float toFragmentFactor = fragmentRight.getAlphaFactorBaseOnScroll();
                float currentAlphaFactor = (1f - positionOffset) * fromFragmentFactor + positionOffset * toFragmentFactor;
                fragmentLeft.setAlphaFactorOnBarView(currentAlphaFactor);
            }
            // Image adapters are attached to both pages only once the swipe is clearly under way,
            // between 5% and 95% of the way across.
            if (positionOffset > 0.05 && positionOffset < 0.95) {
                fragmentRight.setImageViewAdapter();
                fragmentLeft.setImageViewAdapter();
            }
        }

        @Override
        public void onPageSelected(int position) {
            setSubtitleFromPosition(position);

            // Fetches more only on the last loaded page and only while the total exceeds what is
            // loaded. With 20 loaded and 50 in total, selecting position 19 triggers a fetch; with
            // a total of 20 it does not.
            if (position >= adverts.size() - 1 && totalNoOfAds > adverts.size()) {
                requestNewDataFetch();
            }
        }
    };

    /**
     * The ads themselves are not put in the intent; callers place them in
     * CurrentAdsController.ads. nextAdvertPageUrl is the URL of the next page of ads.
     */
    public static void startAdActivityForResult(
            Fragment callerFragment,
            int position,
            String nextAdvertPageUrl,
            int itemsCount,
            boolean favoritesMode,
            boolean openedFromCategories
    ) {
        // itemsCount becomes the total count, which decides whether the pager asks for further
        // pages.
        Intent intent = new Intent(callerFragment.getActivity(), AdActivity.class);
        intent.putExtra(AdActivity.INTENT_POSITION_KEY, position);
        intent.putExtra(AdActivity.INTENT_NEXT_ADVERT_PAGE_URL_KEY, nextAdvertPageUrl);
        intent.putExtra(AdActivity.INTENT_NUMBER_OF_ALL_ADS_KEY, itemsCount);
        intent.putExtra(AdActivity.INTENT_FAVORITES_MODE_KEY, favoritesMode);
        intent.putExtra(AdActivity.INTENT_OPENED_FROM_CATEGORIES_KEY, openedFromCategories);
        callerFragment.startActivityForResult(intent, AD_ACTIVITY_REQUEST_CODE);

    }

    @Override
    public void onBackPressed() {
        setFetchedAdsInResult();
        super.onBackPressed();
    }

    /**
     * The ad list goes back through the static CurrentAdsController.ads rather than the intent.
     * The caller reads the position, the "adUrl" and the "totalAds" from the result. This needs
     * downloadFragment, which onCreate always assigns.
     */
    private void setFetchedAdsInResult() {
        Intent result = new Intent();
        CurrentAdsController.ads = downloadFragment.getAdverts();
        result.putExtra(INTENT_POSITION_KEY, pager.getCurrentItem());
        result.putExtra("adUrl", downloadFragment.getNextAdvertsUrl());
        result.putExtra("totalAds", downloadFragment.getTotalNoOfAds());
        setResult(RESULT_OK, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setDrawingCacheBackgroundColor(0xff0000ff);
        ImageLoaderInitializer.initImageLoaderIfNotInited(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page alive on each side of the current page, so onPageScrolled can usually
        // find fragments for both the left and right pages.
        pager.setOffscreenPageLimit(1);

        Intent startIntent = getIntent();
        openedFromCategories = startIntent.getBooleanExtra(INTENT_OPENED_FROM_CATEGORIES_KEY, true);
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        if (savedInstanceState == null) {
            //if ads were in search result, use this instead of putting it to the intent
            if (CurrentAdsController.ads != null) {
                adverts.addAll(CurrentAdsController.ads);
                CurrentAdsController.ads = null;
            }

            currentPosition = startIntent.getIntExtra(INTENT_POSITION_KEY, 0);
            nextAdsUrl = startIntent.getStringExtra(INTENT_NEXT_ADVERT_PAGE_URL_KEY);
            // The total defaults to the number of ads handed over, so when the extra is absent,
            // onPageSelected never asks for another page.
            totalNoOfAds = startIntent.getIntExtra(INTENT_NUMBER_OF_ALL_ADS_KEY, adverts.size());
            downloadFragment = AdDownloadFragment.newInstance(adverts, nextAdsUrl, totalNoOfAds);
            // The fragment is added without a container and under a tag; the recreation branch
            // looks it up by the same "downloadFragment" string, so both strings must match.
            getSupportFragmentManager().beginTransaction().add(downloadFragment, "downloadFragment").commit();

        } else {
            // After recreation, the ads and total are read from the download fragment, while the
            // position and the event history come from the saved bundle.
            downloadFragment = (AdDownloadFragment) getSupportFragmentManager().findFragmentByTag("downloadFragment");
            adverts.addAll(downloadFragment.getAdverts());
            totalNoOfAds = downloadFragment.getTotalNoOfAds();
            currentPosition = savedInstanceState.getInt("position", 0);
            sentAdEventsHistory = (HashMap<String, Boolean>) savedInstanceState.getSerializable(INTENT_AD_EVENT_HISTORY);
        }
        favoritesMode = startIntent.getBooleanExtra(INTENT_FAVORITES_MODE_KEY, false);

        // The adapter receives the same list object as this activity, together with the total
        // count.
        adapter = new AdFragmentPageAdapterLoadable(getSupportFragmentManager(), adverts, totalNoOfAds);
        adapter.setTrackData(trackViews, openedFromCategories);
        pager.setAdapter(adapter);
        // The page is selected before the listener is attached, so the listener does not see this
        // first selection; the subtitle is therefore set directly below.
        pager.setCurrentItem(currentPosition);
        pager.setOnPageChangeListener(pagerListener);

        setSubtitleFromPosition(currentPosition);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(INTENT_ADVERTS_LIST_KEY, adverts);
        outState.putInt("position", currentPosition);
        outState.putSerializable(INTENT_AD_EVENT_HISTORY, sentAdEventsHistory);
    }

    private void setSubtitleFromPosition(int position) {
    }

    /**
     * Makes the position one-based for display: position 4 with 30 ads in total passes "5" and
     * "30" into the format string.
     */
    private String getSubtitleForPosition(int position) {
        return String.format(getString(R.string.from_with_params), String.valueOf(position + 1), String.valueOf(totalNoOfAds));
    }

    /**
     * Requests new page of offers from next_page.
     */
    public void requestNewDataFetch() {
        // Only starts the download. newDataFetched and setFragmentLoadError are the methods here
        // that update the pager with the outcome.
        downloadFragment.downloadNextAdverts();
    }

    /**
     * The old list size is the index of the first newly fetched ad: with 20 ads before, index 20
     * holds the 21st ad. If a fragment already exists at that index, it is given that ad directly,
     * then the adapter receives the whole new list and the total is refreshed from the download
     * fragment.
     */
    public void newDataFetched() {
        int lastAdvertPosition = (adverts.size());
        // A new list replaces the old one instead of refilling it, and setAdverts below hands the
        // new list to the adapter.
        adverts = new ArrayList<>();
        adverts.addAll(downloadFragment.getAdverts());
        BaseAdFragment frag = adapter.getFragmentFromPosition(lastAdvertPosition);
        if (frag != null) {
            frag.setAdData(adverts.get(lastAdvertPosition));
        }
        adapter.setAdverts(adverts);
        totalNoOfAds = downloadFragment.getTotalNoOfAds();
    }

    public void setFragmentLoadError() {
        // Uses the same index as newDataFetched, the page just past the loaded ads, to show the
        // download error on the page that was waiting for data.
        int lastAdvertPosition = (adverts.size());
        BaseAdFragment frag = adapter.getFragmentFromPosition(lastAdvertPosition);
        if (frag != null) {
            frag.setDownloadErrorVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button sends the same result as back before finishing. Items other than
                // home return false without reaching the superclass.
                setFetchedAdsInResult();
                finish();
                ret = true;
        }
        return ret;
    }

    @Override
    public void onObservedAdChange(boolean isAddedToObserved, int id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pl.velvolin.ad_observed_changed");
        intentFilter.addAction("pl.velvolin.ad_observed_changed_error");
        registerReceiver(observeAdReceiver, intentFilter);
        // The flag pairs each registration with exactly one unregistration in onPause, because
        // unregistering a receiver that is not registered throws an IllegalArgumentException.
        registered = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (registered) {
            unregisterReceiver(observeAdReceiver);
            registered = false;
        }
    }

    private boolean registered = false;

    public BroadcastReceiver observeAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("pl.velvolin.ad_observed_changed")) {
                boolean isAddedToObserved = intent.getBooleanExtra("isAddedToObserved", false);
                if (isAddedToObserved) {
                    ToastUtil.show(context, R.string.added_to_observed);
                } else {
                    ToastUtil.show(context, R.string.removed_from_observed);
                }
                // Every page fragment created so far re-reads its favourite state, then the
                // options menu is rebuilt so it matches the change.
                for (BaseAdFragment eachFragment : adapter.getAllInstantiatedFragments()) {
                    eachFragment.recheckIfFavourited();
                }
                supportInvalidateOptionsMenu();
            } else if (action.equals("pl.velvolin.ad_observed_changed_error")) {
                // An attached exception takes precedence over a message. Its cause is mapped to an
                // error code: an unknown host shows the no-internet text, invalid JSON shows the
                // parsing text, and any other code shows the default error. If neither extra is
                // present, only the menu is refreshed.
                Exception exception = (Exception) intent.getSerializableExtra("exception");
                String message = intent.getStringExtra("error_message");
                if (exception != null) {
                    int errcode = ErrorHelper.getStandardErrorCode(exception.getCause());
                    int toastFormat = R.string.error_default;
                    if (errcode == ErrorHelper.ERROR_UNKNOWN_HOST) {
                        toastFormat = R.string.error_no_internet;
                    } else if (errcode == ErrorHelper.ERROR_INVALID_JSON) {
                        toastFormat = R.string.error_json_parsing;
                    }
                    ToastUtil.show(context, toastFormat);
                } else if (message != null) {
                    ToastUtil.show(context, message);
                }
                supportInvalidateOptionsMenu();
            }

        }
    };

}
