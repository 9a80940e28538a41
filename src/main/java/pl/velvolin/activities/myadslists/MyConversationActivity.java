/*
 * Hosts one conversation fragment, opened for a result either by conversation id or by ad id. On a
 * fresh start, onCreate picks the fragment factory from whichever identifier extra is present;
 * otherwise it looks up the restored fragment in the content view. Both the system back key and
 * the Up button are handed to that fragment while it exists.
 */
package pl.velvolin.activities.myadslists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.activities.BaseActivity;
import pl.velvolin.fragments.myaccount.MyConversationFragment;

public class MyConversationActivity extends BaseActivity {

    public static final String INTENT_ARG_ID = "conversationId";
    /**
     * onCreate reads this key, but neither starter in this class writes it.
     */
    public static final String INTENT_ARG_URL = "conversationUrl";
    public static final String INTENT_ARG_AD_ID = "conversationAdId";
    public static final String INTENT_SET_WAS_READ = "set_was_read";
    public static final String INTENT_REFRESH = "refresh";
    public static final String INTENT_IS_MARKED_WITH_STAR = "is_marked_star";
    public static final int REQUEST_CODE = 29313;
    protected MyConversationFragment fragment;

    public static void startActivityForResult(Fragment fragment, String id) {
        Intent intent = new Intent(fragment.getActivity(), MyConversationActivity.class);
        intent.putExtra(INTENT_ARG_ID, id);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startActivityForResultAdId(Fragment fragment, String id) {
        Intent intent = new Intent(fragment.getActivity(), MyConversationActivity.class);
        intent.putExtra(INTENT_ARG_AD_ID, id);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.conversation_conversation);

        final Bundle extras = getIntent().getExtras();

        // Identifiers are checked in the order id, URL, ad id, so the conversation id wins when
        // several are present. If none is present, no fragment is added and fragment stays null.
        if (extras != null && savedInstanceState == null) {

            String id = extras.getString(INTENT_ARG_ID);
            String conversationUrl = extras.getString(INTENT_ARG_URL);
            String adId = extras.getString(INTENT_ARG_AD_ID);
            if (id != null) {
                fragment = MyConversationFragment.newInstance(id);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            } else if (conversationUrl != null) {
                fragment = MyConversationFragment.newInstanceFromUrl(conversationUrl);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            } else if (adId != null) {
                fragment = MyConversationFragment.newInstanceWithAdId(adId);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            }
        } else {
            // This branch also runs on a fresh start without extras; no fragment exists yet, so
            // the lookup yields null.
            fragment = (MyConversationFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is treated as back, so the fragment decides how to leave, and the super
                // result is still returned.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When a fragment is present, back is left entirely to it and the activity does not finish
        // on its own. The default finish happens only when there is no fragment.
        if (fragment != null) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
