/*
 * Drives the category and ads-list screens through Robolectric against a backend server whose
 * store and catalog the tests read and change. Each test reaches a screen as a user would, by
 * tapping rows, clicking buttons or choosing menu items. When an activity is started for a result,
 * the test builds that activity from the recorded intent and passes it back with returnResult. It
 * then polls with TestSupport.idleUntil until the list shows the expected ads. The private helpers
 * return null while a fragment or its view is not there yet, so those wait conditions can keep
 * polling without failing.
 */
package pl.velvolin.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.Store;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.AdActivity;
import pl.velvolin.activities.AdsFilteringActivity;
import pl.velvolin.activities.UserAdsActivity;
import pl.velvolin.activities.pick.CategoryPickActivity;
import pl.velvolin.config.Config;
import pl.velvolin.data.Ad;
import pl.velvolin.fragments.categories.CategoryListFragment;
import pl.velvolin.fragments.lists.RefreshableAdsListLoadDataFragment;
import pl.velvolin.fragments.lists.UserAdsListFragment;
import pl.velvolin.helpers.Preferences;
import pl.velvolin.services.ParametersService;

/** Categories and the ads list (jobs B1-B5). */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest extends BrowseTestBase {

    // B1: on the home screen the user taps a category with children, drills into it and picks a leaf;
    // the ads list opens on that category.
    @Test
    public void drillDownTheCategoriesAndPick() {
        startMain();
        // homeList returns null until the home section and its child list exist, so the null check
        // must come before rowOf.
        TestSupport.idleUntil(() -> homeList() != null && rowOf(homeList(), "Electronics") >= 0);
        tapRow(homeList(), "Electronics");
        // A category with children opens the picker for a result instead of opening the list
        // directly.
        Intent pick = startedForResult(main, CategoryPickActivity.class);
        CategoryPickActivity picker = Robolectric.buildActivity(CategoryPickActivity.class, pick).setup().get();
        TestSupport.idleUntil(() -> pickerList(picker) != null && rowOf(pickerList(picker), "Phones") >= 0);
        assertEquals("Electronics", picker.getSupportActionBar().getSubtitle());
        assertEquals(3, pickerList(picker).getCount());
        tapRow(pickerList(picker), "Phones");
        // Picking a leaf only finishes the picker; its result reaches main through returnResult
        // below.
        assertTrue(picker.isFinishing());

        returnResult(main, pick, picker);
        RefreshableAdsListLoadDataFragment list = (RefreshableAdsListLoadDataFragment) section();
        // The list is cast and waited on after the result, since the section switches to the ads
        // list only once main handles it.
        TestSupport.idleUntil(() -> titles(list).size() == 2);
        assertEquals("Phones", text(list.getView(), R.id.categoryBottomText));
        assertTrue(titles(list).containsAll(Arrays.asList("iPhone 12 128 GB", "Samsung Galaxy phone, new")));
    }

    // B2: the list shows the total counter, loads the next page at the end, and pulling it down reloads it.
    @Test
    public void adsListPagesCountsAndRefreshes() {
        RefreshableAdsListLoadDataFragment list = openAdsList();
        int total = server.store().ads().size();
        // The first page holds 10 ads, and the counter reads "1 / total", e.g. "1 / 23" for a
        // store of 23 ads.
        assertEquals(10, ads(list).size());
        assertEquals("1 / " + total, text(list.getView(), R.id.totalResults));

        ListView rows = (ListView) list.getView().findViewById(R.id.quickReturnItemsList);
        // Selecting the last row scrolls to the end of the list, which makes it load the next
        // page. The wait ends once every ad in the store is listed.
        rows.setSelection(rows.getCount() - 1);
        TestSupport.idleUntil(() -> ads(list).size() == total);

        // The ad goes straight into the server's store, so only a reload from the server can bring
        // it into the list.
        Store.Ad added = new Store.Ad();
        added.id = server.store().nextId("ads");
        added.userId = 1001;
        added.categoryId = "51";
        added.title = "Pine bookshelf";
        added.created = System.currentTimeMillis();
        server.store().ads().put(String.valueOf(added.id), added);
        list.onRefresh(); // what the swipe layout calls when the list is pulled down
        TestSupport.idleUntil(() -> titles(list).contains("Pine bookshelf"));
        // After the refresh the counter's total is one higher than before.
        assertTrue(text(list.getView(), R.id.totalResults).endsWith(" / " + (total + 1)));
    }

    // B3: once the parameter definitions are there, the overflow menu offers the sort orders.
    @Test
    public void sortTheResults() {
        RefreshableAdsListLoadDataFragment list = openAdsList();
        // the definitions come with the filter screen, which the user opens and leaves
        list.getView().findViewById(R.id.filtersButton).performClick();
        // The filter screen is only built and torn down. The assert checks that it started
        // ParametersService, without which the overflow menu would offer no sort orders.
        Intent filters = startedForResult(main, AdsFilteringActivity.class);
        Robolectric.buildActivity(AdsFilteringActivity.class, filters).setup().pause().stop().destroy();
        assertTrue(runStartedService(ParametersService.class));

        MenuItem cheapest = orderItem("Cheapest");
        choose(main, cheapest);
        TestSupport.idleUntil(() -> titles(list).size() == 10 && titles(list).get(1).equals("Laptop ThinkPad T480"));
        // top ads stay first, then the lowest prices
        assertEquals(Arrays.asList("Volkswagen Golf diesel", "Laptop ThinkPad T480", "iPhone 12 128 GB"), titles(list).subList(0, 3));
        // Only the chosen order is checked; the previous one, Newest, is not.
        assertTrue(orderItem("Cheapest").isChecked());
        assertTrue(!orderItem("Newest").isChecked());
    }

    // B3's rule: picking a category that doesn't offer the chosen order lists its first page newest first.
    @Test
    public void categoryWithoutTheChosenOrder() throws Exception {
        // phones offer "Newest" alone
        ArrayNode views = (ArrayNode) server.catalog().parameters.get("viewValues");
        // Every view keyed by "order" loses category "31" from its "c" map, and the view added
        // next gives 31 the single value created_at:desc.
        for (JsonNode v : views) {
            if (v.get("k").has("order")) {
                ((ObjectNode) v.get("c")).remove("31");
            }
        }
        views.add(new ObjectMapper().readTree(
                "{\"k\": {\"order\": 1}, \"c\": {\"31\": 1}, \"v\": {\"_key\": [\"created_at:desc\"], \"created_at:desc\": \"Newest\"}}"));
        RefreshableAdsListLoadDataFragment list = openAdsList();
        list.getView().findViewById(R.id.filtersButton).performClick();
        Robolectric.buildActivity(AdsFilteringActivity.class, startedForResult(main, AdsFilteringActivity.class)).setup().pause().stop().destroy();
        assertTrue(runStartedService(ParametersService.class));
        choose(main, orderItem("Most expensive"));
        // The second title shows that most-expensive order is in force before the category
        // changes.
        TestSupport.idleUntil(() -> titles(list).size() == 10 && titles(list).get(1).equals("House with a garden in Sopot"));

        list.getView().findViewById(R.id.categoryButton).performClick();
        Intent pick = startedForResult(main, CategoryPickActivity.class);
        CategoryPickActivity picker = Robolectric.buildActivity(CategoryPickActivity.class, pick).setup().get();
        // The first tap drills into Electronics and the second picks the Phones leaf. Each tap
        // waits for its row, because the list is replaced between taps.
        for (String name : new String[] {"Electronics", "Phones"}) {
            TestSupport.idleUntil(() -> pickerList(picker) != null && rowOf(pickerList(picker), name) >= 0);
            tapRow(pickerList(picker), name);
        }
        returnResult(main, pick, picker);
        TestSupport.idleUntil(() -> titles(list).size() == 2);
        // Comparing the whole list checks the order of the two titles, not just that both are
        // present as in B1.
        assertEquals(Arrays.asList("iPhone 12 128 GB", "Samsung Galaxy phone, new"), titles(list));
    }

    // B4: the overflow menu switches between rows and gallery tiles; the choice is kept in the preferences.
    @Test
    public void switchListAndGalleryView() {
        RefreshableAdsListLoadDataFragment list = openAdsList();
        ListView rows = (ListView) list.getView().findViewById(R.id.quickReturnItemsList);
        // ids and types pair by index: gallery sets listType 3 and list sets 2. Gallery runs
        // first, so the second pass switches back.
        int[] ids = {R.id.action_viewtype_gallery, R.id.action_viewtype_list};
        int[] types = {3, 2};
        for (int i = 0; i < 2; i++) {
            MenuItem item = optionsMenu(main).findItem(ids[i]);
            assertTrue(item.isVisible());
            choose(main, item);
            assertEquals(types[i], Config.listType);
            assertEquals(types[i], Preferences.getPreferences(main).getInt("liststyle", 0));
            // Row 0 is built fresh from the adapter, so it reflects the current view type; only
            // the gallery layout contains galleryPager.
            View row = list.getAdapter().getView(0, null, rows);
            assertEquals(types[i] == 3, row.findViewById(R.id.galleryPager) != null);
            // The chosen view type's menu title gets a trailing " ✓".
            assertTrue(optionsMenu(main).findItem(ids[i]).getTitle().toString().endsWith(" ✓"));
        }
    }

    // B5: from an ad the user opens the seller's other ads, titled with the seller's name.
    @Test
    public void sellersOtherAds() {
        RefreshableAdsListLoadDataFragment list = openAdsList();
        Ad first = ads(list).get(0);
        ListView rows = (ListView) list.getView().findViewById(R.id.quickReturnItemsList);
        // performItemClick needs a view for the clicked position, so a fresh one is taken from the
        // adapter.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        Intent adIntent = startedForResult(main, AdActivity.class);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, adIntent).setup().get();
        // The wait covers both a missing button and one that exists but is not shown.
        TestSupport.idleUntil(() -> ad.findViewById(R.id.btnUserAds) != null && ad.findViewById(R.id.btnUserAds).isShown());
        ad.findViewById(R.id.btnUserAds).performClick();

        Intent started = shadowOf(ad).getNextStartedActivity();
        assertEquals(UserAdsActivity.class.getName(), started.getComponent().getClassName());
        UserAdsActivity sellers = Robolectric.buildActivity(UserAdsActivity.class, started).setup().get();
        UserAdsListFragment userAds = (UserAdsListFragment) sellers.getSupportFragmentManager().findFragmentByTag("tagUserAdsFragment");
        TestSupport.idleUntil(() -> ads(userAds).size() > 0 && sellers.getSupportActionBar().getSubtitle() != null);
        // The expected count comes from the store: active ads whose userId, as text, equals the
        // first ad's numericUserId, e.g. 1001 matches "1001".
        long expected = server.store().ads().values().stream()
                .filter(a -> String.valueOf(a.userId).equals(first.numericUserId) && a.isActive()).count();
        // Requiring more than one ad makes the test cover a seller with several listings.
        assertTrue(expected > 1);
        assertEquals(expected, ads(userAds).size());
        for (Ad a : ads(userAds)) {
            assertEquals(first.numericUserId, a.numericUserId);
        }
        // The title is compared case-insensitively. The subtitle is the count followed by " ads",
        // e.g. "3 ads".
        assertEquals(first.username.toLowerCase(), sellers.getSupportActionBar().getTitle().toString().toLowerCase());
        assertEquals(expected + " ads", sellers.getSupportActionBar().getSubtitle().toString());
    }

    // B2's error path: with the server down the list shows the error view; its button loads the list again.
    @Test
    public void listRetriesWhenServerIsDown() throws Exception {
        // The port is kept so the restarted server listens at the address the app already uses.
        int port = server.getPort();
        server.stop();
        startMain();
        openSection(pl.velvolin.fragments.NavigationDrawerFragment.ITEM_BROWSE_ADS);
        RefreshableAdsListLoadDataFragment list = (RefreshableAdsListLoadDataFragment) section();
        // shown is polled until it finds the error layout, which appears once loading against the
        // stopped server fails.
        TestSupport.idleUntil(() -> shown(list.getView(), R.id.errorLayout) != null);
        View error = shown(list.getView(), R.id.errorLayout);
        // The restarted server gets a new temporary directory on the same port; the retry below
        // expects a full first page of 10 ads from it.
        server = backend.BackendServer.start(port, java.nio.file.Files.createTempDirectory("backend"));
        error.findViewById(R.id.errorButton).performClick();
        TestSupport.idleUntil(() -> ads(list).size() == 10);
        // After a successful retry the error view is no longer shown.
        assertFalse(error.isShown());
    }

    /**
     * The home section holds its category list as a child fragment in R.id.container. The helper
     * returns null until both that fragment and its view exist.
     */
    private ListView homeList() {
        Fragment home = section();
        Fragment shown = home == null ? null : home.getChildFragmentManager().findFragmentById(R.id.container);
        return shown == null || shown.getView() == null ? null : ((CategoryListFragment) shown).getListView();
    }

    /**
     * Same lookup as homeList, except the base fragment sits in the picker's content view.
     */
    private ListView pickerList(CategoryPickActivity picker) {
        Fragment base = picker.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Fragment shown = base == null ? null : base.getChildFragmentManager().findFragmentById(R.id.container);
        return shown == null || shown.getView() == null ? null : ((CategoryListFragment) shown).getListView();
    }

    /** The sort order of that name in the list's overflow menu. */
    private MenuItem orderItem(String name) {
        // The sort orders are the items of the overflow item's submenu and are matched by exact
        // title. A missing order fails the test with its name.
        Menu more = optionsMenu(main).findItem(R.id.overflow).getSubMenu();
        for (int i = 0; i < more.size(); i++) {
            if (name.equals(more.getItem(i).getTitle().toString())) {
                return more.getItem(i);
            }
        }
        throw new AssertionError("no sort order " + name);
    }
}
