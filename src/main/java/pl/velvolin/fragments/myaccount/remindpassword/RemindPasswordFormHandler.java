/*
 * Wraps a password-reminder form. The constructor finds an email input, two password inputs and a
 * restore button in the given container, assigns input types and validators, and forwards button
 * clicks to a RemindButtonListener. Callers read the form through isFormValid and the trimmed
 * getters. They hand a map of field errors to handleRemindErrors, which puts each error onto its
 * input or shows it as a toast. clearPassword and clearPasswordRetype reset the password fields.
 */
package pl.velvolin.fragments.myaccount.remindpassword;

import android.content.Context;
import android.view.View;

import com.dd.processbutton.iml.ActionProcessButton;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.velvolin.R;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.post.PostadValidators;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class RemindPasswordFormHandler {

    private InputTextEdit edtEmail;
    private InputTextEdit edtPassword;
    private InputTextEdit edtPasswordRetype;
    private ActionProcessButton btnRestorePassword;

    protected RemindButtonListener listener;

    /**
     * Each of the four views is cast and used without a null check, so the container must hold all
     * of them under these ids.
     */
    public RemindPasswordFormHandler(Context context, View container, RemindButtonListener loginListener) {
        edtEmail = (InputTextEdit) container.findViewById(R.id.edtEmail);
        edtPassword = (InputTextEdit) container.findViewById(R.id.edtPassword);
        edtPasswordRetype = (InputTextEdit) container.findViewById(R.id.edtPasswordRetype);
        btnRestorePassword = (ActionProcessButton) container.findViewById(R.id.btnRestorePassword);

        edtEmail.setInputType(InputTextEdit.InputMethod.EMAIL);
        edtEmail.setValidator(PostadValidators.getEmailValidator(context));
        edtPassword.setInputType(InputTextEdit.InputMethod.PASSWORD);
        edtPasswordRetype.setInputType(InputTextEdit.InputMethod.PASSWORD);
        edtPassword.setValidator(getPasswordValidator(context));
        edtPasswordRetype.setValidator(getPasswordValidator(context));

        listener = loginListener;

        // The click is routed through informListenerAboutClick, so a null listener is tolerated.
        btnRestorePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                informListenerAboutClick();
            }
        });
    }

    /**
     * Removes the email validator by passing null; setEmailValidator can install one again.
     */
    public void clearEmailValidator() {
        edtEmail.setValidator(null);
    }

    public void setEmailValidator(InputTextEditValidator validator) {
        edtEmail.setValidator(validator);
    }

    public interface RemindButtonListener {
        public void onRemindPressed();
    }

    /**
     * Without a listener, clicks are silently ignored.
     */
    protected void informListenerAboutClick() {
        if (listener != null) {
            listener.onRemindPressed();
        }
    }

    /**
     * Results go into separate variables first, so every field's validate() runs even when the
     * email check has already failed.
     */
    public boolean isFormValid() {
        boolean emailIsvalid = edtEmail.validate();
        boolean passwordIsValid = edtPassword.validate();
        boolean passwordRetypeIsValid = edtPasswordRetype.validate();
        return emailIsvalid && passwordIsValid && passwordRetypeIsValid;
    }

    /**
     * Trimmed like the two password getters, so surrounding spaces are dropped.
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
     * Requires a value of at least 3 characters, with 3 also filled into the message. A fresh
     * instance is built per call, so the two password inputs do not share one.
     */
    public static InputTextEditValidator getPasswordValidator(Context context) {
        return new InputTextEditValidator.Builder()
                .withRequired(context.getString(R.string.validation_field_required))
                .withMinLength(3, String.format(context.getString(R.string.validation_min_length), 3))
                .build();
    }

    /**
     * Same rules as getPasswordValidator.
     */
    public static InputTextEditValidator getRequiredLoginValidator(Context context) {
        return new InputTextEditValidator.Builder()
                .withRequired(context.getString(R.string.validation_field_required))
                .withMinLength(3, String.format(context.getString(R.string.validation_min_length), 3))
                .build();
    }

    /**
     * Resets the value, the focus and the visible error together.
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
     * Exposes the input view itself, not its error text.
     */
    public InputTextEdit getErrorPassword() {
        return edtPassword;
    }
    public InputTextEdit getErrorPasswordRetype() {
        return edtPasswordRetype;
    }

    /**
     * Keys password, email and password2 map to their inputs, and every other key is shown as a
     * toast. A null or empty map is ignored. For example, {password2: "mismatch", token:
     * "expired"} marks the retype field and shows one toast with "expired".
     */
    public void handleRemindErrors(Context context, Map<String, Object> formErrors) {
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
                    // Known-field errors are applied whatever the map's iteration
                    // order.
                    continue;
                }
            }
        }
    }
}
