/*
 * Builds a paged list on top of LoadDataFragment: a ListView created in code, an adapter made by
 * the subclass over the shared data list, and loading driven by scrolling. loadInitialData sets
 * isLoading and calls loadData. The subclass reports back through dataLoaded or
 * dataLoadedWithError, which clear isLoading and update the row total, the next-page URL and the
 * footer type. onScroll asks for the next page when the end is within LOAD_MARGIN rows and more
 * rows remain. The rows, the totals, the URL, the list's scroll state and the adapter state go
 * into the saved bundle and are restored in onCreate and initListView.
 */
package pl.velvolin.fragments.lists;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;

import pl.velvolin.adapters.LoadableListAdapter;
import pl.velvolin.interfaces.RetryListener;

public abstract class ListLoadDataFragment<T extends Parcelable> extends LoadDataFragment implements AbsListView.OnScrollListener, RetryListener, AdapterView.OnItemClickListener {

    protected LoadableListAdapter<T>        adapter;
    /**
     * The adapter is given this same list object, so dataLoaded's clear and addAll show up in the
     * list after notifyDataSetChanged. The list is reassigned only in onCreate, before the adapter
     * exists.
     */
    protected ArrayList<T>                  data                        = new ArrayList<T>();

    /**
     * Row count from the last successful load. More pages are expected while it exceeds
     * data.size().
     */
    protected int                           totalRows;
    /**
     * Footer type applied to a newly created adapter when there is no saved state.
     */
    private LoadableListAdapter.LoadingFooterType adapterType           = LoadableListAdapter.LoadingFooterType.None;

    protected int                           currentFirstVisibleItem;
    protected String                        nextDataUrl;

    protected ListView                      mainList;

    /**
     * ads list load next page when user scroll page down and the end of list is in LOAD_MARGIN distance
     */
    private final static int                LOAD_MARGIN                 = 3;

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainList = new ListView(getActivity());
        mainList.setOnScrollListener(this);
        mainList.setOnItemClickListener(this);

        return mainList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            data                        = savedInstanceState.getParcelableArrayList("data");
            totalRows                   = savedInstanceState.getInt("totalRows", 0);
            nextDataUrl                 = savedInstanceState.getString("nextDataUrl");
            initialDataLoaded            = savedInstanceState.getBoolean("initialDataLoaded");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("ListLoadDataFragment", "onActivityCreated");

        hideEmptyDataContainer();

        initListView(savedInstanceState);

        // On a fresh start with no rows and no load running, the first load begins with the
        // spinner. If the fragment is restored during a first load, it shows the spinner and calls
        // loadData again. If it is restored during a later page load, the list stays visible and
        // loadData is called quietly. Otherwise it shows either the error view or, with no rows,
        // the empty view.
        if (savedInstanceState == null && isLoadInitialDataAvailable(false)){
            loadInitialData(true);
        } else if (isLoading && !initialDataLoaded){
            Log.d("ListLoadDataFragment", "isLoading");
            showProgressLoader();
            hideError();

            loadData();
        } else if (isLoading && initialDataLoaded)    {

            hideProgressLoader();
            hideError();

            loadData();
        } else if (hasLoadingError){
            Log.d("ListLoadDataFragment", "hasLoadingError");
            hideProgressLoader();
            showError();
        } else {
            hideProgressLoader();
            hideError();

            if (data.size() < 1){
                showEmptyDataContainer();
            }
        }
    }

    protected void initListView(Bundle savedInstanceState){
        adapter = createAdapter(ListLoadDataFragment.this.data);

        if (savedInstanceState != null)
        {
            // Adapter state is restored before the adapter is attached, and the list's scroll
            // state only after it, so the restored position has rows to land on.
            adapter.restoreAdapterState(savedInstanceState);
            mainList.setAdapter(adapter);

            Parcelable state = savedInstanceState.getParcelable("mainListState");
            if (state != null) {
                mainList.onRestoreInstanceState(state);
            }
        }
        else
        {
            adapter.setLoadingFooterType(adapterType);
            mainList.setAdapter(adapter);
        }

        adapter.setRetryListener(this);
    }

    protected boolean isLoadInitialDataAvailable(boolean forceRefresh){
        // With an empty list and no load running, this returns true. forceRefresh skips the
        // emptiness check but still refuses while a load is running.
        return (forceRefresh || data.size() == 0) && !isLoading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // currentVisibleItemChange fires only when the first visible row changes, not on every
        // scroll event; it does nothing in this class.
        if (currentFirstVisibleItem != firstVisibleItem)
        {
            currentFirstVisibleItem = firstVisibleItem;

            currentVisibleItemChange(currentFirstVisibleItem);
        }

        if (isLoadNextPageAvailable(firstVisibleItem, visibleItemCount, totalItemCount))
        {
            startNextPageLoad(nextDataUrl);
        }
    }

    public void currentVisibleItemChange(int currentVisibleItem){

    }

    /**
     * With 20 items in total (totalItemCount includes any header and footer views), first 14 and 3
     * visible, 17 >= 20 - 3 holds, so the next page is requested if no error, no load, an adapter
     * and more rows are all present.
     */
    public boolean isLoadNextPageAvailable(int firstVisibleItem, int visibleItemCount, int totalItemCount){
        return !hasLoadingError
            && !isLoading
            && adapter != null
            && totalRows > data.size()
            && (firstVisibleItem + visibleItemCount) >= (totalItemCount - LOAD_MARGIN);
    }

    public void loadInitialData(){
        loadInitialData(true);
    }

    public void loadInitialData(boolean showProgress){
        hideError();
        if (showProgress) {
            showProgressLoader();
        }

        isLoading = true;
        loadData();
    }

    @Override
    public void onErrorRefreshPressed() {
        loadInitialData(true);
    }

    public void dataLoaded(Collection<T> responseData, Exception e, String nextUrl, int totalRows, boolean initial){
        isLoading               = false;
        // initialDataLoaded is only ever switched on here; a later page never clears it.
        initialDataLoaded       = initial ? true : initialDataLoaded;
        hasLoadingError         = false;

        hideProgressLoader();

        if (responseData != null){

            if (data != null){

                // A first page replaces the rows, and a later page is appended.
                if (initial){
                    data.clear();
                }

                data.addAll(responseData);
            }

            this.totalRows = totalRows;
            this.nextDataUrl = nextUrl;

            // With a total of 50 and 20 rows held, the footer shows Loading; once all 50 are held,
            // it is removed.
            if (totalRows > data.size()){
                adapter.setLoadingFooterType(LoadableListAdapter.LoadingFooterType.Loading);
            } else {
                adapter.setLoadingFooterType(LoadableListAdapter.LoadingFooterType.None);
            }

            adapter.notifyDataSetChanged();

            // The empty view depends on the reported total, not on how many rows are held.
            if (totalRows < 1){
                showEmptyDataContainer();
            } else {
                hideEmptyDataContainer();
            }

        } else if (initial) {
            // A null payload on the first load counts as an empty result; on a later page it
            // changes nothing except the cleared flags above.
            this.totalRows = 0;

            showEmptyDataContainer();
        }
    }

    public void showEmptyListView(){

    }


    /**
     * A failed first load shows the full-screen error and sets hasLoadingError, which blocks
     * paging. A failed later page only switches the footer to ConnectionProblem and leaves the
     * flag unchanged.
     */
    public void dataLoadedWithError(Collection<T> responseData, Exception e, boolean initial){
        isLoading       = false;

        if (initial){
            hideProgressLoader();

            showError();

            hasLoadingError = true;
        } else {
            adapter.setLoadingFooterType(LoadableListAdapter.LoadingFooterType.ConnectionProblem);
            refreshLoadingFooter();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(outState != null){
            // These keys must match the ones read in onCreate and initListView.
            outState.putParcelableArrayList("data", data);
            outState.putInt("totalRows", totalRows);
            outState.putString("nextDataUrl", nextDataUrl);
            outState.putBoolean("initialDataLoaded", initialDataLoaded);
            if(mainList != null) {
                Parcelable state = mainList.onSaveInstanceState();
                outState.putParcelable("mainListState", state);
            }

            if (adapter != null)
            {
                adapter.saveAdapterState(outState);
            }
        }
    }

    /**
     * Rebinds only the visible rows by passing each existing child view back to getView, so the
     * footer changes without a full notifyDataSetChanged.
     */
    private void refreshLoadingFooter() {
        int start = mainList.getFirstVisiblePosition();
        int last = mainList.getLastVisiblePosition();

        for (int i=start; i<=last; i++)
        {
            // Child views are indexed from the first visible position, so position i maps to child
            // i - start.
            View view = mainList.getChildAt(i-start);
            mainList.getAdapter().getView(i, view, mainList);
        }
    }

    /**
     * Refresh ad load footer when user clicked on refresh button (show ad load progressbar instead of refresh button)
     * And start loading of next page
     */
    @Override
    public void onRetry() {
        adapter.setLoadingFooterType(LoadableListAdapter.LoadingFooterType.Loading);

        int start = mainList.getFirstVisiblePosition();
        int last = mainList.getLastVisiblePosition();

        for (int i=start; i<=last; i++)
        {
            View view = mainList.getChildAt(i-start);
            mainList.getAdapter().getView(i, view, mainList);
        }

        startNextPageLoad(nextDataUrl);
    }

    /**
     * In this code isLoading is cleared only by dataLoaded and dataLoadedWithError, so the result
     * of each loadData call must reach one of them, or paging stays blocked.
     */
    public abstract void loadData();
    public abstract void startNextPageLoad(String nextUrl);
    public abstract LoadableListAdapter<T> createAdapter(ArrayList<T> data);
}
