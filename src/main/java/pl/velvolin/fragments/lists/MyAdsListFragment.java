/*
 * Shows the user's own ads of one type as a paged list and fetches each page through a loader.
 * Loader 0 fetches page 1, and loader 1 fetches each later page by the number kept in nextPageNo.
 * Each result goes through onDataLoaded into the base class's dataLoaded, and the action bar
 * subtitle shows the total number of ads. Results from the details, conversation and answers
 * screens change answer counters on the matching row in place, or reset the list and load it again
 * from page 1.
 */
package pl.velvolin.fragments.lists;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.activities.myadslists.MyAdDetailsActivity;
import pl.velvolin.activities.myadslists.MyConversationActivity;
import pl.velvolin.adapters.LoadableListAdapter;
import pl.velvolin.adapters.MyAdAdapter;
import pl.velvolin.data.MyAccountAd;
import pl.velvolin.data.net.responses.MyAdsListResponse;
import pl.velvolin.logic.loaders.MyAdsListLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.MyAccountAdsTrackPage;

public class MyAdsListFragment extends ListLoadDataFragment<MyAccountAd> {
    public static final String TAG_FRAGMENT = MyAdsListFragment.class.getSimpleName();

    /**
     * Stores the type's string value under "adsType", and onCreate turns it back into a type with
     * fromString.
     */
    public static MyAdsListFragment newInstance(MyAdsListResponse.Type type) {
        MyAdsListFragment fragment = new MyAdsListFragment();

        Bundle args = new Bundle();

        args.putString("adsType", type.getValue());
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Stays Moderated when the fragment has no arguments.
     */
    MyAdsListResponse.Type type = MyAdsListResponse.Type.Moderated;
    /**
     * Page 1 always comes from the loader with id 0, so the first next-page request asks for page
     * 2; refreshList sets it back to 2.
     */
    protected int nextPageNo = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            type = MyAdsListResponse.Type.fromString(getArguments().getString("adsType"));
        }
        // Tracks only on first creation, so a fragment recreated from saved state is not counted
        // again.
        if (savedInstanceState == null) {
            Trackers.track(MyAccountAdsTrackPage.class, getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainList.setDivider(new ColorDrawable(Color.parseColor("#33666666")));
        // Converts 0.5dp to pixels and truncates the result, so density 3.0 gives 1.5, which
        // becomes 1 px, and density 1.0 gives 0.5, which becomes 0 px.
        mainList.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics()));

        // setSubtitle does nothing while totalRows is 0.
        setSubtitle(totalRows);
    }

    @Override
    public LoadableListAdapter createAdapter(ArrayList data) {
        return new MyAdAdapter(getActivity(), data, type, this);
    }

    public MyAdAdapter getAdapter() {
        return (MyAdAdapter) adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
        // A click on any position at or past the end of data opens nothing.
        if (position < data.size()){
            MyAccountAd ad = data.get(position);
            // The adapter decodes the title only for its row, so it is decoded here for the next screen.
            String title = TextUtils.isEmpty(ad.title) ? ad.title : Html.fromHtml(ad.title).toString();
            // The ad's id, its decoded title and its answer count go to the details screen, whose
            // result is handled under MyAdDetailsActivity.REQUEST_CODE.
            MyAdDetailsActivity.startActivityForResult(this, ad.id, title, ad.totalAnswers);
        }
    }

    @Override
    public void loadData() {
        // initLoader keeps an existing loader 0 if there is one; otherwise the null bundle makes
        // onCreateLoader build a page-1 loader.
        getLoaderManager().initLoader(0, null, callbacks);
    }

    LoaderManager.LoaderCallbacks<TaskResponse<MyAdsListResponse>> callbacks = new LoaderManager.LoaderCallbacks<TaskResponse<MyAdsListResponse>>() {
        @Override
        public Loader<TaskResponse<MyAdsListResponse>> onCreateLoader(int i, Bundle bundle) {
            Loader loader;
            // Only next-page requests put "pageNo" in the bundle; an initial load passes null.
            if (bundle != null && bundle.containsKey("pageNo")) {
                loader = new MyAdsListLoader(getActivity(), type, bundle.getInt("pageNo"));
            } else {
                loader = getObsAdsListLoader();
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<MyAdsListResponse>> loader, TaskResponse<MyAdsListResponse> data) {
            Log.d(TAG_FRAGMENT, "onLoadFinished");
            // Each loader is destroyed once its result arrives, so the next initLoader with the
            // same id builds a new loader and does not deliver the old result again.
            if (loader instanceof MyAdsListLoader) {
                boolean isInitial = ((MyAdsListLoader) loader).isFirstPage();
                // The first-page flag is passed on as the fromCache argument.
                onDataLoaded(data, isInitial);
                if (isInitial) {
                    getLoaderManager().destroyLoader(0);

                } else {
                    getLoaderManager().destroyLoader(1);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<MyAdsListResponse>> loader) {
        }
    };

    /**
     * fromCache is true only for page 1, so an empty first page closes the host activity. For an
     * empty later page, the row count falls back to the number of rows already held, so paging
     * stops at the current size.
     */
    public void onDataLoaded(TaskResponse<MyAdsListResponse> data, boolean fromCache) {
        if (data.data != null) {
            // The cast suggests totalAds can be wider than int; counts beyond the int range would
            // wrap.
            int adsCount = (int) (data.data.totalAds);
            setSubtitle(adsCount);
            if (data.data.ads == null || data.data.ads.size() == 0){
                adsCount = this.data.size();
                if (fromCache){
                    getActivity().finish();
                }
            }
            // The next URL is empty because this list pages by page number, not by URL.
            dataLoaded(data.data.ads, data.error, "", adsCount, fromCache);
        } else {
            dataLoadedWithError(null, data.error, fromCache);
        }
    }

    /**
     * The subtitle is left unchanged for a count of 0 or when the fragment has no activity; the
     * cast expects the host to be an ActionBarActivity.
     */
    private void setSubtitle(int adsCount) {
        ActionBarActivity activity = ((ActionBarActivity) getActivity());
        if (activity != null) {
            if (adsCount > 0) {
                String rowsString = getResources().getQuantityString(R.plurals.numberOfAds, adsCount, adsCount);
                activity.getSupportActionBar().setSubtitle(rowsString);
            }
        }
    }

    @Override
    public void startNextPageLoad(String nextUrl) {
        // The nextUrl argument is not used; the page number comes from nextPageNo, which is raised
        // after the request so the following call asks for the next page.
        isLoading = true;
        Bundle bundle = new Bundle();
        bundle.putInt("pageNo", nextPageNo);
        // Loader 1 is destroyed after each delivery, so this call builds a new loader with the new
        // page number.
        getLoaderManager().initLoader(1, bundle, callbacks);
        nextPageNo++;
    }

    private MyAdsListLoader getObsAdsListLoader() {
        return new MyAdsListLoader(getActivity(), type, 1);
    }

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ads_empty, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The conversation screen returns an ad id in "conversationId": the ad's total becomes 0
        // if "refresh" is set and 1 if not, and its unread count becomes 0.
        if (requestCode == MyConversationActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK){
            String adId = data.getStringExtra("conversationId");
            boolean refresh = data.getBooleanExtra("refresh", false);
            int totalNoOfMessages = 1, unreadedNoOfMessages = 0;
            if (refresh){
                totalNoOfMessages = 0;
            }
            ArrayList<MyAccountAd> items = getAdapter().getItems();
            for (MyAccountAd ad:
                    items) {
                // Only the first row with a matching id is changed; if no row matches, nothing
                // changes.
                if (ad.id.equals(adId)){
                    ad.totalAnswers = totalNoOfMessages;
                    ad.unreadedAnswers = unreadedNoOfMessages;
                    getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        }

        // A result with no intent is ignored. If "make_refresh" is set, the whole list is
        // reloaded; otherwise the returned counts, defaulting to 0, replace those of the matching
        // row.
        if (requestCode == MyAdDetailsActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            boolean needRefresh = data.getBooleanExtra("make_refresh", false);
            if (!needRefresh) {
                int totalNoOfMessages = data.getIntExtra("total_messages", 0);
                int unreadedNoOfMessages = data.getIntExtra("unread_messages", 0);
                String adId = data.getStringExtra("ad_id");
                ArrayList<MyAccountAd> items = getAdapter().getItems();
                for (MyAccountAd ad:
                        items) {
                    if (ad.id.equals(adId)){
                        ad.totalAnswers = totalNoOfMessages;
                        ad.unreadedAnswers = unreadedNoOfMessages;
                        getAdapter().notifyDataSetChanged();
                        return;
                    }
                }
            } else {
                refreshList();
            }
        }
        // Each count extra is optional; a missing one stays null, so that counter is left as it
        // is.
        if (requestCode == 55 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String adId = data.getStringExtra("adId");
                Integer numberOfRead = null, numberOfRemovedTotal = null;
                if (data.hasExtra("noOfReadResponses")) {
                    numberOfRead = data.getIntExtra("noOfReadResponses", 0);
                }
                if (data.hasExtra("noOfRemovedResponses")) {
                    numberOfRemovedTotal = data.getIntExtra("noOfRemovedResponses", 0);
                }

                refreshUnreadedAnswersCounter(adId, numberOfRead, numberOfRemovedTotal);
            }
        }
    }

    /**
     * Subtracts from the matching row's counters; for example, a total of 5 with 2 removed gives
     * 3, and 3 unread with 1 read gives 2. A null or empty id changes nothing.
     */
    private void refreshUnreadedAnswersCounter(String adId,
                                               Integer numberOfRead, Integer numberOfRemovedTotal) {
        if (!TextUtils.isEmpty(adId)) {
            ArrayList<MyAccountAd> items = getAdapter().getItems();
            for (MyAccountAd ad :
                    items) {
                if (ad.id.equals(adId)) {
                    if (numberOfRemovedTotal != null) {
                        ad.totalAnswers -= numberOfRemovedTotal;
                    }
                    if (numberOfRead != null) {
                        ad.unreadedAnswers -= numberOfRead;

                    }
                    getAdapter().notifyDataSetChanged();

                    return;
                }
            }
        }
    }

    /**
     * Resets the paging state, clears the rows, hides the loading footer and shows the progress
     * loader, then asks the base class to load page 1 again.
     */
    protected void refreshList() {
        isLoading = false;
        initialDataLoaded = false;
        nextPageNo = 2;
        totalRows = 0;
        data.clear();
        getAdapter().notifyDataSetChanged();

        getAdapter().setLoadingFooterType(LoadableListAdapter.LoadingFooterType.None);

        showProgressLoader();
        loadInitialData(true);
    }
}
