/*
 * Both startForResult overloads put the parameter map in the intent under FILTER_PARAMS and start
 * with FILTERING_REQUEST_CODE, so the result returns to whichever activity or fragment made the
 * call. onCreate builds an AdsFilteringFragment from that map on first creation, or finds the
 * existing one in the container after recreation. Parameter-ready and parameter-error callbacks
 * are forwarded to that fragment. onFilterSave returns the map under the same key with RESULT_OK
 * and then finishes.
 */
package pl.velvolin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.LinkedHashMap;

import pl.velvolin.R;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.fragments.AdsFilteringFragment;
import pl.velvolin.interfaces.OnFilterListener;
import pl.velvolin.interfaces.ParametersReceiverInterface;

/**
 * Hosts AdsFilteringFragment and returns the chosen filter parameters as the activity result.
 */
public class AdsFilteringActivity extends BaseActivity implements ParametersReceiverInterface, OnFilterListener {
    public static final int FILTERING_REQUEST_CODE = 9999;
    public static final String FILTER_PARAMS = "PARAMS";
    private Fragment fragment;

    public static void startForResult(Activity activity, LinkedHashMap<String, ParameterField> params) {
        Intent intent = new Intent(activity, AdsFilteringActivity.class);
        Bundle b = new Bundle();
        b.putSerializable(FILTER_PARAMS, params);
        intent.putExtras(b);
        //data will be sent to onActivityResult
        activity.startActivityForResult(intent, FILTERING_REQUEST_CODE);
    }

    /**
     * Starting from the fragment delivers the result to that fragment's own onActivityResult
     * rather than to its activity's.
     */
    public static void startForResult(Fragment fragment, LinkedHashMap<String, ParameterField> params) {
        Intent intent = new Intent(fragment.getActivity(), AdsFilteringActivity.class);
        Bundle b = new Bundle();
        b.putSerializable(FILTER_PARAMS, params);
        intent.putExtras(b);
        fragment.startActivityForResult(intent, FILTERING_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_chooser);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent startIntent = getIntent();
        HashMap<String, ParameterField> params = null;
        // "PARAMS" is the same key as FILTER_PARAMS. Without the extra, params stays null and the
        // fragment is created with null.
        if (startIntent.hasExtra("PARAMS")) {
            params = (HashMap<String, ParameterField>) startIntent.getSerializableExtra("PARAMS");
        }

        if (savedInstanceState == null) {
            initFragment(params);
        } else {
            // After recreation the field must point at the restored fragment, because the
            // parameter callbacks below reach the fragment only through it.
            fragment = (AdsFilteringFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    private void initFragment(HashMap<String, ParameterField> params) {
        fragment = AdsFilteringFragment.newInstance(params);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // Finishing here sets no result, so the caller receives RESULT_CANCELED and no
            // parameters.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().saveFragmentInstanceState(fragment);
    }

    @Override
    public void onParametersError(String msg) {
        // Callbacks that arrive while the field is unset, or while it holds another fragment type,
        // are dropped.
        if (fragment != null && fragment instanceof AdsFilteringFragment) {
            ((AdsFilteringFragment) fragment).onParametersError(msg);
        }
    }

    @Override
    public void onParametersReady() {
        if (fragment != null && fragment instanceof AdsFilteringFragment) {
            ((AdsFilteringFragment) fragment).onParametersReady();
        }
    }

    /**
     * The caller receives the map in onActivityResult with FILTERING_REQUEST_CODE and reads it
     * under FILTER_PARAMS.
     */
    @Override
    public void onFilterSave(HashMap<String, ParameterField> params) {
        Log.d("Filtering", "saving parameters");
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putSerializable(FILTER_PARAMS, params);
        i.putExtras(b);
        setResult(RESULT_OK, i);
        finish();
    }
}
