/*
 * Builds the home-page category screen on CategoryBaseFragment, with a HeaderCategoryListFragment
 * at every level. Choosing a leaf category, a search suggestion or a typed search fills the shared
 * search parameters and switches the navigation drawer to entry 1. Categories with children open
 * CategoryPickActivity instead, whose result returns through onActivityResult; other results are
 * forwarded to the child fragments, which is how the location header receives its chooser result.
 * Each time the activity is created the search fields reset to defaults while keeping location and
 * distance, unless setShouldResetparameters(false) was called just before.
 */
package pl.velvolin.fragments.categories;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.activities.PostAdActivity;
import pl.velvolin.activities.pick.CategoryPickActivity;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.data.Category;
import pl.velvolin.data.SearchParam;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.helpers.storage.HistoryStorage;
import pl.velvolin.logic.Categories;
import pl.velvolin.logic.Search;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.events.ChooseSearchEvent;
import pl.velvolin.tracker.trackers.pages.HomeTrackPage;

public class MainPageCategoryBaseFragment extends CategoryBaseFragment {
    private static final String EXTRA_KEY_IS_ADDING = "is_adding_key";
    private static final String EXTRA_KEY_COUNTERS_DOWNLOADED = "counters_are_downloaded_key";

    public static MainPageCategoryBaseFragment newInstance(boolean isAdding, boolean countersAreLoaded) {
        MainPageCategoryBaseFragment fragment = new MainPageCategoryBaseFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_KEY_IS_ADDING, isAdding);
        args.putBoolean(EXTRA_KEY_COUNTERS_DOWNLOADED, countersAreLoaded);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked only on first creation, not when recreated from saved state.
        if (savedInstanceState == null) {
            Trackers.track(HomeTrackPage.class, getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shouldResetparameters) {
            // These keys keep their current values so a reset doesn't lose the chosen location and
            // distance.
            String[] excludeKeys = { "city_id", "district_id", "region_id", ParameterFieldKeys.DISTANCE };
            TablicaApplication.getCurrentParametersController().setSearchFields(Search.generateDefaultParamFieldsWithExclussion(getActivity(), excludeKeys));
        }

        // Skipping the reset lasts one pass only; the next onActivityCreated resets again.
        shouldResetparameters = true;
        postButton.setVisibility(View.VISIBLE);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PostAdActivity.class));
            }
        });
    }

    private boolean shouldResetparameters = true;

    public void setShouldResetparameters(boolean shouldReset) {
        shouldResetparameters = shouldReset;
    }

    @Override
    public void onCategoryClicked(SimpleCategory item, int listPosition) {
        // Clicks arriving while the fragment is being removed are ignored.
        if (!isRemoving()) {
            clearAndCollapseSearchView();
            Category current = categoryItems.get(listPosition);
            // A category with children opens the picker with its list position; the pick comes
            // back in onActivityResult.
            if (current.childs.size() > 0) {
                CategoryPickActivity.startActivityForResult(this, listPosition, false);
            } else {
                Category.SearchRoutingParams routingParams = item.searchRoutingParams;
                // With routing parameters, the clicked item is swapped for the category they name,
                // or the one with id "0" when they name none, and the routing parameters are
                // copied onto the new item. If no category is found the original item is kept.
                if (item.searchRoutingParams != null) {
                    if (item.searchRoutingParams.categoryId != null) {
                        Category c = Categories.findCategory(getActivity(), item.searchRoutingParams.categoryId);
                        if (c != null) {
                            item = new SimpleCategory(c);
                        }
                    } else {
                        Category c = Categories.findCategory(getActivity(), "0");
                        if (c != null) {
                            item = new SimpleCategory(c);
                        }
                    }
                    item.searchRoutingParams = routingParams;
                }

                Search.setCategoryFieldAndOtherFields(item, routingParams, null);
                // A category's view type is applied only while the user hasn't chosen a list type.
                if(!Config.userChangedListType)
                    Config.setViewTypeByString(current.viewType);
                goToBrowseAds();
            }

            // Notified in both branches, with the full Category rather than the clicked item.
            if (categoryClickListener != null) {
                categoryClickListener.onCategoryClicked(current);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the search view from staying expanded and focused after the screen is paused.
        clearAndCollapseSearchView();
    }

    private void clearAndCollapseSearchView() {
        if(searchView != null) {
            searchView.clearFocus();
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    @Override
    protected CategoryListFragment initializeFirstFragment(int level) {
        HeaderCategoryListFragment frag = HeaderCategoryListFragment.newInstance();
        return frag;
    }

    @Override
    protected CategoryListFragment initializeFragment(ArrayList<SimpleCategory> categories, int level) {
        HeaderCategoryListFragment frag = HeaderCategoryListFragment.newInstance(categories);
        return frag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When handleCategoryPick returns true the data is read for the chosen category, so it
        // must be present.
        if(Search.handleCategoryPick(requestCode, resultCode, data, getActivity())) {
            SimpleCategory selectedCategory = data.getParcelableExtra("category");
            if(!Config.userChangedListType)
                Config.setViewTypeByString(selectedCategory.viewType);
            goToBrowseAds();
        }
        else {
            // Any other result goes to every child fragment, which lets HeaderCategoryListFragment
            // receive location chooser results started on this fragment.
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if(fragments != null) {
                for(Fragment fragment : fragments) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public String onSuggestItemClickListener(Object item) {
        // Returns the suggestion's value, or null with no action when the item isn't a
        // SearchParam.
        String value = null;
        if(item instanceof SearchParam) {
            SearchParam searchParam = (SearchParam)item;
            value = searchParam.value;

            HistoryStorage.addToSearchHistory(getActivity(), value);
            Search.setQueryParameterFieldValue(value);
            Search.setExtraFieldsFromAutocomplete(getActivity(), searchParam);
            goToBrowseAds();
        }
        return value;
    }

    @Override
    public void onSearchSubmitted(String value) {
        HistoryStorage.addToSearchHistory(getActivity(), value);
        Trackers.track(ChooseSearchEvent.class, getActivity());
        Search.setQueryParameterFieldValue(value);
        goToBrowseAds();
        // Collapsed after the query is stored and navigation has been requested.
        MenuItemCompat.collapseActionView(searchItem);
    }

    private void goToBrowseAds() {
        // Does nothing if the drawer fragment isn't found.
        NavigationDrawerFragment frag = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (frag != null) {
            frag.selectItem(1);
        }
    }
    
}
