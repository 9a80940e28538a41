/*
 * Wraps the ad deactivation fragment in a screen that another fragment opens for a result. The ad
 * id and title travel as intent extras. onCreate shows the title as the subtitle and adds the
 * fragment for that id on a fresh start. Up finishes the activity.
 */
package pl.velvolin.activities.myadslists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.activities.BaseActivity;
import pl.velvolin.fragments.DeactivateAdFragment;

public class DeactivateMyAdActivity extends BaseActivity {

    /**
     * The calling fragment gets this request code back in onActivityResult, which is how it
     * recognises this screen's result.
     */
    public static final int REQUEST_CODE = 55789;
    public static final String RESULT_INTENT_REFRESH = "make_refresh";

    private static final String INTENT_AD_ID = "ad_id";
    private static final String INTENT_AD_TITLE = "ad_title";

    public static void startActivityForResult(Fragment fragment, String id, String adTitle) {
        Intent intent = new Intent(fragment.getActivity(), DeactivateMyAdActivity.class);
        intent.putExtra(INTENT_AD_ID, id);
        intent.putExtra(INTENT_AD_TITLE, adTitle);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ad_details_deactivate_ad);

        Bundle extras = getIntent().getExtras();

        // Without an ad id, no fragment is added and the screen stays empty under the action bar.
        if (extras != null && extras.containsKey(INTENT_AD_ID)) {

            String adId = extras.getString(INTENT_AD_ID);
            String adTitle = extras.getString(INTENT_AD_TITLE);
            getSupportActionBar().setSubtitle(adTitle);

            // After recreation the fragment manager restores the earlier fragment, so adding it
            // again would stack a second copy.
            if (savedInstanceState == null) {
                initFragment(adId);
            }
        }
    }

    public void initFragment(String adId) {
        DeactivateAdFragment fragment = DeactivateAdFragment.newInstance(adId);

        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .commit();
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
