/*
 * Shows one user's ads in a single list fragment placed in the content root. Callers use
 * startActivity, which packs the user name, ads URL and optional id into the intent. onCreate
 * reads these back to title the action bar and to pick a fragment factory. The Up button finishes
 * the activity.
 */
package pl.velvolin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import org.apache.commons.lang3.text.WordUtils;

import pl.velvolin.R;
import pl.velvolin.fragments.lists.UserAdsListFragment;

public class UserAdsActivity extends BaseActivity {

    public static final String KEY_USER_ADS_URL = "userUrl";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_ID = "userId";
    private UserAdsListFragment userAdsFragment;
    /**
     * Tag that lets onCreate find the fragment the system restored after recreation, instead of
     * adding a second copy.
     */
    private static final String TAG_USER_ADS_FRAGMENT = "tagUserAdsFragment";

    public static void startActivity(Activity context, String username, String userAdsUrl, String userId) {
        Intent userAdsIntent = new Intent(context, UserAdsActivity.class);
        userAdsIntent.putExtra(KEY_USER_ADS_URL, userAdsUrl);
        userAdsIntent.putExtra(KEY_USER_NAME, username);
        userAdsIntent.putExtra(KEY_USER_ID, userId);
        // With CLEAR_TOP, if this activity is already in the task, the activities above it are
        // closed rather than another copy being stacked.
        userAdsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(userAdsIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();

        // userUrl starts empty for the no-extras case, but becomes null if extras exist without
        // the URL key, because getString returns null for a missing key.
        String userUrl = "";
        String userId = null;

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userUrl = extras.getString(KEY_USER_ADS_URL);
            String userName = extras.getString(KEY_USER_NAME);
            userId = extras.getString(KEY_USER_ID);
            // A missing or empty name falls back to the generic other-ads string. capitalize then
            // upper-cases the first letter of each word, so "blue bike shop" becomes "Blue Bike
            // Shop".
            if(TextUtils.isEmpty(userName))
                userName = getString(R.string.other_ads);

            bar.setTitle(WordUtils.capitalize(userName));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            // The two-argument factory is used only when an id came in; otherwise the list is
            // built from the URL alone.
            if(userId != null)
                userAdsFragment = UserAdsListFragment.newInstance(userUrl, userId);
            else
                userAdsFragment = UserAdsListFragment.newInstance(userUrl);

            fragmentManager.beginTransaction().add(android.R.id.content, userAdsFragment, TAG_USER_ADS_FRAGMENT)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
        else{
            userAdsFragment = (UserAdsListFragment) fragmentManager.findFragmentByTag(TAG_USER_ADS_FRAGMENT);
        }

        bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
