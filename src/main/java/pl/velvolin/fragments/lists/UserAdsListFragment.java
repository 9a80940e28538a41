/*
 * Lists the ads of a single user, given by a URL. When a user id is also given, it adds a menu
 * item that toggles whether that user is observed. UserAdsListLoader fetches the first page under
 * loader id 0 and later pages under id 1, and each loader is destroyed once it delivers. Whether
 * the user is observed is fetched once through GetTotalAdsTask. A toggle is sent to
 * ObserveSearchService, and the stored state only flips when the service broadcasts READY. The
 * observed state and the visibility of the header message are saved and restored with the instance
 * state.
 */
package pl.velvolin.fragments.lists;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.data.Ad;
import pl.velvolin.data.AdList;
import pl.velvolin.data.AdsTotal;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.helpers.SearchHelper;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.logic.loaders.UserAdsListLoader;
import pl.velvolin.logic.tasks.GetTotalAdsTask;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.services.ObserveSearchService;
import pl.velvolin.services.receivers.ObservedSearchReceiver;

public class UserAdsListFragment extends AdsListLoadDataFragment<Ad> implements GetTotalAdsTask.OnTotalNumberOfAdsLoadingListener {
    public static final String ARGS_USER_ADS_URL = "userUrl";
    public static final String ARGS_USER_ID = "userId";
    public static final String TAG_FRAGMENT = UserAdsListFragment.class.getSimpleName();
    /**
     * Holds the observed flag, but only when KEY_USER_IS_OBSERVED_FETCHED is true. A Bundle cannot
     * store a null Boolean, so the second key marks the "not yet known" case.
     */
    public static final String KEY_USER_IS_OBSERVED = "userIsObserved";
    public static final String KEY_USER_IS_OBSERVED_FETCHED = "userIsObservedDownloaded";
    public static final String KEY_SHOW_MESSAGE_CONTAINER = "showMessageContainer";

    /**
     * null means the state is not known yet. In that case the observe menu item is hidden and
     * onResume asks for the state.
     */
    private Boolean userIsObserved = null;

    protected View messageContainer;
    protected TextView messageText;

    protected boolean showMessageContainer = false;

    private String userUrl;
    private String userId;

    /**
     * Set when a toggle is sent, so only a READY broadcast that arrives after this fragment's own
     * request flips userIsObserved.
     */
    private boolean observeTogglePending = false;

    /**
     * Reacts only to READY broadcasts from ObserveSearchService. All other statuses are ignored.
     */
    private BroadcastReceiver observedSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("status").equals("pl.tablica.ObserveSearchService.READY")) {
                onObservedSearchReady();
            }
        }
    };

    /**
     * Without a user id, onCreate turns on no options menu, so the list is shown without the
     * observe toggle.
     */
    public static UserAdsListFragment newInstance(String userUrl) {
        final UserAdsListFragment fragment = new UserAdsListFragment();
        final Bundle args = new Bundle();
        args.putString(UserAdsListFragment.ARGS_USER_ADS_URL, userUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public static UserAdsListFragment newInstance(String userUrl, String userId) {
        final UserAdsListFragment fragment = new UserAdsListFragment();
        final Bundle args = new Bundle();
        args.putString(UserAdsListFragment.ARGS_USER_ADS_URL, userUrl);
        args.putString(UserAdsListFragment.ARGS_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userUrl = getArguments().getString(UserAdsListFragment.ARGS_USER_ADS_URL);
            userId = getArguments().getString(UserAdsListFragment.ARGS_USER_ID);
        }

        // Restores the observed flag only if it had been fetched before saving, so an unknown
        // state stays null and is fetched again in onResume.
        if (savedInstanceState != null) {
            boolean observedFlagDownloaded = savedInstanceState.getBoolean(KEY_USER_IS_OBSERVED_FETCHED, false);
            if (observedFlagDownloaded) {
                userIsObserved = savedInstanceState.getBoolean(KEY_USER_IS_OBSERVED);
            }
            showMessageContainer = savedInstanceState.getBoolean(KEY_SHOW_MESSAGE_CONTAINER);
        }

        // The observe toggle needs a user id to build its parameters, so the menu is only turned
        // on when one is present.
        if (!TextUtils.isEmpty(userId)) {
            setHasOptionsMenu(true);
        }

    }

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_ads_list, container, false);
        mainList = (ListView)rootView.findViewById(R.id.list);

        messageContainer = rootView.findViewById(R.id.messageContainer);
        messageText = (TextView) rootView.findViewById(R.id.message);

        // Applies the restored flag, so the header message area keeps the visibility it had before
        // the fragment was recreated.
        showHideMessageBaseOnFlag(showMessageContainer);

        mainList.setOnScrollListener(this);
        mainList.setOnItemClickListener(this);

        return rootView;
    }

    private void showHideMessageBaseOnFlag(boolean show) {
        if(show) {
            messageContainer.setVisibility(View.VISIBLE);
        } else {
            messageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // initLoader reuses a loader already held under id 0. Each delivered loader is destroyed
        // in onLoadFinished, so a later call creates a new one.
        getLoaderManager().initLoader(0, null, callbacks);
    }

    @Override
    public void startNextPageLoad(String nextUrl) {
        super.startNextPageLoad(nextUrl);
        Bundle b = new Bundle();
        b.putString("nextDataUrl", nextUrl);
        // Next pages use id 1, and the "nextDataUrl" bundle key tells onCreateLoader to build a
        // loader for that URL instead of the user URL.
        getLoaderManager().initLoader(1, b, callbacks);
    }

    LoaderManager.LoaderCallbacks<TaskResponse<AdList>> callbacks = new LoaderManager.LoaderCallbacks<TaskResponse<AdList>>() {
        @Override
        public Loader<TaskResponse<AdList>> onCreateLoader(int id, Bundle args) {
            // The "nextDataUrl" key decides between a first-page loader built from userUrl and a
            // next-page loader built from the URL passed in.
            if (args == null || !args.containsKey("nextDataUrl")) {
                UserAdsListLoader loader = new UserAdsListLoader(getActivity());
                loader.setBaseUrl(userUrl);
                return loader;
            } else {
                UserAdsListLoader loader = new UserAdsListLoader(getActivity());
                loader.setNextUrl(args.getString("nextDataUrl"));
                return loader;
            }
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<AdList>> loader, TaskResponse<AdList> data) {
            Log.d(TAG_FRAGMENT, "onLoadFinished");
            if (loader instanceof UserAdsListLoader) {
                // isFirstPage tells which id this loader was started under, so the matching id 0
                // or id 1 is destroyed after delivery.
                boolean isInitial = ((UserAdsListLoader)loader).isFirstPage();
                UserAdsListFragment.this.onDataLoaded(data, isInitial);
                if(isInitial) {
                    getLoaderManager().destroyLoader(0);
                } else {
                    getLoaderManager().destroyLoader(1);
                }
            }

            if(data.error == null && data.data != null ) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The subtitle is the second entry of useradslabels. It is only set when there
                    // are at least two labels and the activity has a support action bar.
                    if ( activity instanceof ActionBarActivity && data.data.useradslabels != null && data.data.useradslabels.size() >1) {
                        ((ActionBarActivity) activity).getSupportActionBar().setSubtitle(data.data.useradslabels.get(1));
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<AdList>> loader) {

        }
    };

    @Override
    public void onDataLoaded(TaskResponse<AdList> data, boolean isInitial) {
        super.onDataLoaded(data, isInitial);

        // Only the first page can show the header message, and only when it is not empty. The flag
        // is kept so onSaveInstanceState can carry the visibility through recreation.
        if (data.data != null && isInitial && !TextUtils.isEmpty(data.data.headMessage)) {

            messageContainer.setVisibility(View.VISIBLE);
            messageText.setText(data.data.headMessage);
            showMessageContainer = true;
            showHideMessageBaseOnFlag(showMessageContainer);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_ads, menu);
        prepareObserveMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        prepareObserveMenuItem(menu);
    }

    /**
     * Used both when the menu is created and each time it is prepared, so the title and icon
     * follow the latest userIsObserved. The isAdded check guards getString, which needs an
     * attached fragment.
     */
    private void prepareObserveMenuItem(Menu menu) {
        MenuItem observeMenuItem = menu.findItem(R.id.action_observe);
        if (userIsObserved == null) {
            observeMenuItem.setVisible(false);
        } else {
            if(isAdded()) {
                if (userIsObserved) {
                    observeMenuItem
                            .setTitle(getString(R.string.dont_observe_user_ads))
                            .setIcon(R.drawable.gallery_star_uselected);
                } else {
                    observeMenuItem
                            .setTitle(getString(R.string.observe_user_ads))
                            .setIcon(R.drawable.gallery_star_unselected);
                }
            }
            observeMenuItem.setVisible(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After starting the toggle, the item is still passed to the superclass, and its result is
        // returned.
        if (item.getItemId() == R.id.action_observe) {
            toggleObserveSearch();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Picks UNOBSERVE when the user is already observed and OBSERVE otherwise. userIsObserved
     * itself is not changed here; it flips in onObservedSearchReady once the service reports
     * READY.
     */
    public void toggleObserveSearch() {
        observeTogglePending = true;

        int mode = (userIsObserved) ? ObserveSearchService.UNOBSERVE : ObserveSearchService.OBSERVE;
        ObserveSearchService.startService(getActivity(), mode, generateUserIdParametersMap(), "");
    }

    /**
     * Builds a single "user_id" ParameterField and converts it with SearchHelper. Both the
     * observed-state check and the toggle send this same map, so both refer to the same saved
     * search.
     */
    private HashMap<String, String> generateUserIdParametersMap() {
        ParameterField fieldUserId = new ParameterField("user_id","user_id","");
        fieldUserId.setValue(userId);
        HashMap<String, ParameterField> parameters = new HashMap<String, ParameterField>();
        parameters.put("user_id", fieldUserId);
        HashMap<String, String> convertedParams = SearchHelper.getParamsFromFields(parameters);
        return convertedParams;
    }

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ads_empty, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and unregistered in onPause, so broadcasts are handled only
        // while the fragment is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pl.tablica.ObserveSearchService");
        getActivity().registerReceiver(observedSearchReceiver, filter);

        // Asks for the observed state only when a user id exists and the state is still unknown. A
        // state that was fetched or restored is not requested again.
        if (userId != null && userIsObserved == null) {
            checkIfObserved();
        }
    }

    private void checkIfObserved() {
        GetTotalAdsTask getTotalAdsTask = new GetTotalAdsTask(this, generateUserIdParametersMap());
        TasksUtils.executeOnExecutorIfNewerAndroid(getTotalAdsTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(observedSearchReceiver);
        } catch (Exception e) {

        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOW_MESSAGE_CONTAINER, showMessageContainer);

        // Saves userIsObserved in two keys: a flag that says whether it is known, plus the value
        // itself when it is.
        if (userIsObserved == null) {
            outState.putBoolean(KEY_USER_IS_OBSERVED_FETCHED, false);
        } else {
            outState.putBoolean(KEY_USER_IS_OBSERVED_FETCHED, true);
            outState.putBoolean(KEY_USER_IS_OBSERVED, userIsObserved);
        }
    }

    /**
     * Acts only if this fragment started a toggle, the state was known before it, and the fragment
     * is attached for getString. It flips the state, shows a toast for the new state and rebuilds
     * the menu.
     */
    public void onObservedSearchReady() {
        if (isAdded() && observeTogglePending && userIsObserved != null) {
            observeTogglePending = false;
            userIsObserved = !userIsObserved;
            ToastUtil.show(UserAdsListFragment.this, getString((userIsObserved) ? R.string.search_added_to_observed : R.string.search_removed_form_observed));
            invalidateOptionsMenu();
        }
    }

    /**
     * Callback of the GetTotalAdsTask started in checkIfObserved. Setting the state and rebuilding
     * the menu makes the observe item visible with a matching title.
     */
    @Override
    public void onTotalNumberOfAdsLoadedSuccessfully(AdsTotal counters) {
        this.userIsObserved = counters.isObserved;
        invalidateOptionsMenu();
    }

    /**
     * Does nothing when the fragment has no activity, for example when the task callback arrives
     * after it has been detached.
     */
    private void invalidateOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }
}
