/*
 * Shows the user's observed ads as a paged list and loads the first page again each time the
 * fragment resumes. Loader 0 fetches the first page, loader 1 follows the next-page URL, and
 * loader 3 removes all observed ads after the user confirms a dialog. After a successful removal,
 * each shown ad is also removed from ObservedAdsManager and the list is emptied. The remove menu
 * item appears only while totalRows is at least 1, and count changes refresh the titles of a
 * parent ObservedTabFragment. After the ad screen returns, the list is reloaded if any ad shown
 * there is no longer favorited.
 */
package pl.velvolin.fragments.lists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import pl.velvolin.R;
import pl.velvolin.activities.AdActivity;
import pl.velvolin.adapters.LoadableListAdapter;
import pl.velvolin.data.Ad;
import pl.velvolin.data.AdList;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.bus.CurrentAdsController;
import pl.velvolin.fragments.ObservedTabFragment;
import pl.velvolin.logic.loaders.ObsAdsListLoader;
import pl.velvolin.logic.loaders.RemoveAllObsAdsLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.ObsAdsTrackPage;

public class ObsAdsListFragment extends AdsListLoadDataFragment<Ad> implements ISimpleDialogListener {
    public static final String TAG_FRAGMENT = ObsAdsListFragment.class.getSimpleName();
    private static final String TAG_CLEAR_ACCEPT_DIALOG = "clearAcceptDialog";
    /**
     * Passed as the dialog's request code; the button callbacks do not check it.
     */
    private static final int REQUEST_CODE_CLEAR_ACCEPT_DIALOG = 530;

    public static ObsAdsListFragment newInstance() {
        ObsAdsListFragment fragment = new ObsAdsListFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tracks only when not restoring from saved state.
        if (savedInstanceState == null) {
            Trackers.track(ObsAdsTrackPage.class, getActivity());
        }

    }

    @Override
    public void loadData() {
        super.loadData();
        getLoaderManager().initLoader(0, null, callbacks);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loader 0 is destroyed after each delivery, so each resume builds a new loader and
        // fetches the first page again.
        loadData();
    }

    LoaderManager.LoaderCallbacks<TaskResponse<AdList>> callbacks = new LoaderManager.LoaderCallbacks<TaskResponse<AdList>>() {
        @Override
        public Loader<TaskResponse<AdList>> onCreateLoader(int i, Bundle bundle) {
            Loader loader;
            // Only next-page requests carry "nextDataUrl"; without it the loader fetches the first
            // page.
            if (bundle != null && bundle.containsKey("nextDataUrl")) {
                loader = new ObsAdsListLoader(getActivity(), bundle.getString("nextDataUrl"));
            } else {
                loader = getObsAdsListLoader();
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<AdList>> loader, TaskResponse<AdList> data) {
            Log.d(TAG_FRAGMENT, "onLoadFinished");
            if (loader instanceof ObsAdsListLoader) {
                boolean isInitial = ((ObsAdsListLoader) loader).isFirstPage();
                onDataLoaded(data, isInitial);
                if (isInitial) {
                    getLoaderManager().destroyLoader(0);

                } else {
                    getLoaderManager().destroyLoader(1);
                }
            }
            // Refreshing the menu after each result lets onPrepareOptionsMenu check totalRows
            // again.
            getActivity().supportInvalidateOptionsMenu();
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<AdList>> loader) {
        }
    };

    @Override
    public void startNextPageLoad(String nextUrl) {
        super.startNextPageLoad(nextUrl);
        Bundle bundle = new Bundle();
        bundle.putString("nextDataUrl", nextUrl);
        // The loader is started only while the fragment is attached; otherwise no loader is
        // started for this page.
        if (isAdded()) {
            getLoaderManager().initLoader(1, bundle, callbacks);
        }
    }

    private ObsAdsListLoader getObsAdsListLoader() {
        return new ObsAdsListLoader(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_observed_ads, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem removeMenuItem = menu.findItem(R.id.action_remove);
        if (removeMenuItem != null) {
            // The remove item is hidden whenever totalRows is below 1, including negative values.
            if (totalRows < 1) {
                removeMenuItem.setVisible(false);
            } else {
                removeMenuItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_remove) {
            showClearListDialogFragment();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void showClearListDialogFragment() {
        SimpleDialogFragment.SimpleDialogBuilder dialogBuilder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager());

        dialogBuilder.setTitle(R.string.clear_list);
        dialogBuilder.setMessage(R.string.observed_ads_remove_prompt);

        // Setting this fragment as the target sends the button clicks to its ISimpleDialogListener
        // methods.
        dialogBuilder
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no)
                .setTargetFragment(this, REQUEST_CODE_CLEAR_ACCEPT_DIALOG)
                .setTag(TAG_CLEAR_ACCEPT_DIALOG)
        ;
        dialogBuilder.show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        removeAllAdsFromObserved();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    private void removeAllAdsFromObserved() {
        // Nothing happens for an empty list. restartLoader, unlike initLoader, replaces any
        // existing loader 3, so each confirmation runs a new removal.
        if (data != null && data.size() > 0) {
            Log.d(TAG_FRAGMENT, "removeAllAdsFromObserved");
            getLoaderManager().restartLoader(3, null, removeCallback);
        }
    }

    LoaderManager.LoaderCallbacks<Boolean> removeCallback = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
            Loader loader = getRemoveAllObsAdsLoader();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> objectLoader, Boolean aBoolean) {
            // Local entries are removed only when the loader reports success. On failure, only the
            // loader is destroyed.
            if (aBoolean) {
                Log.d(TAG_FRAGMENT, "done");
                if (data != null) {
                    for (Ad ad :
                            data) {
                        ObservedAdsManager.remove(ad.id);
                    }
                    data.clear();
                    totalRows = 0;
                    showEmptyDataContainerIfNoRows();
                }

                adapter.notifyDataSetChanged();
                // Shown in every success case, even when data is null.
                showEmptyDataContainer();
                refreshPageTitles();
                getActivity().supportInvalidateOptionsMenu();
            }
            // Destroyed once delivered, so a restart of the fragment does not send the removal again.
            getLoaderManager().destroyLoader(objectLoader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Boolean> objectLoader) {

        }
    };

    private RemoveAllObsAdsLoader getRemoveAllObsAdsLoader() {
        return new RemoveAllObsAdsLoader(getActivity());
    }

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_observed_ads_empty, container, false);
    }

    /**
     * Lowers only the count by one and leaves data unchanged; the titles, empty view and menu are
     * then updated from the new count.
     */
    public void onRemovedObservedAd(Ad ad) {
        totalRows--;
        refreshPageTitles();
        showEmptyDataContainerIfNoRows();
        getActivity().supportInvalidateOptionsMenu();
    }

    private void refreshPageTitles() {
        Fragment parent;
        // Titles are refreshed only when the parent is an ObservedTabFragment.
        if ((parent = getParentFragment()) != null &&
                parent instanceof ObservedTabFragment) {
            ((ObservedTabFragment) parent).refreshPageTitles();
        }
    }

    private void showEmptyDataContainerIfNoRows() {
        if (totalRows < 1) {
            showEmptyDataContainer();
        }
    }

    @Override
    public void showDetails(int position) {
        setCurrentAdsData();
        // The ad screen is started from the parent fragment, with the position, next-page URL and
        // total row count.
        AdActivity.startAdActivityForResult(getParentFragment(), position, nextDataUrl, totalRows, false, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AdActivity.AD_ACTIVITY_REQUEST_CODE:
                if (CurrentAdsController.ads != null) {
                    boolean needRefresh = false;
                    // Every ad in CurrentAdsController is checked; a single ad that is no longer
                    // favorited is enough to trigger a reload.
                    for (int i = CurrentAdsController.ads.size() - 1; i >= 0; i--) {
                        Ad ad = CurrentAdsController.ads.get(i);
                        if (!ObservedAdsManager.isFavorited(ad.id)) {
                            needRefresh = true;
                        }
                    }
                    if (needRefresh) {
                        // Resets loading state, clears the rows and loads the first page again,
                        // while totalRows keeps its old value until the new result arrives.
                        isLoading = false;
                        initialDataLoaded = false;
                        this.data.clear();
                        getAdapter().notifyDataSetChanged();

                        getAdapter().setLoadingFooterType(LoadableListAdapter.LoadingFooterType.None);

                        showProgressLoader();
                        loadInitialData(true);
                    }
                    // Cleared after handling, so a later result does not check the same ads again.
                    CurrentAdsController.ads = null;
                }
                break;
            default:
                // Other request codes go to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
