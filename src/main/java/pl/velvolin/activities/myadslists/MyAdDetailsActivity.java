/*
 * Shows the details of one of the user's own ads in a details fragment. It can be started plainly
 * with just an id, or for a result from a fragment with id, title and reply count. onCreate reads
 * these extras, sets the subtitle and adds the fragment only on a fresh start.
 */
package pl.velvolin.activities.myadslists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.activities.BaseActivity;
import pl.velvolin.fragments.myaccount.MyAdDetailsFragment;

public class MyAdDetailsActivity extends BaseActivity {

    /**
     * The calling fragment gets this request code back in onActivityResult.
     */
    public static final int REQUEST_CODE = 23114;
    public static final String RESULT_INTENT_REFRESH = "make_refresh";
    public static final String RESULT_INTENT_UNREAD_MESSAGES = "unread_messages";
    public static final String RESULT_INTENT_TOTAL_MESSAGES = "total_messages";
    /**
     * This is the same string as INTENT_AD_ID, so the start intent and the result intent use one
     * key for the ad id.
     */
    public static final String RESULT_INTENT_AD_ID = "ad_id";

    private static final String INTENT_AD_ID = "ad_id";
    private static final String INTENT_AD_REPLY_COUNT = "COUNT";
    private static final String INTENT_AD_TITLE = "ad_title";

    /**
     * Only the id is passed here, so onCreate gets a null title and getInt falls back to 0
     * replies.
     */
    public static void startActivity(Activity context, String id) {
        Intent intent = new Intent(context, MyAdDetailsActivity.class);

        intent.putExtra(INTENT_AD_ID, id);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Fragment fragment, String id,String adTitle, int replyCount) {
        Intent intent = new Intent(fragment.getActivity(), MyAdDetailsActivity.class);
        intent.putExtra(INTENT_AD_ID, id);
        intent.putExtra(INTENT_AD_TITLE, adTitle);
        intent.putExtra(INTENT_AD_REPLY_COUNT, replyCount);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ad_details);

        Bundle extras = getIntent().getExtras();

        // Without the id extra, nothing is shown beyond the action bar.
        if (extras != null && extras.containsKey(INTENT_AD_ID)) {

            String id = extras.getString(INTENT_AD_ID);
            String adTitle = extras.getString(INTENT_AD_TITLE);
            int replyCount = extras.getInt(INTENT_AD_REPLY_COUNT);
            getSupportActionBar().setSubtitle(adTitle);

            // The fragment is added only on a fresh start; after recreation the system restores
            // it.
            if (savedInstanceState == null) {

                initFragment(id, adTitle, replyCount);
            }
        }
    }

    public void initFragment(String id, String title, int replyCount) {
        MyAdDetailsFragment fragment = MyAdDetailsFragment.newInstance(id, title, replyCount);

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
