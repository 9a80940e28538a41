/*
 * Shows one level of categories as a list, each row built by SimpleCategoryArrayAdapter from the
 * level and adding flag held in the fragment arguments. Items come from the arguments, from saved
 * state, which wins when present, or later from setCategoryItemsAndSetAdapterToList. Lifecycle
 * order matters: onCreate reads the state, onActivityCreated lets subclasses prepare the list
 * before the adapter is attached, and onResume refreshes each item's counter from a
 * CategoryBaseFragment parent. Clicks go to the first listener found among the target fragment,
 * the parent fragment and the activity.
 */
package pl.velvolin.fragments.categories;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.activities.MainActivity;
import pl.velvolin.adapters.SimpleCategoryArrayAdapter;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.interfaces.OnCategoryListClickListener;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.CategoryTrackPage;

public class CategoryListFragment extends ListFragment {

    protected int level;
    protected boolean isAdding;
    protected ArrayList<SimpleCategory> categoryItems = new ArrayList<SimpleCategory>();
    protected SimpleCategoryArrayAdapter adapter;

    public static CategoryListFragment newInstance(int level, boolean isAdding) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putInt("level", level);
        args.putBoolean("isAdding", isAdding);
        fragment.setArguments(args);

        return fragment;
    }

    public static CategoryListFragment newInstance(ArrayList<SimpleCategory> categories, int level, boolean isAdding) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("categoryItems", categories);
        args.putInt("level", level);
        args.putBoolean("isAdding", isAdding);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("categoryItems")) {
                categoryItems = args.getParcelableArrayList("categoryItems");
            }
            // Missing keys read as 0 and false, so factories that leave them out produce a
            // level-0, non-adding list.
            level = args.getInt("level");
            isAdding = args.getBoolean("isAdding");
        }

        // Saved items replace the argument items, so items appended later and their counters
        // survive recreation.
        if (savedInstanceState != null) {
            categoryItems = savedInstanceState.getParcelableArrayList("categoryItems");
        }

        // The page hit is skipped only for the top level hosted in MainActivity; any deeper level
        // or other host is tracked.
        if (!(getActivity() instanceof MainActivity) || level > 0) {
            Trackers.track(CategoryTrackPage.class, getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //first set adapter to null, then create and re-set
        setListAdapter(null);
        // Runs while no adapter is attached, because ListView on older platforms accepts
        // addHeaderView only before setAdapter.
        initializeListBeforeAdapterSet();
        createAdapterAndSetToList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void initializeListBeforeAdapterSet() {
    }

    public void setCategoryItemsAndSetAdapterToList(List<SimpleCategory> categoryItems) {
        // Appends rather than replaces, so passing the same list twice shows each category twice;
        // a new adapter is then built over the whole list.
        this.categoryItems.addAll(categoryItems);
        createAdapterAndSetToList();
    }

    private void createAdapterAndSetToList() {
        adapter = new SimpleCategoryArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, categoryItems, level, isAdding);
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        onNumberOfAdsChanged();
    }

    /**
     * Does nothing unless the parent is a CategoryBaseFragment, which is asked for each category's
     * counter by id before the list redraws. The adapter must already exist, which holds from
     * onResume because onActivityCreated runs first.
     */
    public void onNumberOfAdsChanged() {
        Fragment parentFrag = getParentFragment();
        if (parentFrag != null && parentFrag instanceof CategoryBaseFragment) {
            CategoryBaseFragment categoriesFragment = (CategoryBaseFragment) parentFrag;
            for (SimpleCategory category : categoryItems) {
                //TODO: to jest niezwykle nieoptymalne
                category.counter = categoriesFragment.getCounterForCategory(category.id);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("categoryItems", categoryItems);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        OnCategoryListClickListener listener = getCategoryClickListener();
        if (listener != null) {
            // Position indexes categoryItems directly, which assumes no header rows;
            // HeaderCategoryListFragment shifts it by one.
            SimpleCategory cat = categoryItems.get(position);
            listener.onCategoryClicked(cat, position);
        }
    }

    /**
     * A target fragment, when set, decides alone: if it doesn't implement the interface the result
     * is null and neither parent nor activity is tried. A parent fragment likewise takes
     * precedence over the activity.
     */
    protected OnCategoryListClickListener getCategoryClickListener() {
        Fragment targetFragment = getTargetFragment();
        Fragment parentFragment = getParentFragment();

        if(targetFragment != null) {
            if(targetFragment instanceof OnCategoryListClickListener)
                return (OnCategoryListClickListener)targetFragment;
        }
        else if(parentFragment != null) {
            if(parentFragment instanceof OnCategoryListClickListener)
                return (OnCategoryListClickListener)parentFragment;
        }
        else if(getActivity() instanceof OnCategoryListClickListener)
            return (OnCategoryListClickListener)getActivity();
        return null;
    }
}
