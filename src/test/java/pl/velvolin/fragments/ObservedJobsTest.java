/*
 * Robolectric tests that drive the app's observed-ads and saved-search screens against the test
 * backend held in `server`. Each test taps the real UI, runs whichever service that tap started,
 * and then checks three things: the backend store's `observedAds` and `savedSearches` tables, the
 * latest toast, and the menu titles. The private helpers read those tables under the owner key
 * `"dev:" + Config.deviceToken` and locate tabs inside the favourites section's pager. Other
 * helpers count and build list rows, and press buttons in the confirmation dialog by their text.
 */
package pl.velvolin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.ObservedRoutes;
import backend.Store;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.AdActivity;
import pl.velvolin.activities.AdsFilteringActivity;
import pl.velvolin.activities.UserAdsActivity;
import pl.velvolin.browse.BrowseTestBase;
import pl.velvolin.config.Config;
import pl.velvolin.data.Ad;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.fragments.lists.ObsAdsListFragment;
import pl.velvolin.fragments.lists.ObservedSearchListFragment;
import pl.velvolin.fragments.lists.RefreshableAdsListLoadDataFragment;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.services.ObserveAdIntentService;
import pl.velvolin.services.ObserveSearchService;
import pl.velvolin.services.ParametersService;

/** Observed ads and saved searches (jobs F1-F7), from MainActivity's ads list and its favourites row. */
@RunWith(RobolectricTestRunner.class)
public class ObservedJobsTest extends BrowseTestBase {

    @Before
    public void resetApp() throws Exception {
        // `Config.isLogged` is static, so a login in one test (F6 sets it) would otherwise carry
        // into the next test run in the same JVM.
        Config.isLogged = false;
    }

    // F1: the list's star observes an ad; the ad screen's menu stops observing it.
    @Test
    public void observeFromListAndUnobserveFromAd() {
        // `openAdsList` gives the main ads list with its first page loaded, and its first ad is
        // the one the star on adapter row 0 refers to.
        RefreshableAdsListLoadDataFragment list = openAdsList();
        Ad first = ads(list).get(0);
        ListView rows = (ListView) list.getView().findViewById(R.id.quickReturnItemsList);
        list.getAdapter().getView(0, null, rows).findViewById(R.id.btnObs).performClick();
        // The star only starts `ObserveAdIntentService`, and the store changes once that service
        // is run here, so the assertions below must come after this call.
        assertTrue(runStartedService(ObserveAdIntentService.class));
        assertEquals(Collections.singletonList(first.id), observedAds());
        assertTrue(ObservedAdsManager.isFavorited(first.id));
        assertEquals(main.getString(R.string.added_to_observed), ShadowToast.getTextOfLatestToast());

        // `rows.getAdapter()` is the list's wrapped adapter, which counts header views first. With
        // one header, the first ad sits at position 1, which is why the click uses the header
        // count and not 0.
        int position = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
        // The item click started `AdActivity` for a result, so the screen is built from that
        // recorded intent to get the same ad.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, startedForResult(main, AdActivity.class)).setup().get();
        idle();
        // The ad is already observed, so the same `action_observe` item now removes it.
        choose(ad, optionsMenu(ad).findItem(R.id.action_observe));
        assertTrue(runStartedService(ObserveAdIntentService.class));
        assertTrue(observedAds().isEmpty());
        assertEquals(ad.getString(R.string.removed_from_observed), ShadowToast.getTextOfLatestToast());
    }

    // F1 error path: an ad ended meanwhile can't be observed; the server's message is shown.
    @Test
    public void observingAnEndedAdShowsTheServersMessage() {
        RefreshableAdsListLoadDataFragment list = openAdsList();
        Ad first = ads(list).get(0);
        // The ad's status is changed on the server after the list loaded, so the app still offers
        // the star, and only the server's answer refuses it.
        server.store().ad(first.id).status = "archive";
        ListView rows = (ListView) list.getView().findViewById(R.id.quickReturnItemsList);
        list.getAdapter().getView(0, null, rows).findViewById(R.id.btnObs).performClick();
        assertTrue(runStartedService(ObserveAdIntentService.class));
        assertTrue(observedAds().isEmpty());
        assertFalse(ObservedAdsManager.isFavorited(first.id));
        // The toast shows the server's own text, not one of the app's string resources.
        assertEquals("This ad is no longer available.", ShadowToast.getTextOfLatestToast());
    }

    // F2: the favourites row lists the observed ads, counted in the tab title; "clear" empties the list.
    @Test
    public void observedAdsListAndClearAll() {
        startMain();
        // Both ads are observed through the client call before the section opens, so the
        // favourites tab loads them on its first fetch.
        CommunicationV2.changeObservedAd(true, "5001");
        CommunicationV2.changeObservedAd(true, "5002");
        openSection(NavigationDrawerFragment.ITEM_FAVOURITES);
        ObsAdsListFragment obs = tab(ObsAdsListFragment.class);
        TestSupport.idleUntil(() -> ads(obs).size() == 2);
        // While the list has ads, the tab title carries the count in parentheses, for example
        // `"<obs_ads> (2)"`.
        assertEquals(main.getString(R.string.obs_ads) + " (2)", pager().getAdapter().getPageTitle(0));
        // The later-observed ad, 5002, is expected in row 0.
        assertEquals(server.store().ad("5002").title, ads(obs).get(0).title);

        // "Clear" opens a confirmation dialog first, and nothing is removed until its yes button
        // is tapped.
        choose(main, optionsMenu(main).findItem(R.id.action_remove));
        clickDialogButton(obs.getFragmentManager(), main.getString(R.string.yes));
        TestSupport.idleUntil(() -> ads(obs).isEmpty() && observedAds().isEmpty());
        // Once the list is empty, the title drops the count suffix entirely instead of showing
        // "(0)".
        assertEquals(main.getString(R.string.obs_ads), pager().getAdapter().getPageTitle(0));
    }

    // F3: the ads list's star saves the current search, and a second tap removes it.
    @Test
    public void observeTheCurrentSearch() {
        // The list asks whether its search is observed once its first page is in; the user sees the star's state
        // before tapping it, so that answer is in first (a late one would overwrite the tap's result).
        PausedExecutorService tasks = new PausedExecutorService();
        // Background `AsyncTask`s now queue on `tasks` and do not run until `runAll`, which lets
        // the test choose when the observed-search check completes.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        openAdsList();
        // `runAll` returns how many tasks ran, so a positive count shows that the check really was
        // queued.
        assertTrue(tasks.runAll() > 0);
        idle();
        MenuItem star = optionsMenu(main).findItem(R.id.action_favourite);
        assertTrue(star.isVisible());
        choose(main, star);
        assertTrue(runStartedService(ObserveSearchService.class));
        assertEquals(1, savedSearches().size());
        assertEquals(main.getString(R.string.search_added_to_observed), ShadowToast.getTextOfLatestToast());
        // The menu is fetched again because the star's title changes after the toggle.
        star = optionsMenu(main).findItem(R.id.action_favourite);
        assertEquals(main.getString(R.string.dont_observe_search), star.getTitle().toString());

        choose(main, star);
        assertTrue(runStartedService(ObserveSearchService.class));
        assertTrue(savedSearches().isEmpty());
        assertEquals(main.getString(R.string.observe_search), optionsMenu(main).findItem(R.id.action_favourite).getTitle().toString());
    }

    // F4: the saved searches show their new-ads counts; "new ads" runs the search in the ads list, showing those.
    @Test
    public void savedSearchesWithNewAdsAndRunningOne() {
        // the parameter definitions (read when a search is restored) come with the filter screen, opened and left
        openAdsList().getView().findViewById(R.id.filtersButton).performClick();
        Robolectric.buildActivity(AdsFilteringActivity.class, startedForResult(main, AdsFilteringActivity.class)).setup().pause().stop().destroy();
        // This runs the `ParametersService` that the filter screen started.
        assertTrue(runStartedService(ParametersService.class));
        // The search is saved before the new ad exists, so that ad counts as new for it.
        CommunicationV2.addObservedSearch(Collections.singletonMap("search[category_id]", "31"));
        Store.Ad added = new Store.Ad();
        added.id = server.store().nextId("ads");
        added.userId = 1001;
        added.categoryId = "31";
        added.title = "Nokia 3310";
        // `created` is set to now, so the ad is newer than the saved search.
        added.created = System.currentTimeMillis();
        server.store().ads().put(String.valueOf(added.id), added);

        ObservedSearchListFragment<?> searches = openSearches();
        View row = row(searches, 0);
        assertEquals("1", text(row, R.id.newAdsCount));
        // The bell container is hidden when logged out; F6 shows it visible after login.
        assertEquals(View.GONE, row.findViewById(R.id.btnNotifyContainer).getVisibility());

        row.findViewById(R.id.btnNewAds).performClick();
        idle();
        RefreshableAdsListLoadDataFragment list = (RefreshableAdsListLoadDataFragment) section();
        TestSupport.idleUntil(() -> titles(list).size() > 0);
        // The only title is the new ad, so the list ran the saved search limited to its new ads.
        assertEquals(Collections.singletonList("Nokia 3310"), titles(list)); // only the search's new ads
        assertEquals("Phones", text(list.getView(), R.id.categoryBottomText));
        // One back-stack entry means Back returns from the ads list to the saved searches.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    // F5: a row's star removes that saved search; "clear" removes the rest.
    @Test
    public void removeOneSavedSearchThenAll() {
        startMain();
        CommunicationV2.addObservedSearch(Collections.singletonMap("search[category_id]", "31"));
        CommunicationV2.addObservedSearch(Collections.singletonMap("search[q]", "bike"));
        CommunicationV2.addObservedSearch(Collections.singletonMap("search[q]", "sofa"));
        ObservedSearchListFragment<?> searches = openSearches();
        // All three searches were saved before opening, so a single load is expected to show them
        // all.
        TestSupport.idleUntil(() -> rows(searches) == 3);

        row(searches, 0).findViewById(R.id.btnObs).performClick();
        assertTrue(runStartedService(ObserveSearchService.class));
        assertEquals(2, savedSearches().size());
        // The row count drops right after the service runs, with no reload step.
        assertEquals(2, rows(searches));

        choose(main, optionsMenu(main).findItem(R.id.action_remove));
        clickDialogButton(searches.getFragmentManager(), main.getString(R.string.yes));
        TestSupport.idleUntil(() -> savedSearches().isEmpty() && rows(searches) == 0);

        // a search saved after that is cleared by the next "clear" too
        CommunicationV2.addObservedSearch(Collections.singletonMap("search[q]", "lamp"));
        // The search list does not see changes made straight on the server, so it is reloaded
        // before the second "clear".
        searches.loadData();
        TestSupport.idleUntil(() -> rows(searches) == 1);
        choose(main, optionsMenu(main).findItem(R.id.action_remove));
        clickDialogButton(searches.getFragmentManager(), main.getString(R.string.yes));
        TestSupport.idleUntil(() -> savedSearches().isEmpty() && rows(searches) == 0);
    }

    // F6: logged in, a saved search's bell turns its new-ads alert on (searches saved before login are kept).
    @Test
    public void newAdsAlertWhenLoggedIn() {
        startMain();
        CommunicationV2.addObservedSearch(Collections.singletonMap("search[category_id]", "31"));
        // A non-null result from `login` means the client's login call succeeded.
        assertNotNull(CommunicationV2.login("anna@example.com", "secret1"));
        ObservedSearchListFragment<?> searches = openSearches();
        assertTrue(Config.isLogged);
        View row = row(searches, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnNotifyContainer).getVisibility());
        assertEquals(main.getString(R.string.notify), text(row, R.id.notifyLabel));

        row.findViewById(R.id.btnNotify).performClick();
        assertTrue(runStartedService(ObserveSearchService.class));
        // The search saved while logged out is still the only one, now with its alarm on.
        ObservedRoutes.SavedSearch saved = savedSearches().get(0);
        assertTrue(saved.alarm);
        // After login, the owner key changes from the device form to `"user:" + id`.
        assertEquals("user:" + server.store().userByEmail("anna@example.com").id, saved.owner);
        // The row is rebuilt because `row` creates a new view and does not update the earlier one.
        assertEquals(main.getString(R.string.dont_notify), text(row(searches, 0), R.id.notifyLabel));
    }

    // F7: the seller's ads screen follows the seller: a saved search for the seller's ads.
    @Test
    public void followASeller() {
        Ad first = ads(openAdsList()).get(0);
        UserAdsActivity.startActivity(main, first.username, first.useradsurl, first.numericUserId);
        UserAdsActivity sellers = Robolectric.buildActivity(UserAdsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The observe item appears only after the seller's screen has loaded, so the test waits
        // for it before choosing it.
        TestSupport.idleUntil(() -> optionsMenu(sellers).findItem(R.id.action_observe).isVisible());
        choose(sellers, optionsMenu(sellers).findItem(R.id.action_observe));
        assertTrue(runStartedService(ObserveSearchService.class));
        assertEquals(1, savedSearches().size());
        // Following a seller saves a search whose `user_id` criterion is the seller's numeric id.
        assertEquals(first.numericUserId, savedSearches().get(0).criteria.get("user_id"));
        assertEquals(sellers.getString(R.string.dont_observe_user_ads),
                optionsMenu(sellers).findItem(R.id.action_observe).getTitle().toString());
    }

    private List<String> observedAds() {
        // The table is keyed by owner, and a device that never observed anything has no row at
        // all.
        ObservedRoutes.ObservedAds obs = server.store().table("observedAds", ObservedRoutes.ObservedAds.class)
                .get(owner());
        // A missing row is returned as an empty list, so callers can call `isEmpty` without a null
        // check.
        return obs == null ? new ArrayList<>() : obs.ids;
    }

    private List<ObservedRoutes.SavedSearch> savedSearches() {
        List<ObservedRoutes.SavedSearch> out = new ArrayList<>();
        // The table's values are copied into a list so callers can use `size` and `get(0)`.
        for (ObservedRoutes.SavedSearch s : server.store().table("savedSearches", ObservedRoutes.SavedSearch.class).values()) {
            out.add(s);
        }
        return out;
    }

    private static String owner() {
        // This is the owner key for a logged-out device; F6 shows that logging in replaces it with
        // a `"user:"` key.
        return "dev:" + Config.deviceToken;
    }

    private ViewPager pager() {
        return (ViewPager) section().getView().findViewById(R.id.pager);
    }

    private <T extends Fragment> T tab(Class<T> type) {
        // It searches the current section's child fragments, which are the pager's tabs, and
        // returns the first one of the requested type.
        for (Fragment f : section().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // It fails the test outright instead of returning null, so a missing tab shows up where it
        // is asked for.
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The favourites row, then the saved searches tab with its list loaded. */
    private ObservedSearchListFragment<?> openSearches() {
        openSection(NavigationDrawerFragment.ITEM_FAVOURITES);
        // Pager page 1 is the saved-searches tab and page 0 is the observed-ads tab, as F2 reads
        // from its title.
        pager().setCurrentItem(1);
        idle();
        ObservedSearchListFragment<?> searches = tab(ObservedSearchListFragment.class);
        // It waits for at least one row, so callers must have a saved search before opening this
        // tab.
        TestSupport.idleUntil(() -> searches.getAdapter() != null && rows(searches) > 0);
        return searches;
    }

    private static int rows(ObservedSearchListFragment<?> searches) {
        int n = 0;
        // It counts enabled positions from the top and stops at the first disabled one. With 4
        // positions where only 0 to 2 are enabled, the result is 3.
        while (n < searches.getAdapter().getCount() && searches.getAdapter().isEnabled(n)) {
            n++;
        }
        return n;
    }

    private static View row(ObservedSearchListFragment<?> searches, int position) {
        // Each call inflates a new row from the adapter's current data, not the view on screen, so
        // clicks on it act on that row's data.
        return searches.getAdapter().getView(position, null, (ViewGroup) searches.getView());
    }

    /** Taps the dialog's button showing that text. */
    private static void clickDialogButton(android.support.v4.app.FragmentManager fm, String text) {
        // The loop is idled first so that the dialog opened by the menu item is actually shown.
        idle();
        // The dialog is looked up by the tag `"clearAcceptDialog"`, which is shared by both lists'
        // "clear" actions.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("clearAcceptDialog");
        Button button = find(dialog.getDialog().getWindow().getDecorView(), text);
        assertNotNull(button);
        button.performClick();
        idle();
    }

    private static Button find(View v, String text) {
        // The search is depth-first and returns the first button whose text matches exactly.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        // It returns null when nothing matches, and the caller's `assertNotNull` turns that into a
        // failure.
        return null;
    }
}
