/*
 * Hosts a drill-down category browser: loader 0 fetches the category tree, loader 1 fetches ad
 * counters, and each level is shown as a CategoryListFragment placed in the child container.
 * Clicking a category that has children pushes it onto categoryStack and opens its children as a
 * new list on the child back stack. Clicking one without children hands it and its ancestors to
 * the activity through OnCategorySelectedListener. Back presses pop the stack and reset the action
 * bar subtitle. The root list, the stack, the counters and the skipped top-level category go into
 * the saved-state bundle and are read back in onCreate, so a recreated fragment does not load
 * again.
 */
package pl.velvolin.fragments.categories;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import pl.velvolin.R;
import pl.velvolin.adapters.factories.QuerySuggestionsAdapterFactory;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.data.Category;
import pl.velvolin.data.SearchParam;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.helpers.SearchHelper;
import pl.velvolin.helpers.suggestions.CustomSearchView;
import pl.velvolin.helpers.suggestions.NativeSearchHandler;
import pl.velvolin.helpers.suggestions.QuerySuggestionsFactory;
import pl.velvolin.interfaces.OnBackPressedListener;
import pl.velvolin.interfaces.OnCategoryClickListener;
import pl.velvolin.interfaces.OnCategoryListClickListener;
import pl.velvolin.interfaces.OnCategorySelectedListener;
import pl.velvolin.interfaces.OnSearchSuggestionListener;
import pl.velvolin.logic.Categories;
import pl.velvolin.logic.Search;
import pl.velvolin.logic.loaders.CategoriesCountersLoader;
import pl.velvolin.logic.loaders.LoadCategoriesLoader;
import pl.velvolin.logic.tasks.TaskResponse;

public class CategoryBaseFragment extends Fragment implements LoaderManager.LoaderCallbacks<TaskResponse<ArrayList<Category>>>, OnCategoryListClickListener, FragmentManager.OnBackStackChangedListener, OnBackPressedListener, OnSearchSuggestionListener, NativeSearchHandler.OnSearchSubmitListener {

    /**
     * Counter strings keyed by category id. The counters loader fills this map and
     * getCounterForCategory reads it. It stays null until counters arrive, and always in adding
     * mode.
     */
    protected HashMap<String, String> numberOfAds;
    protected boolean isAdding;
    private static final String EXTRA_KEY_COUNTERS_DOWNLOADED = "counters_are_downloaded_key";
    private static final String EXTRA_KEY_IS_ADDING = "is_adding_key";
    private static final String EXTRA_KEY_IS_HOME_PAGE = "is_home_page";
    private static final String EXTRA_KEY_PRE_PRESSED_ITEM_POS = "pre_presesd_item_pos";
    public static final String EXTRA_KEY_COUNTER_PARAMS = "parent_categories";
    protected OnCategoryClickListener categoryClickListener;
    protected Boolean isLoading = false;
    /**
     * When set, loadCategoryItems shows the retry panel instead of starting a load.
     */
    protected Boolean isLoadedWithError = false;
    /**
     * The root list: the top-level categories, or the children of skippedCategory when
     * skipOneLevel is set.
     */
    protected ArrayList<Category> categoryItems = new ArrayList<Category>();
    /**
     * The path of opened categories. The top is the category whose children are on screen, and an
     * empty stack means the root list is showing.
     */
    protected Stack<Category> categoryStack = new Stack<Category>();
    protected View loadIndicator;
    protected View errorLayout;
    protected View postButton;
    protected MenuItem searchItem;
    protected CustomSearchView searchView;
    protected boolean isHomePage = true;
    protected boolean countersAreLoaded;
    protected HashMap<String, String> counterParams;
    /**
     * The top-level category chosen by prePressedPosition. It comes first in the parents passed
     * for a leaf.
     */
    protected Category skippedCategory;
    /**
     * Set only when a pre-pressed position argument is present. The list then starts one level
     * deeper and its levels are numbered one higher.
     */
    protected boolean skipOneLevel = false;
    protected int prePressedPosition = 0;
    /**
     * Guards against adding the first list fragment twice. It is kept in the saved-state bundle.
     */
    private boolean mAlreadyLoaded;


    protected void showLoader() {
        loadIndicator.setVisibility(View.VISIBLE);
    }

    protected void hideLoader() {
        loadIndicator.setVisibility(View.GONE);
    }

    protected void showRetryError() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    protected void hideRetryError() {
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Same as the three-flag factory with isHomePage true.
     */
    public static CategoryBaseFragment newInstance(boolean isAdding, boolean countersAreLoaded) {
        return newInstance(isAdding, true, countersAreLoaded);
    }



    public static CategoryBaseFragment newInstance(boolean isAdding, boolean isHomePage, boolean countersAreLoaded) {
        CategoryBaseFragment fragment = new CategoryBaseFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_KEY_IS_ADDING, isAdding);
        args.putBoolean(EXTRA_KEY_COUNTERS_DOWNLOADED, countersAreLoaded);
        args.putBoolean(EXTRA_KEY_IS_HOME_PAGE, isHomePage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No home-page flag is stored, so onCreate falls back to true. The stored position turns on
     * skipOneLevel.
     */
    public static CategoryBaseFragment newInstance(boolean isAdding, boolean countersAreLoaded, int prePressedItemPosition) {
        CategoryBaseFragment fragment = new CategoryBaseFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_KEY_IS_ADDING, isAdding);
        args.putBoolean(EXTRA_KEY_COUNTERS_DOWNLOADED, countersAreLoaded);
        args.putInt(EXTRA_KEY_PRE_PRESSED_ITEM_POS, prePressedItemPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Counter params given here replace the location-based params the counters loader builds
     * otherwise.
     */
    public static CategoryBaseFragment newInstance(boolean isAdding, boolean isHomePage, HashMap<String, String> counterParams) {

        CategoryBaseFragment fragment = new CategoryBaseFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_KEY_IS_ADDING, isAdding);
        args.putSerializable(EXTRA_KEY_COUNTER_PARAMS, counterParams);
        args.putBoolean(EXTRA_KEY_IS_HOME_PAGE, isHomePage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Missing keys fall back to defaults: isAdding is false and isHomePage is true.
        isAdding = getArguments().getBoolean(EXTRA_KEY_IS_ADDING);
        isHomePage = getArguments().getBoolean(EXTRA_KEY_IS_HOME_PAGE, true);
        if (getArguments().containsKey(EXTRA_KEY_COUNTER_PARAMS)) {
            counterParams = (HashMap<String, String>) getArguments().getSerializable(EXTRA_KEY_COUNTER_PARAMS);
        }
        if (getArguments().containsKey(EXTRA_KEY_PRE_PRESSED_ITEM_POS)) {
            skipOneLevel = true;
            prePressedPosition = getArguments().getInt(EXTRA_KEY_PRE_PRESSED_ITEM_POS);
        }
        // Restores state only when a root list was saved. Adding the saved elements in order
        // rebuilds the stack with the same bottom-to-top order.
        if (savedInstanceState != null && savedInstanceState.containsKey("categoryItems")) {
            categoryItems = (ArrayList<Category>) savedInstanceState.getSerializable("categoryItems");
            Collection<Category> categoryStackList = (Collection<Category>) savedInstanceState.getSerializable("categoryStack");
            if (categoryStackList != null) {
                categoryStack = new Stack<Category>();
                categoryStack.addAll(categoryStackList);
            }
            numberOfAds = (HashMap<String, String>) savedInstanceState.getSerializable("numberOfAds");
            mAlreadyLoaded = savedInstanceState.getBoolean("mAlreadyLoaded");
            skippedCategory = (Category) savedInstanceState.getSerializable("skippedCategory");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories_list, container, false);
        loadIndicator = view.findViewById(R.id.loadIndicator);
        errorLayout = view.findViewById(R.id.errorLayout);
        postButton = view.findViewById(R.id.postAdButton);
        TextView errorTitleView = (TextView) view.findViewById(R.id.errorTitle);
        Button errorButton = (Button) view.findViewById(R.id.errorButton);
        errorButton.setOnClickListener(retryListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getChildFragmentManager().addOnBackStackChangedListener(this);
        // Adds the empty first list only on a fresh start. After recreation the child fragment
        // manager brings back its own fragments, and loadCategoryItems then either fills them or
        // just hides the indicators.
        if (savedInstanceState == null && !mAlreadyLoaded) {
            mAlreadyLoaded = true;
            addFirstCategoryListFragment();
        }
        loadCategoryItems();
    }

    public void initializeListBeforeAdapterSet() {

    }

    /**
     * restartLoader drops any existing counters loader, so counters are fetched again with the
     * current params. initLoader would hand back the old result instead.
     */
    protected void forceReload() {
        getLoaderManager().restartLoader(1, null, countersLoaderCallback);
    }

    /**
     * Three cases. With nothing loaded and no earlier error, loader 0 starts and its callback
     * shows the spinner. After an earlier error, the retry panel is shown. When items are already
     * present, for example restored from the bundle, both indicators are only hidden.
     */
    protected void loadCategoryItems() {
        if (categoryItems.size() == 0 && !isLoadedWithError) {
            hideRetryError();
            getLoaderManager().initLoader(0, null, this);
        } else if (isLoadedWithError) {
            showRetryError();
            hideLoader();
        } else {
            hideLoader();
            hideRetryError();
        }
    }

    /**
     * Retry works because onLoadFinished destroys loader 0, so initLoader here creates a fresh
     * loader through onCreateLoader and does not return the failed result.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideRetryError();
            getLoaderManager().initLoader(0, null, CategoryBaseFragment.this);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("categoryItems", categoryItems);
        outState.putSerializable("categoryStack", categoryStack);
        outState.putSerializable("numberOfAds", numberOfAds);
        // Drops the skipped category's children so only the category itself goes into the bundle.
        // This also changes the object held in skippedCategory.
        if (skippedCategory != null) {
            skippedCategory.childs = null;
        }
        outState.putSerializable("skippedCategory", skippedCategory);
        outState.putBoolean("mAlreadyLoaded", mAlreadyLoaded);
    }

    @Override
    public void onCategoryClicked(final SimpleCategory item, int listPosition) {
        if (!isRemoving()) {
            ArrayList<Category> children = categoryItems;
            if (categoryStack.size() > 0) {
                children = categoryStack.peek().childs;
            }
            if (listPosition < children.size()) {
                Category current = children.get(listPosition);
                // A category with children opens one level deeper, and the stack top then matches
                // the new list.
                if (current.childs.size() > 0) {
                    categoryStack.push(current);
                    openCategoryFragment(current.childs, true);
                    setSubTitleBaseOnCategory(current);
                } else {
                    // For a leaf, the parents come from the full tree when the item is related.
                    // Otherwise they are the skipped category followed by the stack from bottom to
                    // top; for example, skipped S and stack [A, B] give [S, A, B].
                    List<Category> parents = new ArrayList<>();
                    List<Category> parentsOfRelated = getParentsListIfIsRelated(item);
                    if (parentsOfRelated != null) {
                        parents = parentsOfRelated;
                    } else {
                        // the skipped top-level category comes first among the parents
                        if (skippedCategory != null) parents.add(skippedCategory);
                        parents.addAll(categoryStack);
                    }

                    // The leaf is pushed only for the showDetails call and popped right after, so
                    // the stack is unchanged once the leaf is handled.
                    categoryStack.push(current);
                    showDetails(current, parents);
                    categoryStack.pop();
                }

                // The listener hears about every click in range, leaf or not.
                if (categoryClickListener != null) {
                    categoryClickListener.onCategoryClicked(current);
                }
            }
        }
    }

    /**
     * Returns null when the item is not related or the full tree is not available, which makes the
     * caller build parents from the stack. When a list is found, its last element is removed
     * before it is returned.
     */
    private List<Category> getParentsListIfIsRelated(SimpleCategory item) {
        List<Category> list;
        if (item.isRelated) {
            ArrayList<Category> allCategories = Categories.getCategories();
            if (allCategories != null) {
                list = Categories.findNotRelatedCategoryWithParents(item.id, allCategories);
                if (list != null && list.size() > 0) {
                    list.remove(list.size() - 1);
                }
                return list;
            }
        }
        return null;
    }

    private void setSubTitleBaseOnCategory(Category category) {
        // The cast assumes the host is an ActionBarActivity. A null category clears the subtitle.
        ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (category != null) {
            bar.setSubtitle(category.name);
        } else {
            bar.setSubtitle(null);
        }
    }

    protected void openCategoryFragment(ArrayList<Category> childRows, boolean addToBackStack) {
        ArrayList<SimpleCategory> simpleCats = changeCategoryListToSimplecategories(childRows);
        // Level numbers start at 1 for the root list and grow with the child back stack. With one
        // back-stack entry the new list is level 2, or 3 when skipOneLevel is set. In adding mode
        // 0 is passed instead.
        int level = getChildFragmentManager().getBackStackEntryCount() + 1;
        if (skipOneLevel) {
            level++;
        }
        CategoryListFragment frag = initializeFragment(simpleCats, level);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Only forward navigation gets the slide animations and a back-stack entry, so a back
        // press plays the reverse slide.
        if (addToBackStack) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        }
        transaction.replace(R.id.container, frag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public ArrayList<SimpleCategory> changeCategoryListToSimplecategories(ArrayList<Category> categories) {
        ArrayList<SimpleCategory> simpleCats = new ArrayList<SimpleCategory>();
        for (Category childRow : categories) {
            simpleCats.add(new SimpleCategory(childRow));
        }
        return simpleCats;
    }

    protected CategoryListFragment initializeFirstFragment(int level) {
        CategoryListFragment frag = CategoryListFragment.newInstance(isAdding ? 0 : level, isAdding);
        return frag;
    }

    protected CategoryListFragment initializeFragment(ArrayList<SimpleCategory> categories, int level) {
        CategoryListFragment frag = CategoryListFragment.newInstance(categories,isAdding ? 0 : level , isAdding);
        return frag;
    }

    /**
     * The first list is created without items and without a back-stack entry. onLoadFinished fills
     * it later through setCategoryItemsAndSetAdapterToList.
     */
    protected void addFirstCategoryListFragment() {
        CategoryListFragment frag = initializeFirstFragment(1);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, frag);
        transaction.commit();
    }

    /**
     * Nothing happens when the activity does not implement OnCategorySelectedListener.
     */
    protected void showDetails(Category category, List<Category> parents) {
        Activity activity = getActivity();
        if (activity instanceof OnCategorySelectedListener) {
            ((OnCategorySelectedListener) activity).onCategorySelected(category, parents);
        }
    }

    @Override
    public Loader<TaskResponse<ArrayList<Category>>> onCreateLoader(int id, Bundle args) {
        isLoading = true;
        showLoader();
        // The spinner is shown as soon as loader 0 is created, and onLoadFinished hides it.
        return new LoadCategoriesLoader(getActivity().getApplicationContext(), isHomePage, !isAdding);
    }

    @Override
    public void onLoadFinished(Loader<TaskResponse<ArrayList<Category>>> loader, TaskResponse<ArrayList<Category>> data) {
        // On success the root list is replaced. With skipOneLevel, the category at
        // prePressedPosition in the loaded top level is taken; for example, position 2 makes the
        // third top-level category the skipped one and its children the root list.
        if (data.error == null) {
            isLoadedWithError = false;
            categoryItems.clear();
            if (skipOneLevel) {
                Category current = data.data.get(prePressedPosition);
                skippedCategory = current;
                categoryItems.addAll(current.childs);
                setSubTitleBaseOnCategory(current);
            } else {
                categoryItems.addAll(data.data);
            }
            // The first list fragment already on screen gets the new items directly.
            Fragment frag = getChildFragmentManager().findFragmentById(R.id.container);
            if (frag != null && frag instanceof CategoryListFragment) {
                List<SimpleCategory> simpleCats = changeCategoryListToSimplecategories(categoryItems);
                ((CategoryListFragment) frag).setCategoryItemsAndSetAdapterToList(simpleCats);
            }
            // Counters load only after the tree, because updateCounters writes into categoryItems.
            getLoaderManager().initLoader(1, null, countersLoaderCallback);
            hideLoader();
            hideRetryError();
        } else {
            isLoadedWithError = true;
            showRetryError();
            hideLoader();
        }

        // Destroying loader 0 after each result lets loadCategoryItems and the retry button start
        // a new load rather than receive this cached result again.
        getLoaderManager().destroyLoader(0);
        isLoading = false;
    }

    /**
     * Callbacks for loader 1, which fetches ad counts per category.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<HashMap<String, String>>> countersLoaderCallback = new LoaderManager.LoaderCallbacks<TaskResponse<HashMap<String, String>>>() {
        @Override
        public Loader<TaskResponse<HashMap<String, String>>> onCreateLoader(int id, Bundle args) {
            return new CategoriesCountersLoader(getActivity(), counterParams == null ? useLocationParams() : counterParams);
        }

        // Builds request params from the current city, region and distance fields, each keyed by
        // the field's own name.
        private Map<String, String> useLocationParams() {
            ParameterField cityField = TablicaApplication.getCurrentParametersController().getCity();
            ParameterField regionField = TablicaApplication.getCurrentParametersController().getRegion();
            ParameterField distanceField = TablicaApplication.getCurrentParametersController().getDistance();
            HashMap<String,ParameterField> cityParams = new HashMap<String, ParameterField>();
            cityParams.put(cityField.name,cityField);
            cityParams.put(regionField.name,regionField);
            cityParams.put(distanceField.name,distanceField);
            return SearchHelper.getParamsFromFields(cityParams);
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<HashMap<String, String>>> loader, TaskResponse<HashMap<String, String>> result) {

            // A failed result or adding mode leaves the counters untouched. Otherwise the counts
            // go into numberOfAds and into the category objects, and the visible list is told to
            // refresh.
            if (result.error == null && !isAdding) {
                numberOfAds = result.data;
                Categories.updateCounters(categoryItems, result.data);
                injectCounterValues();
            }
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<HashMap<String, String>>> loader) {

        }
    };

    @Override
    public void onLoaderReset(Loader<TaskResponse<ArrayList<Category>>> loader) {

    }

    @Override
    public void onBackStackChanged() {

    }

    /**
     * Returns null when counters are not loaded or have no entry for the id.
     */
    public String getCounterForCategory(String id) {
        String numberOfAdd = null;
        if (numberOfAds != null) {
            numberOfAdd = numberOfAds.get(id);
        }
        return numberOfAdd;
    }

    @Override
    public boolean onBackPressed() {
        Category category;
        if (categoryStack.size() > 0) {
            category = categoryStack.pop();
        }
        if (categoryStack.size() > 0) {
            category = categoryStack.peek();
            setSubTitleBaseOnCategory(category);
        } else {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        }
        return true;
    }

    /**
     * Does nothing in adding mode or when the container holds no CategoryListFragment.
     */
    private void injectCounterValues() {
        if (!isAdding) {
            Fragment frag = getChildFragmentManager().findFragmentById(R.id.container);
            if (frag != null && frag instanceof CategoryListFragment) {
                ((CategoryListFragment) frag).onNumberOfAdsChanged();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search menu appears only when browsing in a MainPageCategoryBaseFragment. The
        // handler sends suggestion clicks and submits back to this fragment.
        if (!isAdding && this instanceof MainPageCategoryBaseFragment) {
            inflater.inflate(R.menu.menu_categories_search, menu);
            searchItem = menu.findItem(R.id.action_search);
            searchView = (CustomSearchView) MenuItemCompat
                    .getActionView(searchItem);
            NativeSearchHandler searchHandler = new NativeSearchHandler<>(searchView, new QuerySuggestionsFactory(), new QuerySuggestionsAdapterFactory());
            searchHandler.setSuggestionClickListener(this);
            searchHandler.setSubmitListener(this);
        }
    }

    @Override
    public String onSuggestItemClickListener(Object item) {
        String value = null;
        if (item instanceof SearchParam) {
            SearchParam searchParam = (SearchParam) item;
            value = searchParam.value;
            Search.setExtraFieldsFromAutocomplete(getActivity(), searchParam);
        }
        return value;
    }

    @Override
    public void onSearchSubmitted(String query) {
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Category> getCategoriesList() {
        return categoryItems;
    }
}
