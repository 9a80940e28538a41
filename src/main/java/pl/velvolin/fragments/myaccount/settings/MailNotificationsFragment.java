/*
 * Shows three e-mail preference checkboxes filled from a settings definition fetched by
 * MailNotificationsLoader, and sends the ticked state through MailNotificationsChangeLoader when
 * the done button is pressed. The definition and the three checkbox states are saved on
 * recreation. When a saved definition is found, fieldsRestored makes prepareFormBaseOnDefinition
 * keep the restored ticks instead of overwriting them. A fresh fetch clears that flag so server
 * values win. Each request runs under its own loader id, and its callback destroys the loader
 * after the result arrives.
 */
package pl.velvolin.fragments.myaccount.settings;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.data.net.responses.settings.MailNotificationsDefinitionResponse;
import pl.velvolin.fragments.BaseLoadDataFragment;
import pl.velvolin.helpers.ErrorHelper;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.myolx.settings.MailNotificationsChangeLoader;
import pl.velvolin.logic.loaders.myolx.settings.MailNotificationsLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputCheckbox;

public class MailNotificationsFragment extends BaseLoadDataFragment {
    /**
     * Last definition received or restored; null before either, and prepareFormBaseOnDefinition
     * reads from it directly.
     */
    protected MailNotificationsDefinitionResponse definition;

    private static final int LOADER_GET_PROFILE = 1;
    private static final int LOADER_SEND_DATA = 2;
    /**
     * True while the checkboxes hold values from saved state that the definition must not
     * overwrite.
     */
    protected boolean fieldsRestored = false;

    private static final String KEY_PROFILE_DEIFINITION = "profileDefinition";
    private static final String KEY_NEWSLETTER_VALUE = "newsletterValue";
    private static final String KEY_ANSWERS_VALUE = "answersValue";
    private static final String KEY_NOTIFICATIONS_VALUE = "notificationsValue";

    protected InputCheckbox newsletterInput;
    protected InputCheckbox newadsInput;
    protected InputCheckbox notificationsInput;

    protected Button doneButton;

    protected HashMap<String, InputBase> controls;

    public static MailNotificationsFragment newInstance() {
        MailNotificationsFragment fragment = new MailNotificationsFragment();
        return fragment;
    }

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mail_notifications, container, false);

        newsletterInput = (InputCheckbox) view.findViewById(R.id.newsletterCheckBox);

        newadsInput = (InputCheckbox) view.findViewById(R.id.newadsCheckBox);

        notificationsInput = (InputCheckbox) view.findViewById(R.id.notificationsCheckBox);


        // Keys pair form-field names with inputs: "notifications" maps to newadsInput and "alarms"
        // to notificationsInput.
        controls = new HashMap<>();
        controls.put("newsletter", newsletterInput);
        controls.put("notifications", newadsInput);
        controls.put("alarms", notificationsInput);


        doneButton = (Button) view.findViewById(R.id.doneButton);
        setClickListener(doneButton);


        return view;
    }

    private void setClickListener(View view) {
        view.setOnClickListener(clickListener);
    }


    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void inOnActivityCreated(Bundle savedInstanceState) {
        // Marks and titles are applied on every creation, before any saved values are put back.
        newsletterInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        newadsInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        notificationsInput.setMarkIcon(InputBase.MarkState.INVISIBLE);

        newsletterInput.setTitle(getString(R.string.email_notifications_receive_newsletter));
        newadsInput.setTitle(getString(R.string.email_notifications_receive_email_alerts_about_listings));
        notificationsInput.setTitle(getString(R.string.email_notifications_receive_email_notifications_of_messages));


        if (savedInstanceState != null) { // restoring form after change orientation
            definition = savedInstanceState.getParcelable(KEY_PROFILE_DEIFINITION);
            // A null definition means state was saved before the first fetch finished; nothing is
            // restored, fieldsRestored stays false, and the fetched definition fills the form.
            if (definition != null) {
                fieldsRestored = true;
                boolean newsletter = savedInstanceState.getBoolean(KEY_NEWSLETTER_VALUE);
                boolean answers = savedInstanceState.getBoolean(KEY_ANSWERS_VALUE);
                // newadsInput's state is saved and restored under KEY_ANSWERS_VALUE.
                boolean notifications = savedInstanceState.getBoolean(KEY_NOTIFICATIONS_VALUE);

                setBoolValueOnInput(newsletter, newsletterInput);
                setBoolValueOnInput(answers, newadsInput);
                setBoolValueOnInput(notifications, notificationsInput);
            }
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

    private void getSettingsDefinitions() {
        getLoaderManager().initLoader(LOADER_GET_PROFILE, null, settingsDefinitionCallback);
    }


    // LOADERS CALLBACKS
    BaseLoaderCallbacks<MailNotificationsDefinitionResponse> settingsDefinitionCallback = new BaseLoaderCallbacks<MailNotificationsDefinitionResponse>() {
        @Override
        public Loader<TaskResponse<MailNotificationsDefinitionResponse>> onCreateMyLoader(int id, Bundle args) {
            return new MailNotificationsLoader(getActivity());
        }

        @Override
        public void errorOccured(Exception e) {
            // Records the failure in the inherited flag and switches to the error view; the form
            // is not touched.
            hideProgressLoader();
            hasLoadingError = true;
            showError();
        }

        @Override
        public void calledSuccessfully(MailNotificationsDefinitionResponse data) {
            hideProgressLoader();

            // Cleared before prepareFormBaseOnDefinition so freshly fetched values overwrite any
            // restored ticks.
            fieldsRestored = false;

            hasLoadingError = false;
            showDataContainer();

            definition = data;
            prepareFormBaseOnDefinition();
        }

        @Override
        public void loadFinished(TaskResponse<MailNotificationsDefinitionResponse> data) {
            super.loadFinished(data);
            // Destroying the loader lets a later reload create a new request instead of
            // redelivering this result.
            getLoaderManager().destroyLoader(LOADER_GET_PROFILE);
            isLoading = false;
        }
    };

    // CLICKS

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.doneButton) {
                saveSettings();
            }

        }
    };

    private void prepareFormBaseOnDefinition() {
        // When values were restored, nothing is written, so ticks the user changed before
        // recreation survive.
        if (!fieldsRestored) {
            setBoolValueOnInput(
                    definition.isNewsletter(), newsletterInput);
            // isAlarms feeds newadsInput and isNotifications feeds notificationsInput; for
            // example, isAlarms() true sets newadsInput's value to "1".
            setBoolValueOnInput(definition.isAlarms(), newadsInput);
            setBoolValueOnInput(definition.isNotifications(), notificationsInput);
        }
    }

    private void setBoolValueOnInput(boolean boolValue, InputCheckbox inputCheckbox) {
        // A ticked box is represented by the value "1" and an unticked one by null.
        if (boolValue) {
            inputCheckbox.setValue("1");
        } else {
            inputCheckbox.setValue(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The definition is saved even when null; the three booleans are saved only with a
        // non-null definition, the same condition the restore path checks.
        outState.putParcelable(KEY_PROFILE_DEIFINITION, definition);
        if (definition != null) {
            outState.putBoolean(KEY_NEWSLETTER_VALUE, newsletterInput.getBooleanValue());
            outState.putBoolean(KEY_ANSWERS_VALUE, newadsInput.getBooleanValue());
            outState.putBoolean(KEY_NOTIFICATIONS_VALUE, notificationsInput.getBooleanValue());
        }
    }

    private void saveSettings() {
        // The current ticks are sent as they stand, with no validation step.
        getLoaderManager().initLoader(LOADER_SEND_DATA, null, sendDataToSave);
    }

    // LOADERS CALLBACKS
    BaseLoaderCallbacks<BaseResponse> sendDataToSave = new BaseLoaderCallbacks<BaseResponse>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateMyLoader(int id, Bundle args) {
            MailNotificationsChangeLoader changeProfileLoader = new MailNotificationsChangeLoader(getActivity());

            // Argument order is newsletter, then notificationsInput, then newadsInput.
            changeProfileLoader.setData(newsletterInput.getBooleanValue(), notificationsInput.getBooleanValue(), newadsInput.getBooleanValue());

            return changeProfileLoader;
        }

        @Override
        public void errorOccured(Exception e) {
            ErrorHelper.showToastWithCommonError(getActivity(), e);
        }

        @Override
        public void calledSuccessfully(BaseResponse data) {

            // A response that arrives but does not report success produces no feedback and leaves
            // the form as it is.
            if (data.isSucceeded()) {
                ToastUtil.show(MailNotificationsFragment.this, R.string.changes_saved);

                hideDataContainer();

                // Cleared before onErrorRefreshPressed so the next prepareFormBaseOnDefinition
                // applies the definition instead of keeping the current ticks.
                fieldsRestored = false;

                onErrorRefreshPressed();
            }

        }

        @Override
        public void loadFinished(TaskResponse<BaseResponse> data) {
            super.loadFinished(data);
            // Destroying the loader lets each later press of the done button start a new save
            // request.
            getLoaderManager().destroyLoader(LOADER_SEND_DATA);
        }
    };
}
