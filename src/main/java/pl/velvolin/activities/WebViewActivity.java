/*
 * Hosts a JavaScript-bridged web fragment for a URL. It is started either through the static
 * helpers with an explicit URL and title, or by an incoming intent whose data URI is a link.
 * Incoming links are first checked against a few actions that have native screens; when one
 * matches, that screen starts and this activity finishes without adding the fragment. Otherwise
 * the fragment goes into the container, and its URL, title and instance survive recreation through
 * the saved-state bundle. Back presses and the Up button are routed to the fragment.
 */
package pl.velvolin.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import java.net.URLDecoder;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.fragments.JSInterfaceWebFragment;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.interfaces.WebJSCallbackInterface;

public class WebViewActivity extends BaseActivity  implements WebJSCallbackInterface {

    /**
     * These keys are shared by the intent extras and the saved-state bundle. WEB is also the
     * fragment's tag and its key for putFragment and getFragment.
     */
    private static final String URL = "URL";
    private static final String WEB = "WEB";
    private static final String TITLE = "title";

    private String title;
    private String url;
    private JSInterfaceWebFragment webFragment;

    public static void startWebViewActivityWithPartialUrlAndParams(Context context, String url, String title) {
        // The partial path is appended to the configured base URL and passed through prepareApiUrl
        // before the normal start.
        String displayUrl = Config.getBaseUrl() + url;
        String urlWithparams = Helpers.prepareApiUrl(displayUrl);
        startWebViewActivity(context, urlWithparams, title);
    }

    public static void startWebViewActivity(Context context, String startUrl, String title){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, startUrl);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    public static void startWebViewActivityForResult(Context context, Fragment fragment,String startUrl, String title, int code){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, startUrl);
        intent.putExtra(TITLE, title);
        // Starting through the fragment delivers the result to that fragment's onActivityResult
        // with the given code.
        fragment.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_login);

        // Intent parsing runs only on a fresh start. After recreation, the saved bundle supplies
        // the URL, title and fragment instead.
        if (savedInstanceState == null) {
            boolean cloaseWhenStartNativeView = false;
            boolean handleNatively = false;

            if (getIntent().hasExtra(URL)) {
                url = getIntent().getStringExtra(URL);
                title = getIntent().getStringExtra(TITLE);
            } else {
                String action = getIntent().getAction();
                Uri data = getIntent().getData();
                Log.e("intent action", action + " : " + data);
                if (data != null && !data.toString().equals("")) {
                    url = data.toString();
                    // The native check runs on the raw link before prepareApiUrl rewrites it, and
                    // it may already have started another screen and called finish.
                    handleNatively = checkIsThereANativeViewToHandleThisLink(url);
                    url = Helpers.prepareApiUrl(url);
                    title = getString(R.string.app_name);
                    // Only link-started pages pass true for the fragment's close-when-native-view
                    // flag; starts from the helper methods pass false.
                    cloaseWhenStartNativeView = true;
                }
            }

            // When a native screen took over, no fragment is added, so webFragment stays null and
            // onSaveInstanceState skips putFragment.
            if (!handleNatively) {
                setTitle(title);

                webFragment = JSInterfaceWebFragment.newInstance(url, cloaseWhenStartNativeView);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, webFragment, WEB);
                ft.commit();
            }

        } else {
            title = savedInstanceState.getString(TITLE);
            url = savedInstanceState.getString(URL);
            setTitle(title);

            webFragment = (JSInterfaceWebFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                    WEB);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Empty values are not saved, so on restore getString returns null for them.
        if(!TextUtils.isEmpty(url))
            outState.putString(URL, url);

        if(!TextUtils.isEmpty(title))
            outState.putString(TITLE, title);

        if (webFragment != null) {
            getSupportFragmentManager().putFragment(outState, WEB, webFragment);
        }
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
        // Up is first routed to the fragment's back handling, and the super result is still
        // returned for every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBack() {
        webFragment.goBack();
    }

    @Override
    public void onSetWebViewBackAvailable(boolean isAvailable) {
        // Copies the availability flag reported through the callback interface into the fragment's
        // canGoBack field.
        webFragment.canGoBack = isAvailable;
    }

    @Override
    public void onBackPressed(){
        // The system back key does not finish the activity here; like Up, it is handed to the
        // fragment's goBack.
        onBack();
    }

    /**
     * every time user starts this activity there is check, whether there is
     * some native view which can do this work instead of WebView
     *
     * @param url
     *            - url which we have to handle
     * @return true in case we have handle url and false otherwise
     *
     * */
    protected boolean checkIsThereANativeViewToHandleThisLink(String url) {

        // The link's action, id and alog query parameters are URL-decoded as UTF-8. Action edit
        // opens the ad editor, account and answers open the main screen with alog, and each of
        // these finishes this activity and returns true. For example, action=edit, id=42 and
        // alog=x give the base URL followed by adding/edit/42/?json=1&alog=x.
        if (!TextUtils.isEmpty(url)) {
            Log.e("handle url", url);
            Uri uri = Uri.parse(url);
            try {
                String action = URLDecoder.decode(
                        Helpers.getParameterValueFromUri(uri, "action"),
                        "utf-8");
                String id = URLDecoder.decode(
                        Helpers.getParameterValueFromUri(uri, "id"), "utf-8");

                String alog = URLDecoder.decode(Helpers.getParameterValueFromUri(uri, "alog"),
                        "utf-8");
                Log.e("handle url", action + " | " + id+ " | " + alog);

                if (action.equals("edit")) {
                    String editUrl = Config.getBaseUrl() + "adding/edit/" + id + "/?json=1&alog="+alog;
                    Log.e("handle url", editUrl);
                    PostAdActivity.startEditAdActivity(this, editUrl);
                    finish();
                    return true;
                } else if (action.equals("account")) {
                    MainActivity.startActivityWithMyOlxFragment(this, alog);
                    finish();
                    return true;
                } else if (action.equals("answers")) {
                    MainActivity.startActivityWithMyMessagesActivity(this, alog);
                    finish();
                    return true;
                }
            } catch (Exception e) {
                // not a link handled natively: the WebView loads it
            }
        }
        // Empty links and unmatched actions also end here, so the page is loaded in the WebView.
        return false;
    }

}
