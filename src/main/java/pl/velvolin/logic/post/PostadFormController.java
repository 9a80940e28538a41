/*
 * Binds the fixed inputs of the ad posting screen and moves data between them and a string-keyed
 * map of `ParameterField`. Setup runs `bindViews` first, then `configurePasswordSection` (which
 * hides views bound earlier and sets `mPasswordView`), then `bindFieldsToViews` and
 * `setValidators`. On submit, `validate`, `collectValues` and `collectErrors` read the inputs;
 * `setErrors` shows server errors and returns the top of the highest failing input, tracked in the
 * `offset` field. When `Config.LANGUAGE_VERSION` is BG, the password input joins binding,
 * collection and error handling.
 */
package pl.velvolin.logic.post;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputCheckbox;
import pl.velvolin.widgets.inputs.InputChooser;
import pl.velvolin.widgets.inputs.InputSpinner;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class PostadFormController {

    public Button postAdBtn;
    public TextView previewAdBtn;
    public View postAdIndicator;
    public View submitContainer;
    public View submitContainerBar;
    public InputCheckbox mRejectEmailCheckbox;
    public InputCheckbox mNewsletterCheckbox;
    public InputCheckbox mRulesAggrementCheckbox;
    public InputTextEdit mTitleView;
    public InputTextEdit mDescriptionView;
    public InputTextEdit mContactPersonView;
    public InputTextEdit mEmailView;
    public InputTextEdit mPhoneNumberView;
    public InputTextEdit mPasswordView;
    public InputTextEdit mCommunicatorView;
    public InputBase mSkypeView;
    public InputChooser mCategoryView;
    public InputChooser mLocationView;
    public InputSpinner mPrivateBusinessView;

    /**
     * Only meaningful during one `setErrors` call: -1 means no failing view yet, otherwise it is
     * the smallest `getTop()` seen so far.
     */
    private int offset;

    /**
     * Each id must exist in the given view with the cast type, otherwise a cast exception or a
     * null dereference follows. `mSkypeView` is declared as `InputBase` but is found as
     * `InputTextEdit`.
     */
    public void bindViews(View view) {
        postAdBtn = (Button) view.findViewById(R.id.postAdBtn);
        previewAdBtn = (TextView) view.findViewById(R.id.previewAdBtn);
        postAdIndicator = view.findViewById(R.id.postAdIndicator);
        submitContainer = view.findViewById(R.id.submitContainer);
        submitContainerBar = view.findViewById(R.id.submitContainerBar);

        mRejectEmailCheckbox = (InputCheckbox) view.findViewById(R.id.rejectEmailCheckbox);
        mNewsletterCheckbox = (InputCheckbox) view.findViewById(R.id.newsletterCheckbox);
        mRulesAggrementCheckbox = (InputCheckbox) view.findViewById(R.id.rulesAggrementCheckbox);

        mTitleView = (InputTextEdit) view.findViewById(R.id.titleView);
        mDescriptionView = (InputTextEdit) view.findViewById(R.id.descriptionView);
        mContactPersonView = (InputTextEdit) view.findViewById(R.id.contactPersonView);
        mEmailView =  (InputTextEdit) view.findViewById(R.id.emailView);
        mPhoneNumberView = (InputTextEdit) view.findViewById(R.id.phoneNumberView);
        mCommunicatorView = (InputTextEdit) view.findViewById(R.id.communicatorView);
        mSkypeView = (InputTextEdit) view.findViewById(R.id.skypeView);

        mPhoneNumberView.setInputType(InputTextEdit.InputMethod.PHONE);
        // Reformats the phone number text while it is typed.
        mPhoneNumberView.getView().addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        mEmailView.setInputType(InputTextEdit.InputMethod.EMAIL);

        mCategoryView = (InputChooser) view.findViewById(R.id.categoryChooser);
        mPrivateBusinessView = (InputSpinner) view.findViewById(R.id.privateBusinessChooser);
        mLocationView = (InputChooser) view.findViewById(R.id.locationChooser);
    }

    /**
     * Must follow `bindViews`, since it hides inputs set there. It must also run before the BG
     * branches below, which dereference `mPasswordView`. Logged-in users do not see the
     * email/password container.
     */
    public void configurePasswordSection(View view) {
        mPasswordView = (InputTextEdit) view.findViewById(R.id.passwordView);
        mPasswordView.setInputType(InputTextEdit.InputMethod.PASSWORD);

        view.findViewById(R.id.emailPasswordContainer).setVisibility(Config.isLogged ? View.GONE : View.VISIBLE);

        mContactPersonView.setVisibility(View.GONE);
        mCommunicatorView.setVisibility(View.GONE);
    }

    /**
     * Each input is bound to the map entry with its key; `mPrivateBusinessView` gets no field
     * here.
     */
    public void bindFieldsToViews(LinkedHashMap<String, ParameterField> postFields) {
        mTitleView.setParameterField(postFields.get(ParameterFieldKeys.TITLE));
        mDescriptionView.setParameterField(postFields.get(ParameterFieldKeys.DESCRIPTION));
        mContactPersonView.setParameterField(postFields.get("person"));
        mEmailView.setParameterField(postFields.get("email"));
        mPhoneNumberView.setParameterField(postFields.get("phone"));
        mCommunicatorView.setParameterField(postFields.get("gg"));
        mSkypeView.setParameterField(postFields.get("skype"));

        mRejectEmailCheckbox.setParameterField(postFields.get("contactform"));
        if (Config.LANGUAGE_VERSION == LanguageVersionType.BG) {
            mPasswordView.setParameterField(postFields.get("password"));
        }
        mNewsletterCheckbox.setParameterField(postFields.get("newsletter"));
        mRulesAggrementCheckbox.setParameterField(postFields.get("accept"));

        mLocationView.setParameterField(postFields.get("city_id"));
        ParameterField categoryField = postFields.get(ParameterFieldKeys.CATEGORY);
        mCategoryView.setParameterField(categoryField);
    }

    /**
     * Only text inputs get validators, and skype only when it really is an `InputTextEdit`.
     */
    public void setValidators(Context context) {
        mTitleView.setValidator(PostadValidators.getTitleValidator(context));
        mDescriptionView.setValidator(PostadValidators.getDescriptionValidator(context));
        mContactPersonView.setValidator(PostadValidators.getPersonValidator(context));
        mEmailView.setValidator(PostadValidators.getEmailValidator(context));
        mPhoneNumberView.setValidator(PostadValidators.getPhoneValidator(context));
        mCommunicatorView.setValidator(PostadValidators.getCommunicatorValidator(context));
        if (mSkypeView instanceof InputTextEdit) {
            ((InputTextEdit)mSkypeView).setValidator(PostadValidators.getSkypeValidator(context));
        }
    }

    /**
     * Runs the validators of the six text inputs; skype, checkboxes and choosers are not validated
     * here.
     */
    public void validate() {
        mTitleView.validate();
        mDescriptionView.validate();
        mContactPersonView.validate();
        mEmailView.validate();
        mPhoneNumberView.validate();
        mCommunicatorView.validate();
    }

    /**
     * Each listed key must be present in `postFields`, because the helper calls `setValue` on the
     * lookup result. Category and location values are not copied here.
     */
    public void collectValues(LinkedHashMap<String, ParameterField> postFields) {
        setValueAndDisplayValueToFieldWithKey(postFields, ParameterFieldKeys.TITLE, mTitleView);
        setValueAndDisplayValueToFieldWithKey(postFields, ParameterFieldKeys.DESCRIPTION, mDescriptionView);
        setValueAndDisplayValueToFieldWithKey(postFields, "person", mContactPersonView);
        setValueAndDisplayValueToFieldWithKey(postFields, "email", mEmailView);
        setValueAndDisplayValueToFieldWithKey(postFields, "phone", mPhoneNumberView);
        setValueAndDisplayValueToFieldWithKey(postFields, "skype", mSkypeView);
        setValueAndDisplayValueToFieldWithKey(postFields, "gg", mCommunicatorView);
        setValueAndDisplayValueToFieldWithKey(postFields, "private_business", mPrivateBusinessView);
        setValueAndDisplayValueToFieldWithKey(postFields, "contactform", mRejectEmailCheckbox);
        if (Config.LANGUAGE_VERSION == LanguageVersionType.BG) {
            setValueAndDisplayValueToFieldWithKey(postFields, "password", mPasswordView);
        }
        setValueAndDisplayValueToFieldWithKey(postFields, "accept", mRulesAggrementCheckbox);
        setValueAndDisplayValueToFieldWithKey(postFields, "newsletter", mNewsletterCheckbox);
    }

    /**
     * Only the value is copied; `displayValue` is left unchanged.
     */
    private void setValueAndDisplayValueToFieldWithKey(LinkedHashMap<String, ParameterField> postFields, String key, InputBase view) {
        ParameterField field = postFields.get(key);
        field.setValue(view.getValue());
    }

    /**
     * Error keys match the ones `setErrors` reads, and an input in error overwrites any existing
     * entry with the same key.
     */
    public void collectErrors(final HashMap<String, String> errors) {
        getErrorFromField(errors, ParameterFieldKeys.TITLE, mTitleView);
        getErrorFromField(errors, ParameterFieldKeys.DESCRIPTION, mDescriptionView);
        getErrorFromField(errors, "person", mContactPersonView);
        getErrorFromField(errors, "email", mEmailView);
        getErrorFromField(errors, "phone", mPhoneNumberView);
        getErrorFromField(errors, "skype", mSkypeView);
        getErrorFromField(errors, "gg", mCommunicatorView);
        getErrorFromField(errors, "private_business", mPrivateBusinessView);
        getErrorFromField(errors, ParameterFieldKeys.CATEGORY, mCategoryView);
        getErrorFromField(errors, "city_id", mLocationView);
        getErrorFromField(errors, "contactform", mRejectEmailCheckbox);
        if (Config.LANGUAGE_VERSION == LanguageVersionType.BG) {
            getErrorFromField(errors, "password", mPasswordView);
        }
        getErrorFromField(errors, "accept", mRulesAggrementCheckbox);
        getErrorFromField(errors, "newsletter", mNewsletterCheckbox);
    }

    private void getErrorFromField(HashMap<String, String> errors, String key, InputBase view) {
        if (view.isError()) {
            errors.put(key, view.getError());
        }
    }

    /**
     * Starts from the caller's offset, so -1 or an offset found elsewhere is kept unless an input
     * here sits higher. For example, with an offset of 500 and a title error at top 120, the
     * result is 120.
     */
    public int setErrors(final HashMap<String, String> errors, int offset) {
        this.offset = offset;

        setDisplayErrorAndOffset(mTitleView, errors, ParameterFieldKeys.TITLE);
        setDisplayErrorAndOffset(mDescriptionView, errors, ParameterFieldKeys.DESCRIPTION);
        // The location chooser shows errors for four keys. Only `city_id` clears a stale message,
        // so a missing region key does not erase a city error, while a region error message
        // replaces it.
        setValidationInfoAndOffset(mLocationView, errors, "city_id", true);
        setValidationInfoAndOffset(mLocationView, errors, "region_id", false);
        setValidationInfoAndOffset(mLocationView, errors, "subregion_id", false);
        setValidationInfoAndOffset(mLocationView, errors, "district_id", false);
        setValidationInfoAndOffset(mPrivateBusinessView, errors, "private_business", true);
        setValidationInfoAndOffset(mContactPersonView, errors, "person", true);
        setValidationInfoAndOffset(mCategoryView, errors, ParameterFieldKeys.CATEGORY, true);
        setValidationInfoAndOffset(mCommunicatorView, errors, "gg", true);
        setValidationInfoAndOffset(mSkypeView, errors, "skype", true);
        setValidationInfoAndOffset(mPhoneNumberView, errors, "phone", true);
        setValidationInfoAndOffset(mEmailView, errors, "email", true);
        setValidationInfoAndOffset(mRejectEmailCheckbox, errors, "contactform", true);
        if (Config.LANGUAGE_VERSION == LanguageVersionType.BG) {
            setValidationInfoAndOffset(mPasswordView, errors, "password", true);
        }
        setValidationInfoAndOffset(mRulesAggrementCheckbox, errors, "accept", true);
        setValidationInfoAndOffset(mNewsletterCheckbox, errors, "newsletter", true);

        return this.offset;
    }

    /**
     * Focus is cleared on every view passed in, whether or not it has an error.
     */
    private void setValidationInfoAndOffset(InputBase view, HashMap<String, String> errors, String errorKey, boolean clearErrorMessageIfErrorNotExists) {
        view.clearFocus();

        if (errors.containsKey(errorKey)) {
            view.showError(errors.get(errorKey));
            setOffsetBasedOnView(view);
        } else if (clearErrorMessageIfErrorNotExists) {
            view.showError("");
        }
    }

    /**
     * Title and description keep their current message when no error is present, and their focus
     * is left unchanged.
     */
    private void setDisplayErrorAndOffset(InputTextEdit view, HashMap<String, String> errors, String errorKey) {
        if (errors.containsKey(errorKey)) {
            view.showError(errors.get(errorKey));
            setOffsetBasedOnView(view);
        }
    }

    /**
     * `getTop()` is relative to the view's direct parent. Examples: with `offset` at -1, any top
     * is taken; with `offset` at 300, a top of 150 replaces it and a top of 400 does not.
     */
    private void setOffsetBasedOnView(View view) {
        boolean setOffset = false;

        if (offset == -1) {
            setOffset = true;
        }

        if (offset > view.getTop()) {
            setOffset = true;
        }

        if (setOffset) {
            offset = view.getTop();
        }
    }

    public void hidePrivateBusiness() {
        mPrivateBusinessView.setVisibility(View.GONE);
    }

    public void showPrivateBusiness() {
        mPrivateBusinessView.setVisibility(View.VISIBLE);
    }

    public void hideRulesAggrementCheckbox() {
        mRulesAggrementCheckbox.setVisibility(View.GONE);
    }

    public void showRulesAggrementCheckbox() {
        mRulesAggrementCheckbox.setVisibility(View.VISIBLE);
    }

    public void setPostAdBtnText(String text) {
        postAdBtn.setText(text);
    }

    /**
     * Swaps the submit buttons for the progress indicator; `hideAdPostProgress` restores them.
     */
    public void showAdPostProggress() {
        submitContainer.setVisibility(View.GONE);
        postAdIndicator.setVisibility(View.VISIBLE);
    }

    public void hideAdPostProgress() {
        submitContainer.setVisibility(View.VISIBLE);
        postAdIndicator.setVisibility(View.GONE);
    }

}
