/*
 * Shows a scrolling list of ads for the search held in the shared current parameters controller,
 * with pull-to-refresh, a top bar (category, filters, result counter) and a post-ad button that
 * both hide on scroll, a sort-order submenu, a search view and a list/gallery switch. Every change
 * to the search (category pick, filters, query, sort order) writes into that shared controller and
 * then calls reloadData, which clears the list and starts a first-page load. loadData runs loader
 * 0 for the first page or loader 1 with the next-page URL, and onLoadFinished passes the result to
 * onDataLoaded, destroys that loader and stops the refresh spinner. Whether the search is observed
 * comes from a GetTotalAdsTask after each first page and from the observe service's broadcasts,
 * which are received only between onResume and onPause. The options menu is rebuilt through
 * supportInvalidateOptionsMenu whenever that state or the list type changes.
 */
package pl.velvolin.fragments.lists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.etiennelawlor.quickreturn.library.views.NotifyingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.activities.AdActivity;
import pl.velvolin.activities.AdsFilteringActivity;
import pl.velvolin.activities.PostAdActivity;
import pl.velvolin.activities.pick.CategoryPickActivity;
import pl.velvolin.adapters.factories.QuerySuggestionsAdapterFactory;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.data.AdList;
import pl.velvolin.data.AdsTotal;
import pl.velvolin.data.Category;
import pl.velvolin.data.ParamFieldsController;
import pl.velvolin.data.ParametersController;
import pl.velvolin.data.SearchParam;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.data.bus.CurrentAdsController;
import pl.velvolin.data.fields.CategoryParameterField;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.data.fields.PriceParameterField;
import pl.velvolin.data.parameters.ValueValues;
import pl.velvolin.fragments.AdsFilteringFragment;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.fragments.dialogs.SlowConnectionDialogFragment;
import pl.velvolin.helpers.Preferences;
import pl.velvolin.helpers.SearchHelper;
import pl.velvolin.helpers.TimeDifferenceChecker;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.helpers.storage.HistoryStorage;
import pl.velvolin.helpers.suggestions.CustomSearchView;
import pl.velvolin.helpers.suggestions.NativeSearchHandler;
import pl.velvolin.helpers.suggestions.QuerySuggestionsFactory;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.interfaces.ObservedSearchReceiverInterface;
import pl.velvolin.interfaces.OnSearchSuggestionListener;
import pl.velvolin.logic.Categories;
import pl.velvolin.logic.RegularAdsListLoader;
import pl.velvolin.logic.Search;
import pl.velvolin.logic.SerializablePair;
import pl.velvolin.logic.tasks.GetTotalAdsTask;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.services.ObserveSearchService;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.events.ChooseSearchEvent;
import pl.velvolin.tracker.trackers.pages.ListingTrackPage;
import pl.velvolin.widgets.CircleImageView;

/**
 * Builds on AdsListLoadDataFragment, whose inherited mainList, data, adapter, initialDataLoaded,
 * nextDataUrl and totalRows are used here without being declared.
 */
public class RefreshableAdsListLoadDataFragment extends AdsListLoadDataFragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnSearchSuggestionListener, NativeSearchHandler.OnSearchSubmitListener,
        ObservedSearchReceiverInterface, GetTotalAdsTask.OnTotalNumberOfAdsLoadingListener, SlowConnectionDialogFragment.OnSlowConnectionListener {

    /**
     * Like the other view fields below, this is assigned only in createDataContainer and stays
     * null until then, which is why onLoadFinished null-checks it.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected LinearLayout topBar;
    protected TextView totalResultsView;

    protected View categoryButton;
    protected TextView categoryTopText;
    protected TextView categoryBottomText;
    protected View filtersButton;
    protected ImageView filtersLocationIcon;
    protected ImageView filtersActiveIcon;

    protected View postAdButtonView;
    /**
     * Group id for the sort-order menu items, so onOptionsItemSelected can tell them apart from
     * the fixed items in R.menu.ad_list.
     */
    protected static final int GROUP_ORDER = 12345;

    /**
     * Restored from saved state, replaced by the server value in
     * onTotalNumberOfAdsLoadedSuccessfully and flipped in onObservedSearchReady; it picks both the
     * star icon and whether toggleObserveSearch sends OBSERVE or UNOBSERVE.
     */
    private boolean isObserved = false;
    /**
     * Set by toggleObserveSearch and cleared by onObservedSearchReady, so a READY broadcast that
     * arrives with no toggle in flight leaves isObserved unchanged.
     */
    private boolean observeTogglePending = false;
    private MenuItem searchItem;
    private CustomSearchView searchView;
    /**
     * Maps a sort menu item's order number (0, 1, 2 ...) to its order key;
     * appendCategoryDependedMenu writes it by index, so a rebuild overwrites the same indices.
     */
    protected HashMap<Integer, String> availableOrders = new HashMap<>();
    /**
     * Static, so it is shared by every instance for the life of the process and the
     * slow-connection dialog is offered at most once per process.
     */
    private static boolean connectionSpeedDialogWasShown = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A missing key leaves the false default in place; the key matches the one written in
        // onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("isObserved")) {
            isObserved = savedInstanceState.getBoolean("isObserved");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isObserved", isObserved);
    }

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list layout, wires the top bar, counter, filters and post-ad button, and
        // attaches the quick-return scroll behaviour; mainList must be set before
        // setDividerBaseOnListType runs.
        ViewGroup view  = (ViewGroup) inflater.inflate(R.layout.fragment_refreshable_ads_list, container, false);
        mainList = (ListView) view.findViewById(R.id.quickReturnItemsList);
        View header = inflater.inflate(R.layout.list_top_bar_header, mainList, false);
        // The header is added before any adapter is set on the list; it also takes list position
        // 0, so list positions include it.
        mainList.addHeaderView(header);

        mainList.setOnItemClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        topBar = (LinearLayout) view.findViewById(R.id.topBarButtons);

        swipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh_1, R.color.pull_to_refresh_2, R.color.pull_to_refresh_3, R.color.pull_to_refresh_4);

        int circleHeightStart = getResources().getDimensionPixelOffset(R.dimen.refresh_list_circle_start);
        int circleHeightEnd = getResources().getDimensionPixelOffset(R.dimen.refresh_list_circle_end);
        // With scaling on, the refresh circle travels from the start offset to the end offset
        // given in the dimension resources.
        swipeRefreshLayout.setProgressViewOffset(true, circleHeightStart, circleHeightEnd);

        postAdButtonView = view.findViewById(R.id.postAdButton);
        postAdButtonView.setOnClickListener(this);

        View topBarButtons = view.findViewById(R.id.topBarButtons);
        topBarButtons.setVisibility(View.VISIBLE);

        // Worked values: the top bar slides up by 50 dp (passed negated as an upward offset), and
        // the post-ad button slides down by 40 dp plus the normal floating button size so it
        // leaves the screen completely.
        int marginOfTopHeader = (int) ViewUtils.convertDpToPixel(50, getActivity());
        int marginOfFooter = (int) ViewUtils.convertDpToPixel(40, getActivity()) + getResources().getDimensionPixelSize(R.dimen.fab_size_normal);
        QuickReturnListViewOnScrollListener listener = new QuickReturnListViewOnScrollListener(QuickReturnType.BOTH, topBarButtons, -marginOfTopHeader, postAdButtonView, marginOfFooter);
        ((NotifyingListView) mainList).setOnScrollListener(listener);
        // The quick-return listener takes the list's single scroll listener slot, so scroll events
        // reach this fragment only through this extra registration.
        listener.registerExtraOnScrollListener(this);

        totalResultsView = (TextView) view.findViewById(R.id.totalResults);

        categoryButton = view.findViewById(R.id.categoryButton);
        categoryButton.setOnClickListener(this);
        categoryTopText = (TextView) view.findViewById(R.id.categoryTopText);
        categoryBottomText = (TextView) view.findViewById(R.id.categoryBottomText);

        filtersButton = view.findViewById(R.id.filtersButton);
        filtersLocationIcon = (ImageView) view.findViewById(R.id.filterLocationIcon);
        filtersActiveIcon = (ImageView) view.findViewById(R.id.filterActiveIcon);
        filtersButton.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        setDividerBaseOnListType();
        CircleImageView sellIcon = new CircleImageView(getActivity(), getResources().getColor(R.color.floating_action_button_bg_pressed), 50);
        sellIcon.setImageResource(R.drawable.ic_action_sell);
        return view;
    }

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View emptyView = inflater.inflate(R.layout.error_layout, container, false);
        ((TextView) emptyView.findViewById(R.id.errorTitle)).setText(R.string.empty_result);
        ((ImageView) emptyView.findViewById(R.id.errorImage)).setVisibility(View.GONE);
        Button errorButton = (Button) emptyView.findViewById(R.id.errorButton);
        errorButton.setText(R.string.filters);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterScreen();
            }
        });
        return emptyView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.postAdButton:
                // Post-ad pre-selects the current category only when it is an adding category and
                // a leaf (childs null or empty); a category with children, or one not found, opens
                // the generic post-ad screen instead.
                ParameterField categoryField = TablicaApplication.getCurrentParametersController().getCategory();
                Category category = Categories.findCategory(getActivity(), categoryField.value);
                if(category != null && category.isAddingCategory() && (category.childs == null || category.childs.size() == 0)){
                    PostAdActivity.startPostAdActivity(getActivity(), categoryField.value);
                }else {
                    PostAdActivity.startPostAdActivity(getActivity());
                }
                break;
            case R.id.categoryButton:
                // The picked category comes back in onActivityResult through
                // Search.handleCategoryPick.
                CategoryPickActivity.startActivityForResult(this, false, true);
                break;
            case R.id.filtersButton:
                showFilterScreen();
                break;
            default:
                break;
        }
    }

    private void showFilterScreen() {
        // Passes the live fields map of the shared controller; the result is handled in
        // onActivityResult through Search.handleFiltering.
        LinkedHashMap<String, ParameterField> params = TablicaApplication.getCurrentParametersController().getFields();
        AdsFilteringActivity.startForResult(this, params);
    }

    @Override
    public void onRefresh() {
        // Clearing the flag makes loadData take the first-page loader 0 path instead of loading
        // the next page; reloadData passes true here after rebuilding the adapter, a swipe passes
        // false.
        initialDataLoaded = false;
        loadInitialData(false);
    }

    @Override
    public void loadData() {
        super.loadData();
        if (!initialDataLoaded) {
            getLoaderManager().initLoader(0, null, callbacks);
        } else {
            startNextPageLoad(nextDataUrl);
        }
    }

    @Override
    public void startNextPageLoad(String nextUrl) {
        super.startNextPageLoad(nextUrl);
        Bundle args = new Bundle();
        args.putString("nextDataUrl", nextUrl);
        // initLoader reuses an existing loader with the same id and redelivers its last result,
        // which is why onLoadFinished destroys each loader once its data has arrived.
        getLoaderManager().initLoader(1, args, callbacks);
    }

    LoaderManager.LoaderCallbacks<TaskResponse<AdList>> callbacks = new LoaderManager.LoaderCallbacks<TaskResponse<AdList>>() {
        @Override
        public Loader<TaskResponse<AdList>> onCreateLoader(int id, Bundle args) {
            // Built from the shared fields on every call but used only for a first-page loader.
            Map<String, String> getParams = SearchHelper.getParamsFromFields(TablicaApplication.getCurrentParametersController().getFields());
            Loader<TaskResponse<AdList>> adsLoader;
            // Loader 0 is started with null args, so the presence of the nextDataUrl key alone
            // separates next-page loads from first-page loads.
            if (args != null && args.containsKey("nextDataUrl")) {
                adsLoader = new RegularAdsListLoader(getActivity(), args.getString("nextDataUrl"));
            } else {
                // Timing covers only first-page loads and stops in onLoadFinished; the checker is
                // built with a 4000 ms limit whose listener offers the slow-connection dialog.
                differenceChecker.startMesauring();
                adsLoader = new RegularAdsListLoader(getActivity(), getParams);
            }
            return adsLoader;
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<AdList>> loader, TaskResponse<AdList> data) {
            if (loader instanceof RegularAdsListLoader) {
                // The loader itself reports whether it fetched the first page; the id is not
                // consulted here.
                boolean isInitial = ((RegularAdsListLoader) loader).isFirstPage();
                onDataLoaded(data, isInitial);
                if (isInitial) {
                    differenceChecker.stopMeasuring();
                    // Refreshes the "n / total" counter for the current scroll position once a new
                    // first page is in.
                    currentVisibleItemChange(mainList.getFirstVisiblePosition());
                    // Each new first page re-asks the server whether this exact search is
                    // observed, since the parameters may have changed.
                    checkIsObserved();
                    // Destroying the finished loader lets the next initLoader with this id create
                    // a fresh loader instead of handing back this result.
                    getLoaderManager().destroyLoader(0);
                } else {
                    getLoaderManager().destroyLoader(1);
                }
            }
            // Stops the pull-to-refresh spinner after any load, whether or not a swipe started it.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        @Override
        public void onLoaderReset(Loader<TaskResponse<AdList>> loader) {
        }
    };

    protected void trackListingView() {
        ParameterField query = TablicaApplication.getCurrentParametersController().get(ParameterFieldKeys.QUERY);

        if (query != null && !TextUtils.isEmpty(query.getValue())) {
        }

        ParameterField city = TablicaApplication.getCurrentParametersController().get("city_id");
        ParameterField region = TablicaApplication.getCurrentParametersController().get("region_id");

        // Joined as city then region with one space, e.g. city "5" and region "3" give "5 3", only
        // city gives "5 " and only region gives "3".
        String trackedRegion = "";

        if (city != null && !TextUtils.isEmpty(city.getValue())) {
            trackedRegion = city.getValue()+" ";
        }
        if (region != null && !TextUtils.isEmpty(region.getValue())) {
            trackedRegion += region.getValue();
        }

        if (!TextUtils.isEmpty(trackedRegion)) {
        }

        // The category field must be a CategoryParameterField, or this cast throws
        // ClassCastException.
        CategoryParameterField category = (CategoryParameterField) TablicaApplication.getCurrentParametersController().getCategory();

        if (category != null && !TextUtils.isEmpty(category.getDisplayValue())) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Search.handleCategoryPick(requestCode, resultCode, data, getActivity())) {
            // When handleCategoryPick returns true, data is taken to be non-null and to carry a
            // "category" parcelable.
            SimpleCategory selectedCategory = data.getParcelableExtra("category");

            // Config.userChangedListType is set by toggleViewType(int), so once the user has
            // chosen a list type, a category's own view type no longer overrides it.
            if (!Config.userChangedListType) {
                Config.setViewTypeByString(selectedCategory.viewType);
            }
            // Extra fields and the order for the new category must be in place before reloadData,
            // because the loader builds its query from the current fields.
            addExtraFields(selectedCategory.id);
            resetOrderOrRetainCurrent(selectedCategory.id);
            reloadData();
        } else if (Search.handleFiltering(requestCode, resultCode, data, getActivity())) {
            // Filtering keeps the current category but may leave an order key that category no
            // longer offers, so the order is re-validated before reloading.
            resetOrderOrRetainCurrent(TablicaApplication.getCurrentParametersController().getCategory().value);
            reloadData();

        }

        if (requestCode == AdActivity.AD_ACTIVITY_REQUEST_CODE) {
            // Replaces the list contents with the shared CurrentAdsController ads list, so the
            // list matches what the ad screen last held.
            if (CurrentAdsController.ads != null) {
                this.data.clear();
                this.data.addAll(CurrentAdsController.ads);
                getAdapter().notifyDataSetChanged();
            }
            if (data != null) {
                // Falls back to the current first visible position when the result carries no
                // "position" extra.
                final int currentPosition = data.getIntExtra("position", mainList.getFirstVisiblePosition());
                // The 50 ms delay lets the list process notifyDataSetChanged before the selection
                // is applied.
                mainList.postDelayed(new Runnable(){
                    public void run() {
                        mainList.setSelection(currentPosition);
                    }
                }, 50);

            }
        }
    }

    /**
     * Keeps the current order when the category's order list contains it and otherwise blanks it;
     * a null category id is looked up as "0", and when the category has no orders the value is
     * left alone.
     */
    private void resetOrderOrRetainCurrent(String categoryId) {
        ValueValues orders = TablicaApplication.getParametersController().getOrders(categoryId != null?categoryId:"0");
        if(orders != null) {
            ParameterField orderParam = TablicaApplication.getCurrentParametersController().get("order");
            String orderValue = orderParam.value;
            if (orders.keys.contains(orderValue)) {
                return;
            } else {
                // Example: with "filter_float_price:asc" set and a new category that lacks it, the
                // value becomes "", which appendCategoryDependedMenu shows by checking the first
                // order item.
                orderParam.value = "";
            }
        }
    }

    /**
     * Empties data before building the new adapter over it, applies the current list type and
     * retry listener, and clears initialDataLoaded so loadData starts a first-page load with the
     * fields as they are now.
     */
    private void reloadData() {
        hideEmptyDataContainer();
        data.clear();
        adapter = createAdapter(data);
        getAdapter().setListType(Config.listType);
        adapter.setRetryListener(RefreshableAdsListLoadDataFragment.this);
        mainList.setAdapter(adapter);
        initialDataLoaded = false;
        loadInitialData(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ad_list, menu);
        // The second item of R.menu.ad_list must carry a submenu; the category's sort orders are
        // appended into it before the base class adds its own items.
        appendCategoryDependedMenu(menu.getItem(1).getSubMenu());
        super.onCreateOptionsMenu(menu, inflater);

        searchItem = menu.findItem(R.id.action_search);
        searchView = (CustomSearchView) MenuItemCompat.getActionView(searchItem);
        // Lets an empty query be submitted, which submitQuery turns into clearing the query.
        searchView.acceptEmptySubmit(true);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Hides the overflow item while the search view is open and shows it again on
                // collapse.
                menu.findItem(R.id.overflow).setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                menu.findItem(R.id.overflow).setVisible(true);
                return true;
            }
        });
        // hide just after create
        MenuItemCompat.collapseActionView(searchItem);
        // Suggestion clicks come back through onSuggestItemClickListener and typed submits through
        // onSearchSubmitted.
        NativeSearchHandler searchHandler = new NativeSearchHandler(searchView, new QuerySuggestionsFactory(), new QuerySuggestionsAdapterFactory());
        searchHandler.setSuggestionClickListener(this);
        searchHandler.setSubmitListener(this);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-fills the search box with the current query when it is opened, without
                // submitting it.
                ParameterField queryParam = TablicaApplication.getCurrentParametersController().getQuery();
                searchView.setQuery(queryParam.value, false);
            }
        });

        // The isAdded check guards getString, which needs the fragment attached to an activity.
        if (isAdded()) {
            if (isObserved) {
                menu.findItem(R.id.action_favourite).setTitle(getString(R.string.dont_observe_search))
                        .setIcon(R.drawable.action_star_selected);
            } else {
                menu.findItem(R.id.action_favourite).setTitle(getString(R.string.observe_search))
                        .setIcon(R.drawable.action_star_unselected);
            }
            // When observed searches are turned off in the application config, the star item is
            // hidden whatever isObserved holds.
            if (!Config.getConfiguration().applicationConfig.showObservedSearches) {
                menu.findItem(R.id.action_favourite).setVisible(false);
            }
        }
        markListType(menu);
    }

    /**
     * Builds one checkable menu item per sort order of the current category, dropping price orders
     * when the price filter holds a non-numeric value, and records each item's key in
     * availableOrders.
     */
    protected void appendCategoryDependedMenu(Menu menu) {
        ParamFieldsController paramsController = TablicaApplication.getCurrentParametersController();
        ParameterField category = paramsController.getCategory();
        if (category != null) {
            String categoryId = category.value;
            ParametersController parametersController = TablicaApplication.getParametersController();
            ValueValues orders = parametersController.getOrders(categoryId == null ? "0" : categoryId);
            if (orders != null) {
                int longestOrder = 0;
                for (String key : orders.keys) {
                    String value = orders.vals.get(key);
                    if (value.length() > longestOrder) {
                        longestOrder = value.length();
                    }
                }

                // When any price filter value is non-numeric, every order key containing "price"
                // is removed below.
                boolean isPriceNotSetOrNumeric = checkIfPriceIsNumericOrNotSet();

                // The "order" field must exist in the shared controller, or this call throws
                // NullPointerException.
                String orderValue = paramsController.get("order").value;

                int i=0;
                boolean shouldCheck;
                ArrayList<String> orderKeys = new ArrayList<String>(orders.keys);

                if (!isPriceNotSetOrNumeric) {
                    // Walks backwards so removing an entry does not shift the indices still to
                    // visit; e.g. keys [created_at:desc, filter_float_price:asc,
                    // filter_float_price:desc] with a price of "abc" leave only created_at:desc.
                    for (int index = orderKeys.size()-1; index>=0; index--) {
                        if (orderKeys.get(index).contains("price")) {
                            orderKeys.remove(index);
                        }
                    }
                }
                // The item matching the current order is checked; with no order set, the first
                // item (i == 0) is checked instead.
                for (String key : orderKeys) {
                    shouldCheck = false;
                    if (key.equals(orderValue)) {
                        shouldCheck = true;
                    } else if (i==0 && TextUtils.isEmpty(orderValue)) {
                        shouldCheck = true;
                    }
                    availableOrders.put(i, key);
                    String value = orders.vals.get(key);
                    // Item id and order are both i, and onOptionsItemSelected reads getOrder back
                    // to find the key in availableOrders.
                    menu.add(GROUP_ORDER, i, i, value).setIcon(getOrderIcon(key)).setVisible(true).setCheckable(true).setChecked(shouldCheck);
                    i++;
                }

                // An exclusive checkable group, so checking one order unchecks the others.
                menu.setGroupCheckable(GROUP_ORDER, true, true);
            }
        }
    }

    /**
     * Returns true when there is no price field, it is not a PriceParameterField, its map is null,
     * or every non-empty value parses with Float.parseFloat; e.g. {from:"100", to:""} gives true
     * and {from:"abc"} gives false.
     */
    private boolean checkIfPriceIsNumericOrNotSet() {
        ParamFieldsController paramsController = TablicaApplication.getCurrentParametersController();
        ParameterField price = paramsController.getPrice();
        if (price != null && price instanceof PriceParameterField) {
            PriceParameterField priceField = (PriceParameterField) price;

            if (priceField.value != null) {
                for (Map.Entry<String, String> entry : priceField.value.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        try {
                            Float.parseFloat(entry.getValue());
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Known order keys get latest, cheapest or most-expensive icons; salary orders share the price
     * icons, and any other key gets the overflow icon.
     */
    protected int getOrderIcon(String key) {
        return (key.equals("created_at:desc"))?R.drawable.action_latest:((key.equals("filter_float_price:asc") || key.equals("filter_float_salary_to:asc"))?R.drawable.action_cheapest:((key.equals("filter_float_price:desc") || key.equals("filter_float_salary_to:desc"))?R.drawable.action_expensive:R.drawable.ic_action_overflow));
    }


    @Override
    public String onSuggestItemClickListener(Object item) {
        String value = null;
        if (item instanceof SearchParam) {
            value = ((SearchParam) item).value;
            // Extra fields from the suggestion go into the shared parameters before submitQuery
            // reloads, so the new load includes them; the category label is refreshed afterwards.
            Search.setExtraFieldsFromAutocomplete(getActivity(), (SearchParam) item);
            submitQuery(value);

            setCategoryBaseOnParams();
        }
        return value;
    }

    @Override
    public void onSearchSubmitted(String value) {
        submitQuery(value);
    }

    /**
     * value must be non-null since its length is read; an empty string becomes null, which clears
     * the query and keeps it out of the search history.
     */
    private void submitQuery(String value) {
        if (value.length() < 1)
            value = null;

        if (value != null)
            HistoryStorage.addToSearchHistory(getActivity(), value);

        Trackers.track(ChooseSearchEvent.class, getActivity());
        tryToCloseNavigationDrawer();
        // The query must be stored before reloadData, because the first-page loader builds its
        // request from the current fields.
        Search.setQueryParameterFieldValue(value);
        reloadData();
        setTitleAndSubtitleBaseOnParams();

        MenuItemCompat.collapseActionView(searchItem);
    }

    private void tryToCloseNavigationDrawer() {
        // The activity may have no navigation drawer fragment, in which case nothing is closed.
        NavigationDrawerFragment frag = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (frag != null) frag.closeNavigationDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Sort items are found by group; getOrder gives back the index i used when the item was
        // added in appendCategoryDependedMenu.
        if (item.getGroupId() == GROUP_ORDER) {
            item.setChecked(true);
            TablicaApplication.getCurrentParametersController().get("order").value = availableOrders.get(item.getOrder());
            reloadData();
            handled = true;
        } else {
        // Handle item selection
            switch (item.getItemId()) {
                case R.id.action_search:
                    handled = true;
                    break;
                case R.id.action_favourite:
                    toggleObserveSearch();
                    handled = true;
                    break;
                case R.id.action_viewtype_gallery:
                    // 3 is the list type set from the gallery item and 2 the one set from the list
                    // item, matching markListType.
                    toggleViewType(3);
                    handled = true;
                    break;
                case R.id.action_viewtype_list:
                    toggleViewType(2);
                    handled = true;
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Shows the current query in quotes as the action bar subtitle, e.g. query bike gives the
     * subtitle "bike" in quotation marks; with no query the subtitle is cleared.
     */
    private void setTitleAndSubtitleBaseOnParams() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActionBarActivity) {
            ActionBar actionBar = ((ActionBarActivity)activity).getSupportActionBar();
            ParameterField queryParam = TablicaApplication.getCurrentParametersController().getQuery();
            if (queryParam != null && queryParam.value != null && !queryParam.value.equals("")) {
                actionBar.setTitle(getString(R.string.menu_browse_ads));
                actionBar.setSubtitle("\"" + queryParam.value + "\"");
            } else {
                actionBar.setTitle(getString(R.string.menu_browse_ads));
                actionBar.setSubtitle(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setCategoryBaseOnParams();
        setTitleAndSubtitleBaseOnParams();

        IntentFilter filter = new IntentFilter();
        filter.addAction("pl.tablica.ObserveSearchService");

        getActivity().registerReceiver(observedSearchReceiver, filter);

        setLocationIconBaseOnParams();
        setFilterIconBaseOnParams();
    }

    @Override
    public void onDataLoaded(TaskResponse data, boolean initial) {
        super.onDataLoaded(data, initial);

        ListingTrackPage listingLoad = prepareTrackListingBaseOnParams();

        if (initial) {
            // The raw TaskResponse is cast to AdList here; a first page with null data counts as
            // no filters and page 0.
            AdList adsList = (AdList) data.data;

            if (adsList != null && adsList.labels != null && adsList.labels.parametersCount > 1) {
                usingFilters = true;
            } else {
                usingFilters = false;
            }

            setFilterIconBaseOnParams();

            if (adsList != null && adsList.ads != null && adsList.ads.size() > 0) {
                listingLoad.setPage(1);
            } else {
                listingLoad.setPage(0);
            }

        } else {
            if (data.data != null) {
                listingLoad.setPage(((AdList) data.data).page);
            }
        }

        listingLoad.track(getActivity());
        trackListingView();

        // Records how many ads are held in total, across all loaded pages, for crash reports.
        Crashlytics.setInt("ads downloaded", this.data.size());
    }

    /**
     * Fills the tracking page from fields that have a display value; parent category names take
     * hierarchy levels 0 to n-1 and the category itself level n, e.g. two parents give levels 0
     * and 1 plus the category at 2.
     */
    private ListingTrackPage prepareTrackListingBaseOnParams() {
        //track listing load
        ListingTrackPage listingLoad = new ListingTrackPage();
        ParamFieldsController params = TablicaApplication.getCurrentParametersController();


        if (params.fieldExistsAndHasDisplayValue(ParameterFieldKeys.CATEGORY)) {
            ParameterField category = params.get(ParameterFieldKeys.CATEGORY);
            if (category instanceof CategoryParameterField) {
                ArrayList<SerializablePair<String, String>> parents = ((CategoryParameterField) category).parentsList;
                // With a CategoryParameterField whose parentsList is null, no category is tracked
                // at all.
                if (parents != null) {
                    int hierarchyLevel = 0;
                    for (SerializablePair<String, String> parentCategory : parents) {
                        String name = parentCategory.second;
                        listingLoad.setCategoryHierarchy(hierarchyLevel, name);
                        hierarchyLevel++;
                    }
                    listingLoad.setCategoryHierarchy(hierarchyLevel, params.getCategory().displayValue);
                }
            } else {
                listingLoad.setCategory(params.getCategory().displayValue);
            }
        }
        if (params.fieldExistsAndHasDisplayValue("region_id")) {
            listingLoad.setProvince(params.getRegion().displayValue);
        }
        if (params.fieldExistsAndHasDisplayValue("city_id")) {
            listingLoad.setCity(params.getCity().displayValue);
        }
        if (params.fieldExistsAndHasDisplayValue(ParameterFieldKeys.QUERY)) {
            listingLoad.setKeyword(params.getQuery().displayValue);
        }

        return listingLoad;
    }

    private void setLocationIconBaseOnParams() {
        // The location icon shows only when a city is chosen with a display value; a region alone
        // does not show it.
        if (TablicaApplication.getCurrentParametersController().getCity() != null && !TextUtils.isEmpty(TablicaApplication.getCurrentParametersController().getCity().displayValue)) {
            filtersLocationIcon.setVisibility(View.VISIBLE);
        } else {
            filtersLocationIcon.setVisibility(View.GONE);
        }
    }

    private void setFilterIconBaseOnParams() {
        // usingFilters is set in onDataLoaded from the first page's label count.
        if (usingFilters) {
            filtersActiveIcon.setVisibility(View.VISIBLE);
        } else {
            filtersActiveIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setSubtitle(null);
        }
        try {
            // unregisterReceiver throws when the receiver is not registered; any exception here is
            // ignored.
            getActivity().unregisterReceiver(observedSearchReceiver);
        } catch (Exception e) {
        }

    }

    private ActionBar getSupportActionBar() {
        FragmentActivity activity = getActivity();
        return activity instanceof ActionBarActivity ? ((ActionBarActivity)activity).getSupportActionBar() : null;
    }

    /**
     * Picks one of three layouts: "all categories" when there is no category or its value is "0"
     * or empty, a single two-line name for a category whose value equals its parent id, or the
     * name on one line with the parent name above it.
     */
    protected void setCategoryBaseOnParams() {
        // The category field must be a CategoryParameterField, or this cast throws
        // ClassCastException.
        CategoryParameterField categoryParam = (CategoryParameterField) TablicaApplication.getCurrentParametersController().getCategory();
        if (categoryParam == null || categoryParam.value == null) {
            setToAllCategories();
        } else if (categoryParam != null && categoryParam.value != null) {
            categoryBottomText.setEllipsize(TextUtils.TruncateAt.END);
            if (categoryParam.value.equals(categoryParam.getParentCategoryId())) {
                categoryTopText.setVisibility(View.GONE);
                categoryBottomText.setText(categoryParam.displayValue);
                categoryBottomText.setMaxLines(2);
            } else {
                if (categoryParam.value.equals("0") || TextUtils.isEmpty(categoryParam.value)) {
                    setToAllCategories();
                } else {
                    categoryBottomText.setText(categoryParam.displayValue);
                    categoryBottomText.setMaxLines(1);
                    String parentName = categoryParam.getParentCategoryName();
                    if (parentName != null) {
                        categoryTopText.setVisibility(View.VISIBLE);
                        categoryTopText.setText(parentName);
                    } else {
                        categoryTopText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void setToAllCategories() {
        // Both texts are made visible again, since the other layouts may have hidden the top one.
        categoryTopText.setVisibility(View.VISIBLE);
        categoryTopText.setText(R.string.all);

        categoryBottomText.setVisibility(View.VISIBLE);
        categoryBottomText.setText(R.string.categories);
        categoryBottomText.setMaxLines(1);
    }

    /**
     * Listener received when the search succeeded or an error occurred
     */
    private BroadcastReceiver observedSearchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("status").equals("pl.tablica.ObserveSearchService.READY")) {
                onObservedSearchReady();
            } else
                if (intent.getStringExtra("status").equals("pl.tablica.ObserveSearchService.ERROR")) {
                ToastUtil.show(RefreshableAdsListLoadDataFragment.this.getActivity(), intent.getStringExtra("error"));
            }
        }
    };

    /**
     * Shows only the item for the type not in use and puts a check mark on the current type's
     * title; with type 2 the list item is hidden and the gallery item offered.
     */
    public void markListType(final Menu menu) {
        MenuItem list = menu.findItem(R.id.action_viewtype_list);
        MenuItem gallery = menu.findItem(R.id.action_viewtype_gallery);

        if (Config.listType == 2) {
            list.setVisible(false);
            gallery.setVisible(true);
            setCheckMark(menu, R.id.action_viewtype_list, true);
            setCheckMark(menu, R.id.action_viewtype_gallery, false);
        } else {
            list.setVisible(true);
            gallery.setVisible(false);
            setCheckMark(menu, R.id.action_viewtype_gallery, true);
            setCheckMark(menu, R.id.action_viewtype_list, false);
        }
    }

    protected void setCheckMark(final Menu menu, int id, boolean check) {
        MenuItem menuItem = menu.findItem(id);
        // Strips any earlier " ✓" first so repeated menu rebuilds do not stack marks, e.g. "List
        // ✓" becomes "List", then "List ✓" again if checked.
        String title = menuItem.getTitle().toString().replace(" ✓","");
        if (check) {
            title += " ✓";
        }
        menuItem.setTitle(title);
    }

    public void applyListType() {
        // Refresh list by changing the adapter instead of reloading data
        int firstVisiblePosition = mainList.getFirstVisiblePosition();
        // Setting the same adapter again makes the list rebuild its rows with the new type; the
        // selection is restored and the menu rebuilt so markListType runs again.
        getAdapter().setListType(Config.listType);
        mainList.setAdapter(adapter);
        mainList.setSelection(firstVisiblePosition);
        setDividerBaseOnListType();
        getActivity().supportInvalidateOptionsMenu();
    }

    private void setDividerBaseOnListType() {
        if(Config.listType == 2) {
            // Only type 2 gets a visible divider, 0.5 dp high; other types set the height to 0.
            mainList.setDivider(new ColorDrawable(Color.parseColor("#E8E8E8")));
            mainList.setDividerHeight((int) ViewUtils.convertDpToPixel(0.5f, getActivity()));
        } else {
            mainList.setDividerHeight(0);
        }
    }

    /**
     * Persists the choice under "liststyle" and sets userChangedListType so a picked category's
     * own view type no longer replaces it.
     */
    public void toggleViewType(int type) {
        Config.userChangedListType = true;
        Config.listType = type;
        Preferences.setPreference(getActivity(), "liststyle", Config.listType);

        applyListType();
    }

    /**
     * Flips between 2 and 3 in memory only, without saving it or marking it as the user's choice.
     */
    public void toggleViewType() {
        if (Config.listType == 2) {
            Config.listType = 3;
        } else {
            Config.listType = 2;
        }
        applyListType();
    }

    @Override
    protected void showEmptyDataContainer() {
        super.showEmptyDataContainer();
        // The counter stays hidden while the empty view is shown.
        totalResultsView.setVisibility(View.GONE);
    }

    @Override
    public void currentVisibleItemChange(int currentVisibleItem) {
        // With no total the counter is hidden; otherwise it shows a 1-based position, e.g.
        // position 0 of 120 rows shows "1 / 120".
        if(totalRows < 1){
            totalResultsView.setVisibility(View.GONE);
        } else {
            totalResultsView.setVisibility(View.VISIBLE);
            totalResultsView.setText(String.valueOf(currentVisibleItem + 1) + " / " +  String.valueOf(totalRows));
        }
    }

    public void toggleObserveSearch() {
        // Sends one of two modes to the service depending on the current isObserved. The
        // local flag flips only when the READY broadcast arrives.
        observeTogglePending = true;
        ObserveSearchService.startService(getActivity(), isObserved ? ObserveSearchService.UNOBSERVE : ObserveSearchService.OBSERVE,
                SearchHelper.getParamsFromFields(TablicaApplication.getCurrentParametersController()
                        .getFields()), "");
    }

    @Override
    public void onObservedSearchError(String error) {
        if (isAdded()) {
            Toast.makeText(this.getActivity(), getString(R.string.error_default), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onObservedSearchReady() {
        // Example: isObserved false, the star is tapped, the service reports READY, and the flag
        // becomes true with the "added" toast; a READY arriving with no pending toggle is ignored.
        if (isAdded() && observeTogglePending) {
            observeTogglePending = false;
            isObserved = !isObserved;

            Toast.makeText(
                    this.getActivity(),
                    getString(isObserved ? R.string.search_added_to_observed
                            : R.string.search_removed_form_observed),
                    Toast.LENGTH_SHORT).show();
            setObserveStarState();
        }
    }

    @Override
    public void onObservedSearchAlarmChange(String id, boolean alarm) {
    }

    /**
     * Asks the server for the current search's state in the background;
     * onTotalNumberOfAdsLoadedSuccessfully receives the answer.
     */
    protected void checkIsObserved() {
        GetTotalAdsTask getTotalAdsTask =
                new GetTotalAdsTask(this, SearchHelper.getParamsFromFields(TablicaApplication
                        .getCurrentParametersController().getFields()));
        TasksUtils.executeOnExecutorIfNewerAndroid(getTotalAdsTask, new String[0]);
    }

    @Override
    public void onTotalNumberOfAdsLoadedSuccessfully(AdsTotal counters) {
        // The server's value replaces any local flag, then the menu is rebuilt to match.
        isObserved = counters.isObserved;
        setObserveStarState();
    }

    /**
     * Rebuilding the menu reruns onCreateOptionsMenu, which picks the star icon and title from
     * isObserved and appends the order items again.
     */
    protected void setObserveStarState() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Swaps the category-specific fields in the shared map: extras are removed, the new category's
     * search and view field definitions are added as visible, and old values are carried over
     * where ranges match.
     */
    private void addExtraFields(String categoryId) {
        HashMap<String, ParameterField> params = TablicaApplication.getCurrentParametersController().getFields();
        HashMap<String, ParameterField> removedFields = SearchHelper.removeExtraParamsAndReturn(params);

        // An empty or null category id is looked up as "0".
        categoryId = TextUtils.isEmpty(categoryId)?"0":categoryId;
        for(ParameterField f : Search.getSearchFieldsDefinitionForCategory(categoryId, true)) {
            f.isVisible = true;
            params.put(f.name, f);
        }

        // View fields are put after search fields, so a view field replaces a search field with
        // the same name.
        for(ParameterField f: Search.getViewFieldsDefinitionForCategory(categoryId)) {
            f.isVisible = true;
            params.put(f.name, f);
        }

        AdsFilteringFragment.transferOldValuesToNewParamsIfSameRanges(params, removedFields);
    }

    private boolean usingFilters = false;
    /**
     * First-page loads slower than 4000 ms offer the slow-connection dialog.
     */
    private TimeDifferenceChecker differenceChecker = new TimeDifferenceChecker(4000L, new TimeDifferenceChecker.OnTimeDifferenceListener() {
        @Override
        public void onDifferenceBiggerThanLimit(long actualDifference, long limitDifference) {
            showSlowConnectionProposeDialog();
        }
    });

    private void showSlowConnectionProposeDialog() {
        // Offered once per process, never while list type 2 is in use, and only while the fragment
        // is visible; it is shown in the child fragment manager.
        if (!connectionSpeedDialogWasShown && Config.listType != 2 && isVisible()) {
            connectionSpeedDialogWasShown = true;
            SlowConnectionDialogFragment fragment = SlowConnectionDialogFragment.newInstance();
            fragment.show(getChildFragmentManager(), "slowConnectionDialog");
        }
    }

    @Override
    public void onSlowConnectionViewTypeChange() {
        toggleViewType(2);
    }
}
