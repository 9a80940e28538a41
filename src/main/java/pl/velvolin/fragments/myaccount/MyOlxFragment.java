/*
 * Shows the account screen as either a child login form or a menu of ad and message counters, with
 * a progress indicator and a retry panel in between. Loader 0 (OlxMenuLoader, given the optional
 * autologin string) fetches the counters and observed items. On success it renders the menu,
 * stores the user name and numeric id, and enables the logout action. An HTTP 403 shows the login
 * form, and any other error shows retry. Loader 1 runs logout and returns to the login form. The
 * state flags are saved and restored across recreation so the matching panel reappears, and a
 * broadcast receiver active between onResume and onPause reloads the counters.
 */
package pl.velvolin.fragments.myaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.activities.PostAdActivity;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.activities.myadslists.ArchivedAdsList;
import pl.velvolin.activities.myadslists.ModeratedAdsList;
import pl.velvolin.activities.myadslists.MyAdsListActivity;
import pl.velvolin.activities.myadslists.MyArchivedMessagesActivity;
import pl.velvolin.activities.myadslists.MyReceivedMessagesActivity;
import pl.velvolin.activities.myadslists.MySentMessagesActivity;
import pl.velvolin.activities.myadslists.WaitingAdsList;
import pl.velvolin.activities.settings.SettingsActivity;
import pl.velvolin.adapters.MainMenuAdapter;
import pl.velvolin.config.AppConfig;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.NotificationIdsManager;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.ObservedSearchesManager;
import pl.velvolin.data.UserNameManager;
import pl.velvolin.data.net.responses.MyOlxCountersAndObserved;
import pl.velvolin.data.net.responses.MyOlxCountersResponse;
import pl.velvolin.data.net.responses.ObservedAdsResponse;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.logic.loaders.login.LoginChangeListener;
import pl.velvolin.logic.loaders.myolx.OlxLogOutLoader;
import pl.velvolin.logic.loaders.myolx.OlxMenuLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.MyAccountLoginTrackPage;
import pl.velvolin.tracker.trackers.pages.MyAccountMenuTrackPage;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All menu buttons share this fragment as their click listener, and onClick picks the action by
 * view id; onLoginSuccess and onLoginFailed are the LoginChangeListener callbacks that switch
 * between the login form and the counter load.
 */
public class MyOlxFragment extends Fragment
        implements LoginChangeListener, View.OnClickListener {

    /**
     * Child fragment inside login_container; it is added on first creation and looked up again
     * after recreation, so only one instance sits in the container.
     */
    protected LoginFragment loginFragment;

    private View loadIndicator;
    private View loginContainer;
    private View olxMenuContainer;

    private View activeAdsBtn;
    private View inactiveAdsBtn;
    private View moderatedAdsBtn;
    private View postAdBtn;
    private View waitingAdsBtn;

    /**
     * Drives the visibility of the logout item in onPrepareOptionsMenu; it becomes true only after
     * counters load successfully and is cleared on 403, failed login, logout and whenever the
     * login form is shown.
     */
    private boolean loginSuccessfully = false;

    private View incomingMessagesBtn;
    private TextView inboxUnreadMessagesCount;
    private View outgoingMessagesBtn;
    private View archivedMessagesBtn;
    private View messagesHeader;
    private View messagesHeaderDivider;

    private View paymentsBtn;
    private View settingsBtn;

    protected TextView adsActiveCounter;
    protected TextView adsInactiveCounter;
    protected TextView adsModeratedCounter;
    protected TextView messagesInboxCounter;
    protected TextView messagesOutboxCounter;
    protected TextView messagesArchivedCounter;
    protected TextView adsWaitingCounter;

    /**
     * True from onCreateLoader until onLoadFinished of loader 0; the retry listener ignores taps
     * while it is set.
     */
    private boolean isLoading = false;
    /**
     * Set by a non-403 load failure and saved, so onActivityCreated can bring back the retry panel
     * after recreation; cleared when a new load starts or on logout.
     */
    private boolean loadedCountersWithError = false;
    /**
     * While true, onResume does not start the counter load; onLoginSuccess starts it instead.
     */
    private boolean isLoginShowing = false;
    /**
     * Makes the menu page track call happen once per fragment, including after restore, since the
     * flag is saved.
     */
    private boolean isLogged = false;
    private boolean userWasLogged = false;
    /**
     * Handed to every OlxMenuLoader and set to null after the first successful load, so later
     * reloads run without it.
     */
    private String autologin = null;

    //retry button
    private View loadButton;
    private View loadError;

    /**
     * Argument key for the autologin string; the saved-state key differs ("autologin").
     */
    private static final String KEY_AUTOLOGIN = "auto_login";

    /**
     * Restarts loader 0 when the new-message action arrives, which puts the screen back into its
     * loading state and refreshes every counter.
     */
    protected BroadcastReceiver newMessageReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pl.tablica.android.new_message")) {
                getLoaderManager().restartLoader(0, null, myAccountLoaderCallback);
            }
        }
    };

    /**
     * No arguments, so autologin stays null and the loader runs without it.
     */
    public static MyOlxFragment newInstance() {
        MyOlxFragment fragment = new MyOlxFragment();
        return fragment;
    }

    /**
     * The autologin string travels in the arguments and is read in onCreate only on first
     * creation; after that the saved-state copy is used.
     */
    public static MyOlxFragment newInstance(String autologin) {
        MyOlxFragment fragment = new MyOlxFragment();
        Bundle args = new Bundle();
        args.putString(KEY_AUTOLOGIN, autologin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to run, which is where the
        // logout item is inflated and shown or hidden.
        setHasOptionsMenu(true);

        // Arguments are read only on a fresh start; after recreation the saved value wins, which
        // is null once a load has succeeded.
        if (savedInstanceState == null && getArguments() != null) {
            autologin = getArguments().getString(KEY_AUTOLOGIN);
        }

        // Keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            isLoading = savedInstanceState.getBoolean("isLoading");
            isLoginShowing = savedInstanceState.getBoolean("isLoginShowing");
            loginSuccessfully = savedInstanceState.getBoolean("loginSuccessfully");
            loadedCountersWithError = savedInstanceState.getBoolean("loadedCountersWithError");
            isLogged = savedInstanceState.getBoolean("isLogged");
            autologin = savedInstanceState.getString("autologin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_olx, container, false);

        loadIndicator = root.findViewById(R.id.loadIndicator);
        loginContainer = root.findViewById(R.id.login_container);
        olxMenuContainer = root.findViewById(R.id.myolxmenu_container);

        activeAdsBtn = root.findViewById(R.id.ads_active_btn);
        postAdBtn = root.findViewById(R.id.ads_postad_btn);
        activeAdsBtn = root.findViewById(R.id.ads_active_btn);
        inactiveAdsBtn = root.findViewById(R.id.ads_inactive_btn);
        waitingAdsBtn = root.findViewById(R.id.ads_waiting_btn);
        moderatedAdsBtn = root.findViewById(R.id.moderated_ads_btn);
        incomingMessagesBtn = root.findViewById(R.id.inbox_btn);
        outgoingMessagesBtn = root.findViewById(R.id.outbox_btn);
        archivedMessagesBtn = root.findViewById(R.id.archived_btn);
        messagesHeader = root.findViewById(R.id.messages_header);
        messagesHeaderDivider = root.findViewById(R.id.messages_header_divider);
        inboxUnreadMessagesCount = (TextView)root.findViewById(R.id.inbox_unread_count);
        paymentsBtn = root.findViewById(R.id.payments_btn);
        settingsBtn = root.findViewById(R.id.settings_btn);
        // The payments entry is hidden for the IN language version of AppConfig.
        if (AppConfig.LANGUAGE_VERSION == LanguageVersionType.IN) {
            paymentsBtn.setVisibility(View.GONE);
        }

        loadError = root.findViewById(R.id.errorLayout);
        loadButton = root.findViewById(R.id.errorButton);
        // The retry button restarts loader 0 unless a load is already running.
        loadButton.setOnClickListener(retryListner);

        postAdBtn.setOnClickListener(this);
        activeAdsBtn.setOnClickListener(this);
        inactiveAdsBtn.setOnClickListener(this);
        waitingAdsBtn.setOnClickListener(this);
        moderatedAdsBtn.setOnClickListener(this);
        incomingMessagesBtn.setOnClickListener(this);
        outgoingMessagesBtn.setOnClickListener(this);
        archivedMessagesBtn.setOnClickListener(this);
        // These lookups return the same payments and settings views held in the fields.
        root.findViewById(R.id.payments_btn).setOnClickListener(this);
        root.findViewById(R.id.settings_btn).setOnClickListener(this);
        // Payments is also hidden when Config reports IN or BG, so either condition removes it.
        if (Config.LANGUAGE_VERSION == LanguageVersionType.IN || Config.LANGUAGE_VERSION == LanguageVersionType.BG) {
            paymentsBtn.setVisibility(View.GONE);
        }

        adsActiveCounter = (TextView)root.findViewById(R.id.ads_active_counter);
        adsWaitingCounter = (TextView)root.findViewById(R.id.ads_waiting_counter);
        adsInactiveCounter = (TextView)root.findViewById(R.id.ads_inactive_counter);
        adsModeratedCounter = (TextView) root.findViewById(R.id.moderated_ads_counter);
        messagesInboxCounter = (TextView)root.findViewById(R.id.inbox_counter);
        messagesOutboxCounter = (TextView)root.findViewById(R.id.outbox_counter);
        messagesArchivedCounter = (TextView)root.findViewById(R.id.archived_counter);

        // The menu stays hidden until loader 0 delivers counters.
        showMenuContainer(false);

        // On recreation the child fragment manager restores the login fragment itself, so it is
        // found by container id rather than added again.
        if (savedInstanceState == null) {
            loginFragment = LoginFragment.newInstance();
            getChildFragmentManager().beginTransaction()
              .add(R.id.login_container, loginFragment).commit();
        } else {
            loginFragment = (LoginFragment) getChildFragmentManager().findFragmentById(R.id.login_container);
        }

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fresh start: only progress shows, and onResume starts the load. Restored after an error:
        // only retry shows. Otherwise the login panel follows the saved flag, and the menu stays
        // hidden until a reload finishes.
        if (savedInstanceState == null) {
            showLogin(false);
            showRetry(false);
            showMenuContainer(false);
            showProgress(true);
        } else if (loadedCountersWithError) {
            showLogin(false);
            showMenuContainer(false);
            showProgress(false);
            showRetry(true);
        } else {
            showRetry(false);
            showProgress(false);
            showLogin(isLoginShowing);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the login form is up no counter request is made; in every other case, including a
        // restored error, returning to the screen reloads the counters.
        if (!isLoginShowing) {
            getLoaderManager().restartLoader(0, null, myAccountLoaderCallback);
        }
        // Registered on each resume to pair with the unregister in onPause, so broadcasts are
        // handled only while the fragment is resumed.
        IntentFilter filter = new IntentFilter("pl.tablica.android.new_message");
        getActivity().registerReceiver(newMessageReciever, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from unregistering is swallowed, so pausing continues.
        try {
            getActivity().unregisterReceiver(newMessageReciever);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Loaders are not saved here; only the flags that pick the visible panel and the autologin
        // string.
        outState.putBoolean("isLoading", isLoading);
        outState.putBoolean("isLoginShowing", isLoginShowing);
        outState.putBoolean("loginSuccessfully", loginSuccessfully);
        outState.putBoolean("loadedCountersWithError", loadedCountersWithError);
        outState.putBoolean("isLogged", isLogged);
        outState.putString("autologin", autologin);

    }

    /**
     * Each restartLoader(0) calls onCreateLoader again, so every reload resets the screen to
     * progress before a new OlxMenuLoader runs.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<MyOlxCountersAndObserved>> myAccountLoaderCallback
            = new LoaderManager.LoaderCallbacks<TaskResponse<MyOlxCountersAndObserved>>(){

        @Override
        public Loader<TaskResponse<MyOlxCountersAndObserved>> onCreateLoader(int id, Bundle args) {
            isLoading = true;
            // Cleared at the start of each load so a state save during loading does not restore
            // the retry panel.
            loadedCountersWithError = false;
            showMenuContainer(false);
            showProgress(true);
            showRetry(false);
            OlxMenuLoader loader = new OlxMenuLoader(getActivity());
            loader.setAutologin(autologin);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<MyOlxCountersAndObserved>> loader,
                                   TaskResponse<MyOlxCountersAndObserved> response) {

            // Any failure first clears the stored user name and id and refreshes the drawer, so it
            // shows a logged-out state.
            if (response.error != null) {
                UserNameManager.setUsername(null);
                UserNameManager.setNumericUserId(null);
                refreshListView();

                boolean loginProblem = false;

                // HTTP 403 means the session is not valid, so the login form is shown instead of a retry
                if(response.error instanceof RetrofitError) {
                    RetrofitError netError = (RetrofitError)response.error;
                    // With Retrofit the response is null when no HTTP reply arrived, for example a
                    // network failure; such errors take the retry path below.
                    Response retrofitResponse = netError.getResponse();
                    if(retrofitResponse != null && retrofitResponse.getStatus() == 403) {
                        loginSuccessfully = false;
                        showLoginFragment();
                        loginProblem = true;
                    }
                }

                // Example: status 500, a null response or a non-Retrofit error give retry with the
                // menu hidden; status 403 gives the login form instead.
                if(!loginProblem) {
                    loadedCountersWithError = true;
                    showRetry(true);
                    showMenuContainer(false);
                }
            } else {

                // Success path; autologin is dropped so later reloads, such as those from the
                // broadcast receiver, do not send it again.
                hideLoginFragment();
                autologin = null;

                NotificationIdsManager.removeAll();

                MyOlxCountersResponse data = response.data.myOlxCounters;


                renderOlxContainer(data);

                // Both myOlxCounters and observedAdsResponse are dereferenced, so a success
                // response must carry both.
                synchronizeObservedCounters(response.data.observedAdsResponse);

                // The menu page is tracked only on the first successful load of this fragment.
                if (!isLogged) {
                    isLogged = true;
                    Trackers.track(MyAccountMenuTrackPage.class, getActivity());
                }

                showMenuContainer(true);
                showRetry(false);
                // Loader 0 is destroyed once its result is used; each later refresh goes through
                // restartLoader, which builds a new loader.
                getLoaderManager().destroyLoader(0);

                // Set before supportInvalidateOptionsMenu so the re-run of onPrepareOptionsMenu
                // shows logout.
                loginSuccessfully = true;

                // The user name and id are stored before refreshListView, so the drawer refresh
                // runs after they change.
                UserNameManager.setUsername(data.login);
                UserNameManager.setNumericUserId(data.numericUserId);

                refreshListView();


                getActivity().supportInvalidateOptionsMenu();


            }
            // Reached on both paths: progress is hidden and isLoading is cleared, so retry taps
            // are accepted again.
            showProgress(false);
            isLoading = false;
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<MyOlxCountersAndObserved>> loader) {

        }
    };

    /**
     * The stored observed-ad ids are replaced with the server list, and the searches count comes
     * from countsData.
     */
    private void synchronizeObservedCounters(ObservedAdsResponse data) {
        ObservedAdsManager.setItemsAndRefreshCount(data.observedAdsIds);
        ObservedSearchesManager.setCount(data.countsData.searchesCount);
    }

    /**
     * The drawer is looked up in the parent fragment manager by id; if it is absent, nothing is
     * refreshed.
     */
    private void refreshListView() {
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)getFragmentManager().
                findFragmentById(R.id.navigation_drawer);
        if(mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.refreshList();
        }
    }

    /**
     * The parameter shadows the field, so this toggles only the indicator and leaves the isLoading
     * field unchanged.
     */
    public void showProgress(boolean isLoading) {
        showView(loadIndicator, isLoading);
    }

    private void showRetry(boolean isError) {
        showView(loadError, isError);
    }

    private void showMenuContainer(boolean show) {
        showView(olxMenuContainer, show);
    }

    /**
     * GONE rather than INVISIBLE, so hidden panels take no layout space.
     */
    private void showView(View view, boolean show) {
        if(show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    View.OnClickListener retryListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps during a running load are ignored, so only one counter request is in flight.
            if(!isLoading) {
                getLoaderManager().restartLoader(0, null, myAccountLoaderCallback);
            }
        }

    };

    /**
     * Each counter row is hidden when its count is below 1; for example, noOfActiveAds 0 hides the
     * active row, and 3 shows it with the text "3".
     */
    private void renderOlxContainer(MyOlxCountersResponse data) {
        setCounterValue(adsActiveCounter, activeAdsBtn, data.noOfActiveAds);
        setCounterValue(adsWaitingCounter, waitingAdsBtn, data.waitingAdsNo);
        setCounterValue(adsInactiveCounter, inactiveAdsBtn, data.archiveAds);
        setCounterValue(adsModeratedCounter, moderatedAdsBtn, data.noOfModeratedAds);
        // The unread count is kept in a static field on MainMenuAdapter, and logout resets it to
        // 0.
        MainMenuAdapter.noOfUnreadMessages = data.noOfUnreadedAnswers;
        if (data.noOfUnreadedAnswers > 0) {
            inboxUnreadMessagesCount.setVisibility(View.VISIBLE);
            inboxUnreadMessagesCount.setText(String.valueOf(data.noOfUnreadedAnswers));
        }
        else {
            inboxUnreadMessagesCount.setVisibility(View.GONE);
        }

        // The waiting row gets the same rule again after setCounterValue.
        if(data.waitingAdsNo > 0) {
            waitingAdsBtn.setVisibility(View.VISIBLE);
        } else {
            waitingAdsBtn.setVisibility(View.GONE);
        }

        setCounterValue(messagesInboxCounter, incomingMessagesBtn, data.noOfMessagesIn);
        setCounterValue(messagesOutboxCounter, outgoingMessagesBtn, data.noOfMessagesOut);
        setCounterValue(messagesArchivedCounter, archivedMessagesBtn, data.noOfArchivedMessages);

        // The messages header hides only when all three counts are below 1; for example, in 0, out
        // 2, archived 0 keeps it visible.
        if (data.noOfMessagesIn < 1 && data.noOfMessagesOut < 1 && data.noOfArchivedMessages < 1) {
            messagesHeader.setVisibility(View.GONE);
            messagesHeaderDivider.setVisibility(View.GONE);
        }
        else {
            messagesHeader.setVisibility(View.VISIBLE);
            messagesHeaderDivider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The text is set even when the row is hidden, and zero or negative values hide the parent
     * row.
     */
    private void setCounterValue(TextView counter, View parent, int value) {
        counter.setText(String.valueOf(value));
        if (value < 1) {
            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
        }
    }


    /**
     * showLogin(true) also tracks the login page and hides the menu; showLogin(false) only hides
     * the login container and leaves the menu as it is.
     */
    public void showLogin(boolean show) {
        if(show) {
            showLoginFragment();
        } else {
            hideLoginFragment();
        }
    }

    /**
     * Each call tracks the login page, clears loginSuccessfully and rebuilds the options menu, so
     * the logout item disappears.
     */
    private void showLoginFragment() {
        Trackers.track(MyAccountLoginTrackPage.class, getActivity());
        loginContainer.setVisibility(View.VISIBLE);
        olxMenuContainer.setVisibility(View.GONE);

        loginSuccessfully = false;
        isLoginShowing = true;
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Does not show the menu; callers show it once counters arrive.
     */
    private void hideLoginFragment() {
        loginContainer.setVisibility(View.GONE);
        isLoginShowing = false;
    }


    @Override
    public void onLoginSuccess() {
        isLoginShowing = false;
        loginContainer.setVisibility(View.GONE);
        showLogin(false);
        getLoaderManager().restartLoader(0, null, myAccountLoaderCallback);
        getActivity().supportInvalidateOptionsMenu();

    }

    @Override
    public void onLoginFailed() {
        loginSuccessfully = false;
        showProgress(false);
        showLogin(true);
    }

    @Override
    public void onClick(View view) {
        // Unknown ids fall to default and do nothing.
        switch (view.getId()) {
            case R.id.ads_postad_btn:
                PostAdActivity.startPostAdActivity(getActivity());
                break;
            case R.id.ads_active_btn:
                startActivity(new Intent(getActivity(), MyAdsListActivity.class));
                break;
            case R.id.ads_waiting_btn:
                startActivity(new Intent(getActivity(), WaitingAdsList.class));
                break;
            case R.id.ads_inactive_btn:
                startActivity(new Intent(getActivity(), ArchivedAdsList.class));
                break;
            case R.id.moderated_ads_btn:
                startActivity(new Intent(getActivity(), ModeratedAdsList.class));
                break;
            case R.id.inbox_btn:
                startActivity(new Intent(getActivity(), MyReceivedMessagesActivity.class));
                break;
            case R.id.outbox_btn:
                startActivity(new Intent(getActivity(), MySentMessagesActivity.class));
                break;
            case R.id.archived_btn:
                startActivity(new Intent(getActivity(), MyArchivedMessagesActivity.class));
                break;
            case R.id.payments_btn:
                // Opens the web view with the partial path "myaccount/wallet" and the payments
                // title string.
                WebViewActivity.startWebViewActivityWithPartialUrlAndParams(getActivity(),
                        "myaccount/wallet",
                        getString(R.string.myolx_payments));
                break;
            case R.id.settings_btn:
                SettingsActivity.startActivity(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item is looked up defensively; when present, it is visible only after a successful
        // counter load.
        MenuItem item = menu.findItem(R.id.action_logout);
        if(item != null)
            item.setVisible(loginSuccessfully);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_my_olx, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean backStatus;
        // The logout item is consumed here by returning true; other items go to the default
        // handling.
        if (item.getItemId() == R.id.action_logout) {
            logout();
            backStatus = true;
        }
        else {
            backStatus = super.onOptionsItemSelected(item);
        }

        return backStatus;
    }

    private void logout() {
        // Logout uses loader id 1, separate from the counter loader 0, and each call shows the
        // logging-out toast through onCreateLoader.
        getLoaderManager().restartLoader(1, null, logoutCallback);
    }

    LoaderManager.LoaderCallbacks<TaskResponse<Boolean>> logoutCallback
            = new LoaderManager.LoaderCallbacks<TaskResponse<Boolean>>(){

        @Override
        public Loader<TaskResponse<Boolean>> onCreateLoader(int id, Bundle args) {
            Toast.makeText(getActivity(), R.string.logging_out, Toast.LENGTH_SHORT).show();
            return new OlxLogOutLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<Boolean>> loader,
                                   TaskResponse<Boolean> response) {

            // Only data true counts as logged out; an error or null data shows the
            // connection-error toast, while data false with no error shows nothing.
            if (response.error == null && response.data != null) {
                if (response.data) {
                    // Destroying loader 0 stops a pending counter load from delivering and
                    // replacing the login form.
                    getLoaderManager().destroyLoader(0);
                    loadedCountersWithError = false;

                    UserNameManager.setUsername(null);
                    UserNameManager.setNumericUserId(null);
                    refreshListView();

                    Toast.makeText(getActivity(), R.string.logout_successfully, Toast.LENGTH_SHORT).show();
                    showRetry(false);
                    showProgress(false);
                    // showLoginFragment sets isLoginShowing, so later resumes skip the counter
                    // load until login succeeds.
                    showLoginFragment();
                    loginSuccessfully = false;
                    getActivity().supportInvalidateOptionsMenu();

                    clearObservedCounters();

                    MainMenuAdapter.noOfUnreadMessages = 0;
                }
            }
            else {
                Toast.makeText(getActivity(), R.string.loggin_connection_error, Toast.LENGTH_SHORT).show();
            }
            // Loader 1 is destroyed on every outcome, so the next logout builds a fresh
            // OlxLogOutLoader.
            getLoaderManager().destroyLoader(1);
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<Boolean>> loader) {}
    };

    /**
     * Resets observed ads to an empty list and observed searches to 0 after logout.
     */
    private void clearObservedCounters() {
        ObservedAdsManager.setItemsAndRefreshCount(new ArrayList<>());
        ObservedSearchesManager.setCount(0);
    }

    /**
     * Results are forwarded to each non-null child fragment, such as the login form; the list from
     * getFragments may itself be null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments != null) {
            for (Fragment fragment : fragments) {
                if(fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
