package pl.velvolin.activities.myadslists;

import android.support.v4.app.Fragment;

import pl.velvolin.R;
import pl.velvolin.activities.settings.BaseBackActivity;
import pl.velvolin.fragments.myaccount.messages.MyArchivedMessagesListFragment;

/**
 * Archived conversations. This list has no filter, so the plain action bar is used.
 */
public class MyArchivedMessagesActivity extends BaseBackActivity {

    @Override
    protected int getActionbarTitle() {
        return R.string.screens_myolx_archived;
    }

    @Override
    protected Fragment createFragment() {
        return MyArchivedMessagesListFragment.newInstance();
    }
}
