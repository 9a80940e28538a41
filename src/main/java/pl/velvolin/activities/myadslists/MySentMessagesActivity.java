package pl.velvolin.activities.myadslists;

import android.support.v4.app.Fragment;

import pl.velvolin.fragments.myaccount.messages.MySentMessagesListFragment;

/**
 * Sent conversations, with the all / starred / unread filter.
 */
public class MySentMessagesActivity extends MyMessagesBaseActivity {

    @Override
    protected Fragment createList() {
        return MySentMessagesListFragment.newInstance();
    }
}
