/*
 * Shows the account settings menu, reveals only the entries that a downloaded definition allows,
 * and opens the matching screen when one is tapped. A loader fetches the definition, and the
 * success callback stores it in the definition field, then toggles each entry and its divider from
 * that field's flags. The definition is kept in the saved state bundle and restored before the
 * base class's onActivityCreated runs. All entries share one click listener that dispatches on the
 * tapped view's id.
 */
package pl.velvolin.fragments.myaccount.settings;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.velvolin.R;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.activities.settings.ChangeMailActivity;
import pl.velvolin.activities.settings.ChangePasswordActivity;
import pl.velvolin.activities.settings.CommunicatorActivity;
import pl.velvolin.activities.settings.DeleteAccountActivity;
import pl.velvolin.activities.settings.MailNotificationsActivity;
import pl.velvolin.activities.settings.PersonalProfileActivity;
import pl.velvolin.activities.settings.SMSNotificationsActivity;
import pl.velvolin.data.net.responses.settings.SettingsDefinitionResponse;
import pl.velvolin.fragments.BaseLoadDataFragment;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.SettingsLoader;
import pl.velvolin.logic.tasks.TaskResponse;

public class SettingsFragment extends BaseLoadDataFragment {


    private static final int LOADER_GET_SETTINGS = 1;
    /**
     * Bundle key for the parcelable definition, shared by onSaveInstanceState and
     * onActivityCreated.
     */
    private static final String KEY_SETTINGS_DEIFINITION = "settingsDef";

    private View contactDataBtn;
    private View passwordBtn;
    private View emailBtn;
    private View emailNotificationsBtn;
    private View communicatorNotificationsBtn;
    private View smsNotificationsBtn;
    private View invoiceBtn;
    private View deleteAccountBtn;

    /**
     * Each divider is shown or hidden together with its entry. The delete entry has no divider.
     */
    private View contactDataDivider;
    private View passwordDivider;
    private View emailDivider;
    private View emailNotificationsDivider;
    private View communicatorNotificationsDivider;
    private View smsNotificationsDivider;
    private View invoiceDivider;

    /**
     * Null until the first successful load or a restore. prepareFormBaseOnDefinition dereferences
     * it, so it must be set before that method runs.
     */
    protected SettingsDefinitionResponse definition;


    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Only looks up the views and attaches listeners. Visibility is left to
     * prepareFormBaseOnDefinition once a definition is available.
     */
    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        contactDataBtn = view.findViewById(R.id.settings_contact_data);
        passwordBtn = view.findViewById(R.id.settings_password);
        emailBtn = view.findViewById(R.id.settings_mail);
        emailNotificationsBtn = view.findViewById(R.id.settings_mail_notificaitons);
        invoiceBtn = view.findViewById(R.id.settings_invoice_data);
        communicatorNotificationsBtn = view.findViewById(R.id.settings_gg_notificaitons);
        smsNotificationsBtn = view.findViewById(R.id.settings_sms_notifications);
        deleteAccountBtn = view.findViewById(R.id.settings_delete_account);

        contactDataDivider = view.findViewById(R.id.settings_contact_divider);
        passwordDivider = view.findViewById(R.id.settings_password_divider);
        emailDivider = view.findViewById(R.id.settings_mail_divider);
        emailNotificationsDivider = view.findViewById(R.id.settings_mail_not_divider);
        invoiceDivider = view.findViewById(R.id.settings_invoice_divider);
        communicatorNotificationsDivider = view.findViewById(R.id.settings_gg_not_divider);
        smsNotificationsDivider = view.findViewById(R.id.settings_sms_not_divider);

        setClickListener(contactDataBtn);
        setClickListener(passwordBtn);
        setClickListener(emailBtn);
        setClickListener(emailNotificationsBtn);
        setClickListener(invoiceBtn);
        setClickListener(communicatorNotificationsBtn);
        setClickListener(smsNotificationsBtn);
        setClickListener(deleteAccountBtn);

        return view;
    }

    /**
     * Used for every entry despite its parameter name, so all entries go through the same
     * clickListener.
     */
    private void setClickListener(View contactDataBtn) {
        contactDataBtn.setOnClickListener(clickListener);
    }

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Shows progress and hides the error before requesting again. The request starts anew because
     * the previous loader was destroyed in loadFinished.
     */
    @Override
    public void onErrorRefreshPressed() {
        showProgressLoader();
        hideError();
        startDownloadingData();
    }

    /**
     * The definition is read before calling super, so it is already set while the base class's
     * onActivityCreated runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            definition = savedInstanceState.getParcelable(KEY_SETTINGS_DEIFINITION);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void startDownloadingData() {
        getSettingsDefinitions();
    }

    /**
     * Re-applies the stored definition to the current views. This path reads only the field and
     * does not download anything.
     */
    @Override
    public void fillViewWithDetails() {
        prepareFormBaseOnDefinition();
    }


    private void getSettingsDefinitions() {
        getLoaderManager().initLoader(LOADER_GET_SETTINGS, null, settingsDefinitionCallback);
    }

    /**
     * Error and success mirror each other: one sets hasLoadingError and shows the error view, the
     * other clears it, shows the form, stores the new definition and applies it. loadFinished
     * destroys the loader, so a later initLoader with the same id issues a new request instead of
     * returning the cached result.
     */
    BaseLoaderCallbacks<SettingsDefinitionResponse> settingsDefinitionCallback = new BaseLoaderCallbacks<SettingsDefinitionResponse>() {
        @Override
        public Loader<TaskResponse<SettingsDefinitionResponse>> onCreateMyLoader(int id, Bundle args) {
            return new SettingsLoader(getActivity());
        }

        @Override
        public void errorOccured(Exception e) {
            hideProgressLoader();
            hasLoadingError = true;
            showError();
        }

        @Override
        public void calledSuccessfully(SettingsDefinitionResponse data) {
            hideProgressLoader();
            hasLoadingError = false;
            showDataContainer();
            definition = data;
            prepareFormBaseOnDefinition();
        }

        @Override
        public void loadFinished(TaskResponse<SettingsDefinitionResponse> data) {
            super.loadFinished(data);
            getLoaderManager().destroyLoader(LOADER_GET_SETTINGS);
            isLoading = false;
        }
    };

    /**
     * Maps each entry's view id to its screen, and any other id does nothing. Invoice data has no
     * screen of its own; it opens a web view on a relative account path, titled with the invoice
     * label.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.settings_contact_data:
                    PersonalProfileActivity.startActivity(getActivity());
                    break;
                case R.id.settings_password:
                    ChangePasswordActivity.startActivity(getActivity());
                    break;
                case R.id.settings_mail:
                    ChangeMailActivity.startActivity(getActivity());
                    break;
                case R.id.settings_mail_notificaitons:
                    MailNotificationsActivity.startActivity(getActivity());
                    break;
                case R.id.settings_invoice_data:
                    WebViewActivity.startWebViewActivityWithPartialUrlAndParams(getActivity(),
                            "myaccount/settings_invoice",
                            getString(R.string.settings_invoice_data));
                    break;
                case R.id.settings_gg_notificaitons:
                    CommunicatorActivity.startActivity(getActivity());
                    break;
                case R.id.settings_sms_notifications:
                    SMSNotificationsActivity.startActivity(getActivity());
                    break;
                case R.id.settings_delete_account:
                    DeleteAccountActivity.startActivity(getActivity());
                    break;
            }
        }
    };

    /**
     * Each flag controls one entry and its divider. For example, isSms false hides both the SMS
     * entry and its divider, while isDelete toggles only the delete button.
     */
    private void prepareFormBaseOnDefinition() {
        ViewUtils.show(contactDataBtn, definition.isPersonal());
        ViewUtils.show(contactDataDivider, definition.isPersonal());

        ViewUtils.show(passwordBtn, definition.isPassword());
        ViewUtils.show(passwordDivider, definition.isPassword());

        ViewUtils.show(emailBtn, definition.isChangeMail());
        ViewUtils.show(emailDivider, definition.isChangeMail());

        ViewUtils.show(emailNotificationsBtn, definition.isMailNotifications());
        ViewUtils.show(emailNotificationsDivider, definition.isMailNotifications());

        ViewUtils.show(invoiceBtn, definition.isInvoice());
        ViewUtils.show(invoiceDivider, definition.isInvoice());

        ViewUtils.show(communicatorNotificationsBtn, definition.isGg());
        ViewUtils.show(communicatorNotificationsDivider, definition.isGg());

        ViewUtils.show(smsNotificationsBtn, definition.isSms());
        ViewUtils.show(smsNotificationsDivider, definition.isSms());

        ViewUtils.show(deleteAccountBtn, definition.isDelete());
    }


    /**
     * Stores the definition even while it is still null, as before the first load finishes; in
     * that case getParcelable returns null on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_SETTINGS_DEIFINITION, definition);
    }
}
