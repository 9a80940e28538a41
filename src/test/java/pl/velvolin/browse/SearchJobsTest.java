/*
 * Robolectric tests that drive the app against the backend started by BrowseTestBase: keyword
 * search from the ads list's action bar, the filter screen with its live ad count, and the
 * location chooser. A test opens a screen, takes the activity it started from startedForResult,
 * builds that activity with the same intent, and plays the system's part with runStartedService,
 * markServiceRunning or givePosition. TestSupport.idleUntil waits for asynchronous loads before
 * each check, and returnResult hands the chooser's or filter screen's result back to MainActivity.
 * Expected counts and ids come from the backend's store, and the base class resets the app's
 * static search and location state before each test.
 */
package pl.velvolin.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.AdsFilteringActivity;
import pl.velvolin.activities.LocationChooserActivity;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.data.SearchParam;
import pl.velvolin.data.fields.LocationParameters;
import pl.velvolin.data.location.LocationHeader;
import pl.velvolin.data.location.LocationResult;
import pl.velvolin.fragments.categories.CategoryListFragment;
import pl.velvolin.fragments.lists.RefreshableAdsListLoadDataFragment;
import pl.velvolin.helpers.LocationCache;
import pl.velvolin.helpers.storage.HistoryStorage;
import pl.velvolin.helpers.storage.LocationStorage;
import pl.velvolin.services.ParametersService;
import pl.velvolin.widgets.inputs.InputSpinner;

/** Keyword search, filters and the location chooser (jobs C1-C3). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends BrowseTestBase {

    // C1: typing in the list's search box suggests queries and categories; a pick searches and is kept in the history.
    @Test
    public void keywordSearchWithSuggestionsAndHistory() {
        // openAdsList returns only after the first page has loaded, so the search below starts
        // from a filled list.
        RefreshableAdsListLoadDataFragment list = openAdsList();
        AutoCompleteTextView box = searchBox();
        box.setText("phone");
        // Exactly three suggestions are expected: item 0 is the query scoped to a category, and
        // items 1 and 2 are lowercased forms of the ad titles checked in the filter test.
        TestSupport.idleUntil(() -> box.getAdapter() != null && box.getAdapter().getCount() == 3);
        SearchParam inCategory = (SearchParam) box.getAdapter().getItem(0);
        assertEquals("phone", inCategory.value);
        assertEquals("31", inCategory.extraParams.get("category_id"));
        assertEquals(Arrays.asList("iphone 12 128 gb", "samsung galaxy phone, new"),
                Arrays.asList(((SearchParam) box.getAdapter().getItem(1)).value, ((SearchParam) box.getAdapter().getItem(2)).value));

        // The listener is called directly, not through a shown dropdown, so parent and view are
        // null; position 0 picks the category-scoped suggestion.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0); // the user taps the first suggestion
        // Two ads match "phone", the same two the filter test finds.
        TestSupport.idleUntil(() -> titles(list).size() == 2);
        assertEquals("Phones", text(list.getView(), R.id.categoryBottomText));
        // The action bar subtitle shows the active query in quotes.
        assertEquals("\"phone\"", main.getSupportActionBar().getSubtitle());
        assertEquals("phone", HistoryStorage.getSearchHistory(main).get(0));

        // searchBox builds a new options menu on each call, so the box is fetched again after the
        // search instead of reusing the old one.
        AutoCompleteTextView again = searchBox();
        again.setText("ph");
        // "ph" is a prefix of the stored query, so the history entry comes first and carries the
        // clock icon.
        TestSupport.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() > 0);
        SearchParam fromHistory = (SearchParam) again.getAdapter().getItem(0);
        assertEquals("phone", fromHistory.value);
        assertEquals(Integer.valueOf(R.drawable.ic_action_time), fromHistory.icon);
    }

    // C1's rule: an empty search clears the query (all ads again) and is not put in the history.
    @Test
    public void emptySearchClearsTheQuery() {
        RefreshableAdsListLoadDataFragment list = openAdsList();
        AutoCompleteTextView box = searchBox();
        box.setText("garden");
        // IME_ACTION_SEARCH submits the typed text as the keyboard's search key would, without
        // choosing a suggestion.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil(() -> titles(list).size() == 2);
        AutoCompleteTextView empty = searchBox();
        empty.setText("");
        empty.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Ten rows, as with no query, show that the empty submit dropped the filter.
        TestSupport.idleUntil(() -> titles(list).size() == 10);
        // The cleared query is null, not an empty string.
        assertEquals(null, TablicaApplication.getCurrentParametersController().getQuery().value);
        assertEquals(null, main.getSupportActionBar().getSubtitle());
        // The history was reset before the test, so a single "garden" entry proves the empty
        // submit was not stored.
        assertEquals(Arrays.asList("garden"), HistoryStorage.getSearchHistory(main));
    }

    // C2: the filter screen counts the matching ads as a filter is set, clears, and its result filters the list.
    @Test
    public void filtersWithLiveCountAndClear() {
        RefreshableAdsListLoadDataFragment list = openAdsList();
        // The total is read from the backend's store, so the expected count text follows the data.
        int total = server.store().ads().size();
        list.getView().findViewById(R.id.filtersButton).performClick();
        Intent started = startedForResult(main, AdsFilteringActivity.class);
        AdsFilteringActivity filters = Robolectric.buildActivity(AdsFilteringActivity.class, started).setup().get();
        // The filter screen queues ParametersService. The helper runs that service, and true shows
        // that it was started.
        assertTrue(runStartedService(ParametersService.class));
        waitForCount(filters, total + " ads");

        InputSpinner offerFrom = dependantInput(filters, "private_business");
        ((Spinner) offerFrom.findViewById(R.id.spinner)).setSelection(1); // the user picks "Company"
        assertEquals("business", offerFrom.getValue());
        long business = server.store().ads().values().stream().filter(a -> "business".equals(a.privateBusiness)).count();
        // Requires the data to hold several business ads, so the count below is a real narrowed
        // figure.
        assertTrue(business > 1);
        waitForCount(filters, business + " ads");

        // clearing drops the choice (the price field's "search[price:0]" is no filter): every ad counts again
        choose(filters, optionsMenu(filters).findItem(R.id.action_clear));
        // After clearing, the spinner reports an empty string, not null.
        assertEquals("", dependantInput(filters, "private_business").getValue());
        waitForCount(filters, total + " ads");

        // Typing in the query field also refreshes the count: "phone" leaves 2 ads, as in the
        // keyword test.
        queryField(filters).setText("phone");
        waitForCount(filters, "2 ads");
        filters.findViewById(R.id.btnSubmit).performClick();
        // Submitting finishes the screen. returnResult then reads its result code and intent and
        // delivers them to MainActivity.
        assertTrue(filters.isFinishing());
        returnResult(main, started, filters);
        TestSupport.idleUntil(() -> titles(list).size() == 2);
        assertTrue(titles(list).containsAll(Arrays.asList("iPhone 12 128 GB", "Samsung Galaxy phone, new")));
    }

    // C2's rule: a filter screen turned while the definitions still load (their service running) gets them when they come.
    @Test
    public void filtersTurnedWhileTheDefinitionsLoad() {
        RefreshableAdsListLoadDataFragment list = openAdsList();
        list.getView().findViewById(R.id.filtersButton).performClick();
        // setup takes the activity through create, start and resume before it is recreated.
        ActivityController<AdsFilteringActivity> filters = Robolectric.buildActivity(AdsFilteringActivity.class,
                startedForResult(main, AdsFilteringActivity.class)).setup();
        // The running-service entry lets the recreated screen see the definitions as still
        // loading.
        markServiceRunning(ParametersService.class);
        // recreate mimics a configuration change such as a rotation while the service is pending.
        filters.recreate();
        assertTrue(runStartedService(ParametersService.class));
        // The recreated instance must still reach the full count once the service has run.
        waitForCount(filters.get(), server.store().ads().size() + " ads");
    }

    // C3: the home header opens the chooser; region, city and district are picked; the location is kept.
    @Test
    public void chooseRegionCityDistrictAndKeepIt() {
        startMain();
        ListView home = homeList();
        // Child 0 of the home list is the city header row.
        home.performItemClick(home.getChildAt(0), 0, 0); // the city header row
        Intent started = startedForResult(main, LocationChooserActivity.class);
        LocationChooserActivity chooser = Robolectric.buildActivity(LocationChooserActivity.class, started).setup().get();
        // Each pick waits for the chooser's current level to load, then taps it: region, then
        // city, then district.
        pick(chooser, "Małopolskie");
        pick(chooser, "Kraków");
        pick(chooser, "Krowodrza");
        // Choosing a district ends the chooser.
        assertTrue(chooser.isFinishing());
        LocationResult chosen = shadowOf(chooser).getResultIntent().getParcelableExtra("location");
        assertEquals(Arrays.asList("2", "201", "2001"), Arrays.asList(chosen.getRegionId(), chosen.getCityId(), chosen.getDistrictId()));

        returnResult(main, started, chooser);
        // The home header shows the most specific part of the chosen location.
        assertEquals("Krowodrza", text(main.getWindow().getDecorView(), R.id.cityLabel));
        // readLocationData returns the location that was kept. The base class clears its static
        // copy before each test.
        LocationParameters kept = LocationCache.readLocationData(main);
        assertEquals(Arrays.asList("2", "201", "2001"),
                Arrays.asList(kept.getRegionField().value, kept.getCityField().value, kept.getDistrictField().value));
        // The newest location is first in the search location history.
        assertEquals(chosen, LocationStorage.getSearchLocationHistory(main).get(0));

        // the next time the chooser lists it under "last used"
        LocationChooserActivity again = Robolectric.buildActivity(LocationChooserActivity.class, started).setup().get();
        // The check is "> 0" because a section header row must come before the entry.
        TestSupport.idleUntil(() -> regionList(again) != null && rowOf(regionList(again), "Krowodrza") > 0);
        // The row just above the kept location is the "last used" section header.
        Object header = regionList(again).getAdapter().getItem(rowOf(regionList(again), "Krowodrza") - 1);
        assertEquals(again.getString(R.string.section_header_last_used), ((LocationHeader) header).getLabel());
    }

    // C3: a city is found by typing its name; the "my location" row without a position fix only says so.
    @Test
    public void searchACityAndNoPositionFix() {
        startMain();
        ListView home = homeList();
        home.performItemClick(home.getChildAt(0), 0, 0);
        Intent started = startedForResult(main, LocationChooserActivity.class);
        LocationChooserActivity chooser = Robolectric.buildActivity(LocationChooserActivity.class, started).setup().get();
        // Waiting for a region row shows that the first level has loaded.
        TestSupport.idleUntil(() -> regionList(chooser) != null && rowOf(regionList(chooser), "Pomorskie") >= 0);
        // No position was given in this test, so row 0, the "my location" row, reports that
        // nothing was found.
        LocationResult mine = (LocationResult) regionList(chooser).getAdapter().getItem(0);
        assertTrue(mine.isMyLocation());
        assertEquals(chooser.getString(R.string.nothing_found), mine.getDetails());
        // Tapping it without a fix only shows a toast and leaves the chooser open.
        pick(chooser, chooser.getString(R.string.my_location));
        assertEquals(chooser.getString(R.string.my_location_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());

        // The chooser's search field is the text view inside the search action view of its options
        // menu.
        AutoCompleteTextView box = (AutoCompleteTextView) optionsMenu(chooser).findItem(R.id.action_search)
                .getActionView().findViewById(R.id.search_src_text);
        box.setText("gda");
        TestSupport.idleUntil(() -> box.getAdapter() != null && box.getAdapter().getCount() > 0);
        assertEquals("Gdańsk", ((LocationResult) box.getAdapter().getItem(0)).getName());
        // Picking a city suggestion ends the chooser at once, with only the city set.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(chooser.isFinishing());
        LocationResult chosen = shadowOf(chooser).getResultIntent().getParcelableExtra("location");
        assertEquals("301", chosen.getCityId());
    }

    // C3: with a position fix in Kraków the "my location" row is its nearest district, and choosing it returns it.
    @Test
    public void myLocationRowWithAPositionFix() {
        // The fix is set before the chooser is built, so it is the last known GPS location when
        // the chooser starts.
        givePosition(50.06, 19.94);
        // The chooser is built on its own with a plain intent, without MainActivity.
        LocationChooserActivity chooser = Robolectric.buildActivity(LocationChooserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationChooserActivity.class)).setup().get();
        // The wait ends when row 0, the "my location" row, names Kraków and other rows have
        // loaded.
        TestSupport.idleUntil(() -> regionList(chooser) != null && regionList(chooser).getCount() > 1
                && "Kraków".equals(((LocationResult) regionList(chooser).getAdapter().getItem(0)).getName()));
        regionList(chooser).performItemClick(regionList(chooser).getAdapter().getView(0, null, regionList(chooser)), 0, 0);
        assertTrue(chooser.isFinishing());
        LocationResult chosen = shadowOf(chooser).getResultIntent().getParcelableExtra("location");
        // The nearest district is 2002, not the 2001 picked by hand in the region test.
        assertEquals(Arrays.asList("2", "201", "2002"), Arrays.asList(chosen.getRegionId(), chosen.getCityId(), chosen.getDistrictId()));
    }

    /** Waits for the filter screen's submit button to show the count. */
    private static void waitForCount(AdsFilteringActivity filters, String count) {
        try {
            // On timeout idleUntil throws AssertionError. The catch replaces it with a message
            // showing the counter's actual text and the query.
            TestSupport.idleUntil(() -> text(filters.getWindow().getDecorView(), R.id.btnSubmitCounter).equals(count));
        } catch (AssertionError e) {
            throw new AssertionError("count " + text(filters.getWindow().getDecorView(), R.id.btnSubmitCounter)
                    + ", query " + queryField(filters).getText() + ", expected " + count);
        }
    }

    /** The search box of the list's options menu, opened. */
    private AutoCompleteTextView searchBox() {
        // Each call builds a new menu, so every call returns a new box.
        MenuItem search = optionsMenu(main).findItem(R.id.action_search);
        // Expanding the item opens its search view, as a tap on the icon would.
        search.expandActionView();
        return (AutoCompleteTextView) search.getActionView().findViewById(R.id.search_src_text);
    }

    /** The filter form's input for a category parameter. */
    private static InputSpinner dependantInput(AdsFilteringActivity filters, String name) {
        // Only direct children of the parameters container are searched.
        android.view.ViewGroup form = (android.view.ViewGroup) filters.findViewById(R.id.dependant_parameters_container);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof InputSpinner
                    && name.equals(((InputSpinner) form.getChildAt(i)).getParameterField().name)) {
                return (InputSpinner) form.getChildAt(i);
            }
        }
        // A missing parameter fails the test instead of returning null.
        throw new AssertionError("no input " + name);
    }

    private static EditText queryField(AdsFilteringActivity filters) {
        // The autocomplete input wraps an EditText, and getView returns that inner field.
        return ((pl.velvolin.widgets.inputs.AutocompleteInputTextEdit) filters.findViewById(R.id.edtSearch)).getView();
    }

    private ListView homeList() {
        // The home section shows its list in a child fragment, which appears only after loading.
        // The wait checks both the fragment and its view.
        TestSupport.idleUntil(() -> {
            Fragment home = section();
            Fragment shown = home == null ? null : home.getChildFragmentManager().findFragmentById(R.id.container);
            return shown != null && shown.getView() != null;
        });
        return ((CategoryListFragment) section().getChildFragmentManager().findFragmentById(R.id.container)).getListView();
    }

    private static ListView regionList(LocationChooserActivity chooser) {
        // The chooser shows each level in R.id.container. Null is returned while no level is
        // shown, and callers treat that as not ready.
        Fragment shown = chooser.getSupportFragmentManager().findFragmentById(R.id.container);
        return shown == null || shown.getView() == null ? null : (ListView) shown.getView().findViewById(R.id.list);
    }

    /** Waits for the chooser's current list to show the name, then taps it. */
    private static void pick(LocationChooserActivity chooser, String name) {
        // Each level loads asynchronously after the previous tap, so the row may not be there yet.
        TestSupport.idleUntil(() -> regionList(chooser) != null && rowOf(regionList(chooser), name) >= 0);
        tapRow(regionList(chooser), name);
    }
}
