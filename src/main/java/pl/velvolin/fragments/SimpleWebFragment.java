/*
 * Displays one web page in an embedded WebView with JavaScript on, a custom user agent and a token
 * attached to the URL. The URL comes from saved state first and from the arguments second. A
 * loading indicator is shown when a page starts and hidden when it finishes or when the view is
 * rebuilt from saved state. Subclasses can supply their own client through createWebViewClient.
 */
package pl.velvolin.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.velvolin.R;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.widgets.FixedWebView;

public class SimpleWebFragment extends Fragment {

	protected static final String URL = "URL";
	protected static final String CLOSE_WHEN_START_NATIVE_VIEW = "cloaseWhenStartNativeView";
	private static final String TAG = SimpleWebFragment.class.getSimpleName();

	protected WebSettings mSetting;

	protected String mUrl;
	protected FixedWebView mWebView;
	protected View mLoading;
	protected boolean mCloseWhenStartNativeView;

	public static SimpleWebFragment newInstance(String url) {
		SimpleWebFragment instance = new SimpleWebFragment();
		Bundle args = new Bundle();
		args.putString(URL, url);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		if (savedInstanceState != null) {
			mUrl = savedInstanceState.getString(URL);
			mCloseWhenStartNativeView = savedInstanceState
					.getBoolean(CLOSE_WHEN_START_NATIVE_VIEW);
		}

		// The saved URL wins; the arguments are used only when no non-empty URL was saved.
		if (TextUtils.isEmpty(mUrl) && getArguments() != null) {
			mUrl = getArguments().getString(URL);
		}

		// The close flag is read from the arguments whenever they exist, default false, so it
		// overrides any value read from saved state.
		if (getArguments() != null) {
			mCloseWhenStartNativeView = getArguments().getBoolean(
					CLOSE_WHEN_START_NATIVE_VIEW, false);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_web, container,
				false);

		mWebView = (FixedWebView) rootView.findViewById(R.id.webView);

		mSetting = mWebView.getSettings();
		mSetting.setJavaScriptEnabled(true);

		mSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		mSetting.setUserAgentString(Helpers.getUserAgent(getActivity()));

		mLoading = rootView.findViewById(R.id.loadIndicator);

		Log.d(TAG, "onCreateView");

		// The URL with the token is stored back in mUrl, so this is the form that
		// onSaveInstanceState saves.
		mUrl = Helpers.attachToken(mUrl);

		mWebView.loadUrl(mUrl);
		mWebView.setWebViewClient(createWebViewClient());

		mWebView.setWebChromeClient(new WebChromeClient() {
		});

		// Requests focus for the WebView on press and release; returning false lets the WebView
		// still handle the touch itself.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_DOWN:
					if (!view.hasFocus()) {
						view.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		if (savedInstanceState != null) {
			// Hidden right away when the view is rebuilt from saved state.
			hideLoading();
		}

		return rootView;
	}

	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {

			@Override
			public void onPageStarted(final WebView webView,
					final String host, final Bitmap favicon) {
				mLoading.setVisibility(View.VISIBLE);

				super.onPageStarted(webView, host, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				hideLoading();
				super.onPageFinished(view, url);
			}
		};
	}

	protected void hideLoading() {
		// Guards page callbacks that arrive after detach or before the indicator view has been
		// found.
		if (isAdded() && mLoading != null) {
			mLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved for an empty URL, so onCreate then falls back to the arguments.
		if (!TextUtils.isEmpty(mUrl)) {
			outState.putString(URL, mUrl);
			outState.putBoolean(CLOSE_WHEN_START_NATIVE_VIEW,
					mCloseWhenStartNativeView);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
	}

}
