/*
 * Settings screen for a communicator number and its notification subscription. On start it loads
 * the stored number through loader 1 and shows the unsubscribe link when notifications are
 * enabled. The user can then request a verification code (loader 2), save the number together with
 * an authorization code (loader 3), or unsubscribe (loader 4). Each loader callback destroys its
 * own loader when it finishes, so a later click starts a new request. Field errors are kept in
 * formErrors, keyed like the controls map; they are saved with the input values when the fragment
 * is recreated and bound back onto the inputs.
 */
package pl.velvolin.fragments.myaccount.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.data.net.responses.BaseResponseWithErrors;
import pl.velvolin.data.net.responses.settings.SettingsCommunicatorResponse;
import pl.velvolin.fragments.BaseLoadDataFragment;
import pl.velvolin.helpers.ErrorHelper;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.settings.CommunicatorGetLoader;
import pl.velvolin.logic.loaders.settings.CommunicatorRemoveNotification;
import pl.velvolin.logic.loaders.settings.CommunicatorSaveLoader;
import pl.velvolin.logic.loaders.settings.CommunicatorValidationCodeLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class CommunicatorFragment extends BaseLoadDataFragment {

    /**
     * The first two key strings are also the field names used in controls and formErrors, so saved
     * values and errors line up with the same inputs.
     */
    private static final String COMMUNICATOR_KEY = "communicator";
    private static final String AUTHORIZATION_KEY = "gg-auth-code";
    private static final String KEY_ERRORS = "errors";
    private static final String UNSUBSCRIBE_VISIBILITY_KEY = "unsubscribe";

    private InputTextEdit communicatorInput;
    private InputTextEdit authorizationInput;
    private TextView removeNotificationText;
    /**
     * Maps field names to inputs, so error maps keyed by the same names can be bound onto them.
     */
    protected HashMap<String, InputBase> controls;
    /**
     * Holds the latest field errors. It is replaced by the errors of a failed save and written
     * into before the state is saved.
     */
    protected HashMap<String, Object> formErrors;

    /**
     * Each request type has a distinct id, and each callback destroys its own id when done.
     */
    private static final int LOADER_COMMUNICATOR_NUMBER = 1;
    private static final int LOADER_VERIFICATION_CODE = 2;
    private static final int LOADER_SAVE_CODE = 3;
    private static final int LOADER_UNSUBSCRIBE_CODE = 4;

    public static CommunicatorFragment newInstance() {
        return new CommunicatorFragment();
    }

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_communicator, container, false);

        TextView notificationText = (TextView)view.findViewById(R.id.comNotificationsText);
        notificationText.setText(getText(R.string.settings_communicator_notifications_text));

        removeNotificationText = (TextView) view.findViewById(R.id.comNotificationsRemove);
        removeNotificationText.setOnClickListener(unsubscribeListener);

        communicatorInput = (InputTextEdit) view.findViewById(R.id.comNotificationsCommunicatorCode);
        // A digits-only input with required and digits rules; its mark icon is hidden.
        communicatorInput.setInputType(InputTextEdit.InputMethod.DIGIT);
        communicatorInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        communicatorInput.setValidator(requiredDigitsValidator());

        authorizationInput = (InputTextEdit) view.findViewById(R.id.comNotificationsAuthorizationCode);
        authorizationInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        authorizationInput.setValidator(requiredValidator());

        // These keys must match the error keys passed to bindErrorsToControls and written in
        // onSaveInstanceState.
        controls = new HashMap<>();
        controls.put("communicator", communicatorInput);
        controls.put("gg-auth-code", authorizationInput);

        view.findViewById(R.id.comNotificationsVerificationText).setOnClickListener(verificationCodeListener);
        view.findViewById(R.id.comNotificationsSaveBtn).setOnClickListener(saveListener);
        return view;
    }

    private InputTextEditValidator requiredDigitsValidator() {
        return new InputTextEditValidator.Builder()
                .withDigits(getString(R.string.validation_field_digits))
                .withRequired(getString(R.string.validation_field_required))
                .build();
    }

    private InputTextEditValidator requiredValidator() {
        return new InputTextEditValidator.Builder()
                .withRequired(getString(R.string.validation_field_required))
                .build();
    }

    /**
     * No separate empty-state view is provided.
     */
    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Loads the stored number; the result arrives in getCommunicatorCallback.
     */
    @Override
    public void startDownloadingData() {
        getLoaderManager().initLoader(LOADER_COMMUNICATOR_NUMBER, null, getCommunicatorCallback);
    }

    /**
     * Re-applies any stored field errors to the inputs.
     */
    @Override
    public void fillViewWithDetails() {
        prepareFormBaseOnDefinition();
    }

    private void prepareFormBaseOnDefinition() {
        BaseResponseWithErrors.bindErrorsToControls(getActivity(), formErrors, controls);
    }

    /**
     * Binding here as well puts the stored errors onto the inputs once the restored view state has
     * been applied.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        BaseResponseWithErrors.bindErrorsToControls(getActivity(), formErrors, controls);
    }

    /**
     * Uses the inputs and the unsubscribe link, so the views from createDataContainer must already
     * exist. Without saved state, formErrors stays an empty map. With saved state, the saved map
     * replaces it, and the link stays hidden when the visibility flag is missing.
     */
    @Override
    public void inOnActivityCreated(Bundle savedInstanceState) {
        formErrors = new HashMap<>();
        if (savedInstanceState != null) {
            formErrors = (HashMap<String, Object>) savedInstanceState.getSerializable(KEY_ERRORS);
            communicatorInput.setValue(savedInstanceState.getString(COMMUNICATOR_KEY));
            authorizationInput.setValue(savedInstanceState.getString(AUTHORIZATION_KEY));
            ViewUtils.show(removeNotificationText, savedInstanceState.getBoolean(UNSUBSCRIBE_VISIBILITY_KEY, false));
        }
    }

    /**
     * Before serializing, each input's current error is written into formErrors under its field
     * name, so a recreated fragment can bind the same errors back. isShown is false when the link
     * or any of its ancestors is not visible, and that value is what gets saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(COMMUNICATOR_KEY, communicatorInput.getValue());
        outState.putString(AUTHORIZATION_KEY, authorizationInput.getValue());
        outState.putBoolean(UNSUBSCRIBE_VISIBILITY_KEY, removeNotificationText.isShown());
        formErrors.put("communicator", communicatorInput.getError());
        formErrors.put("gg-auth-code", authorizationInput.getError());
        outState.putSerializable(KEY_ERRORS, formErrors);
    }

    /**
     * Requesting a code needs only the number, so only that input is validated.
     */
    private View.OnClickListener verificationCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (communicatorInput.validate()) {
                getLoaderManager().initLoader(LOADER_VERIFICATION_CODE, null, verificationCodeCallback);
            }
        }
    };

    /**
     * The && stops early: if the number fails validation, the authorization code is not validated
     * at all.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (communicatorInput.validate() && authorizationInput.validate()) {
                getLoaderManager().initLoader(LOADER_SAVE_CODE, null, saveCallback);
            }
        }
    };

    /**
     * Sends the unsubscribe request without any validation.
     */
    private View.OnClickListener unsubscribeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                getLoaderManager().initLoader(LOADER_UNSUBSCRIBE_CODE, null, unsubscribeCallback);
        }
    };

    /**
     * Handles the initial load. On failure it sets hasLoadingError and shows the error view. On
     * success it shows the form and fills in the number.
     */
    private BaseLoaderCallbacks<SettingsCommunicatorResponse> getCommunicatorCallback = new BaseLoaderCallbacks<SettingsCommunicatorResponse>() {
        @Override
        public Loader<TaskResponse<SettingsCommunicatorResponse>> onCreateMyLoader(int id, Bundle args) {
            return new CommunicatorGetLoader(getActivity());
        }

        @Override
        public void errorOccured(Exception exception) {
            hideProgressLoader();
            hasLoadingError = true;
            showError();
        }

        @Override
        public void calledSuccessfully(SettingsCommunicatorResponse response) {
            hideProgressLoader();
            hasLoadingError = false;
            showDataContainer();
            communicatorInput.setValue(response.getCommunicatorNumber());
            // This only ever shows the link; when notifications are disabled, its current
            // visibility is left unchanged.
            if (response.getIsNotificationEnabled()) {
                ViewUtils.show(removeNotificationText, true);
            }
        }

        @Override
        public void loadFinished(TaskResponse<SettingsCommunicatorResponse> response) {
            super.loadFinished(response);
            // initLoader reuses an existing loader with the same id and would redeliver its old
            // result instead of running again. Destroying the loader here lets the next call start
            // a fresh request. isLoading is then cleared.
            getLoaderManager().destroyLoader(LOADER_COMMUNICATOR_NUMBER);
            isLoading = false;
        }
    };

    private BaseLoaderCallbacks<BaseResponse> verificationCodeCallback = new BaseLoaderCallbacks<BaseResponse>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateMyLoader(int id, Bundle args) {
            // The number is read when the loader is created, that is, at the click that started
            // the request.
            return new CommunicatorValidationCodeLoader(getActivity(), communicatorInput.getValue());
        }

        @Override
        public void errorOccured(Exception exception) {
            ToastUtil.show(getActivity(), R.string.error_default);
        }

        @Override
        public void calledSuccessfully(BaseResponse response) {
            if (response.isSucceeded()) {
                ToastUtil.show(getActivity(), R.string.settings_communicator_verification_code_sent);
            } else {
                // A failed reply shows the server's own message instead of a fixed text.
                ToastUtil.show(getActivity(), response.getMessage());
            }
        }

        @Override
        public void loadFinished(TaskResponse<BaseResponse> response) {
            super.loadFinished(response);
            // Same cleanup as the initial load, so the next button press creates a new loader.
            getLoaderManager().destroyLoader(LOADER_VERIFICATION_CODE);
            isLoading = false;
        }
    };

    private BaseLoaderCallbacks<BaseResponseWithErrors> saveCallback = new BaseLoaderCallbacks<BaseResponseWithErrors>() {
        @Override
        public Loader<TaskResponse<BaseResponseWithErrors>> onCreateMyLoader(int id, Bundle args) {
            // Both values are read when the loader is created.
            return new CommunicatorSaveLoader(getActivity(), communicatorInput.getValue(), authorizationInput.getValue());
        }

        @Override
        public void errorOccured(Exception exception) {
            ErrorHelper.showToastWithCommonError(getActivity(), exception);
        }

        @Override
        public void calledSuccessfully(BaseResponseWithErrors baseResponseE) {
            if (baseResponseE.isSucceeded()) {
                ToastUtil.show(getActivity(), R.string.settings_communicator_save_ok);
                // After a successful save, the unsubscribe link is made visible.
                ViewUtils.show(removeNotificationText, true);
            } else {
                // Keeps the returned errors so they can be saved and bound again later, then binds
                // them onto the controls right away.
                formErrors = baseResponseE.getFormErrors();
                baseResponseE.bindErrorsToControls(getActivity(), controls);
            }
        }

        @Override
        public void loadFinished(TaskResponse<BaseResponseWithErrors> response) {
            super.loadFinished(response);
            // Destroyed so the next save click runs a new request instead of receiving this result
            // again.
            getLoaderManager().destroyLoader(LOADER_SAVE_CODE);
            isLoading = false;
        }
    };

    private BaseLoaderCallbacks<BaseResponse> unsubscribeCallback = new BaseLoaderCallbacks<BaseResponse>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateMyLoader(int id, Bundle args) {
            return new CommunicatorRemoveNotification(getActivity());
        }

        @Override
        public void errorOccured(Exception exception) {
            ToastUtil.show(getActivity(), R.string.error_default);
        }

        @Override
        public void calledSuccessfully(BaseResponse baseResponse) {
            if (baseResponse.isSucceeded()) {
                // On success, both inputs are cleared through their clear-button handler and the
                // link is hidden.
                communicatorInput.onClearBtnClick();
                authorizationInput.onClearBtnClick();
                ViewUtils.show(removeNotificationText, false);
            } else {
                ToastUtil.show(getActivity(), R.string.error_default);
            }
        }

        @Override
        public void loadFinished(TaskResponse<BaseResponse> response) {
            super.loadFinished(response);
            // Destroyed so a repeated unsubscribe click creates a new loader.
            getLoaderManager().destroyLoader(LOADER_UNSUBSCRIBE_CODE);
            isLoading = false;
        }
    };
}
