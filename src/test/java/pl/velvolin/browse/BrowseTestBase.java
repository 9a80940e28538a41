package pl.velvolin.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.config.Config;
import pl.velvolin.data.Ad;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.data.location.BaseLocation;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.fragments.lists.AdsListLoadDataFragment;
import pl.velvolin.fragments.lists.RefreshableAdsListLoadDataFragment;
import pl.velvolin.helpers.LocationCache;
import pl.velvolin.helpers.storage.HistoryStorage;
import pl.velvolin.helpers.storage.LocationStorage;

/** Starts the backend and MainActivity, and plays the user's and the system's part on the browse screens. */
public abstract class BrowseTestBase {

    protected BackendServer server;
    protected MainActivity main;

    @Before
    public void startBackend() throws Exception {
        server = TestSupport.startBackend();
        // process-wide state the app keeps in static fields
        Config.listType = Config.getDefaultListType();
        Config.userChangedListType = false;
        Config.userLocationSuggested = true;
        LocationCache.locationParamsLoadedFromFile = null;
        LocationStorage.searchLocationHistory = null;
        HistoryStorage.searchHistory = null;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Taps a row of the side menu. */
    protected void openSection(int row) {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        ListView menu = (ListView) drawer.getView();
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, 0);
        idle();
    }

    protected Fragment section() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** MainActivity's ads list, opened from the side menu, with its first page loaded. */
    protected RefreshableAdsListLoadDataFragment openAdsList() {
        startMain();
        openSection(NavigationDrawerFragment.ITEM_BROWSE_ADS);
        RefreshableAdsListLoadDataFragment list = (RefreshableAdsListLoadDataFragment) section();
        TestSupport.idleUntil(() -> ads(list).size() > 0);
        return list;
    }

    /** The ads a list shows (the loading footer left out). */
    protected static List<Ad> ads(AdsListLoadDataFragment<?> list) {
        List<Ad> out = new ArrayList<>();
        if (list.getView() == null || list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount() && list.getAdapter().isEnabled(i); i++) {
            out.add(list.getAdapter().getItem(i));
        }
        return out;
    }

    protected static List<String> titles(AdsListLoadDataFragment<?> list) {
        List<String> out = new ArrayList<>();
        for (Ad ad : ads(list)) {
            out.add(ad.title);
        }
        return out;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of that id that is on screen (several layouts may use one id), or null. */
    protected static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Position of the row showing that name (a category or a location), -1 if none. */
    protected static int rowOf(ListView list, String name) {
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            String shown = item instanceof SimpleCategory ? ((SimpleCategory) item).name
                    : item instanceof BaseLocation ? ((BaseLocation) item).getName() : null;
            if (name.equals(shown)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row of a list that shows the name. */
    protected static void tapRow(ListView list, String name) {
        int position = rowOf(list, name);
        if (position < 0) {
            throw new AssertionError("no row " + name);
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The activity the given one started for a result, checked by class. */
    protected static Intent startedForResult(Activity from, Class<? extends Activity> expected) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Hands the result a finished activity set back to the one that started it. */
    protected static void returnResult(Activity from, Intent started, Activity finished) {
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The options menu the activity and its fragments build, as the window asks for it. */
    protected static Menu optionsMenu(FragmentActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Chooses an item of the options menu. */
    protected static void choose(FragmentActivity activity, MenuItem item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** Plays the system's part: the device's GPS has a fix at that point. */
    public static void givePosition(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The system lists the service of that class as running. */
    protected static void markServiceRunning(Class<? extends IntentService> service) {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
    }

    /** Plays the system's part: runs the started service of that class (false if it was not started). */
    protected static boolean runStartedService(Class<? extends IntentService> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                Robolectric.buildIntentService(service, intent).create().handleIntent();
                idle();
                return true;
            }
        }
        return false;
    }
}
