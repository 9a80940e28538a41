/*
 * Lets the user pick a category from a fragment-hosted tree and hands the choice back to the
 * caller as an activity result. The static launchers write flags into the intent. onCreate reads
 * them back with defaults, picks one of three fragment factory overloads, and on recreation
 * recovers the existing fragment instead. When the fragment reports a selection through
 * onCategorySelected, the item is routed through Categories and the parent chain is flattened into
 * SimpleCategory values, trimmed when not adding. Both go back under the RESULT_KEY constants
 * before the activity finishes. Back presses first notify the fragment, then pop nested child back
 * stacks, and only then leave.
 */
package pl.velvolin.activities.pick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.velvolin.activities.BaseActivity;
import pl.velvolin.data.Category;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.fragments.categories.CategoryBaseFragment;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.interfaces.OnCategorySelectedListener;
import pl.velvolin.logic.Categories;
import pl.velvolin.tracker.trackers.events.ChooseCategoryEvent;

public class CategoryPickActivity extends BaseActivity implements OnCategorySelectedListener {
    /**
     * Shared by every launcher, so callers can match this result in onActivityResult.
     */
    public final static int REQUEST_CODE = 3444;

    public final static String EXTRA_KEY_IS_ADDING = "is_adding_key";
    public final static String EXTRA_KEY_COUNTERS_DOWNLOADED = "counters_are_downloaded_key";
    public final static String EXTRA_KEY_PRE_PRESSED_ITEM_POS = "pre_pressed_item_pos_key";
    public final static String EXTRA_KEY_COUNTER_PARAMS = "counter_params";

    public final static String RESULT_KEY_CATEGORY = "category";
    public final static String RESULT_KEY_PARENT_CATEGORIES = "parent_categories";

    protected boolean isAdding;
    protected boolean countersDownloaded;
    protected int prePressedItem;
    protected HashMap<String, String> counterParams;

    public static void startActivityForResult(Activity activity, boolean isAdding, boolean countersDownloaded) {
        Intent intent = new Intent(activity, CategoryPickActivity.class);
        intent.putExtra(EXTRA_KEY_IS_ADDING, isAdding);
        intent.putExtra(EXTRA_KEY_COUNTERS_DOWNLOADED, countersDownloaded);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startActivityForResult(Fragment fragment, boolean isAdding, boolean countersDownloaded) {
        Intent intent = new Intent(fragment.getActivity(), CategoryPickActivity.class);
        intent.putExtra(EXTRA_KEY_IS_ADDING, isAdding);
        intent.putExtra(EXTRA_KEY_COUNTERS_DOWNLOADED, countersDownloaded);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * isAdding is fixed to false here, and onCreate only honours the position when it is zero or
     * more.
     */
    public static void startActivityForResult(Activity activity, int prePressedFirstLevelPosition, boolean countersDownloaded) {
        Intent intent = new Intent(activity, CategoryPickActivity.class);
        intent.putExtra(EXTRA_KEY_IS_ADDING, false);
        intent.putExtra(EXTRA_KEY_COUNTERS_DOWNLOADED, countersDownloaded);
        intent.putExtra(EXTRA_KEY_PRE_PRESSED_ITEM_POS, prePressedFirstLevelPosition);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startActivityForResult(Fragment fragment, int prePressedFirstLevelPosition, boolean countersDownloaded) {
        Intent intent = new Intent(fragment.getActivity(), CategoryPickActivity.class);
        intent.putExtra(EXTRA_KEY_IS_ADDING, false);
        intent.putExtra(EXTRA_KEY_COUNTERS_DOWNLOADED, countersDownloaded);
        intent.putExtra(EXTRA_KEY_PRE_PRESSED_ITEM_POS, prePressedFirstLevelPosition);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * countersDownloaded is not put here, so onCreate falls back to its default of true. The
     * counter-params branch in onCreate passes false regardless.
     */
    public static void startActivityForResult(Fragment fragment, boolean isAdding, HashMap<String, String> counterParams) {
        Intent intent = new Intent(fragment.getActivity(), CategoryPickActivity.class);
        intent.putExtra(EXTRA_KEY_IS_ADDING, isAdding);
        intent.putExtra(EXTRA_KEY_COUNTER_PARAMS, counterParams);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    private CategoryBaseFragment baseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults for absent keys: isAdding true, countersDownloaded true, and prePressedItem -1,
        // which means no pre-pressed item.
        isAdding = intent.getBooleanExtra(EXTRA_KEY_IS_ADDING, true);
        countersDownloaded = intent.getBooleanExtra(EXTRA_KEY_COUNTERS_DOWNLOADED, true);
        prePressedItem = intent.getIntExtra(EXTRA_KEY_PRE_PRESSED_ITEM_POS, -1);
        if (intent.hasExtra(EXTRA_KEY_COUNTER_PARAMS)) {
            counterParams = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_KEY_COUNTER_PARAMS);
        }

        ImageLoaderInitializer.initImageLoaderIfNotInited(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is built only on a fresh start. After recreation the fragment manager
        // restores it, so adding again would stack a second copy; instead the field is re-read
        // from the content container.
        if (savedInstanceState == null) {
            // Branch order sets precedence: a pre-pressed position wins over counter params, which
            // win over the plain start.
            if (prePressedItem >= 0) {
                baseFragment = CategoryBaseFragment.newInstance(isAdding, countersDownloaded, prePressedItem);
            } else if (counterParams != null) {
                baseFragment = CategoryBaseFragment.newInstance(isAdding, false, counterParams);
            } else {
                baseFragment = CategoryBaseFragment.newInstance(isAdding, false, countersDownloaded);
            }
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, baseFragment).commit();
        } else {
            baseFragment = (CategoryBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment is notified first in every case. The activity then tries to pop a nested
        // child back stack, and it finishes through super only when nothing was popped.
        baseFragment.onBackPressed();
        if (!returnBackStackImmediate(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    /**
     * Try to find a fragment with items in it's back stack
     */
    private boolean returnBackStackImmediate(FragmentManager fm) {
        // Checks top-level fragments in order and acts only on the first one whose child back
        // stack is non-empty. If popping that stack fails, it recurses into that fragment's child
        // manager rather than trying later siblings. A null or empty list returns false.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment frag : fragments) {
                if (frag.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    if (frag.getChildFragmentManager().popBackStackImmediate()) {
                        return true;
                    } else {
                        return returnBackStackImmediate(frag.getChildFragmentManager());
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is treated like back, so nested category levels unwind one at a time instead of
            // closing the screen.
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCategorySelected(Category item, List<Category> parents) {
        // Parents are converted so they fit into a parcelable list extra for the result.
        ArrayList<SimpleCategory> simpleParents = new ArrayList<>();
        for (Category parent : parents) {
            simpleParents.add(new SimpleCategory(parent));
        }
        // The returned category may differ from the tapped item; its id is the one used to trim
        // the parents below.
        SimpleCategory cat = Categories.getRoutedCategory(this, item, isAdding);
        if (!isAdding) {
            simpleParents = clearDuplicatedParent(simpleParents, cat.id);
        }
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY_CATEGORY, cat);
        intent.putParcelableArrayListExtra(RESULT_KEY_PARENT_CATEGORIES, simpleParents);
        setResult(RESULT_OK, intent);
        new ChooseCategoryEvent().track(this);
        finish();
    }

    /**
     * Cuts off parent categories below found parent category. Parent category is searched by it's id.
     */
    private ArrayList<SimpleCategory> clearDuplicatedParent(ArrayList<SimpleCategory> simpleParents, String id) {
        // Keeps only the parents before the first one whose id matches. For example, ids [A, B, C]
        // with id B give [A], and a match at index 0 gives an empty list. With no match, the list
        // is returned unchanged.
        Integer indexOfParentToRemove = null;
        for (int i = 0; i < simpleParents.size(); i++) {
            if (simpleParents.get(i).id.equals(id)) {
                indexOfParentToRemove = i;
                break;
            }
        }
        if (indexOfParentToRemove != null && indexOfParentToRemove >= 0) {
            // A new list is built because subList is only a view backed by the old list.
            simpleParents = new ArrayList<>(simpleParents.subList(0, indexOfParentToRemove));
        }
        return simpleParents;
    }
}
