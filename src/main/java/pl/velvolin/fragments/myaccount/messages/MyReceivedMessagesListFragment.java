package pl.velvolin.fragments.myaccount.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collection;

import pl.velvolin.R;
import pl.velvolin.activities.myadslists.MyConversationActivity;
import pl.velvolin.data.MyMessage;
import pl.velvolin.data.net.responses.MyMessagesResponse;
import pl.velvolin.logic.loaders.myolx.messages.MyAdMessagesLoader;
import pl.velvolin.logic.loaders.myolx.messages.MyMessagesLoader;
import pl.velvolin.logic.loaders.myolx.messages.PagedMessagesLoader;
import pl.velvolin.logic.tasks.TaskResponse;

/**
 * Inbox list, optionally limited to one ad. After each load or read it keeps the host activity's
 * result up to date with the ad id and the read and removed counts.
 */
public class MyReceivedMessagesListFragment extends FilteredMessagesListFragment {
	public static final String ARGS_AD_ID = "ad_id";
	protected String adId;

	public static final String KEY_BUNDLE = "bundle";
	/**
	 * finish activity with results, contains result of this activity
	 */
	public static final String RESULT_INTENT_NO_OF_REMOVED_RESPONSES = "noOfRemovedResponses";
	/**
	 * finish activity with results, contains result of this activity
	 */
	public static final String RESULT_INTENT_NO_OF_READ_RESPONSES = "noOfReadResponses";
	/**
	 * finish activity with results, contains adId of this activity
	 */
	public static final String RESULT_INTENT_AD_ID = "adId";
	public static final String KEY_INITIAL_NO_OF_REPSONSES = "initialNoOfResponses";
	public static final String KEY_NO_OF_REMOVED_RESPONSES = "noOfRemovedResponses";
	protected boolean firstLoad=true;
	public static final String KEY_FIRST_LOAD = "firstLoad";

	public static final String ARGS_AUTOLOGIN = "autologin";

	protected Bundle bundleToReturn;
	protected int initialNoOfResponses;
	protected int noOfRemovedResponses;
	protected int noOfReadResponses;

	protected String autoLogin;

	public static MyReceivedMessagesListFragment newInstance() {
		MyReceivedMessagesListFragment fragment = new MyReceivedMessagesListFragment();
		return fragment;
	}

	public static MyReceivedMessagesListFragment newInstanceWithAutologin(String autologin) {
		MyReceivedMessagesListFragment fragment = new MyReceivedMessagesListFragment();
		Bundle b = new Bundle();
		b.putString(ARGS_AUTOLOGIN, autologin);
		fragment.setArguments(b);
		return fragment;
	}

	public static MyReceivedMessagesListFragment newInstance(String adId) {
		MyReceivedMessagesListFragment fragment = new MyReceivedMessagesListFragment();
		Bundle b = new Bundle();
		b.putString(ARGS_AD_ID, adId);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			adId = arguments.getString(ARGS_AD_ID);
			autoLogin = arguments.getString(ARGS_AUTOLOGIN);
		}

		// On a fresh start the result bundle holds only the ad id, which may be null. On restore,
		// the bundle and counters come from saved state and the result is set again so it survives
		// recreation.
		if (savedInstanceState == null) {
			bundleToReturn = new Bundle();
			bundleToReturn.putString(RESULT_INTENT_AD_ID, adId);
		} else {
			// The saved value replaces the argument, so an autologin cleared after an error stays
			// cleared.
			autoLogin = savedInstanceState.getString(ARGS_AUTOLOGIN);
			noOfRemovedResponses = savedInstanceState.getInt(KEY_NO_OF_REMOVED_RESPONSES);
			noOfReadResponses = savedInstanceState.getInt(RESULT_INTENT_NO_OF_READ_RESPONSES);
			initialNoOfResponses = savedInstanceState.getInt(KEY_INITIAL_NO_OF_REPSONSES);
			firstLoad = savedInstanceState.getBoolean(KEY_FIRST_LOAD);
			bundleToReturn = savedInstanceState.getParcelable(KEY_BUNDLE);
			setResultFromBundle(bundleToReturn);
		}
	}

	@Override protected String getTitle() {
		return getString(R.string.myolx_inbox);
	}

	@Override
	protected PagedMessagesLoader getMessagesLoader(final int pageNo) {
		// Without an ad id the whole inbox is loaded and autologin is passed on. With one, only
		// that ad's messages are loaded.
		if (adId == null) {
			PagedMessagesLoader loader = new MyMessagesLoader(getActivity(), pageNo, false, showMarked, showUnread);
			((MyMessagesLoader) loader).setAutologin(autoLogin);
			return loader;
		} else {
			MyAdMessagesLoader adMsgLoader = new MyAdMessagesLoader(getActivity(), pageNo, adId, showMarked, showUnread);
			return adMsgLoader;
		}

	}

	@Override
	public void onDataLoaded(TaskResponse<MyMessagesResponse> data, boolean initial) {
		super.onDataLoaded(data, initial);
		// Removals are measured only on first-page loads. The first load sets the baseline and
		// each later load adds the drop in total. For example, a baseline of 10 followed by a
		// reload of 7 adds 3 and moves the baseline to 7. A growing total subtracts.
		if (initial) {
			if (firstLoad) {
				initialNoOfResponses = totalRows;
				firstLoad = false;
			} else {
				noOfRemovedResponses+=initialNoOfResponses-totalRows;
				initialNoOfResponses = totalRows;
			}
		}
		setTotalAdsNumberToBundleIfExists();
		setResultFromBundle(bundleToReturn);
	}

	@Override
	public void dataLoadedWithError(Collection<MyMessage> responseData, Exception e, boolean initial) {
		super.dataLoadedWithError(responseData, e, initial);
		// Autologin is cleared after any error, so later loaders do not send it again.
		autoLogin = null;
	}

	@Override
	protected void refreshListWithFilterChange() {
		super.refreshListWithFilterChange();
		// The baseline restarts after a filter change, so rows hidden by the filter are not
		// counted as removed.
		firstLoad=true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MyConversationActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			setResult(data);
		}
	}

	private void setResult(Intent data) {
	}

	@Override
	protected void messageRead(MyMessage ad, int noOfReadedMessages) {
		// Read counts add up across every conversation opened.
		noOfReadResponses += noOfReadedMessages;
		setReadNumberOfResponsesToBundleIfExists();
		setTotalAdsNumberToBundleIfExists();
		setResultFromBundle(bundleToReturn);
	}

	private void setTotalAdsNumberToBundleIfExists() {
		bundleToReturn.putInt(RESULT_INTENT_NO_OF_REMOVED_RESPONSES, noOfRemovedResponses);
	}

	private void setReadNumberOfResponsesToBundleIfExists() {
		bundleToReturn.putInt(RESULT_INTENT_NO_OF_READ_RESPONSES, noOfReadResponses);
	}

	/**
	 * A new intent is built on each call and replaces the previous result. Only keys present in
	 * the bundle are copied.
	 */
	private void setResultFromBundle(Bundle bundle) {
		Intent i = new Intent();
		if (bundle.containsKey(RESULT_INTENT_AD_ID)) {
			i.putExtra(RESULT_INTENT_AD_ID, bundle.getString(RESULT_INTENT_AD_ID));
		}
		if (bundle.containsKey(RESULT_INTENT_NO_OF_READ_RESPONSES)) {
			i.putExtra(RESULT_INTENT_NO_OF_READ_RESPONSES, bundle.getInt(RESULT_INTENT_NO_OF_READ_RESPONSES));
		}
		if (bundle.containsKey(RESULT_INTENT_NO_OF_REMOVED_RESPONSES)) {
			i.putExtra(RESULT_INTENT_NO_OF_REMOVED_RESPONSES, bundle.getInt(RESULT_INTENT_NO_OF_REMOVED_RESPONSES));
		}
		getActivity().setResult(Activity.RESULT_OK, i);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARGS_AUTOLOGIN,autoLogin);
		outState.putParcelable(KEY_BUNDLE, bundleToReturn);
		outState.putInt(KEY_NO_OF_REMOVED_RESPONSES, noOfRemovedResponses);
		outState.putInt(KEY_INITIAL_NO_OF_REPSONSES,initialNoOfResponses);
		outState.putInt(RESULT_INTENT_NO_OF_READ_RESPONSES, noOfReadResponses);
		outState.putBoolean(KEY_FIRST_LOAD,firstLoad);
	}
}
