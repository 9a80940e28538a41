/*
 * Shows a login form inside a dialog and signs the user in through a background loader. Pressing
 * the form's login button validates login and password, stores them in a Bundle and restarts
 * loader 10. The callbacks show progress while loading and hide it on every outcome. On success
 * they report to the calling fragment and close; otherwise they pass the response's form errors to
 * the form handler. getFormView creates the form handler during build, so the login path and
 * callbacks depend on build having run.
 */
package pl.velvolin.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.data.net.responses.LoginResponse;
import pl.velvolin.fragments.myaccount.LoginFragment;
import pl.velvolin.fragments.myaccount.login.LoginFormHandler;
import pl.velvolin.fragments.myaccount.login.LoginFormHandlerWithSubmit;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.login.AllegroLoginLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class LoginWithAllegroDialogFragment extends SimpleDialogFragment implements LoginFormHandler.LoginButtonListener {
    /**
     * Bundle keys that carry the credentials from login() to onCreateMyLoader.
     */
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";

    private LoginFormHandlerWithSubmit formHandler;

    public static LoginWithAllegroDialogFragment newInstance() {
        LoginWithAllegroDialogFragment fragment = new LoginWithAllegroDialogFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected BaseDialogFragment.Builder build(Builder builder) {
        builder.setTitle(R.string.login_with_allergo);

        // The positive slot carries the cancel label and only dismisses. Signing in goes through
        // the form's own button.
        builder.setPositiveButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        builder.setView(getFormView());
        return builder;
    }

    protected View getFormView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_allegro, null);
        InputTextEdit view = (InputTextEdit) v.findViewById(R.id.edtEmail);
        view.setFieldTitle(getString(R.string.your_email_or_login));
        view.refreshView();
        formHandler = new LoginFormHandlerWithSubmit(getActivity(), v, this);
        formHandler.getButton().setBackgroundColor(getResources().getColor(R.color.login_screen_button_background_orange));
        formHandler.setLoginValidator(LoginFormHandler.getRequiredLoginValidator(getActivity()));
        return v;
    }

    @Override
    public void onLoginPressed() {
        login();
    }

    private void login() {
        if (formHandler.isLoginAndPasswordValid()) {
            String email = formHandler.getLogin();
            String passwd = formHandler.getPassword();
            Bundle b = new Bundle();
            b.putString(EMAIL, email);
            b.putString(PASSWORD, passwd);
            // restartLoader drops any loader already running under id 10 and starts a new one with
            // these credentials. Each press therefore sends the latest input instead of reusing an
            // earlier result.
            getLoaderManager().restartLoader(10, b, callbacks);
        }
    }

    BaseLoaderCallbacks callbacks = new BaseLoaderCallbacks<LoginResponse>() {
        @Override
        public Loader<TaskResponse<LoginResponse>> onCreateMyLoader(int id, Bundle args) {
            String email = null;
            String password = null;
            formHandler.showProgress();
            // With no args, both credentials stay null and are passed to the loader that way.
            if(args!=null){
                email = args.getString(EMAIL);
                password = args.getString(PASSWORD);
            }
            return new AllegroLoginLoader(getActivity(), email, password);
        }

        @Override
        public void errorOccured(Exception e) {
            formHandler.hideProgress();
            // Every exception that reaches this callback is shown with the same no-internet
            // message.
            ToastUtil.show(LoginWithAllegroDialogFragment.this, R.string.error_no_internet);
        }

        @Override
        public void calledSuccessfully(LoginResponse data) {
            formHandler.hideProgress();
            handleLoginResult(data);
        }
    };

    private void handleLoginResult(LoginResponse data) {
        // A null response is ignored: progress is already hidden and the dialog stays open.
        if (data != null) {
            // Only the exact status "ok" counts as success. Any other status, including null, goes
            // to the error branch.
            if ("ok".equals(data.getStatus())) {
                informAboutLoginSuccess(true);
                dismiss();
            } else {
                Map<String, Object> formErrors = data.getFormErrors();
                formHandler.handleLoginErrors(getActivity(), formErrors);
            }
        }
    }

    protected void informAboutLoginSuccess(boolean success){
        LoginFragment.informAboutLoginSuccessForFragment(this, success);
    }
}
