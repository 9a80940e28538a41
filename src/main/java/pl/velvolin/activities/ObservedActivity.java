/*
 * Hosts an ObservedTabFragment in R.id.content. setFragment looks up the fragment by its
 * class-name tag and adds a new one only if none exists, so a fragment that the fragment manager
 * restored after recreation is reused rather than doubled.
 */
package pl.velvolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import pl.velvolin.R;
import pl.velvolin.fragments.ObservedTabFragment;

public class ObservedActivity extends BaseActivity {

    public static void startObsActivity(Context context) {
        Intent intent = new Intent(context, ObservedActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obs);
       setFragment();
    }

    private void setFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(ObservedTabFragment.class.getSimpleName());
        // No tagged fragment means a first start, so a new instance is created. Otherwise the
        // existing instance is put back under the same tag.
        if (fragment == null) {
            ft.add(R.id.content, ObservedTabFragment.newInstance(), ObservedTabFragment.class.getSimpleName());
        } else {
            ft.replace(R.id.content, fragment, ObservedTabFragment.class.getSimpleName());
        }
        ft.commit();
    }
}
