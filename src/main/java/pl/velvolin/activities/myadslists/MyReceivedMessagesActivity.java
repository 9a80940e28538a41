package pl.velvolin.activities.myadslists;

import android.support.v4.app.Fragment;

import pl.velvolin.fragments.myaccount.messages.MyReceivedMessagesListFragment;

/**
 * The inbox: received conversations, with the all / starred / unread filter.
 */
public class MyReceivedMessagesActivity extends MyMessagesBaseActivity {

    @Override
    protected Fragment createList() {
        // A link or push may bring a one-time autologin value; without one it is null.
        String autologin = getIntent().getStringExtra(MyReceivedMessagesListFragment.ARGS_AUTOLOGIN);
        return MyReceivedMessagesListFragment.newInstanceWithAutologin(autologin);
    }
}
