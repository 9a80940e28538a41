/*
 * Puts a custom SearchView into the search item of the ad_list_custom menu and shows each
 * submitted query, including an empty one, as a long toast.
 */
package pl.velvolin.activities;

import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import pl.velvolin.R;
import pl.velvolin.widgets.search.SearchView;

public class TestActivity extends BaseActivity {

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {

        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.ad_list_custom, menu);

        MenuItem item = menu.findItem(R.id.search);

        // The view is set and then read back to configure it. acceptEmptySubmit(true) lets an
        // empty query still reach onQueryTextSubmit.
        MenuItemCompat.setActionView(item, new SearchView(this));
        SearchView sv = (SearchView)MenuItemCompat.getActionView(item);
        sv.acceptEmptySubmit(true);
        sv.setOnQueryTextListener(queryListener);

        // Return true to display menu
        return true;
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Shows the raw query text and returns false. Text changes below do nothing and return
            // true.
            Toast.makeText(TestActivity.this, query, Toast.LENGTH_LONG).show();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // intentionally blank
            return true;
        }
    };

}
