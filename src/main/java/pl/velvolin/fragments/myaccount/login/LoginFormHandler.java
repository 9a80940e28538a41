/*
 * Wires a login form made of an email field, a password field and a show-password checkbox. It
 * tells a LoginButtonListener when the keyboard's Go action is pressed. Callers validate with
 * isLoginAndPasswordValid, read trimmed values with getLogin and getPassword, and pass server
 * field errors to handleLoginErrors. That method routes each error to a field or a toast. Static
 * factories build the validators used by the form.
 */
package pl.velvolin.fragments.myaccount.login;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.post.PostadValidators;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class LoginFormHandler {


    protected InputTextEdit edtEmail;
    protected InputTextEdit edtPassword;
    protected CheckBox showPasswordBox;
    protected LoginButtonListener listener;

    public LoginFormHandler(final Context context, View view, LoginButtonListener listener) {

        edtEmail = (InputTextEdit) view.findViewById(R.id.edtEmail);
        edtPassword = (InputTextEdit) view.findViewById(R.id.edtPassword);
        edtEmail.setInputType(InputTextEdit.InputMethod.EMAIL);

        // The email-format validator is attached for every language version except BG. There the
        // email field gets a validator only if setLoginValidator supplies one.
        if (Config.LANGUAGE_VERSION != LanguageVersionType.BG) {
            edtEmail.setValidator(PostadValidators.getEmailValidator(context));
        }

        edtPassword.setInputType(InputTextEdit.InputMethod.PASSWORD);

        showPasswordBox = (CheckBox) view.findViewById(R.id.showPassword);
        // checkboxListener is a field initializer, and field initializers run before the
        // constructor body, so it is already set here.
        showPasswordBox.setOnCheckedChangeListener(checkboxListener);

        EditText edtPasswordView = edtPassword.getView();

        edtPassword.setValidator(getPasswordValidator(context));
        // The password is masked by default, and the checkbox listener switches between this and
        // plain text.
        edtPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_GO is consumed; other actions return false, so their default
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    informListenerAboutClick();
                    handled = true;
                }
                return handled;
            }
        });

        this.listener = listener;
    }


    public void clearLoginValidator(){
        edtEmail.setValidator(null);
    }

    public void setLoginValidator(InputTextEditValidator val){
        edtEmail.setValidator(val);
    }


    protected void informListenerAboutClick() {
        if (listener != null) {
            listener.onLoginPressed();
        }
    }


    CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            EditText passwordView = edtPassword.getView();
            // The selection is saved before the transformation is swapped and restored after it,
            // so the cursor stays where the user left it.
            int selectionStart = passwordView.getSelectionStart();
            int selectionEnd = passwordView.getSelectionEnd();

            if (!isChecked) {
                passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

            passwordView.setSelection(selectionStart, selectionEnd);
        }
    };


    public interface LoginButtonListener {
        void onLoginPressed();
    }

    public boolean isLoginAndPasswordValid(){
        // Both fields are validated before the results are combined, so each shows its own error.
        // A short-circuit && would skip the password check whenever the email fails.
        boolean emailIsvalid = edtEmail.validate();
        boolean passwordIsValid = edtPassword.validate();
        return emailIsvalid && passwordIsValid;
    }

    public String getLogin(){
        return edtEmail.getValue().trim();
    }

    public String getPassword(){
        // Leading and trailing spaces are removed from the password as well.
        return edtPassword.getValue().trim();
    }


    public void setPasswordError(String error){
        edtPassword.showError(error);
    }

    public void setLoginError(String error){
        edtEmail.showError(error);
    }


    /**
     * Requires a value of at least 3 characters, and the number 3 is formatted into the min-length
     * message.
     */
    public static InputTextEditValidator getPasswordValidator(Context context) {
        InputTextEditValidator validator = new InputTextEditValidator.Builder()
                .withRequired(context.getString(R.string.validation_field_required))
                .withMinLength(3, String.format(context.getString(R.string.validation_min_length), 3))
                .build();
        return validator;
    }


    /**
     * Uses the same rules as the password validator. A caller can install it with
     * setLoginValidator in place of the email validator.
     */
    public static InputTextEditValidator getRequiredLoginValidator(Context context) {

        InputTextEditValidator validator =
                new InputTextEditValidator.Builder()
                        .withRequired(context.getString(R.string.validation_field_required))
                        .withMinLength(3, String.format(context.getString(R.string.validation_min_length), 3))
                        .build();

        return validator;
    }

    public void clearPassword(){
        edtPassword.setValue("");
        edtPassword.clearFocus();
        edtPassword.hideError();
    }

    public InputTextEdit getErrorPassword() {
        return edtPassword;
    }

    /**
     * Handle errors thrown by logging in.
     */
    public void handleLoginErrors(Context context, Map<String, Object> formErrors) {


        if (formErrors != null && formErrors.size() > 0) {

            Set<String> keyset = formErrors.keySet();

            Iterator<String> it = keyset.iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Each value is converted with toString, so a value that is not a string is shown
                // in its string form.
                String value = formErrors.get(key).toString();
                // Both login and allegro_login errors land on the email field, while permission
                // and any unknown key become toasts.
                if ("password".equals(key)) {
                    setPasswordError(value);
                } else if ("login".equals(key)) {
                    setLoginError(value);
                } else if ("permission".equals(key)) {
                    ToastUtil.show(context, value);
                } else if ("allegro_login".equals(key)) {
                    setLoginError(value);
                } else {
                    // An unrecognised key shows a toast; the remaining errors are still shown.
                    ToastUtil.show(context, value);
                }
            }
        }
    }
}
