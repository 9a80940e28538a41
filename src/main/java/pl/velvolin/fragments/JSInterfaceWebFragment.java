/*
 * Web page fragment that exposes a WebViewJSInterface object to the page's scripts under the name
 * "Android", and routes back presses either through web history or to closing the activity.
 */
package pl.velvolin.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.velvolin.interfaces.WebViewJSInterface;

public class JSInterfaceWebFragment extends SimpleWebFragment {
    /**
     * False by default, so goBack closes the activity unless a caller enables history navigation.
     */
    public boolean canGoBack = false;

    public static JSInterfaceWebFragment newInstance(String url, boolean closeWhenStartNativeView) {
        JSInterfaceWebFragment instance = new JSInterfaceWebFragment();

        Bundle b = new Bundle();
        b.putString("URL", url);
        b.putBoolean("cloaseWhenStartNativeView", closeWhenStartNativeView);
        instance.setArguments(b);

        return instance;
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Added after the superclass has built the view that mWebView refers to; page scripts
        // reach the object as window.Android.
        mWebView.addJavascriptInterface(new WebViewJSInterface(getActivity(), this, mCloseWhenStartNativeView), "Android");
        return v;
    }

    public void goBack() {
        if(canGoBack && mWebView.canGoBack()) mWebView.goBack();
        else getActivity().finish();
    }
}
