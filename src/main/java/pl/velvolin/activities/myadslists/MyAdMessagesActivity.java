package pl.velvolin.activities.myadslists;

import android.content.Intent;
import android.support.v4.app.Fragment;

import pl.velvolin.fragments.myaccount.messages.MyReceivedMessagesListFragment;

/**
 * The answers to one of the user's ads. The list fragment keeps this activity's result (ad id,
 * read and removed counts) up to date, so the caller gets it under REQUEST_CODE when it closes.
 */
public class MyAdMessagesActivity extends MyMessagesBaseActivity {

    public static final int REQUEST_CODE = 55;
    private static final String INTENT_AD_ID = "ad_id";

    public static void startActivityForResult(Fragment fragment, String adId) {
        Intent intent = new Intent(fragment.getActivity(), MyAdMessagesActivity.class);
        intent.putExtra(INTENT_AD_ID, adId);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected Fragment createList() {
        return MyReceivedMessagesListFragment.newInstance(getIntent().getStringExtra(INTENT_AD_ID));
    }
}
