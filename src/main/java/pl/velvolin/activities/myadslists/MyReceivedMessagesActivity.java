package pl.velvolin.activities.myadslists;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.activities.BaseActivity;
import pl.velvolin.fragments.myaccount.messages.MyReceivedMessagesListFragment;

/**
 * The inbox: received conversations, with the all / starred / unread filter.
 */
public class MyReceivedMessagesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list's filter spinner sits in this layout's toolbar.
        setContentView(R.layout.activity_my_messages);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            // A link or push may bring a one-time autologin value; without one it is null.
            String autologin = getIntent().getStringExtra(MyReceivedMessagesListFragment.ARGS_AUTOLOGIN);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MyReceivedMessagesListFragment.newInstanceWithAutologin(autologin))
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
