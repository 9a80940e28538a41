/*
 * Extends the login form with a sign-in button and lets callers show endless progress on it. The
 * button notifies the same listener as the keyboard's Go action and also hides the keyboard.
 */
package pl.velvolin.fragments.myaccount.login;

import android.content.Context;
import android.view.View;

import com.dd.processbutton.iml.ActionProcessButton;

import pl.velvolin.R;
import pl.velvolin.helpers.ViewUtils;

public class LoginFormHandlerWithSubmit extends LoginFormHandler {

    protected ActionProcessButton btnSignIn;

    public LoginFormHandlerWithSubmit(final Context ctx, View view, LoginButtonListener listener) {
        super(ctx, view, listener);
        btnSignIn = (ActionProcessButton) view.findViewById(R.id.btnLogInNew);
        // loginBtnListener is initialized after the super constructor returns and before this body
        // runs, so it is non-null here.
        btnSignIn.setOnClickListener(loginBtnListener);

    }

    View.OnClickListener loginBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLogInNew:
                    informListenerAboutClick();
                    ViewUtils.hideKeyboard(edtPassword);
                    break;
            }
        }
    };

    public void showProgress() {
        btnSignIn.setMode(ActionProcessButton.Mode.ENDLESS);
        // ENDLESS mode with a progress of 1 shows the spinning state, and hideProgress sets 0 to
        // return to the normal button.
        btnSignIn.setProgress(1);
    }

    public void hideProgress() {
        btnSignIn.setProgress(0);
    }


    public ActionProcessButton getButton() {
        return btnSignIn;
    }
}
