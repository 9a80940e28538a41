/*
 * Hosts a ContactFragment for one Ad passed as a Parcelable intent extra, with the action bar Home
 * going back by finishing. startActivityForTest opens it with a fixed sample ad.
 */
package pl.velvolin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.data.Ad;
import pl.velvolin.fragments.ContactFragment;

public class ContactActivity extends BaseActivity {


    public static final String INTENT_AD = "ad";
    private Ad ad;

    public static void startActivityForTest(Activity activity) {
        // Fixed sample values, not taken from any data source.
        Ad ad = new Ad();
        ad.id = "110067219";
        ad.title = "asdasd";
        ad.description = "asdasd";
        openContactActivity(activity, ad);
    }

    public static void openContactActivity(Activity activity, Ad ad) {
        Intent intent = new Intent(activity, ContactActivity.class);
        intent.putExtra(INTENT_AD, ad);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Without the extra, ad stays null and the fragment is created with null.
        if (getIntent().hasExtra(INTENT_AD)) {
            ad = getIntent().getParcelableExtra(INTENT_AD);
        }

        // After recreation the fragment manager restores the fragment by itself, so it is replaced
        // in only on first creation.
        if (savedInstanceState == null) {
            setContactFragment();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setContactFragment() {
        ContactFragment contactFragment = ContactFragment.newInstance(ad);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, contactFragment, ContactFragment.FRAGMENT_TAG_NAME);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the activity, and the item still goes on to the base handler.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
