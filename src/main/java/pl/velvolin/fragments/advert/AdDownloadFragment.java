/*
 * Headless fragment, retained across configuration changes, that owns the growing list of adverts
 * and the paging state used to fetch more. newInstance passes in an initial list, next-page URL
 * and total as arguments, and the fragment saves the same three values to its instance state.
 * downloadNextAdverts runs an AsyncTask that calls CommunicationV2.getNextAds; on completion the
 * task appends the results, updates the paging state and notifies the host when it is an
 * AdActivity. downloadingInProgress stops a new download from starting while one is running.
 */
package pl.velvolin.fragments.advert;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pl.velvolin.activities.AdActivity;
import pl.velvolin.data.Ad;
import pl.velvolin.data.AdList;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

public class AdDownloadFragment extends Fragment {

    public static final String KEY_NEXT_URL = "key_next_url";
    public static final String KEY_TOTAL_NO = "key_total_no_of_ads";
    public static final String KEY_ADVERTS = "key_adverts";

    private ArrayList<Ad> adverts = new ArrayList<Ad>();
    private String nextAdvertsUrl;
    private int totalNoOfAds;
    /**
     * Set in onPreExecute and cleared in onPostExecute, which blocks overlapping downloads.
     */
    private boolean downloadingInProgress;
    private AdsListDownloaderTask currentTask;

    public static AdDownloadFragment newInstance(ArrayList<Ad> advertsInitialList, String nextAdvertsUrl, int totalNoOfAds) {
        AdDownloadFragment fragment = new AdDownloadFragment();

        Bundle args = new Bundle();
        args.putString(KEY_NEXT_URL, nextAdvertsUrl);
        args.putInt(KEY_TOTAL_NO, totalNoOfAds);
        args.putParcelableArrayList(KEY_ADVERTS, advertsInitialList);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to
     * instantiate the fragment (e.g. upon screen orientation
     * changes).
     */
    public AdDownloadFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adverts, the paging state and any running task across
        // rotation, so onCreate runs again only for a fresh instance.
        setRetainInstance(true);

        // Saved state, for example after the process was recreated, takes priority over the
        // arguments because it includes pages fetched after creation.
        if (savedInstanceState != null) {
            adverts = savedInstanceState.getParcelableArrayList(KEY_ADVERTS);
            nextAdvertsUrl = savedInstanceState.getString(KEY_NEXT_URL);
            totalNoOfAds = savedInstanceState.getInt(KEY_TOTAL_NO);
        } else {
            adverts.addAll(getArguments().getParcelableArrayList(KEY_ADVERTS));
            nextAdvertsUrl = getArguments().getString(KEY_NEXT_URL);
            totalNoOfAds = getArguments().getInt(KEY_TOTAL_NO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment has no UI and only holds data.
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(KEY_ADVERTS, adverts);
        outState.putString(KEY_NEXT_URL, nextAdvertsUrl);
        outState.putInt(KEY_TOTAL_NO, totalNoOfAds);
    }

    /**
     * Returns the live list rather than a copy; the task appends to it on the main thread, so
     * callers see new adverts by the time newDataFetched is called.
     */
    public ArrayList<Ad> getAdverts() {
        return adverts;
    }

    public int getTotalNoOfAds() {
        return totalNoOfAds;
    }

    public String getNextAdvertsUrl() {
        return nextAdvertsUrl;
    }

    /**
     * A null next URL means there are no more pages, and a call made while a download is running
     * is ignored.
     */
    public void downloadNextAdverts() {
        if (!downloadingInProgress && nextAdvertsUrl != null) {
            currentTask = new AdsListDownloaderTask(nextAdvertsUrl);
            currentTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so the host is not called after the
            // fragment is destroyed.
            currentTask.cancel(true);
        }
    }

    class AdsListDownloaderTask extends AsyncTask<String, Double, TaskResponse<AdList>> {

        private String nextUrl;

        public AdsListDownloaderTask(String nextAdsUrl) {
            nextUrl = nextAdsUrl;
        }

        @Override
        protected void onPreExecute() {
            downloadingInProgress = true;
        }

        @Override
        protected TaskResponse<AdList> doInBackground(String... params) {

            TaskResponse<AdList> responseObj = new TaskResponse<AdList>();

            try {
                // The network call runs off the main thread, and any failure is stored in the
                // response instead of thrown, so onPostExecute decides the outcome.
                responseObj.data = CommunicationV2.getNextAds(nextUrl);
            } catch (Exception e) {
                e.printStackTrace();
                responseObj.error = e;
            }
            return responseObj;
        }

        @Override
        protected void onPostExecute(TaskResponse<AdList> req) {
            super.onPostExecute(req);
            // On success the next URL and total are replaced and the page is appended: with 20
            // adverts held and a 20-advert page, the list grows to 40. On error only the flag
            // changes, so the next call retries the same URL.
            if (req.error == null) {
                AdList ads = req.data;
                nextAdvertsUrl = ads.next_page_url;
                totalNoOfAds = ads.total_ads;
                adverts.addAll(ads.ads);

                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof AdActivity) {
                    ((AdActivity) activity).newDataFetched();
                }
            } else {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof AdActivity) {
                    ((AdActivity) activity).setFragmentLoadError();
                }
            }
            downloadingInProgress = false;
        }
    }
}
