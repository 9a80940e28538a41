/*
 * Hosts a single LoginWebFragment that loads a URL supplied by the caller and shows the caller's
 * title, and is started for a result from a fragment. The URL, the title and a reference to the
 * fragment are saved and restored across recreation, so the restored fragment is reused rather
 * than rebuilt. Both the action-bar home button and the system back key are routed to the
 * fragment's goBack. The fragment reports through onSetWebViewBackAvailable whether it can go
 * back.
 */
package pl.velvolin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import pl.velvolin.R;
import pl.velvolin.fragments.LoginWebFragment;
import pl.velvolin.interfaces.WebJSCallbackInterface;

public class LoginWebViewActivity extends BaseActivity implements WebJSCallbackInterface {

    private final static String TITLE = "title";
    private final static String URL = "URL";
    private final static String WEB = "WEB";

    public static final int REQUEST_CODE = 2326;

    private String url;
    private String title;
    private LoginWebFragment webFragment;

    public static void startWebViewActivityForResult(Fragment fragment, String url, String title) {
        Intent i = new Intent(fragment.getActivity(), LoginWebViewActivity.class);
        i.putExtra(URL, url);
        i.putExtra(TITLE, title);
        fragment.startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_login);

        // On first creation the extras are read and the fragment is added under the tag WEB. On
        // recreation the fragment manager has already restored it, so it is only looked up from
        // the saved state.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(URL)) {
                url = getIntent().getStringExtra(URL);
                title = getIntent().getStringExtra(TITLE);
            }
            // The title is still null here when the start intent had no URL extra.
            setTitle(title);

            webFragment = LoginWebFragment.newInstance(url);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, webFragment, WEB);
            ft.commit();
        }
        else {
            title = savedInstanceState.getString(TITLE);
            url = savedInstanceState.getString(URL);
            setTitle(title);
            webFragment = (LoginWebFragment) getSupportFragmentManager().getFragment(savedInstanceState, WEB);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Empty values are not stored, so after recreation getString returns null for them.
        if (!TextUtils.isEmpty(url)) {
            outState.putString(URL, url);
        }
        if (!TextUtils.isEmpty(title)) {
            outState.putString(TITLE, title);
        }
        // Stores the fragment reference under WEB, which the restore branch of onCreate reads back
        // with getFragment.
        getSupportFragmentManager().putFragment(outState, WEB, webFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBack();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBack() {
        // Back never finishes the activity here. Whether anything further happens depends on the
        // fragment's goBack.
        webFragment.goBack();
    }

    @Override
    public void onSetWebViewBackAvailable(boolean isAvailable) {
        // The flag is written straight into the fragment's canGoBack field.
        webFragment.canGoBack = isAvailable;
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

}
