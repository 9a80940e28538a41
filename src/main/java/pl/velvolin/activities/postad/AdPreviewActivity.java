/*
 * Shows a preview of an Ad supplied by the caller, inside a fragment under a transparent toolbar.
 * The static launcher parcels the ad under the "ad" key and starts the activity for result with
 * the preview request code. onCreate unpacks the ad and adds the preview fragment only on a fresh
 * start. The toolbar is exposed through ToolbarHolder.
 */
package pl.velvolin.activities.postad;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.activities.BaseActivity;
import pl.velvolin.activities.ToolbarHolder;
import pl.velvolin.data.Ad;
import pl.velvolin.fragments.advert.AdPreviewFragment;

public class AdPreviewActivity extends BaseActivity implements ToolbarHolder {

    public static final int AD_ACTIVITY_PREVIEW_REQUEST_CODE = 9382;

    protected Toolbar toolbar;

    public static void startAdActivityForResult(Fragment fragment, Ad ad) {
        Intent intent = new Intent(fragment.getActivity(), AdPreviewActivity.class);
        // This key must match the one read back in onCreate.
        intent.putExtra("ad", ad);
        fragment.startActivityForResult(intent, AD_ACTIVITY_PREVIEW_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_single);

        // The toolbar is set as the support action bar before the calls below configure the up
        // arrow and title on it.
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ad_preview);

        // On recreation the fragment manager restores the fragment, so adding it only here avoids
        // a duplicate. The ad extra is read only in this case.
        if (savedInstanceState == null) {
            Ad ad = getIntent().getExtras().getParcelable("ad");
            AdPreviewFragment frag = AdPreviewFragment.newInstance(ad);
            getSupportFragmentManager().beginTransaction().add(R.id.container, frag).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the preview directly without setting any result.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }
}
