package pl.velvolin.activities.myadslists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.activities.BaseActivity;
import pl.velvolin.fragments.myaccount.messages.MyReceivedMessagesListFragment;

/**
 * The answers to one of the user's ads. The list fragment keeps this activity's result (ad id,
 * read and removed counts) up to date, so the caller gets it under REQUEST_CODE when it closes.
 */
public class MyAdMessagesActivity extends BaseActivity {

    public static final int REQUEST_CODE = 55;
    private static final String INTENT_AD_ID = "ad_id";

    public static void startActivityForResult(Fragment fragment, String adId) {
        Intent intent = new Intent(fragment.getActivity(), MyAdMessagesActivity.class);
        intent.putExtra(INTENT_AD_ID, adId);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list's filter spinner sits in this layout's toolbar.
        setContentView(R.layout.activity_my_messages);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            String adId = getIntent().getStringExtra(INTENT_AD_ID);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MyReceivedMessagesListFragment.newInstance(adId))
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
