/*
 * Wraps the registration form's views. The constructor looks up the email input, two password
 * inputs, two checkboxes and the register button inside a given container, sets their input types
 * and validators, and forwards button clicks to a RegisterButtonListener. Callers then read the
 * form through isFormValid and the trimmed getters. They pass a map of field errors to
 * handleRegisterErrors, which puts each error onto its input or shows it as a toast. clearPassword
 * and clearPasswordRetype reset the password fields.
 */
package pl.velvolin.fragments.myaccount.register;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dd.processbutton.iml.ActionProcessButton;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.velvolin.R;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.post.PostadValidators;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.widgets.inputs.InputCheckbox;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class RegisterFormHandler {

    private InputTextEdit edtEmail;
    private InputTextEdit edtPassword;
    private InputTextEdit edtPasswordRetype;
    private InputCheckbox chkRules;
    private InputCheckbox chkNewsletter;
    private ActionProcessButton btnRegister;

    protected RegisterButtonListener listener;

    /**
     * All six views must exist in container under these ids, since each is cast and then used
     * without a null check. Each password field gets its own validator instance from
     * getPasswordValidator.
     */
    public RegisterFormHandler(Context context, View container, RegisterButtonListener loginListener) {
        edtEmail = (InputTextEdit) container.findViewById(R.id.edtEmail);
        edtPassword = (InputTextEdit) container.findViewById(R.id.edtPassword);
        edtPasswordRetype = (InputTextEdit) container.findViewById(R.id.edtPasswordRetype);
        btnRegister = (ActionProcessButton) container.findViewById(R.id.btnRegister);
        chkRules = (InputCheckbox) container.findViewById(R.id.rulesAggrementCheckbox);
        chkNewsletter = (InputCheckbox) container.findViewById(R.id.newsletterCheckbox);
        edtEmail.setInputType(InputTextEdit.InputMethod.EMAIL);
        edtEmail.setValidator(PostadValidators.getEmailValidator(context));
        edtPassword.setInputType(InputTextEdit.InputMethod.PASSWORD);
        edtPasswordRetype.setInputType(InputTextEdit.InputMethod.PASSWORD);
        edtPassword.setValidator(getPasswordValidator(context));
        edtPasswordRetype.setValidator(getPasswordValidator(context));
        listener = loginListener;
        // The click goes through informListenerAboutClick rather than straight to the listener, so
        // that method's null check applies.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                informListenerAboutClick();
            }
        });
    }

    /**
     * Passes null in place of the email validator set in the constructor; setEmailValidator can
     * install another.
     */
    public void clearEmailValidator() {
        edtEmail.setValidator(null);
    }

    public void setEmailValidator(InputTextEditValidator validator) {
        edtEmail.setValidator(validator);
    }

    public interface RegisterButtonListener {
        public void onRegisterPressed();
    }

    /**
     * Does nothing when the constructor was given no listener.
     */
    protected void informListenerAboutClick() {
        if (listener != null) {
            listener.onRegisterPressed();
        }
    }

    /**
     * Each validate() result is stored before the results are combined, so all three fields are
     * validated even when an earlier one fails. A direct && chain would skip the later calls.
     */
    public boolean isFormValid() {
        boolean emailIsvalid = edtEmail.validate();
        boolean passwordIsValid = edtPassword.validate();
        boolean passwordRetypeIsValid = edtPasswordRetype.validate();
        return emailIsvalid && passwordIsValid && passwordRetypeIsValid;
    }

    /**
     * Values are trimmed, so surrounding whitespace never reaches the caller; the two password
     * getters below do the same.
     */
    public String getEmail() {
        return edtEmail.getValue().trim();
    }

    public String getPassword() {
        return edtPassword.getValue().trim();
    }

    public String getPasswordRetype() {
        return edtPasswordRetype.getValue().trim();
    }

    /**
     * True when the checkbox reports any non-empty value. TextUtils.isEmpty treats null like an
     * empty string, so a null value also gives false.
     */
    public Boolean getRules() {
        return !TextUtils.isEmpty(chkRules.getValue());
    }

    public Boolean getNewsletter() {
        return !TextUtils.isEmpty(chkNewsletter.getValue());
    }

    public void setPasswordError(String error) {
        edtPassword.showError(error);
    }

    public void setPasswordRetypeError(String error) {
        edtPasswordRetype.showError(error);
    }

    public void setEmailError(String error) {
        edtEmail.showError(error);
    }

    /**
     * Requires a value of at least 3 characters, and the same 3 is formatted into the min-length
     * message. A new validator is built on each call.
     */
    public static InputTextEditValidator getPasswordValidator(Context context) {
        return new InputTextEditValidator.Builder()
                .withRequired(context.getString(R.string.validation_field_required))
                .withMinLength(3, String.format(context.getString(R.string.validation_min_length), 3))
                .build();
    }

    /**
     * Builds the same rules as getPasswordValidator: required, with a minimum length of 3.
     */
    public static InputTextEditValidator getRequiredLoginValidator(Context context) {
        return new InputTextEditValidator.Builder()
                .withRequired(context.getString(R.string.validation_field_required))
                .withMinLength(3, String.format(context.getString(R.string.validation_min_length), 3))
                .build();
    }

    /**
     * Empties the field, drops its focus and hides any shown error, so a cleared field keeps no
     * stale message.
     */
    public void clearPassword() {
        edtPassword.setValue("");
        edtPassword.clearFocus();
        edtPassword.hideError();
    }

    public void clearPasswordRetype() {
        edtPasswordRetype.setValue("");
        edtPasswordRetype.clearFocus();
        edtPasswordRetype.hideError();
    }

    /**
     * Returns the password input view itself, not an error string.
     */
    public InputTextEdit getErrorPassword() {
        return edtPassword;
    }
    public InputTextEdit getErrorPasswordRetype() {
        return edtPasswordRetype;
    }


    /**
     * Routes each entry by its key: password, email and password2 go to their inputs through
     * showError, and any other key is shown as a toast. A null or empty map does nothing, and each
     * value is shown through toString(). For example, {email: "taken", terms: "required"} marks
     * the email field with "taken" and shows "required" in a toast.
     */
    public void handleRegisterErrors(Context context, Map<String, Object> formErrors) {
        String keyName;
        if (formErrors != null && formErrors.size() > 0) {
            Set<String> keyset = formErrors.keySet();
            for (Iterator<String> it = keyset.iterator(); it.hasNext(); ) {
                keyName = it.next();
                String errorValue = formErrors.get(keyName).toString();
                if ("password".equals(keyName)) {
                    setPasswordError(errorValue);
                } else if ("email".equals(keyName)) {
                    setEmailError(errorValue);
                } else if ("password2".equals(keyName)) {
                    setPasswordRetypeError(errorValue);
                } else {
                    // error for a field not on the form: show it as a toast and go on
                    ToastUtil.show(context, errorValue);
                }
            }
        }
    }
}
