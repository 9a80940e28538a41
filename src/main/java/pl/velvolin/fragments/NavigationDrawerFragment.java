/*
 * The side menu's list of rows, and what a tap on each row does. The activity must call setUp
 * after its layout exists, because the content id, the drawer and the toggle are only set there.
 * From then on the toggle drives the home button and redraws the rows each time the drawer opens.
 * A tap closes the drawer, then either replaces the content with a section fragment or starts
 * another screen. When a section is shown, showSection marks its row and takes the action bar
 * title from the row's index.
 */
package pl.velvolin.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import pl.velvolin.R;
import pl.velvolin.activities.PostAdActivity;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.adapters.MainMenuAdapter;
import pl.velvolin.fragments.categories.MainPageCategoryBaseFragment;
import pl.velvolin.fragments.dialogs.AboutAppDialogFragment;
import pl.velvolin.fragments.lists.RefreshableAdsListLoadDataFragment;
import pl.velvolin.fragments.myaccount.MyOlxFragment;
import pl.velvolin.tracker.Trackers;

/**
 * The side menu of MainActivity. Its rows show a section in the activity's content or open a
 * screen of their own (post an ad, the help, contact and rules pages, the about dialog).
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Row positions in the adapter's order; positions 0 to 4 also index SECTION_TITLES.
     */
    public static final int ITEM_HOME = 0;
    public static final int ITEM_BROWSE_ADS = 1;
    public static final int ITEM_POST_AD = 2;
    public static final int ITEM_FAVOURITES = 3;
    public static final int ITEM_MY_OLX = 4;
    public static final int ITEM_HELP = 5;
    public static final int ITEM_CONTACT = 6;
    public static final int ITEM_RULES = 7;
    /**
     * Titles indexed by row position, so showSection must only be given the section rows 0 to 4.
     */
    private static final int[] SECTION_TITLES = {R.string.app_name, R.string.menu_browse_ads,
            R.string.menu_post_new_ad, R.string.menu_favourites, R.string.menu_my_olx};

    private MainMenuAdapter adapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private int contentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onOptionsItemSelected receive the home button, which the toggle handles.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The adapter also serves selectItem, which reads its row count, and refreshList.
        adapter = new MainMenuAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    /** Called by the activity once its layout is set: where sections go, and the drawer. */
    public void setUp(int contentId, DrawerLayout drawerLayout) {
        this.contentId = contentId;
        this.drawerLayout = drawerLayout;
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The toggle turns the action bar's home button into the drawer indicator and opens or
        // closes the drawer with it.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // counters and the user name may have changed since the menu was drawn
                refreshList();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is posted so it runs after the drawer has restored its open or closed state;
        // the indicator then matches that state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
    }

    /** Shows the row's section in place of the current one, dropping what was opened over it. */
    public void selectItem(int position) {
        selectItem(position, true);
    }

    /** Shows the row's section over the current one: Back returns to it. */
    public void selectItemWithoutClearingStack(int position) {
        selectItem(position, false);
    }

    private void selectItem(int position, boolean clearStack) {
        // The drawer closes in every case, including rows that start another screen.
        closeNavigationDrawer();
        // The rows' order is fixed; a BG build has no help, contact and rules rows, and "about"
        // is always the last row.
        if (position == adapter.getCount() - 1) {
            AboutAppDialogFragment.newInstance().show(getFragmentManager(), "about_app");
            return;
        }
        // Only rows other than "about" reach this switch. With all 9 rows, "about" is row 8. In a
        // build with 6 rows it is row 5, the value of ITEM_HELP, which is why the about check has
        // to come first.
        switch (position) {
            case ITEM_HOME:
                showSection(position, MainPageCategoryBaseFragment.newInstance(false, false), clearStack);
                break;
            case ITEM_BROWSE_ADS:
                showSection(position, new RefreshableAdsListLoadDataFragment(), clearStack);
                break;
            case ITEM_POST_AD:
                // Posting an ad opens its own activity, so the row mark and the title stay as they
                // were.
                PostAdActivity.startPostAdActivity(getActivity());
                break;
            case ITEM_FAVOURITES:
                showSection(position, ObservedTabFragment.newInstance(), clearStack);
                break;
            case ITEM_MY_OLX:
                showSection(position, MyOlxFragment.newInstance(), clearStack);
                break;
            case ITEM_HELP:
                // Of the web pages, only help is reported to the trackers.
                Trackers.trackView(getActivity(), Trackers.VIEW_HELP);
                WebViewActivity.startWebViewActivityWithPartialUrlAndParams(getActivity(), "help", getString(R.string.menu_help));
                break;
            case ITEM_CONTACT:
                WebViewActivity.startWebViewActivityWithPartialUrlAndParams(getActivity(), "contact", getString(R.string.menu_contact));
                break;
            case ITEM_RULES:
                WebViewActivity.startWebViewActivityWithPartialUrlAndParams(getActivity(), "rules", getString(R.string.menu_rules));
                break;
            // Any other position does nothing beyond closing the drawer.
            default:
                break;
        }
    }

    /** Puts a section's fragment into the activity's content and marks its row. */
    public void showSection(int position, Fragment section, boolean clearStack) {
        FragmentManager fm = getFragmentManager();
        if (clearStack) {
            // With a null name and INCLUSIVE, every back stack entry is popped. This runs at once,
            // before the replace below is committed, so earlier sections cannot be returned to
            // with Back.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction().replace(contentId, section);
        if (!clearStack) {
            // The replace is recorded only when the stack is kept, so Back undoes it and shows the
            // previous content.
            transaction.addToBackStack(null);
        }
        // commit throws if the activity has already saved its state.
        transaction.commit();
        adapter.setSelectedPosition(position);
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // The position indexes SECTION_TITLES, so it must be between 0 and 4.
        actionBar.setTitle(SECTION_TITLES[position]);
        // Clears any subtitle left by the previous section.
        actionBar.setSubtitle(null);
    }

    /** Draws the rows again: counters, the user name and the unread badge. */
    public void refreshList() {
        // The adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isDrawerOpen() {
        // Returns false, rather than failing, before setUp has supplied the drawer.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeNavigationDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is null until setUp has run.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button and opens or closes the drawer; any other item goes
        // to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
