package pl.velvolin.fragments.myaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import pl.velvolin.R;
import pl.velvolin.activities.LoginWebViewActivity;
import pl.velvolin.activities.RegisterActivity;
import pl.velvolin.activities.RemindPasswordActivity;
import pl.velvolin.config.Config;
import pl.velvolin.data.net.responses.LoginResponse;
import pl.velvolin.fragments.dialogs.LoginWithAllegroDialogFragment;
import pl.velvolin.fragments.myaccount.login.LoginFormHandler;
import pl.velvolin.fragments.myaccount.login.LoginFormHandlerWithSubmit;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.login.FacebookSessionLoginLoader;
import pl.velvolin.logic.loaders.login.GooglePlusLoginLoader;
import pl.velvolin.logic.loaders.login.LoginChangeListener;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.widgets.inputs.InputTextEdit;

/**
 * The login form of the account hub: e-mail and password, Facebook, Google+, the partner
 * (Allegro) dialog and the web login page, plus the ways to register and to reset the password.
 * The outcome of every login goes to the parent fragment (or the activity) as a
 * LoginChangeListener. Loader ids: 0 e-mail, 1 Facebook, 2 Google+.
 */
public class LoginFragment extends Fragment implements LoginFormHandler.LoginButtonListener,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final int LOADER_LOGIN = 0;
    private static final int LOADER_FACEBOOK = 1;
    private static final int LOADER_GOOGLE_PLUS = 2;

    /**
     * The request code GooglePlusLoginLoader starts the Google consent screen with.
     */
    private static final int REQUEST_GOOGLE_PLUS_CONSENT = 9810;

    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String TOKEN = "token";
    private static final String TAG_ALLEGRO = "login_allegro";

    /**
     * The site's login page; it ends on the localhost success or error URL LoginWebFragment
     * watches for.
     */
    private static final String WEB_LOGIN_PATH = "account/weblogin/";

    private LoginFormHandlerWithSubmit formHandler;
    private GoogleApiClient googleApiClient;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Lets a fragment shown from the login form (e.g. the partner login dialog, a child of this
     * fragment) report its login result: the nearest LoginFragment above it passes it on.
     */
    public static void informAboutLoginSuccessForFragment(Fragment source, boolean success) {
        Fragment fragment = source;
        while (fragment != null && !(fragment instanceof LoginFragment)) {
            fragment = fragment.getParentFragment() != null ? fragment.getParentFragment() : fragment.getTargetFragment();
        }
        if (fragment != null) {
            ((LoginFragment) fragment).informAboutLoginSuccess(success);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);

        ((InputTextEdit) root.findViewById(R.id.edtEmail)).setFieldTitle(getString(R.string.email_address));
        ((InputTextEdit) root.findViewById(R.id.edtPassword)).setFieldTitle(getString(R.string.password));
        formHandler = new LoginFormHandlerWithSubmit(getActivity(), root, this);

        root.findViewById(R.id.btnRemindPassword).setOnClickListener(this);
        root.findViewById(R.id.btnCreateAccount).setOnClickListener(this);
        root.findViewById(R.id.btnFacebookLogin).setOnClickListener(this);
        root.findViewById(R.id.btnGooglePlusLogin).setOnClickListener(this);
        root.findViewById(R.id.btnAllegroLogin).setOnClickListener(this);
        root.findViewById(R.id.btnWebLogin).setOnClickListener(this);
        // Google sign-in needs the server client id of the configuration.
        ViewUtils.show(root.findViewById(R.id.btnGooglePlusLogin), Config.getConfiguration().isGooglePlayLoginAvailable());
        return root;
    }

    @Override
    public void onLoginPressed() {
        if (formHandler.isLoginAndPasswordValid()) {
            Bundle b = new Bundle();
            b.putString(EMAIL, formHandler.getLogin());
            b.putString(PASSWORD, formHandler.getPassword());
            getLoaderManager().restartLoader(LOADER_LOGIN, b, loginCallbacks);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRemindPassword:
                RemindPasswordActivity.startActivity(getActivity());
                break;
            case R.id.btnCreateAccount:
                RegisterActivity.startActivity(getActivity());
                break;
            case R.id.btnFacebookLogin:
                Session.openActiveSession(getActivity(), true, facebookCallback);
                break;
            case R.id.btnGooglePlusLogin:
                connectGooglePlus();
                break;
            case R.id.btnAllegroLogin:
                LoginWithAllegroDialogFragment.newInstance().show(getChildFragmentManager(), TAG_ALLEGRO);
                break;
            case R.id.btnWebLogin:
                LoginWebViewActivity.startWebViewActivityForResult(this,
                        Helpers.prepareApiUrl(Config.getBaseUrl() + WEB_LOGIN_PATH),
                        getString(R.string.screens_login_web));
                break;
            default:
                break;
        }
    }

    /**
     * Only an opened session carries a token to log in with.
     */
    private Session.StatusCallback facebookCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened() && isAdded()) {
                Bundle b = new Bundle();
                b.putString(TOKEN, session.getAccessToken());
                getLoaderManager().restartLoader(LOADER_FACEBOOK, b, loginCallbacks);
            }
        }
    };

    private void connectGooglePlus() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Plus.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The loader reads the account of the connected client and disconnects it.
        getLoaderManager().restartLoader(LOADER_GOOGLE_PLUS, null, loginCallbacks);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (isAdded()) {
            ToastUtil.show(this, R.string.loggin_connection_error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == LoginWebViewActivity.REQUEST_CODE) {
            // The web page has logged the user in; it returns no data.
            informAboutLoginSuccess(true);
        } else if (requestCode == REQUEST_GOOGLE_PLUS_CONSENT) {
            // Consent given: the token can be fetched now.
            connectGooglePlus();
        }
    }

    BaseLoaderCallbacks<LoginResponse> loginCallbacks = new BaseLoaderCallbacks<LoginResponse>() {
        @Override
        public Loader<TaskResponse<LoginResponse>> onCreateMyLoader(int id, Bundle args) {
            formHandler.showProgress();
            if (id == LOADER_FACEBOOK) {
                return new FacebookSessionLoginLoader(getActivity(), args.getString(TOKEN));
            } else if (id == LOADER_GOOGLE_PLUS) {
                return new GooglePlusLoginLoader(getActivity(), googleApiClient, getActivity());
            }
            return new EmailLoginLoader(getActivity(), args.getString(EMAIL), args.getString(PASSWORD));
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<LoginResponse>> loader, TaskResponse<LoginResponse> data) {
            super.onLoadFinished(loader, data);
            // Destroyed so a restarted fragment does not send the login again.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void calledSuccessfully(LoginResponse data) {
            if ("ok".equals(data.getStatus())) {
                formHandler.clearPassword();
                informAboutLoginSuccess(true);
            } else {
                formHandler.handleLoginErrors(getActivity(), data.getFormErrors());
                informAboutLoginSuccess(false);
            }
        }

        @Override
        public void errorOccured(Exception error) {
            // The consent screen is already open; its result restarts the login.
            if (!(error instanceof UserRecoverableAuthException)) {
                ToastUtil.show(getActivity(), R.string.loggin_connection_error);
            }
        }

        @Override
        public void loadFinished(TaskResponse<LoginResponse> data) {
            formHandler.hideProgress();
            // The e-mail and Facebook calls give null instead of an error when the request fails.
            if (data.error == null && data.data == null) {
                ToastUtil.show(getActivity(), R.string.loggin_connection_error);
            }
        }
    };

    /**
     * Tells the parent fragment, or else the activity, whichever listens for login changes.
     */
    protected void informAboutLoginSuccess(boolean success) {
        if (success) {
            Config.isLogged = true;
        }
        LoginChangeListener listener = null;
        if (getParentFragment() instanceof LoginChangeListener) {
            listener = (LoginChangeListener) getParentFragment();
        } else if (getActivity() instanceof LoginChangeListener) {
            listener = (LoginChangeListener) getActivity();
        }
        if (listener != null) {
            if (success) {
                listener.onLoginSuccess();
            } else {
                listener.onLoginFailed();
            }
        }
    }

    /**
     * E-mail and password login; the call returns null when the request fails.
     */
    private static class EmailLoginLoader extends AsyncTaskLoader<TaskResponse<LoginResponse>> {
        private String login;
        private String password;

        EmailLoginLoader(Context context, String login, String password) {
            super(context);
            this.login = login;
            this.password = password;
        }

        @Override
        public TaskResponse<LoginResponse> loadInBackground() {
            TaskResponse<LoginResponse> result = new TaskResponse<LoginResponse>();
            try {
                result.data = CommunicationV2.login(login, password);
            } catch (Exception e) {
                result.error = e;
            }
            return result;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }
    }
}
