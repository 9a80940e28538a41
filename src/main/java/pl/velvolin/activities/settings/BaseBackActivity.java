/*
 * Base for settings screens that each host a single fragment full-screen with an up arrow.
 * onCreate sets the title supplied by the subclass and, only on a fresh start, puts the subclass's
 * fragment into the content container. On recreation the restored fragment is kept. Up finishes
 * the activity.
 */
package pl.velvolin.activities.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import pl.velvolin.activities.BaseActivity;

public abstract class BaseBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        if (savedInstanceState==null){
            initFragment();
        }
    }

    private void initActionBar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getActionbarTitle());
    }

    private void initFragment(){
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, createFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finishing, execution still falls through, so the superclass result is what
            // gets returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both are read during onCreate, and createFragment is read only when there is no saved state.
     */
    protected abstract int getActionbarTitle();
    protected abstract Fragment createFragment();

}
