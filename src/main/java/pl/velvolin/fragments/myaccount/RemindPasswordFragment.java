/*
 * Shows the password-reminder form and sends it to the server through a loader. A button click or
 * the form handler's callback calls remind(), which validates the form and puts the email and both
 * password fields into a Bundle. That Bundle restarts the loader, and loginCallback builds a
 * RemindPasswordLoader from it. When the load finishes, a missing response body shows a
 * connection-error toast. A response with status "ok" clears the password and asks the host
 * activity for the success screen, and any other status gives its form errors back to the form
 * handler. isLoading covers the time between loader creation and the result and is kept in the
 * saved instance state.
 */
package pl.velvolin.fragments.myaccount;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.velvolin.R;
import pl.velvolin.data.net.responses.RemindPasswordResponse;
import pl.velvolin.fragments.SuccessFragment;
import pl.velvolin.fragments.myaccount.remindpassword.RemindPasswordFormHandler;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.loaders.RemindPasswordLoader;
import pl.velvolin.logic.tasks.TaskResponse;

/**
 * Remind password fragment
 *
 */
public class RemindPasswordFragment extends Fragment
		implements View.OnClickListener, RemindPasswordFormHandler.RemindButtonListener {

	private static final String TAG = RemindPasswordFragment.class.getSimpleName();

	/**
	 * Fixed loader id for reminder requests; restarting under it replaces a request that is still
	 * running.
	 */
	private static final int LOADER_REMIND = 1001;

	/**
	 * Keys shared by remind(), which writes the Bundle, and createRemindLoader(), which reads it;
	 * a mismatch would silently give the loader null values.
	 */
	private static final String EMAIL = "email";
	private static final String PASSWORD = "password";
	private static final String PASSWORD_RETYPE = "password2";

	/**
	 * form handler
	 */
	private RemindPasswordFormHandler formHandler;

	/**
	 * is component loading now
	 */
	private boolean isLoading;

	/**
	 * Creates fragment
	 */
	public static RemindPasswordFragment newInstance() {
		RemindPasswordFragment fragment = new RemindPasswordFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			isLoading = savedInstanceState.getBoolean("isLoading");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_remind_password, container, false);
		isLoading = false;

		// The form handler gets this fragment as its RemindButtonListener, so its
		// onRemindPressed() callback goes through remind() like the button does.
		formHandler = new RemindPasswordFormHandler(getActivity(), v, this);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isLoading", isLoading);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the restore-password button starts a request; other ids fall through to the
			// empty default.
			case R.id.btnRestorePassword:
				remind();
				break;
			default:

		}
	}

	/**
	 * Requests a password reminder if the form is valid
	 */
	private void remind() {
		// Nothing is sent while the form is invalid.
		if (formHandler.isFormValid()) {
			Bundle b = new Bundle();
			String email = formHandler.getEmail();
			String passwd = formHandler.getPassword();
			String passwdRetype = formHandler.getPasswordRetype();

			b.putString(EMAIL, email);
			b.putString(PASSWORD, passwd);
			b.putString(PASSWORD_RETYPE, passwdRetype);

			// restartLoader always begins a new request with the current fields, even if a loader
			// with this id already exists.
			getLoaderManager().restartLoader(LOADER_REMIND, b, loginCallback);
		}
	}

	/**
	 * Creates request for remind password
	 */
	private AsyncTaskLoader createRemindLoader(Bundle args) {
		// Used unchanged when the loader is created without a Bundle: all three strings stay null.
		String email = null;
		String password = null;
		String passwordRetype = null;

		if (args != null) {
			email = args.getString(EMAIL);
			password = args.getString(PASSWORD);
			passwordRetype = args.getString(PASSWORD_RETYPE);
		}

		return new RemindPasswordLoader(getActivity(), email, password, passwordRetype);
	}

	LoaderManager.LoaderCallbacks<TaskResponse<RemindPasswordResponse>> loginCallback = new LoaderManager.LoaderCallbacks<TaskResponse<RemindPasswordResponse>>() {
		@Override
		public Loader<TaskResponse<RemindPasswordResponse>> onCreateLoader(int id, Bundle args) {
			// Marks the fragment as loading as soon as the loader object is created.
			isLoading = true;
			Loader loader = createRemindLoader(args);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<TaskResponse<RemindPasswordResponse>> loader,
		                           TaskResponse<RemindPasswordResponse> data) {
			if (data.data == null) {
				// The request failed before a response body arrived; there are no form errors.
				ToastUtil.show(getActivity(), R.string.connection_error);
			} else if ("ok".equals(data.data.getStatus())) {
				formHandler.clearPassword();
				showSuccessScreen();
			} else {
				formHandler.handleRemindErrors(getActivity(), data.data.getFormErrors());
			}

			// Removing the loader after each result keeps it from being delivered again, so the
			// next press starts a fresh loader.
			getLoaderManager().destroyLoader(loader.getId());
			isLoading = false;
		}

		@Override
		public void onLoaderReset(Loader<TaskResponse<RemindPasswordResponse>> loader) {

		}
	};

	@Override
	public void onRemindPressed() {
		remind();
	}

	protected void showSuccessScreen() {
		// The message is handled later on this thread's message loop, so the activity switches
		// screens after onLoadFinished has returned.
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						Activity activity = getActivity();
						// A detached fragment gets null from getActivity(), which fails the
						// instanceof check, so nothing happens.
						if (activity instanceof SuccessFragment.SuccessScreenInterface) {
							((SuccessFragment.SuccessScreenInterface) activity).showSuccessScreen();
						}
						break;
				}
			}
		};
		handle.sendEmptyMessage(1);
	}

}
