/*
 * Lets the user register, change or remove the phone number used for SMS notifications. On start a
 * get loader fetches the stored number; if there is one it fills the input and reveals the remove
 * link. The save button validates the input and runs a send loader with the typed number, and the
 * remove link runs an unsubscribe loader. Each of the three loaders has its own id and callback,
 * and each callback destroys its loader when it finishes, so the next click builds a new one. The
 * typed text, its error and the remove link's visibility survive recreation through the saved
 * state bundle.
 */
package pl.velvolin.fragments.myaccount.settings;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import pl.velvolin.R;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.data.net.responses.settings.SettingsSMSNotificationResponse;
import pl.velvolin.fragments.BaseLoadDataFragment;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.settings.SMSNumberGetLoader;
import pl.velvolin.logic.loaders.settings.SMSNumberLoader;
import pl.velvolin.logic.loaders.settings.SMSUnsubscribeLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class SMSNotificationsFragment extends BaseLoadDataFragment {

    /**
     * Distinct ids keep the three requests apart in the shared LoaderManager. The same ids are
     * passed to destroyLoader in each callback's loadFinished.
     */
    private static final int LOADER_GET_PHONE_NUMBER = 1;
    private static final int LOADER_SEND_PHONE_NUMBER = 2;
    private static final int LOADER_UNSUBSCRIBE = 3;
    /**
     * Bundle keys written in onSaveInstanceState and read back in inOnActivityCreated.
     */
    private static final String PHONE_NUMBER_KEY = "phoneNumber";
    private static final String ERROR_KEY = "error";
    private static final String UNSUBSCRIBER_VISIBILITY_KEY = "unsubscriber";
    private InputTextEdit phoneNumberInput;
    private TextView removeNotificationsTextView;

    public static SMSNotificationsFragment newInstance() {
        return new SMSNotificationsFragment();
    }

    /**
     * Inflates the form, wires both click listeners and limits the input to digits with the
     * nine-digit validator. The remove link's visibility is not changed here; later steps show it
     * when a stored number loads, a save succeeds or saved state says so.
     */
    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_sms_notifications, container, false);

        ((TextView) view.findViewById(R.id.smsNotificationsText)).setText(getText(R.string.settings_SMS_notifications_text));

        view.findViewById(R.id.smsNotificationsSaveBtn).setOnClickListener(smsNotificationListener);

        removeNotificationsTextView = (TextView) view.findViewById(R.id.smsNotificationsRemove);
        removeNotificationsTextView.setOnClickListener(removeNotificationsListener);

        phoneNumberInput = (InputTextEdit) view.findViewById(R.id.smsNotificationsTextEdit);
        phoneNumberInput.setInputType(InputTextEdit.InputMethod.DIGIT);
        phoneNumberInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        phoneNumberInput.setValidator(phoneValidator());

        return view;
    }

    /**
     * No separate empty view is built: a missing number appears as an empty input in the normal
     * form.
     */
    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * initLoader only starts a request when no loader with this id exists. Because loadFinished
     * destroys it, each call after a finished load runs a fresh request.
     */
    @Override
    public void startDownloadingData() {
        getLoaderManager().initLoader(LOADER_GET_PHONE_NUMBER, null, getPhoneCallback);
    }

    /**
     * Nothing to fill here, because getPhoneCallback writes the loaded number straight into the
     * input.
     */
    @Override
    public void fillViewWithDetails() {

    }

    /**
     * Applies only with saved state, once the views exist. It overwrites the input with the saved
     * text and error, and keeps the remove link hidden when the flag is absent.
     */
    @Override
    public void inOnActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            phoneNumberInput.setValue(savedInstanceState.getString(PHONE_NUMBER_KEY));
            phoneNumberInput.showError(savedInstanceState.getString(ERROR_KEY));
            ViewUtils.show(removeNotificationsTextView, savedInstanceState.getBoolean(UNSUBSCRIBER_VISIBILITY_KEY, false));
        }
    }

    /**
     * Nothing is sent while validation fails, so the send loader only ever sees a value that
     * passed every rule of phoneValidator.
     */
    private View.OnClickListener smsNotificationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (phoneNumberInput.validate()) {
                getLoaderManager().initLoader(LOADER_SEND_PHONE_NUMBER, null, sendPhoneNumberCallback);
            }
        }
    };

    private View.OnClickListener removeNotificationsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getLoaderManager().initLoader(LOADER_UNSUBSCRIBE, null, unsubscribeCallback);
        }
    };


    /**
     * An exception leaves the fragment in its error state; any response shows the form. A null,
     * empty or whitespace-only phone (for example "   ") leaves the input empty and does not
     * reveal the remove link.
     */
    private BaseLoaderCallbacks<SettingsSMSNotificationResponse> getPhoneCallback =
            new BaseLoaderCallbacks<SettingsSMSNotificationResponse>() {
                @Override
                public Loader<TaskResponse<SettingsSMSNotificationResponse>> onCreateMyLoader(int id, Bundle args) {
                    return new SMSNumberGetLoader(getActivity());
                }

                @Override
                public void errorOccured(Exception e) {
                    hideProgressLoader();
                    hasLoadingError = true;
                    showError();
                }

                @Override
                public void calledSuccessfully(SettingsSMSNotificationResponse data) {
                    hideProgressLoader();
                    hasLoadingError = false;
                    showDataContainer();
                    if (StringUtils.isNotBlank(data.getPhone())) {
                        phoneNumberInput.setValue(data.getPhone());
                        ViewUtils.show(removeNotificationsTextView, true);
                    }
                }

                // Destroying the loader makes a retry run the request again instead of
                // redelivering the cached result. Of the three callbacks, only this one clears
                // isLoading.
                @Override
                public void loadFinished(TaskResponse<SettingsSMSNotificationResponse> data) {
                    super.loadFinished(data);
                    getLoaderManager().destroyLoader(LOADER_GET_PHONE_NUMBER);
                    isLoading = false;
                }
            };

    /**
     * Min and max length are both 9, so only exactly nine characters pass; for example, eight
     * digits fail the minimum rule. Each rule carries its own message, and the two length messages
     * insert 9 into their resource format string.
     */
    private InputTextEditValidator phoneValidator() {
        InputTextEditValidator validator = new InputTextEditValidator.Builder()
                .withMaxLength(9, String.format(getString(R.string.validation_max_length), 9))
                .withMinLength(9, String.format(getString(R.string.validation_min_length), 9))
                .withRequired(getString(R.string.validation_field_required))
                .withDigits(getString(R.string.validation_field_digits))
                .withEnforcePhone(getString(R.string.validation_phone_phone))
                .build();

        return validator;
    }

    /**
     * The number is read from the input when the loader is created. That happens on every valid
     * save click, because the previous loader was destroyed in loadFinished. A response whose
     * isSucceeded is false gets the same toast as an exception.
     */
    private BaseLoaderCallbacks<BaseResponse> sendPhoneNumberCallback =
            new BaseLoaderCallbacks<BaseResponse>() {
                @Override
                public Loader<TaskResponse<BaseResponse>> onCreateMyLoader(int id, Bundle args) {
                    return new SMSNumberLoader(getActivity(),
                            phoneNumberInput.getValue());
                }

                @Override
                public void errorOccured(Exception e) {
                    ToastUtil.show(getActivity(), R.string.error_default);
                }

                @Override
                public void calledSuccessfully(BaseResponse data) {
                    if (data.isSucceeded()) {
                        ToastUtil.show(getActivity(), R.string.changes_saved);
                        ViewUtils.hideKeyboard(phoneNumberInput);
                        // After the first successful save the user has a number that can be
                        // removed, so the link appears.
                        if (!removeNotificationsTextView.isShown()) {
                            ViewUtils.show(removeNotificationsTextView, true);
                        }
                    } else {
                        ToastUtil.show(getActivity(), R.string.error_default);
                    }
                }

                @Override
                public void loadFinished(TaskResponse<BaseResponse> data) {
                    super.loadFinished(data);
                    getLoaderManager().destroyLoader(LOADER_SEND_PHONE_NUMBER);
                }
            };

    /**
     * On success the input is emptied through its own clear-button handler and the remove link is
     * hidden, which returns the form to the no-number state. On failure only a toast appears, and
     * the current number stays.
     */
    private BaseLoaderCallbacks<BaseResponse> unsubscribeCallback =
            new BaseLoaderCallbacks<BaseResponse>() {
                @Override
                public Loader<TaskResponse<BaseResponse>> onCreateMyLoader(int id, Bundle args) {
                    return new SMSUnsubscribeLoader(getActivity());
                }

                @Override
                public void errorOccured(Exception e) {
                    ToastUtil.show(getActivity(), R.string.error_default);
                }

                @Override
                public void calledSuccessfully(BaseResponse data) {
                    if (data.isSucceeded()) {
                        phoneNumberInput.onClearBtnClick();
                        ToastUtil.show(getActivity(), R.string.settings_SMS_notifications_remove_ok);
                        ViewUtils.show(removeNotificationsTextView, false);
                    } else {
                        ToastUtil.show(getActivity(), R.string.error_default);
                    }
                }

                @Override
                public void loadFinished(TaskResponse<BaseResponse> data) {
                    super.loadFinished(data);
                    getLoaderManager().destroyLoader(LOADER_UNSUBSCRIBE);
                }
            };

    /**
     * isShown is true only when the link and all its ancestors are visible, so that combined state
     * is what gets restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHONE_NUMBER_KEY, phoneNumberInput.getValue());
        outState.putString(ERROR_KEY, phoneNumberInput.getError());
        outState.putBoolean(UNSUBSCRIBER_VISIBILITY_KEY, removeNotificationsTextView.isShown());
    }
}
