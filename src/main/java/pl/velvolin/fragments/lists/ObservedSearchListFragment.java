/*
 * Shows the user's observed searches as one list and lets them remove single searches or clear all
 * of them. ObservedSearchListLoader fetches the whole list through the loader callbacks, and
 * onDataLoaded hands it to the inherited list machinery. Broadcasts from ObserveSearchService
 * update single rows for alarm and removal changes. The "remove" menu item opens a yes/no dialog,
 * and a yes runs RemoveAllObsSearchesLoader. After each change the inherited totalRows, the count
 * in ObservedSearchesManager, the parent tab titles and the options menu are brought back in step.
 */
package pl.velvolin.fragments.lists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AdapterView;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.adapters.LoadableListAdapter;
import pl.velvolin.adapters.ObservedSearchesAdapter;
import pl.velvolin.data.ObservedSearchesManager;
import pl.velvolin.data.net.responses.ObservedSearchesListResponse;
import pl.velvolin.fragments.ObservedTabFragment;
import pl.velvolin.interfaces.ObservedSearchReceiverInterface;
import pl.velvolin.logic.ObservedSearchListLoader;
import pl.velvolin.logic.loaders.RemoveAllObsSearchesLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.services.ObserveSearchService;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.ObsSearchTrackPage;

public class ObservedSearchListFragment<ObservedSearch>
        extends ListLoadDataFragment implements ObservedSearchReceiverInterface, ISimpleDialogListener {

    /**
     * Passed as the dialog's target request code, so the SimpleDialogFragment result comes back to
     * this fragment's ISimpleDialogListener methods.
     */
    private static final int REQUEST_CODE_CLEAR_ACCEPT_DIALOG = 533;
    private static final String TAG_CLEAR_ACCEPT_DIALOG = "clearAcceptDialog";

    public static final String TAG_FRAGMENT = ObsAdsListFragment.class.getSimpleName();

    /**
     * Routes ObserveSearchService broadcasts by their "status" extra. READY with a "mode" extra
     * changes one search, found by the "id" extra; READY without "mode" goes to
     * onObservedSearchReady. A missing "mode" int reads as 0, and a value matching none of the
     * three constants does nothing.
     */
    private BroadcastReceiver observedSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("status").equals("pl.tablica.ObserveSearchService.ERROR")) {
                onObservedSearchError(intent.getStringExtra("error"));
            } else if(intent.getStringExtra("status").equals("pl.tablica.ObserveSearchService.READY")) {
                if (intent.hasExtra("mode")) {
                    if (intent.getIntExtra("mode", 0) == ObserveSearchService.NOTIFY) {
                        onObservedSearchAlarmChange(intent.getStringExtra("id"), true);
                    } else if (intent.getIntExtra("mode", 0) == ObserveSearchService.DONT_NOTIFY) {
                        onObservedSearchAlarmChange(intent.getStringExtra("id"), false);
                    }else if (intent.getIntExtra("mode", 0) == ObserveSearchService.REMOVE) {
                        onObservedSearchRemove(intent.getStringExtra("id"));
                    }
                } else {
                    onObservedSearchReady();
                }
            }
        }
    };

    public static ObservedSearchListFragment newInstance() {
        return new ObservedSearchListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public LoadableListAdapter createAdapter(ArrayList data) {
        return new ObservedSearchesAdapter(getActivity(), data, this);
    }

    @Override
    public void onResume() {
        // Matches only broadcasts sent with this exact action string, which is the one the
        // receiver checks for.
        IntentFilter intentFilter = new IntentFilter("pl.tablica.ObserveSearchService");
        // Unregistering first stops the same receiver from being registered twice across repeated
        // resumes. unregisterReceiver throws when the receiver is not registered, and that is
        // swallowed here.
        try {
            getActivity().unregisterReceiver(observedSearchReceiver);
        } catch (Exception e) {
            // not registered yet
        }
        getActivity().registerReceiver(observedSearchReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            getActivity().unregisterReceiver(observedSearchReceiver);
        } catch (Exception e) {
            // do nothing
        }
    }
    /**
     * Only marks the list as loading and starts no request, so the list never grows past what
     * loadData delivered.
     */
    @Override
    public void startNextPageLoad(String nextUrl) {
        isLoading = true;
    }

    public ObservedSearchesAdapter getAdapter() {
        return (ObservedSearchesAdapter)adapter;
    }

    /**
     * Every call records a page view for the tracker and then fetches the list again.
     */
    @Override
    public void loadData() {
        Trackers.track(ObsSearchTrackPage.class, getActivity());

        // restartLoader, unlike initLoader, throws away any loader still held under id 0, so a
        // fresh ObservedSearchListLoader is always created.
        getLoaderManager().restartLoader(0, null, callbacks);
    }

    /**
     * Passes the list size as the row count, so the inherited totalRows matches the number of
     * items received. With a null payload the list is treated as an error instead.
     */
    public void onDataLoaded(TaskResponse<ObservedSearchesListResponse> data) {
        if (data.data != null) {
            dataLoaded(data.data.searchesList, data.error, null, data.data.searchesList.size(), true);
            // With no rows the footer is hidden. If more rows exist than are held, for example
            // totalRows 12 with 10 items, the loading footer is shown. Otherwise the footer type
            // set earlier stays as it is.
            if (this.data.size() == 0) {
                adapter.setLoadingFooterType(LoadableListAdapter.LoadingFooterType.None);
            } else if(totalRows > this.data.size()) {
                adapter.setLoadingFooterType(LoadableListAdapter.LoadingFooterType.Loading);
            }
            adapter.notifyDataSetChanged();
        } else {
            dataLoadedWithError(null, data.error, true);
        }
    }

    /**
     * Callbacks for the list loader under id 0. Each result is handled once, and then the loader
     * is dropped.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<ObservedSearchesListResponse>> callbacks = new LoaderManager.LoaderCallbacks<TaskResponse<ObservedSearchesListResponse>>() {

        @Override
        public Loader<TaskResponse<ObservedSearchesListResponse>> onCreateLoader(int id, Bundle args) {
            return new ObservedSearchListLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<ObservedSearchesListResponse>> loader, TaskResponse<ObservedSearchesListResponse> data) {
            // A result that carries an error skips onDataLoaded and goes straight to the error
            // display.
            if (data.error == null) {
                if (loader instanceof ObservedSearchListLoader) {
                    onDataLoaded(data);
                    // Rebuilds the menu so onPrepareOptionsMenu can show or hide the remove item
                    // from the new totalRows.
                    getActivity().supportInvalidateOptionsMenu();
                    getLoaderManager().destroyLoader(0);
                    // Stores the number of observed searches in ObservedSearchesManager, which
                    // onObservedSearchRemove and the remove-all path also update.
                    ObservedSearchesManager.setCount(data.data.searchesList.size());
                }
            } else {
                dataLoadedWithError(null, data.error, true);
            }
            // Runs on both the success and the error path, so no finished loader stays registered
            // to send its result again.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<ObservedSearchesListResponse>> loader) {

        }
    };

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_observed_ads_empty, container, false);
        final TextView message = (TextView)v.findViewById(R.id.message);
        final TextView submessage = (TextView)v.findViewById(R.id.submessage);
        message.setText(R.string.observed_searches_empty_msg);
        submessage.setText(R.string.obs_empty_search_hint);
        return v;
    }

    @Override
    public void onObservedSearchError(String error) {
    }

    @Override
    public void onObservedSearchReady() {
    }

    /**
     * Called from a REMOVE broadcast. The adapter drops the row by its id, totalRows goes down by
     * one, and the stored count is taken from the current size of data. The empty view and the
     * menu are then updated from the new totalRows.
     */
    public void onObservedSearchRemove(String id) {
        ((ObservedSearchesAdapter)adapter).remove(id);
        totalRows--;
        ObservedSearchesManager.setCount(data.size());
        refreshPageTitles();
        showEmptyDataContainerIfNoRows();
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * The tab titles live in ObservedTabFragment, so nothing happens when this fragment is hosted
     * by any other parent.
     */
    private void refreshPageTitles() {
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof ObservedTabFragment) {
            ((ObservedTabFragment) parent).refreshPageTitles();
        }
    }

    @Override
    public void onObservedSearchAlarmChange(String id, boolean alarm) {
        ((ObservedSearchesAdapter)adapter).updateAlarmState(id, alarm);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_observed_ads, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the remove item when totalRows is below 1, so "clear all" is only offered when there
     * are rows. If the inflated menu has no such item, nothing happens.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem removeItem = menu.findItem(R.id.action_remove);
        if (removeItem != null) {
            if (totalRows < 1) {
                removeItem.setVisible(false);
            } else {
                removeItem.setVisible(true);
            }
        }
    }

    /**
     * Only the remove item is handled here. Every other item is passed on to the superclass, and
     * its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_remove) {
            showClearAllSearchesDialog();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Shows a yes/no confirmation. The target fragment and request code send the answer to
     * onPositiveButtonClicked or onNegativeButtonClicked.
     */
    private void showClearAllSearchesDialog() {
        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager());
        builder.setTitle(R.string.clear_list);
        builder.setMessage(R.string.observed_searches_remove_prompt);
        builder.setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no)
                .setTargetFragment(this, REQUEST_CODE_CLEAR_ACCEPT_DIALOG)
                .setTag(TAG_CLEAR_ACCEPT_DIALOG);

        builder.show();
    }

    /**
     * Sends no request when there is nothing to remove. Loader id 5 keeps this job apart from the
     * list loader under id 0.
     */
    private void removeAllSearchesFromObserved() {
        if (data != null && data.size() > 0) {
            Log.d(TAG_FRAGMENT, "removeAllSearchesFromObserved");
            getLoaderManager().restartLoader(
                    5,
                    null,
                    removeCallback);
        }
    }

    /**
     * Callbacks for the remove-all loader. Its Boolean result decides whether the local list is
     * emptied.
     */
    LoaderManager.LoaderCallbacks<Boolean> removeCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
            RemoveAllObsSearchesLoader loader = getRemoveAllObsAdsLoader();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean value) {

            // On success the local list, totalRows and the stored count are all set to empty in
            // one step, and the empty view, menu and tab titles follow. On false the list stays as
            // it was.
            if (value == true) {
                Log.d(TAG_FRAGMENT, "done");
                if (data != null) {
                    data.clear();
                }
                adapter.notifyDataSetChanged();
                totalRows=0;
                ObservedSearchesManager.setCount(0);
                getActivity().supportInvalidateOptionsMenu();
                showEmptyDataContainerIfNoRows();
                refreshPageTitles();
            }
            // Destroyed once delivered, so a restart of the fragment neither sends the removal
            // again nor delivers this result again.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    private RemoveAllObsSearchesLoader getRemoveAllObsAdsLoader() {
        return new RemoveAllObsSearchesLoader(getActivity());
    }

    /**
     * Any positive answer starts the removal. The request code is not checked, because this
     * fragment opens only one dialog.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        removeAllSearchesFromObserved();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Uses totalRows rather than the size of data, so it follows the same count that decides
     * whether the remove item is shown.
     */
    private void showEmptyDataContainerIfNoRows() {
        if(totalRows < 1) {
            showEmptyDataContainer();
        }
    }
}
