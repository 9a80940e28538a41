package pl.velvolin.activities.myadslists;

import android.support.v4.app.Fragment;

import pl.velvolin.R;
import pl.velvolin.activities.settings.BaseBackActivity;
import pl.velvolin.data.net.responses.MyAdsListResponse;
import pl.velvolin.fragments.lists.MyAdsListFragment;

/**
 * The user's own ads of one state. Subclasses set type before super.onCreate and then their own
 * title; this class itself lists the active ads.
 */
public class MyAdsListActivity extends BaseBackActivity {

    protected MyAdsListResponse.Type type = MyAdsListResponse.Type.Active;

    @Override
    protected int getActionbarTitle() {
        return R.string.screens_myolx_active;
    }

    /** A restored list fragment is kept; it reads its type from its own arguments. */
    @Override
    protected Fragment createFragment() {
        return MyAdsListFragment.newInstance(type);
    }
}
