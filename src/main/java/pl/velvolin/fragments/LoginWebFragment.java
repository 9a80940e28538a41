/*
 * Login page in a WebView that treats navigations to host "localhost" as outcomes. A "success"
 * path segment closes the activity with RESULT_OK. An "error" segment shows each query parameter
 * value as a toast, wipes history, cache and cookies, and reloads the starting URL. Every other
 * URL loads normally, with the loading indicator shown on page start and hidden on finish.
 */
package pl.velvolin.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.Set;

import pl.velvolin.helpers.FWUriCompat;
import pl.velvolin.helpers.ToastUtil;

public class LoginWebFragment extends SimpleWebFragment {

    /**
     * True by default, so goBack walks back through web history before closing the activity.
     */
    public boolean canGoBack = true;

    public static LoginWebFragment newInstance(String url) {
        LoginWebFragment instance = new LoginWebFragment();

        Bundle b = new Bundle();
        b.putString("URL", url);
        instance.setArguments(b);

        return instance;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoading.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri loadingUri = Uri.parse(url);
                if(loadingUri == null){
                    return false;
                }
                if ("localhost".equals(loadingUri.getHost())) {
                    List<String> pathSegments = loadingUri.getPathSegments();

                    for (String pathSegment : pathSegments) {
                        if (pathSegment.equals("success")) {
                            String userId = loadingUri.getQueryParameter("user_id");
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();

                            return true;
                        }

                        if (pathSegment.equals("error")) {
                            // Any exception while reading parameters is swallowed, so the session
                            // reset below still runs.
                            try {
                                Set<String> queryParemetersList = FWUriCompat.getQueryParameterNames(loadingUri);
                                for (String param : queryParemetersList) {
                                    String errorMessage = loadingUri.getQueryParameter(param);
                                    ToastUtil.show(LoginWebFragment.this, errorMessage);
                                }

                            } catch (Exception e) {
                            }

                            mWebView.clearHistory();
                            mWebView.clearCache(true);
                            CookieManager cookieManager = CookieManager.getInstance();
                            // CookieManager is shared by the app's WebViews, so this removes every
                            // stored cookie, not only this site's.
                            cookieManager.removeAllCookie();

                            // The reload runs 20 ms later, after this callback has returned true
                            // and the localhost navigation has been cancelled.
                            mWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl(mUrl);
                                }
                            }, 20);

                            return true;
                        }
                    }
                }

                // False lets the WebView load the URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                super.onPageFinished(view, url);
            }
        };
    }

    public void goBack() {
        if(canGoBack && mWebView.canGoBack()) mWebView.goBack();
        else getActivity().finish();
    }
}
