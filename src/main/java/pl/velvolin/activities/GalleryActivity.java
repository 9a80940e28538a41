/*
 * Shows a full-screen AdGalleryFragment for a list of photo strings, starting at a given position,
 * both passed through intent extras built by startGalleryActivity.
 */
package pl.velvolin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.fragments.AdGalleryFragment;

public class GalleryActivity extends BaseActivity {

    private static final String INTENT_PHOTOS_KEY = "photos";
    private static final String INTENT_POSITION_KEY = "currentPosition";

    public static void startGalleryActivity(Activity activity, ArrayList<String> photos, int currentPosition) {
        Intent intent = prepareIntentWithParameters(activity, photos, currentPosition);
        activity.startActivity(intent);
    }

    /**
     * The list is stored as a String ArrayList extra, matching getStringArrayListExtra in
     * onCreate.
     */
    private static Intent prepareIntentWithParameters(Context context, ArrayList<String> photos, int currentPosition) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(INTENT_PHOTOS_KEY, photos);
        intent.putExtra(INTENT_POSITION_KEY, currentPosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent initialIntent = getIntent();

        // Without the photos extra no fragment is added and the activity shows only its action
        // bar.
        if (initialIntent.hasExtra(INTENT_PHOTOS_KEY)) {
            ArrayList<String> photos =
                initialIntent.getStringArrayListExtra(INTENT_PHOTOS_KEY);
            // A missing position extra starts the gallery at the first photo.
            int initialPosition = initialIntent.getIntExtra(INTENT_POSITION_KEY, 0);

            // The fragment is added to the window's content view only on first creation; after
            // recreation the restored one is reused.
            if (savedInstanceState == null) {
                AdGalleryFragment fragment = AdGalleryFragment.newInstance(photos, initialPosition);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            }

        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_logo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Home finishes the activity and counts as handled; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            handled = true;
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
