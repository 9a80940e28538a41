/*
 * Adapts the paged list to ads by using an AdAdapterWithGallery built with Config.listType.
 * Nothing is fetched in this class: startNextPageLoad only marks the list as loading, and results
 * are fed in through onDataLoaded, which routes them to dataLoaded or dataLoadedWithError. A tap
 * on an ad publishes the current list to CurrentAdsController and opens AdActivity. While the
 * fragment is resumed, the adapter's receiver listens for ad-observation broadcasts.
 */
package pl.velvolin.fragments.lists;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import pl.velvolin.activities.AdActivity;
import pl.velvolin.adapters.AdAdapterWithGallery;
import pl.velvolin.adapters.LoadableListAdapter;
import pl.velvolin.config.Config;
import pl.velvolin.data.AdList;
import pl.velvolin.data.bus.CurrentAdsController;
import pl.velvolin.helpers.AnimationHelpers;
import pl.velvolin.logic.tasks.TaskResponse;

public abstract class AdsListLoadDataFragment<A extends pl.velvolin.data.Ad> extends ListLoadDataFragment<pl.velvolin.data.Ad>{
    /**
     * True only between onResume and onPause, so unregistering is attempted at most once per
     * registration.
     */
    private boolean registered = false;

    @Override
    public LoadableListAdapter createAdapter(ArrayList data) {
        return new AdAdapterWithGallery(getActivity(), data, this, Config.listType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void startNextPageLoad(String nextUrl){
        // Setting isLoading makes isLoadNextPageAvailable return false, so scroll events stop
        // requesting the same page again; no request is started here.
        isLoading = true;
    }

    public AdAdapterWithGallery getAdapter() {
        return (AdAdapterWithGallery) this.adapter;
    }

    public void onDataLoaded(TaskResponse<AdList> data, boolean initial) {
        // A null payload is treated as a failure, and the initial flag decides between the
        // full-screen error and the footer error.
        if(data.data != null) {
            dataLoaded(data.data.ads, data.error, data.data.next_page_url, data.data.total_ads, initial);
            // The fade-up runs only for a first page that has rows, not for later pages.
            if (totalRows > 0 && initial) {
                AnimationHelpers.creteFadeUpAnimation(mainList).start();
            }
        }
        else{
            dataLoadedWithError(null, data.error, initial);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int noOfHeaders = mainList.getHeaderViewsCount();
        // Positions count header views first, so with one header, position 3 is ad index 2.
        // Positions past the last ad are ignored.
        if(position - noOfHeaders < data.size()) {
            showDetails(position - noOfHeaders);
        }
    }

    public void showDetails(int position) {
        setCurrentAdsData();
        // The shared list, the next-page URL and the total are passed together so the ad screen
        // has the same paging state as this list.
        AdActivity.startAdActivityForResult(this, position, nextDataUrl, totalRows, false, false);
    }

    protected void setCurrentAdsData(){
        CurrentAdsController.ads = data;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pl.velvolin.ad_observed_changed");
        filter.addAction("pl.velvolin.ad_observed_changed_error");
        // Both observed-ad actions go to the same receiver from the adapter; the flag lets onPause
        // unregister it only once.
        getActivity().registerReceiver(getAdapter().observeAdReceiver, filter);
        registered = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if ( this.registered ){
            // Any exception from unregistering is swallowed, and the flag is cleared either way.
            try{
                getActivity().unregisterReceiver(getAdapter().observeAdReceiver);
            } catch (Exception e){

            }
            this.registered = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AdActivity.AD_ACTIVITY_REQUEST_CODE) {
            // Redraws the rows on return from AdActivity so they reflect the shared ad list.
            adapter.notifyDataSetChanged();
        }
    }
}
