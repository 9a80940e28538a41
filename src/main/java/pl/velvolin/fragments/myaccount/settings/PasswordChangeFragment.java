/*
 * Shows a form that creates or changes the account password. On start a loader fetches a
 * definition, and the form is shaped from it: the button text, the field titles and whether the
 * rules checkbox is shown. Pressing the done button validates both fields locally, and only then
 * starts a second loader that sends the passwords and, when rules apply, the checkbox value.
 * Server errors are shown on inputs through the controls map, keyed by field name. They are kept
 * in formErrors, so they survive recreation together with the typed values, the definition and the
 * focused input.
 */
package pl.velvolin.fragments.myaccount.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.data.net.responses.BaseResponseWithErrors;
import pl.velvolin.data.net.responses.settings.PasswordChangeDefinitionResponse;
import pl.velvolin.fragments.BaseLoadDataFragment;
import pl.velvolin.fragments.SuccessFragment;
import pl.velvolin.fragments.myaccount.login.LoginFormHandler;
import pl.velvolin.helpers.ErrorHelper;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.myolx.settings.PasswordChangeDefinitionLoader;
import pl.velvolin.logic.loaders.myolx.settings.PasswordChangeLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputCheckbox;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class PasswordChangeFragment extends BaseLoadDataFragment {

    /**
     * True only when saved state held a definition; it tells prepareFormBaseOnDefinition to refill
     * values and errors. A freshly loaded definition or a successful save clears it.
     */
    protected boolean fieldsRestored = false;

    private static final String KEY_PASSWORD_DEIFINITION ="definitionFields";
    private static final String KEY_PASSWORD_ONE = "password_one";
    private static final String KEY_PASSWORD_TWO = "password_two";
    private static final String KEY_TERMS_BOX = "termsCheckBox";

    // errors keys
    private static final String FIELD_PASSWORD = "password";
    private static final String FIELD_PASSWORD2 = "password2";
    private static final String FIELD_RULES = "rules";
    private static final String KEY_ERRORS = "errors";

    // loader ides
    private static final int LOADER_GET_DEFINITION = 1;
    private static final int LOADER_SEND_DATA = 2;

    protected InputTextEdit firstPsaswordInput;
    protected InputTextEdit secondPasswordInput;
    protected InputCheckbox termsInput;
    protected Button doneButton;

    private String password1;
    private String password2;
    private boolean termsSelected;
    protected HashMap<String, Object> formErrors;

    protected PasswordChangeDefinitionResponse definition;
    protected HashMap<String, InputBase> controls;

    private static final String KEY_FOCUSED_VIEW_ID = "focusedViewId";

    /**
     * -1 means no input to refocus; onResume acts only on positive ids.
     */
    private int idOfFocusedView = -1;

    public static PasswordChangeFragment newInstance(){
        PasswordChangeFragment fragment = new PasswordChangeFragment();
        return fragment;
    }

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        firstPsaswordInput = (InputTextEdit)view.findViewById(R.id.firstPassword);
        secondPasswordInput = (InputTextEdit)view.findViewById(R.id.secondPassword);
        termsInput = (InputCheckbox)view.findViewById(R.id.termsCheckBox);
        controls = new HashMap<>();
        controls.put(FIELD_PASSWORD,firstPsaswordInput);
        controls.put(FIELD_PASSWORD2,secondPasswordInput);
        controls.put(FIELD_RULES,termsInput);
        // The same checkbox is registered under a second key, so an error reported under either
        // name appears on it.
        controls.put("checkRules",termsInput);

        doneButton = (Button)view.findViewById(R.id.doneButton);
        setClickListener(doneButton);

        return view;
    }

    private void setClickListener(View view) {
        view.setOnClickListener(clickListener);
    }

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No separate empty-state layout is supplied.
        return null;
    }

    @Override
    public void inOnActivityCreated(Bundle state) {
        // Starts as an empty map so onSaveInstanceState can always write into it; it is replaced
        // by the saved map when one is restored.
        formErrors = new HashMap<String, Object>();
        firstPsaswordInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        secondPasswordInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        firstPsaswordInput.setValidator(LoginFormHandler.getPasswordValidator(getActivity()));
        secondPasswordInput.setValidator(LoginFormHandler.getPasswordValidator(getActivity()));
        firstPsaswordInput.setInputType(InputTextEdit.InputMethod.PASSWORD);
        secondPasswordInput.setInputType(InputTextEdit.InputMethod.PASSWORD);
        // Values are read back only when a definition was saved, since onSaveInstanceState writes
        // passwords and the checkbox only in that case; the focus id is read regardless.
        if (state != null){
            definition = state.getParcelable(KEY_PASSWORD_DEIFINITION);
            if (definition != null) {
                password1 = state.getString(KEY_PASSWORD_ONE);
                password2 = state.getString(KEY_PASSWORD_TWO);
                termsSelected = state.getBoolean(KEY_TERMS_BOX);
                formErrors = (HashMap<String, Object>) state.getSerializable(KEY_ERRORS);
                fieldsRestored = true;
            }
            idOfFocusedView = state.getInt(KEY_FOCUSED_VIEW_ID, -1);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Focus is reapplied once after a restore and then cleared, so later resumes do not move
        // focus again.
        if (idOfFocusedView > 0){
            View focusedView = getView().findViewById(idOfFocusedView);
            if (focusedView instanceof InputTextEdit)
                ((InputTextEdit)focusedView).requestFocusToChild();
            idOfFocusedView = -1;
        }
    }


    @Override
    public void startDownloadingData() {
        getSettingsDefinitions();
    }

    @Override
    public void fillViewWithDetails() {
        prepareFormBaseOnDefinition();
    }


    private void getSettingsDefinitions(){
        // Because loadFinished destroys this loader, each call here runs a fresh request instead
        // of reusing an old result.
        getLoaderManager().initLoader(LOADER_GET_DEFINITION,null,settingsDefinitionCallback);
    }


    /**
     * depending on definition make some changes in view
     */
    private void prepareFormBaseOnDefinition() {
        // With an existing password the form is in change mode and the rules checkbox is hidden;
        // without one it is in create mode and the checkbox is shown.
        if (definition.isHasPassword()){
            doneButton.setText(R.string.settings_change_password_change);
            ViewUtils.show(termsInput, false);
            firstPsaswordInput.setTitle(getString(R.string.change_pass_password));
            secondPasswordInput.setTitle(getString(R.string.change_pass_repeat_password));
        } else {
            doneButton.setText(R.string.settings_change_password_create);
            ViewUtils.show(termsInput,true);
            firstPsaswordInput.setTitle(getString(R.string.change_pass_new_password));
            secondPasswordInput.setTitle(getString(R.string.change_pass_repeat_new_password));
        }

        firstPsaswordInput.hideTitle();
        secondPasswordInput.hideTitle();


        if (fieldsRestored) {
            firstPsaswordInput.setValue(password1);
            secondPasswordInput.setValue(password2);
            if (definition.isHasRules())
                termsInput.setValue(setBoolValueOnParameterField(termsSelected));
            // Runs after the values are set, so the saved errors are shown on the refilled inputs.
            BaseResponseWithErrors.bindErrorsToControls(getActivity(), formErrors, controls);
        }
        // Runs in both modes, so the checkbox never shows a mark icon and always has the rules
        // title.
        termsInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        termsInput.setTitle(getString(R.string.rules_agreement));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Rebinds the kept errors after the views have restored their own state.
        BaseResponseWithErrors.bindErrorsToControls(getActivity(), formErrors, controls);
    }


    /**
     * Handles the definition request: on failure it flags the loading error and shows the error
     * view; on success it stores the definition and builds the form.
     */
    BaseLoaderCallbacks<PasswordChangeDefinitionResponse> settingsDefinitionCallback = new BaseLoaderCallbacks<PasswordChangeDefinitionResponse>() {
        @Override
        public Loader<TaskResponse<PasswordChangeDefinitionResponse>> onCreateMyLoader(int id, Bundle args) {
            return new PasswordChangeDefinitionLoader(getActivity());
        }

        @Override
        public void errorOccured(Exception e) {
            hideProgressLoader();
            hasLoadingError = true;
            showError();
        }

        @Override
        public void calledSuccessfully(PasswordChangeDefinitionResponse passwordChangeDefinitionResponse) {
            hideProgressLoader();
            // A definition from the server means the form starts empty rather than refilled from
            // saved values.
            fieldsRestored = false;
            hasLoadingError = false;
            showDataContainer();
            definition = passwordChangeDefinitionResponse;
            prepareFormBaseOnDefinition();
        }

        @Override
        public void loadFinished(TaskResponse<PasswordChangeDefinitionResponse> response) {
            super.loadFinished(response);
            getLoaderManager().destroyLoader(LOADER_GET_DEFINITION);
            isLoading = false;
        }
    };

    private String setBoolValueOnParameterField(boolean value){
        return value?"1":"";
    }

    @Override
    public void onSaveInstanceState(Bundle state){
        super.onSaveInstanceState(state);
        // The definition may still be null if loading had not finished; inOnActivityCreated then
        // skips restoring the field values.
        state.putParcelable(KEY_PASSWORD_DEIFINITION,definition);
        // Each input's current error is stored under its server field key, so bindErrorsToControls
        // can later map it back to the same control.
        formErrors.put(FIELD_PASSWORD, firstPsaswordInput.getError());
        formErrors.put(FIELD_PASSWORD2,secondPasswordInput.getError());
        formErrors.put(FIELD_RULES,termsInput.getError());
        state.putSerializable(KEY_ERRORS,formErrors);

        if (definition != null) {
            state.putString(KEY_PASSWORD_ONE, firstPsaswordInput.getValue());
            state.putString(KEY_PASSWORD_TWO, secondPasswordInput.getValue());
            state.putBoolean(KEY_TERMS_BOX, termsInput.getBooleanValue());
        }

        // Only the two password inputs are tracked; -1 is saved when neither has focus.
        int idToSave = -1;
        if (firstPsaswordInput.childHasFocus()){
            idToSave = firstPsaswordInput.getId();
        } else if (secondPasswordInput.childHasFocus()){
            idToSave = secondPasswordInput.getId();
        }
        state.putInt(KEY_FOCUSED_VIEW_ID,idToSave);
    }



    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.doneButton:
                    saveSettings();
                    return;
                default:
                    return;

            }
        }
    };

    /**
     * Both fields are validated before any decision, so each shows its own error at once; the
     * request starts only when both pass and their values are equal.
     */
    private void saveSettings() {
        // check if both passwords are valid and password2 are equal password1
        boolean pass1Valid = firstPsaswordInput.validate();
        boolean pass2Valid = secondPasswordInput.validate();
        boolean bothPasswordsMatch = firstPsaswordInput.getValue().equals(secondPasswordInput.getValue());
        boolean rulesValid = true;
        if (definition.isHasRules()){
            rulesValid = termsInput.getBooleanValue();
        }
        if (!rulesValid){
            termsInput.showError(getString(R.string.validation_field_required));
        }

        if (pass1Valid && pass2Valid){
            if (bothPasswordsMatch){
                startChangePassLoader();
            } else {
                secondPasswordInput.showError(getString(R.string.change_pass_passwords_should_be_the_same));
            }
        }
    }

    private void startChangePassLoader(){
        ViewUtils.hideKeyboard(getActivity());
        // loadFinished destroys this loader, so each later press builds a new loader with the
        // current field values.
        getLoaderManager().initLoader(LOADER_SEND_DATA,null,sendDataToSave);

    }

    /**
     * handle send data response
     */
    BaseLoaderCallbacks<BaseResponseWithErrors> sendDataToSave = new BaseLoaderCallbacks<BaseResponseWithErrors>() {
        @Override
        public Loader<TaskResponse<BaseResponseWithErrors>> onCreateMyLoader(int id, Bundle args) {
            PasswordChangeLoader loader = new PasswordChangeLoader(getActivity());
            String pass1 = firstPsaswordInput.getValue();
            String pass2 = secondPasswordInput.getValue();
            // Stays null when the definition has no rules, so no rules value is sent; with rules
            // and a ticked box it becomes TRUE.
            Boolean rules = null;
            if (definition.isHasRules()){
                rules = termsInput.getBooleanValue();
            }
            loader.setData(pass1,pass2,rules);
            return loader;
        }

        @Override
        public void errorOccured(Exception e) {
            ErrorHelper.showToastWithCommonError(getActivity(), e);
        }

        @Override
        public void calledSuccessfully(BaseResponseWithErrors baseResponseWithErrors) {
            // On success the form is hidden and the success screen is queued. On failure the
            // server's field errors replace formErrors, so they are saved on recreation, and are
            // shown on the matching controls.
            if (baseResponseWithErrors.isSucceeded()){
                hideDataContainer();
                fieldsRestored = false;
                queueShowSuccessFragment();
            } else {
                formErrors = baseResponseWithErrors.getFormErrors();
                baseResponseWithErrors.bindErrorsToControls(getActivity(),controls);
            }
        }

        @Override
        public void loadFinished(TaskResponse<BaseResponseWithErrors> response) {
            super.loadFinished(response);
            // Destroying the loader lets the next press create a fresh one rather than
            // redelivering this result.
            getLoaderManager().destroyLoader(LOADER_SEND_DATA);
        }
    };


    /**
     * Any message shows the success screen; the message content is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            showSuccessFragment();
        }
    };


    private void queueShowSuccessFragment(){
        // Posting a message moves the fragment transaction to a later turn of the main loop,
        // outside the loader callback.
        handler.sendEmptyMessage(0);
    }

    public void showSuccessFragment(){
        SuccessFragment fragment = SuccessFragment.newInstance(getString(R.string.reset_password_success_title), getString(R.string.reset_password_success_body));
        // The success fragment replaces the activity's whole content area, not only this
        // fragment's container.
        getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }
}
