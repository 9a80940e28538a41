/*
 * Loads one ad by its uri and shows it by putting a BaseAdFragment into the activity's
 * R.id.container. Arguments give the uri and the myOwnAd flag, and the last loaded AdItem is kept
 * in the saved state. onActivityCreated decides whether to start a load, show the error state, or
 * rebuild the view from the restored AdItem. The loader callback stores the result and posts a
 * message to handle, whose handler performs the fragment replacement and makes the toolbar
 * transparent.
 */
package pl.velvolin.fragments.myaccount;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.velvolin.R;
import pl.velvolin.activities.ToolbarHolder;
import pl.velvolin.data.AdItem;
import pl.velvolin.fragments.advert.BaseAdFragment;
import pl.velvolin.fragments.lists.LoadDataFragment;
import pl.velvolin.logic.loaders.SingleAdDetailsLoader;
import pl.velvolin.logic.tasks.TaskResponse;

/**
 * Fragment which loads and displays ad details
 *
 */
public class SingleAdLoadableFragment extends LoadDataFragment {

	/**
	 * Single loader id for the details request; the loader is destroyed after each result.
	 */
	private final int LOADER_GET_MY_AD_DETAILS = 1;

	/**
	 * Last successfully loaded ad; a later load that returns no data keeps this value.
	 */
	protected AdItem response;
	protected String uri;
	protected boolean myOwnAd;

	protected View view;

	public static SingleAdLoadableFragment newInstance(String uri, boolean myOwnAd) {
		SingleAdLoadableFragment fragment = new SingleAdLoadableFragment();

		Bundle args = new Bundle();
		args.putString("uri", uri);
		args.putBoolean("myOwnAd", myOwnAd);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			uri = args.getString("uri");
			myOwnAd = args.getBoolean("myOwnAd");
		}

		if (savedInstanceState != null) {
			// Restores the ad so a recreated fragment can show it without asking the server again.
			response = savedInstanceState.getParcelable("response");
		}
	}

	@Override
	public View createDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A fresh start without an earlier error loads, and so does a recreated fragment whose
		// load was still running. Otherwise a saved error shows the error view and a saved ad is
		// shown at once.
		if ( (savedInstanceState == null && !hasLoadingError) || isLoading) {
			hideDataContainer();
			showProgressLoader();
			hideError();
			getAbuseList();
		} else {
			if (hasLoadingError) {
				hideDataContainer();
				showError();
				hideProgressLoader();
			} else {
				fillViewWithAdDetails();
				hideError();
				showDataContainer();
				hideProgressLoader();
			}
		}
	}

	private void fillViewWithAdDetails() {
		// response must be non-null here; the details fragment gets its ad, message and ownership
		// flag.
		BaseAdFragment fragment = BaseAdFragment.newInstance(response.ad, response.message, myOwnAd);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

		Activity activity = getActivity();
		if (activity instanceof ToolbarHolder) {
			((ToolbarHolder)activity).getToolbar().setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void onErrorRefreshPressed() {
		showProgressLoader();
		hideError();
		getAbuseList();
	}

	/**
	 * Starts loading the ad details
	 */
	private void getAbuseList() {
		// initLoader reuses a running loader with this id instead of starting another; no
		// arguments are needed because the loader reads the uri field.
		getLoaderManager().initLoader(LOADER_GET_MY_AD_DETAILS, null, getAdItem);
	}

	private SingleAdDetailsLoader initAdDetailsLoader() {
		return new SingleAdDetailsLoader(getActivity(), uri);
	}

	LoaderManager.LoaderCallbacks<TaskResponse<AdItem>> getAdItem =
			new LoaderManager.LoaderCallbacks<TaskResponse<AdItem>>() {
				@Override
				public Loader<TaskResponse<AdItem>> onCreateLoader(int id, Bundle args) {
					isLoading = true;
					return SingleAdLoadableFragment.this.initAdDetailsLoader();
				}

				@Override
				public void onLoadFinished(Loader<TaskResponse<AdItem>> loader, TaskResponse<AdItem> data) {
					hideProgressLoader();

					// Any error in the result wins, even if data is also present.
					if (data.error != null) {
						hasLoadingError = true;
						showError();
					} else {
						hasLoadingError = false;
						showDataContainer();

						// A result with neither data nor error keeps the earlier response; with no
						// earlier response it is treated as an error.
						if (data.data != null) {
							response = data.data;
						}

						if (response != null) {
							// The fragment replacement is posted to handle instead of done here,
							// so it runs after onLoadFinished returns.
							handle.sendEmptyMessage(0);
						} else {
							hasLoadingError = true;
							showError();
						}
					}

					getLoaderManager().destroyLoader(LOADER_GET_MY_AD_DETAILS);
					isLoading = false;
				}

				@Override
				public void onLoaderReset(Loader<TaskResponse<AdItem>> loader) {

				}
			};

	/**
	 * Handler created with the fragment on the constructing thread; every message, whatever its
	 * what value, fills the view.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fillViewWithAdDetails();
		}

	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("response", response);
	}

}
