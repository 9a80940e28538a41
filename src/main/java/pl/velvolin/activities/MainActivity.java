/*
 * Hosts the navigation drawer and the section fragment it shows in main_content, and picks the
 * section from intent extras. Every static starter builds a CLEAR_TOP and SINGLE_TOP intent, so a
 * running instance is brought forward and gets the extras in onNewIntent. onCreate and onNewIntent
 * both pass their intent to route. The parameters service is started in onCreate and stopped in
 * onDestroy with the same receiver. A back press closes an open drawer, else pops the section's
 * own back stack, else returns home, else does the default.
 */
package pl.velvolin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;

import pl.velvolin.R;
import pl.velvolin.activities.myadslists.MyReceivedMessagesActivity;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.fragments.categories.MainPageCategoryBaseFragment;
import pl.velvolin.fragments.myaccount.MyOlxFragment;
import pl.velvolin.fragments.myaccount.messages.MyReceivedMessagesListFragment;
import pl.velvolin.gcm.Gcm;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.interfaces.OnBackPressedListener;
import pl.velvolin.logic.StartMode;
import pl.velvolin.services.ParametersService;
import pl.velvolin.services.receivers.ParametersReceiver;

/**
 * The start screen: the drawer's sections (home, ads, favourites, my account) shown in one place.
 */
public class MainActivity extends BaseActivity {

    /**
     * Extra key; its value ROUTE_TO_MY_OLX selects the my-account section and is checked before
     * any start mode.
     */
    public static final String ROUTE_NAME = "ROUTE_NAME";
    public static final String ROUTE_TO_MY_OLX = "ROUTE_TO_MY_OLX";
    private static final String EXTRA_START_MODE = "startMode";
    private static final String EXTRA_AUTOLOGIN = "autologin";

    /**
     * Set in onCreate from the layout; route and onBackPressed use it, so both depend on setUp
     * having run.
     */
    private NavigationDrawerFragment navigationDrawerFragment;
    /** Listens to nobody: the screens that wait for the parameters register their own receivers. */
    private final ParametersReceiver parametersReceiver = new ParametersReceiver(null);

    /** Back to the home activity, over whatever was opened from it. */
    public static void startActivityWithClearTop(Context context) {
        context.startActivity(createClearTopIntent(context));
    }

    public static void startActivityWithClearTopAndShowHome(Activity activity) {
        // The start mode is put as a Parcelable and read back in route with getParcelableExtra.
        activity.startActivity(createClearTopIntent(activity).putExtra(EXTRA_START_MODE, (Parcelable) StartMode.Home));
    }

    public static void startActivityWithRouteToMyOlx(Activity activity) {
        activity.startActivity(createClearTopIntent(activity).putExtra(ROUTE_NAME, ROUTE_TO_MY_OLX));
    }

    /** My account, logged in with the one-time autologin token of a site link. */
    public static void startActivityWithMyOlxFragment(Activity activity, String alog) {
        activity.startActivity(createClearTopIntent(activity)
                .putExtra(EXTRA_START_MODE, (Parcelable) StartMode.MyOlx).putExtra(EXTRA_AUTOLOGIN, alog));
    }

    /** The inbox, logged in with the one-time autologin token of a site link. */
    public static void startActivityWithMyMessagesActivity(Activity activity, String alog) {
        activity.startActivity(createClearTopIntent(activity)
                .putExtra(EXTRA_START_MODE, (Parcelable) StartMode.MyMessages).putExtra(EXTRA_AUTOLOGIN, alog));
    }

    private static Intent createClearTopIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and delivers the intent to
        // onNewIntent instead of creating a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // A context that is not an activity has no task to start into, so NEW_TASK is added;
            // only startActivityWithClearTop takes a plain Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImageLoaderInitializer.initImageLoaderIfNotInited(this);

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Must come before route or selectItem, since both work through the drawer fragment.
        navigationDrawerFragment.setUp(R.id.main_content, (DrawerLayout) findViewById(R.id.drawer_layout));

        Gcm.prepareGCM(this);
        // the parameter definitions that the lists, filters and the post form read
        ParametersService.startService(this, parametersReceiver);

        // Only on a fresh start; after recreation the fragment manager restores the shown section
        // itself. An intent without routing extras shows home.
        if (savedInstanceState == null && !route(getIntent())) {
            navigationDrawerFragment.selectItem(NavigationDrawerFragment.ITEM_HOME);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped with the same receiver instance onCreate started the service with.
        ParametersService.stopService(this, parametersReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then return this newest intent and its extras.
        setIntent(intent);
        route(intent);
    }

    /** Shows what the intent asks for; false when it asks for nothing. */
    private boolean route(Intent intent) {
        StartMode startMode = intent.getParcelableExtra(EXTRA_START_MODE);
        String alog = intent.getStringExtra(EXTRA_AUTOLOGIN);
        // The route extra is checked first, so it wins over a start mode in the same intent.
        if (ROUTE_TO_MY_OLX.equals(intent.getStringExtra(ROUTE_NAME))) {
            navigationDrawerFragment.selectItem(NavigationDrawerFragment.ITEM_MY_OLX);
        } else if (startMode == StartMode.Home) {
            navigationDrawerFragment.selectItem(NavigationDrawerFragment.ITEM_HOME);
        } else if (startMode == StartMode.MyOlx) {
            // Shown with a fragment built with the autologin token, rather than through
            // selectItem, so the token reaches it.
            navigationDrawerFragment.showSection(NavigationDrawerFragment.ITEM_MY_OLX, MyOlxFragment.newInstance(alog), true);
        } else if (startMode == StartMode.MyMessages) {
            // The account section is selected first, so it is what lies under the inbox activity
            // when that closes.
            navigationDrawerFragment.selectItem(NavigationDrawerFragment.ITEM_MY_OLX);
            startActivity(new Intent(this, MyReceivedMessagesActivity.class)
                    .putExtra(MyReceivedMessagesListFragment.ARGS_AUTOLOGIN, alog));
        } else {
            // No recognised extra: onCreate then falls back to home, and onNewIntent leaves the
            // current section as it is.
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment section = fm.findFragmentById(R.id.main_content);
        if (navigationDrawerFragment.isDrawerOpen()) {
            navigationDrawerFragment.closeNavigationDrawer();
        } else if (section != null && section.getChildFragmentManager().getBackStackEntryCount() > 0) {
            // a section showing a deeper level of its own goes one level up
            if (section instanceof OnBackPressedListener) {
                ((OnBackPressedListener) section).onBackPressed();
            }
            // The listener is told first; this activity then pops the child back stack in either
            // case.
            section.getChildFragmentManager().popBackStack();
        } else if (fm.getBackStackEntryCount() == 0 && !(section instanceof MainPageCategoryBaseFragment)) {
            navigationDrawerFragment.selectItem(NavigationDrawerFragment.ITEM_HOME);
        } else {
            super.onBackPressed();
        }
    }
}
