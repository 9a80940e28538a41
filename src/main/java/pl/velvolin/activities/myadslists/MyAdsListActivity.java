package pl.velvolin.activities.myadslists;

import android.os.Bundle;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.activities.BaseActivity;
import pl.velvolin.data.net.responses.MyAdsListResponse;
import pl.velvolin.fragments.lists.MyAdsListFragment;

/**
 * The user's own ads of one state. Subclasses set type before super.onCreate and then their own
 * title; this class itself lists the active ads.
 */
public class MyAdsListActivity extends BaseActivity {

    protected MyAdsListResponse.Type type = MyAdsListResponse.Type.Active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.screens_myolx_active);

        // A restored list fragment is kept; it reads its type from its own arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MyAdsListFragment.newInstance(type))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
