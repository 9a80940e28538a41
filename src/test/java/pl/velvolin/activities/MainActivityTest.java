/*
 * Robolectric tests of the home activity against a local backend: the category list with counters,
 * the city suggestion from a device position, side-menu navigation, the about dialog, the help,
 * contact and rules pages, routing through onNewIntent, and retrying after a server outage. Each
 * test calls start() to build and set up MainActivity. It then drives the main looper with idle()
 * or TestSupport.idleUntil, clicks menu rows through the drawer's ListView and reads the shown
 * section from the main_content container. Location state kept in static fields of Config and
 * LocationCache is cleared before and after each test, so one test's suggestion never leaks into
 * the next.
 */
package pl.velvolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.browse.BrowseTestBase;
import pl.velvolin.config.Config;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.fragments.ObservedTabFragment;
import pl.velvolin.fragments.categories.CategoryListFragment;
import pl.velvolin.fragments.categories.MainPageCategoryBaseFragment;
import pl.velvolin.fragments.dialogs.AboutAppDialogFragment;
import pl.velvolin.fragments.lists.RefreshableAdsListLoadDataFragment;
import pl.velvolin.fragments.myaccount.MyOlxFragment;
import pl.velvolin.helpers.LocationCache;
import pl.velvolin.services.GetUserCityService;

/** The app's start: the home screen, the side menu and what its rows open (jobs A1-A5). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * homeRetriesWhenServerIsDown replaces this with a new server on the same port, so tearDown
     * stops whichever server is current.
     */
    private BackendServer server;
    /**
     * Kept so a test can hand a new intent to the same running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        forgetLocation();
    }

    @After
    public void tearDown() {
        server.stop();
        forgetLocation();
    }

    /** The city suggestion runs once per process: each test starts without one. */
    private static void forgetLocation() {
        // Resetting the flag lets each test see the suggestion run again, even after a test that
        // already made one.
        Config.userLocationSuggested = false;
        Config.userLocation = null;
        LocationCache.locationParamsLoadedFromFile = null;
    }

    // A1: the home screen lists the top categories with the counters the backend computes.
    @Test
    public void homeShowsCategoriesWithCountersFromBackend() throws Exception {
        start();
        // Counters arrive asynchronously from the backend, so the test waits until every category
        // has one.
        TestSupport.idleUntil(this::countersShown);
        // The expected counters are read straight from the backend's startup definitions, keyed by
        // category id.
        JsonNode counters = get("definitions/startup?json=1").get("adscounters");
        ListView list = homeList().getListView();
        int shown = 0;
        int withAds = 0;
        // The loop starts past the header rows, so getItemAtPosition returns categories only.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            SimpleCategory category = (SimpleCategory) list.getItemAtPosition(i);
            // Each row view comes fresh from the adapter, whether or not the ListView has laid
            // that row out.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(category.name, ((TextView) row.findViewById(R.id.name)).getText().toString());
            String expected = counters.get(category.id).asText();
            // The check uses contains, so text around the number does not fail it.
            assertTrue(((TextView) row.findViewById(R.id.counter)).getText().toString().contains(expected));
            shown++;
            // Counts the categories with a nonzero counter; the assertions need more than one row
            // shown and at least one category with ads.
            withAds += expected.equals("0") ? 0 : 1;
        }
        assertTrue(shown > 1);
        assertTrue(withAds > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.postAdButton).getVisibility());
    }

    // A2: the device knows where it is; the home suggests the nearest city and puts it into the search.
    @Test
    public void homeSuggestsTheUsersCity() {
        // At position 50.06, 19.94 the backend's nearest city is the one with id 201, shown as
        // Kraków, as the assertions check.
        BrowseTestBase.givePosition(50.06, 19.94);
        start();
        // Robolectric only records started services, so the city service is run by hand. Idling
        // afterwards delivers its result to the screen.
        runStartedService(GetUserCityService.class);
        idle();
        assertEquals("Kraków", ((TextView) activity.findViewById(R.id.cityLabel)).getText().toString());
        assertEquals("Kraków", TablicaApplication.getCurrentParametersController().getCity().displayValue);
        assertEquals("201", TablicaApplication.getCurrentParametersController().getCity().value);
        assertTrue(Config.userLocationSuggested);
    }

    // A2 without a position: nothing is suggested, the header asks for a city and opens the chooser.
    @Test
    public void withoutPositionTheHeaderOpensTheCityChooser() {
        start();
        runStartedService(GetUserCityService.class);
        idle();
        TextView city = (TextView) activity.findViewById(R.id.cityLabel);
        assertEquals(activity.getString(R.string.choose_city), city.getText().toString());
        assertFalse(Config.userLocationSuggested);
        ListView list = homeList().getListView();
        // With no city suggested, the first row of the home list is the header that asks for a
        // city.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationChooserActivity.class.getName(), chooser.getComponent().getClassName());
    }

    // A3: the side menu switches the sections; Back from a section goes home.
    @Test
    public void drawerMovesBetweenSections() {
        start();
        // clickMenuRow idles the looper, so the fragment transaction has committed before
        // section() reads the container.
        clickMenuRow(NavigationDrawerFragment.ITEM_FAVOURITES);
        assertTrue(section() instanceof ObservedTabFragment);
        clickMenuRow(NavigationDrawerFragment.ITEM_BROWSE_ADS);
        assertTrue(section() instanceof RefreshableAdsListLoadDataFragment);
        assertEquals(activity.getString(R.string.menu_browse_ads), activity.getSupportActionBar().getTitle());
        clickMenuRow(NavigationDrawerFragment.ITEM_MY_OLX);
        assertTrue(section() instanceof MyOlxFragment);
        // Back from a section returns to the home fragment instead of closing the activity.
        activity.onBackPressed();
        idle();
        assertTrue(section() instanceof MainPageCategoryBaseFragment);
        clickMenuRow(NavigationDrawerFragment.ITEM_POST_AD);
        assertEquals(PostAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // A4: the last menu row shows the about dialog with the app's version.
    @Test
    public void aboutDialogShowsVersion() {
        start();
        // The about row is the last row of the menu, so its position comes from the row count.
        clickMenuRow(menu().getCount() - 1);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("about_app");
        assertTrue(dialog instanceof AboutAppDialogFragment);
        TextView version = (TextView) ((AboutAppDialogFragment) dialog).getDialog().findViewById(R.id.version_name);
        assertEquals(activity.getString(R.string.about_app_version) + " 3.1.2", version.getText().toString());
    }

    // A5: help, contact and rules open their pages of the site in the app's web view.
    @Test
    public void helpContactAndRulesOpenTheirPages() throws Exception {
        start();
        // rows and pages are paired by index: row i must open the page named pages[i].
        int[] rows = {NavigationDrawerFragment.ITEM_HELP, NavigationDrawerFragment.ITEM_CONTACT, NavigationDrawerFragment.ITEM_RULES};
        String[] pages = {"help", "contact", "rules"};
        for (int i = 0; i < rows.length; i++) {
            clickMenuRow(rows[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            String url = intent.getStringExtra("URL");
            // The URL is passed as the assertion message, so a failure shows it.
            assertTrue(url, url.startsWith(Config.getBaseUrl() + pages[i] + "?"));
            // Building the web view from the same intent shows that its title comes from the
            // intent's title extra.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(intent.getStringExtra("title"), page.getTitle().toString());
            // A direct request confirms that the backend serves an HTML page at that URL.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, c.getResponseCode());
            assertTrue(c.getContentType().startsWith("text/html"));
        }
    }

    // A push or a page asking for "my account" reaches the running home activity through onNewIntent.
    @Test
    public void routeToMyAccountOnNewIntent() {
        start();
        Intent intent = new Intent(activity, MainActivity.class).putExtra("ROUTE_NAME", "ROUTE_TO_MY_OLX");
        // The controller hands the intent to the running activity's onNewIntent instead of
        // starting a new activity.
        controller.newIntent(intent);
        idle();
        assertTrue(section() instanceof MyOlxFragment);
    }

    // A1's error path: with the server down the home offers a retry, which loads the categories.
    @Test
    public void homeRetriesWhenServerIsDown() throws Exception {
        // The port is kept so that the restarted server answers at the base URL the app already
        // uses.
        int port = server.getPort();
        server.stop();
        start();
        View error = activity.findViewById(R.id.errorLayout);
        TestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        // The new server gets a fresh temporary folder for its store.
        server = BackendServer.start(port, java.nio.file.Files.createTempDirectory("backend"));
        activity.findViewById(R.id.errorButton).performClick();
        TestSupport.idleUntil(this::countersShown);
        // Once the counters are loaded, the error layout is no longer visible.
        assertFalse(error.getVisibility() == View.VISIBLE);
    }

    /** Plays the system's part: runs the started service of that class. */
    private void runStartedService(Class<? extends android.app.IntentService> service) {
        Intent intent;
        // Takes intents from the application's queue of started services until one of the given
        // class turns up; intents for other services taken on the way are dropped. The test fails
        // if the queue runs out first.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                // create() followed by handleIntent() runs the service's work synchronously on the
                // test thread.
                Robolectric.buildIntentService(service, intent).create().handleIntent();
                return;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    private void start() {
        // setup() takes the activity through create, start, post-create, resume and visible in one
        // call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // Runs every task queued on the main looper, including posted fragment transactions and
        // callbacks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private ListView menu() {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        // The drawer fragment's root view is the menu ListView itself.
        return (ListView) drawer.getView();
    }

    private void clickMenuRow(int position) {
        ListView menu = menu();
        // performItemClick with a fresh row view calls the list's click listener as a tap on that
        // position would.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, 0);
        idle();
    }

    private Fragment section() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private CategoryListFragment homeList() {
        Fragment home = section();
        // The category list is a child fragment inside the home section; this returns null while
        // no section is shown.
        return home == null ? null : (CategoryListFragment) home.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** The categories are listed and each has its counter. */
    private boolean countersShown() {
        CategoryListFragment list = homeList();
        // Any missing piece means the list is not ready yet, so idleUntil keeps waiting.
        if (list == null || list.getView() == null || list.getListAdapter() == null || list.getListAdapter().getCount() == 0) {
            return false;
        }
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            // A null counter marks a category whose count has not arrived yet.
            if (((SimpleCategory) list.getListAdapter().getItem(i)).counter == null) {
                return false;
            }
        }
        return true;
    }

    private static JsonNode get(String path) throws IOException {
        // The request goes to the same base URL the app uses. Try-with-resources closes the stream
        // once Jackson has read the whole JSON body.
        try (InputStream in = new URL(Config.getBaseUrl() + path).openStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
