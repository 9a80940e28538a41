/*
 * Displays one advert. It loads a SingleAdLoadableFragment for the URL passed in the intent, under
 * a toolbar used as the action bar. While resumed, it listens for broadcasts about adding the ad
 * to, or removing it from, the observed list. A success broadcast shows a toast and asks the shown
 * fragment to recheck its favourite state. An error broadcast shows an error toast. Both kinds
 * rebuild the options menu.
 */
package pl.velvolin.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.fragments.advert.BaseAdFragment;
import pl.velvolin.fragments.myaccount.SingleAdLoadableFragment;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.ErrorHelper;

/**
 *Activity for showing single ad.
 */
public class SingleAdActivity extends BaseActivity implements ToolbarHolder {

    private Toolbar toolbar;

    /**
     * Shows advert activity.
     * @param activity
     * @param url
     */
    public static void startActivity(Activity activity, String url, boolean myOwn){
        // The adUri and myOwn keys must match the ones onCreate reads.
        Intent intent = new Intent(activity, SingleAdActivity.class);
        intent.putExtra("adUri", url);
        intent.putExtra("myOwn", myOwn);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advert_single);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.menubar_background));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ad_details);

        // The fragment is created only on a fresh start; on recreation the fragment manager
        // restores it. Without an adUri extra the container stays empty.
        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null && extras.containsKey("adUri")) {
                String adUri = extras.getString("adUri");
                boolean myOwn = extras.getBoolean("myOwn");
                SingleAdLoadableFragment frag = SingleAdLoadableFragment.newInstance(adUri, myOwn);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Tracks whether the receiver is registered, so onPause unregisters only after a matching
     * onResume.
     */
    private boolean registered = false;

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pl.velvolin.ad_observed_changed");
        filter.addAction("pl.velvolin.ad_observed_changed_error");
        // Registered on every resume and paired with the unregister in onPause, so broadcasts are
        // handled only while the activity is in the foreground.
        registerReceiver(observeAdReceiver, filter);

        registered = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (registered) {
            try {
                // Any exception from unregistering is swallowed, and the flag is cleared either
                // way.
                unregisterReceiver(observeAdReceiver);
            } catch (Exception e) {
            }
            registered = false;
        }
    }

    /**
     * Handles the two actions registered in onResume. Any other action does nothing.
     */
    public BroadcastReceiver observeAdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("pl.velvolin.ad_observed_changed")) {
                // Check if was added to or removed from the observe list
                boolean addedToObserved = intent.getBooleanExtra("isAddedToObserved", false);
                if (addedToObserved)
                    ToastUtil.show(context, R.string.added_to_observed);
                else
                    ToastUtil.show(context, R.string.removed_from_observed);

                // The favourite state is rechecked only when the fragment found in the container
                // is a BaseAdFragment.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && fragment instanceof BaseAdFragment) {
                    BaseAdFragment baseAdFragment = (BaseAdFragment) fragment;
                    baseAdFragment.recheckIfFavourited();
                }

                // Forces the options menu to be created again, so menu items reflect the new
                // observed state.
                supportInvalidateOptionsMenu();
            } else if (action.equals("pl.velvolin.ad_observed_changed_error")) {
                // The exception extra is cast to Exception, so a serializable value of another
                // type would throw ClassCastException here.
                Exception e = (Exception) intent.getSerializableExtra("exception");
                String errorMessage = intent.getStringExtra("error_message");

                // An exception extra takes priority over error_message. Error codes other than
                // ERROR_UNKNOWN_HOST and ERROR_INVALID_JSON fall back to the default text. With
                // neither extra no toast is shown, but the menu is still rebuilt.
                if (e != null) {
                    // The cause of the broadcast exception is classified, not the exception
                    // itself.
                    int errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
                    int error;
                    if (errorCode == ErrorHelper.ERROR_UNKNOWN_HOST)
                        error = R.string.error_no_internet;
                    else if (errorCode == ErrorHelper.ERROR_INVALID_JSON)
                        error = R.string.error_json_parsing;
                    else
                        error = R.string.error_default;

                    ToastUtil.show(context, error);
                } else if (errorMessage != null) {
                    ToastUtil.show(context, errorMessage);
                }

                supportInvalidateOptionsMenu();
            }

        }
    };

    @Override
    public Toolbar getToolbar() {
        // Returns the toolbar set in onCreate; before onCreate it is null.
        return toolbar;
    }
}
