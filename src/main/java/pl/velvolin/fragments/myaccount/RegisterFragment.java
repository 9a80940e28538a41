/*
 * Shows the registration form and sends it to the server through a loader. A button click or the
 * form handler's callback calls register(), which validates the form and packs its fields into a
 * Bundle. That Bundle restarts the loader, and registerCallback turns it into a RegisterLoader.
 * When the load finishes, a response with status "ok" clears the password and asks the host
 * activity for the success screen; any other response hands its form errors back to the form
 * handler. isLoading is true from loader creation until the result arrives and is kept in the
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
import pl.velvolin.data.net.responses.RegisterResponse;
import pl.velvolin.fragments.SuccessFragment;
import pl.velvolin.fragments.myaccount.register.RegisterFormHandler;
import pl.velvolin.logic.loaders.RegisterLoader;
import pl.velvolin.logic.tasks.TaskResponse;

public class RegisterFragment extends Fragment
		implements View.OnClickListener, RegisterFormHandler.RegisterButtonListener {

	private static final String TAG = RegisterFragment.class.getSimpleName();

	/**
	 * Loader id used by every registration request; a restart with this id replaces any request
	 * still running.
	 */
	private static final int LOADER_REGISTER = 1001;

	/**
	 * Bundle keys written by register() and read by createRegisterLoader(); both sides must use
	 * the same constants or the loader receives nulls and false.
	 */
	private static final String EMAIL = "email";
	private static final String PASSWORD = "password";
	private static final String PASSWORD_RETYPE = "password2";
	private static final String RULES = "rules";
	private static final String NEWSLETTER = "newsletter";

	/** form handler */
	private RegisterFormHandler formHandler;

	/** is component loading now */
	private boolean isLoading;

	/**
	 * Creates fragment
	 */
	public static RegisterFragment newInstance() {
		RegisterFragment fragment = new RegisterFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a recreated fragment has saved state; a fresh one keeps the default false.
		if (savedInstanceState != null) {
			isLoading = savedInstanceState.getBoolean("isLoading");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register, container, false);
		isLoading = false;

		// Passing this as the listener lets the form handler call onRegisterPressed(), which leads
		// to the same register() path as the button click.
		formHandler = new RegisterFormHandler(getActivity(), v, this);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isLoading", isLoading);
	}

	@Override
	public void onClick(View v) {
		// Only the register button id starts a request; clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.btnRegister:
				register();
				break;
			default:

		}
	}

	/**
	 * Registers a new user if the form is valid
	 */
	private void register() {
		// An invalid form sends nothing, and no loader is started.
		if (formHandler.isFormValid()) {
			Bundle b = new Bundle();
			String email = formHandler.getEmail();
			String passwd = formHandler.getPassword();
			String passwdRetype = formHandler.getPasswordRetype();
			boolean rules = formHandler.getRules();
			boolean newsletter = formHandler.getNewsletter();

			b.putString(EMAIL, email);
			b.putString(PASSWORD, passwd);
			b.putString(PASSWORD_RETYPE, passwdRetype);
			b.putBoolean(RULES, rules);
			b.putBoolean(NEWSLETTER, newsletter);

			// restartLoader drops any earlier loader with this id and starts a new one with the
			// current form values, so a second press is not served an old result.
			getLoaderManager().restartLoader(LOADER_REGISTER, b, registerCallback);
		}
	}

	/**
	 * Creates request for registration
	 */
	private AsyncTaskLoader createRegisterLoader(Bundle args) {
		// Defaults used when no Bundle arrives: null strings and both flags false.
		String email = null;
		String password = null;
		String passwordRetype = null;
		Boolean rules = false;
		Boolean newsletter = false;

		if (args != null) {
			email = args.getString(EMAIL);
			password = args.getString(PASSWORD);
			passwordRetype = args.getString(PASSWORD_RETYPE);
			rules = args.getBoolean(RULES);
			newsletter = args.getBoolean(NEWSLETTER);
		}

		return new RegisterLoader(getActivity(), email, password, passwordRetype, rules, newsletter);
	}

	LoaderManager.LoaderCallbacks<TaskResponse<RegisterResponse>> registerCallback = new LoaderManager.LoaderCallbacks<TaskResponse<RegisterResponse>>() {
		@Override
		public Loader<TaskResponse<RegisterResponse>> onCreateLoader(int id, Bundle args) {
			isLoading = true;
			Loader loader = createRegisterLoader(args);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<TaskResponse<RegisterResponse>> loader, TaskResponse<RegisterResponse> data) {
			// Success is recognised only by the exact status string "ok".
			if (data != null && data.data != null && "ok".equals(data.data.getStatus())) {
				formHandler.clearPassword();
				showSuccessScreen();
			} else if (data != null && data.data != null) {
				formHandler.handleRegisterErrors(getActivity(), data.data.getFormErrors());
			}

			// Destroying the finished loader keeps the fragment from receiving this result again.
			getLoaderManager().destroyLoader(loader.getId());
			isLoading = false;
		}

		@Override
		public void onLoaderReset(Loader<TaskResponse<RegisterResponse>> loader) {

		}
	};

	@Override
	public void onRegisterPressed() {
		register();
	}

	/**
	 * The activity is called from a Handler message, so it runs on a later pass of the message
	 * loop rather than inside onLoadFinished.
	 */
	protected void showSuccessScreen() {
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						Activity activity = getActivity();
						// If the fragment is detached, getActivity() is null, instanceof is false
						// and no screen change happens.
						if (activity instanceof SuccessFragment.SuccessScreenInterface) {
							((SuccessFragment.SuccessScreenInterface)activity).showSuccessScreen();
						}
						break;
				}
			}
		};
		handle.sendEmptyMessage(1);
	}

}
