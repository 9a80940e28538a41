/*
 * Shows the screen for reporting one ad. The static helper passes the ad as a parcelable extra,
 * and onCreate reads it back. On first creation onCreate adds an AbuseFragment built from that ad
 * to the container, and it sets the action bar title, with the ad title as the subtitle. Without
 * the extra, an Ad built in code with a fixed id and title is used, so the ad title read for the
 * subtitle is never null.
 */
package pl.velvolin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.data.Ad;
import pl.velvolin.fragments.AbuseFragment;

public class AbuseActivity extends BaseActivity {
    public static final String INTENT_AD = "adID";
    private Ad ad;

    public static void openAbuseActivity(Activity context, Ad ad) {
        Intent intent = new Intent(context, AbuseActivity.class);
        intent.putExtra(INTENT_AD, ad);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abuse);
        if (getIntent().hasExtra(INTENT_AD))
            ad = getIntent().getParcelableExtra(INTENT_AD);
        else
            ad = getTestData();
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the one already added; adding again would stack a second copy in the
        // container.
        if (savedInstanceState == null) setFragment();
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.report_this_ad);
        bar.setSubtitle(ad.title);
    }

    private void setFragment() {
        Fragment fragment = AbuseFragment.newInstance(ad);
        // The tag lets other code find this fragment through the fragment manager later.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, AbuseFragment
                .FRAGMENT_TAG_NAME).commit();
    }

    private Ad getTestData() {
        Ad ad = new Ad();
        ad.id = "105744101";
        ad.title = "ble ble";
        return ad;
    }

    /**
     * Returns false after finishing on the home (up) item; any other item returns whatever the
     * superclass reports.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
