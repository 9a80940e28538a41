/*
 * Lets the user pick a location either by drilling down through a region list, then cities, then
 * districts, or by typing into a search field, and returns the chosen location to the caller as an
 * activity result. Callers start it with startForResult and pass an adding flag. That flag goes to
 * every list fragment and to the suggestions factory, and it also helps decide whether search is
 * shown. Clicks on the lists arrive through itemClick and picks from the search through the
 * suggestion listener. Both feed the region, city, district and my-location handlers, which either
 * push the next list onto the back stack or call returnResult. returnResult wraps the choice in a
 * LocationResult, stores it in the search history, sets RESULT_OK and finishes.
 */
package pl.velvolin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.adapters.factories.LocationSuggestionsAdapterFactory;
import pl.velvolin.config.Config;
import pl.velvolin.data.location.BaseLocation;
import pl.velvolin.data.location.City;
import pl.velvolin.data.location.District;
import pl.velvolin.data.location.LocationResult;
import pl.velvolin.data.location.Region;
import pl.velvolin.fragments.SelectCityFragment;
import pl.velvolin.fragments.SelectDistrictFragment;
import pl.velvolin.fragments.SelectRegionFragment;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.storage.LocationStorage;
import pl.velvolin.helpers.suggestions.CustomSearchView;
import pl.velvolin.helpers.suggestions.NativeSearchHandler;
import pl.velvolin.helpers.suggestions.location.LocationSuggestionsFactory;
import pl.velvolin.interfaces.LocationSelectorListener;
import pl.velvolin.interfaces.OnSearchSuggestionListener;

public class LocationChooserActivity extends BaseActivity implements LocationSelectorListener {

    /**
     * Callers match this code in onActivityResult, and read the chosen LocationResult from the
     * extra named by RESULT_LOCATION_OBJECT.
     */
    public final static int LOCATION_CHOOSE_REQUEST_CODE = 1237;
    public final static String RESULT_LOCATION_OBJECT = "location";

    private static final String IS_ADDING = "isAdding";
    /**
     * Read once from the start intent in onCreate; it stays false when the extra is absent.
     */
    private boolean isAdding;

    protected CustomSearchView searchView;
    private static final String SEARCH_VIEW_KEY = "searchView";
    /**
     * Captured in onRestoreInstanceState and applied only once onCreateOptionsMenu has created the
     * search view, because the view does not exist before then.
     */
    private Bundle searchViewState;
    /**
     * Branch order decides the handling: my-location comes first, then the most specific id that
     * is present. A suggestion carrying a district id goes straight to districtClick and is
     * returned, even if it also has city and region ids.
     */
    private OnSearchSuggestionListener searchSuggestionListener = new OnSearchSuggestionListener() {
        @Override
        public String onSuggestItemClickListener(Object suggestion) {
            LocationResult result = (LocationResult) suggestion;
            if(result.isMyLocation()){
                myLocationClick(result);
            } else if (!TextUtils.isEmpty(result.getDistrictId())){
                districtClick(result);
            } else if (!TextUtils.isEmpty(result.getCityId())){
                cityClick(result);
            } else if (!TextUtils.isEmpty(result.getRegionId())){
                regionClick(result);
            }
            return result.getName();
        }
    };

    /**
     * Used as back-stack entry names and as the locationType strings compared in itemClick.
     */
    private final static class LocationType {
        private static final String CITY = "CITY";
        private static final String REGION = "REGION";
        private static final String DISTRICT = "DISTRICT";
    }

    /**
     * The Activity and Fragment overloads differ only in which component starts the activity, and
     * so which onActivityResult receives the result.
     */
    public static void startForResult(Activity activity, boolean isAdding) {
        Intent starter = new Intent(activity, LocationChooserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_ADDING, isAdding);
        starter.putExtras(bundle);
        activity.startActivityForResult(starter, LOCATION_CHOOSE_REQUEST_CODE);
    }

    public static void startForResult(Fragment fragment, boolean isAdding) {
        Intent starter = new Intent(fragment.getActivity(), LocationChooserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_ADDING, isAdding);
        starter.putExtras(bundle);
        fragment.startActivityForResult(starter, LOCATION_CHOOSE_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_chooser);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_logo);

        Intent startIntent = getIntent();
        if (startIntent.hasExtra(IS_ADDING)) {
            isAdding = startIntent.getBooleanExtra(IS_ADDING, false);
        }

        // Runs only on first creation. After recreation the fragment manager restores the
        // fragments and back stack, and adding the region list again would replace the restored
        // screen.
        if(savedInstanceState == null) {
            initFragment();
        }
    }

    private void initFragment(){
        Fragment fragment = SelectRegionFragment.newInstance(isAdding);
        // A null name keeps the root region list off the back stack, so stepping back from it
        // finishes the activity.
        changeFragment(fragment, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // searchView is created only when search is available, so its state is saved only in that
        // case.
        if(isSearchAvailable()) {
            outState.putBundle(SEARCH_VIEW_KEY, searchView.getState());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Yields null when no search state was saved, and onCreateOptionsMenu then skips
        // restoring.
        searchViewState = savedInstanceState.getBundle(SEARCH_VIEW_KEY);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (isSearchAvailable()) {

            getMenuInflater().inflate(R.menu.menu_categories_search, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchView = (CustomSearchView) MenuItemCompat.getActionView(searchItem);

            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    getSupportActionBar().setIcon(R.drawable.ic_logo);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search acts like one back step: it pops the current list, or
                    // finishes when only the region list is showing.
                    makeOneStepBack();
                    return true;
                }
            });

            searchView.setQueryHint(getString(R.string.location_chooser_city_or_postal_code));
            // Expanded at once, so the search field is open as soon as the menu appears.
            MenuItemCompat.expandActionView(searchItem);

            LocationSuggestionsFactory suggestionsFactory = new LocationSuggestionsFactory();
            suggestionsFactory.setIsAdding(isAdding);
            NativeSearchHandler searchHandler = new NativeSearchHandler<>(
                    searchView,
                    suggestionsFactory,
                    new LocationSuggestionsAdapterFactory()
            );
            searchHandler.setSuggestionClickListener(searchSuggestionListener);
            // Reapplies the query state saved before recreation to the newly built view.
            if(searchViewState != null) {
                searchView.setState(searchViewState);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    private boolean isSearchAvailable(){
        // Search is offered when the location tool version is exactly 6, or exactly 5.5 while
        // adding. For example, version 5.5 with isAdding false shows only the lists.
        return Config.getConfiguration().applicationConfig.locationToolVersion == 6f || (Config.getConfiguration().applicationConfig.locationToolVersion == 5.5f && isAdding);
    }

    private void showCities(String regionId, String regionName){
        Fragment fragment = SelectCityFragment.newInstance(isAdding, regionId, regionName);
        changeFragment(fragment, LocationType.CITY);
    }

    private void showDistricts(String cityId, String cityName){
        Fragment fragment = SelectDistrictFragment.newInstance(isAdding, cityId, cityName);
        changeFragment(fragment, LocationType.DISTRICT);
    }

    /**
     * An empty or null name replaces the list without a back-stack entry. Any other name pushes
     * the replacement under that name, so popping it brings back the previous list.
     */
    private void changeFragment(Fragment f, String name) {
        if (TextUtils.isEmpty(name)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, f).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
        else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, f)
                    .addToBackStack(name).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            makeOneStepBack();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Always returns true. When the back stack is empty it finishes without calling setResult, so
     * the caller receives RESULT_CANCELED.
     */
    private boolean makeOneStepBack(){
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        } else {
            finish();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void itemClick(BaseLocation result, String locationType) {

        // A LocationResult skips the drill-down and is returned directly, whatever locationType
        // says, unless it is the my-location entry, which needs the id check in myLocationClick.
        if (result instanceof LocationResult) {
            if(((LocationResult)result).isMyLocation()){
                myLocationClick((LocationResult)result);
            } else {
                returnResult(result);
            }
        }
        else if (locationType.equals(LocationType.REGION)) {
            regionClick(result);
        }
        else if (locationType.equals(LocationType.CITY)) {
            cityClick(result);
        }
        else if (locationType.equals(LocationType.DISTRICT)) {
            districtClick(result);
        }
    }

    private void regionClick(BaseLocation result) {
        // A region whose id is "0" is returned at once with its id blanked to an empty string,
        // instead of opening its city list.
        if ("0".equals(result.getRegionId())) {
            result.setRegionId("");
            returnResult(result);
        }
        else {
            showCities(result.getRegionId(), result.getName());
        }
    }

    private void cityClick(BaseLocation result) {
        // A City with a non-empty hasDistrict value opens its district list, otherwise the city
        // itself is returned. A Region is returned as is. Any other type leaves the screen
        // unchanged.
        if (result instanceof City) {
            City city = (City) result;
            if (!TextUtils.isEmpty(city.getHasDistrict())) {
                showDistricts(city.getCityId(), city.getName());
            }
            else {
                returnResult(city);
            }
        }
        else if (result instanceof Region) {
            returnResult(result);
        }
    }

    private void districtClick(BaseLocation result) {
        returnResult(result);
    }

    private void myLocationClick(LocationResult location){
        // All three ids must be non-empty. Otherwise a toast is shown and the activity stays open.
        if(!TextUtils.isEmpty(location.getRegionId()) && !TextUtils.isEmpty(location.getCityId()) && !TextUtils.isEmpty(location.getDistrictId())) {
            returnResult(location);
        } else {
            ToastUtil.show(this, getString(R.string.my_location_not_found));
        }
    }

    private void returnResult(BaseLocation result) {
        // Region, city and district objects are wrapped in a LocationResult. A type matching none
        // of the four checks produces no result, and the activity stays open.
        if (result instanceof LocationResult) {
            returnLocationResult((LocationResult) result);
        }
        else if (result instanceof District) {
            returnLocationResult(new LocationResult((District) result));
        }
        else if (result instanceof City) {
            returnLocationResult(new LocationResult((City) result));
        }
        else if (result instanceof Region) {
            returnLocationResult(new LocationResult((Region) result));
        }
    }

    private void returnLocationResult(LocationResult result) {
        // The history entry is written before the result is set and the activity finishes.
        saveResultsToHistory(result);
        Intent resultIntent = new Intent();
        // The cast selects the putExtra(String, Parcelable) overload. If LocationResult did not
        // implement Parcelable, this line would throw ClassCastException.
        resultIntent.putExtra(RESULT_LOCATION_OBJECT, (Parcelable) result);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void saveResultsToHistory(LocationResult locationResult){
        LocationStorage.addToSearchLocationHistory(this, locationResult);
    }

}
