/*
 * Lets the user delete their account in two network steps. When the base fragment asks for data,
 * DeleteAccountGetLoader fetches a removal hash. After that, a click on the delete button, with
 * the agreement checkbox ticked, starts DeleteAccountLoader with that hash. Each step runs under
 * its own loader id, and its callback destroys the loader when done so the id can be started
 * again. A successful delete clears shared session state and restarts MainActivity, and the hash
 * and checkbox state survive recreation through the saved-instance bundle.
 */
package pl.velvolin.fragments.myaccount.settings;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.config.Config;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.ObservedSearchesManager;
import pl.velvolin.data.UserNameManager;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.data.net.responses.settings.SettingsDeleteAccountResponse;
import pl.velvolin.fragments.BaseLoadDataFragment;
import pl.velvolin.helpers.ErrorHelper;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.settings.DeleteAccountGetLoader;
import pl.velvolin.logic.loaders.settings.DeleteAccountLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputCheckbox;

public class DeleteAccountFragment extends BaseLoadDataFragment implements View.OnClickListener {
    public static final int LOADER_GET_REMOVEHASH = 1;
    public static final int LOADER_CONFIRM_DELETE = 2;
    private static final String KEY_REMOVEHASH = "removehashKey";
    public static final String KEY_CHECKBOX_STATE = "checkbox";
    public static final String KEY_CHECKBOX_ERROR = "error";

    private InputCheckbox agreementCheckbox;

    /**
     * Token returned by the first request, sent with the confirm request and saved across
     * recreation; it stays null until the first request succeeds or a saved value is restored.
     */
    private String removehash;

    public static DeleteAccountFragment newInstance() {
        return new DeleteAccountFragment();
    }

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_delete_account, container, false);

        agreementCheckbox = (InputCheckbox) view.findViewById(R.id.deleteAccountAgreementCheckbox);
        agreementCheckbox.setTitle(getString(R.string.settings_delete_account_agreement));
        // The mark stays hidden until validate() switches it to ERROR for an unticked box.
        agreementCheckbox.setMarkIcon(InputBase.MarkState.INVISIBLE);

        view.findViewById(R.id.deleteAccountDeleteBtn).setOnClickListener(this);
        return view;
    }

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void inOnActivityCreated(Bundle savedInstanceState) {
        super.inOnActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the hash lets a delete started after recreation still send it; the error
            // key exists only if an error was showing when state was saved, otherwise getString
            // returns null.
            removehash = savedInstanceState.getString(KEY_REMOVEHASH);
            agreementCheckbox.setValue(savedInstanceState.getString(KEY_CHECKBOX_STATE));

            agreementCheckbox.showError(savedInstanceState.getString(KEY_CHECKBOX_ERROR));
        }
    }

    private BaseLoaderCallbacks<SettingsDeleteAccountResponse> deleteAccountCallback = new BaseLoaderCallbacks<SettingsDeleteAccountResponse>() {
        @Override
        public Loader<TaskResponse<SettingsDeleteAccountResponse>> onCreateMyLoader(int id, Bundle args) {
            return new DeleteAccountGetLoader(getActivity());
        }

        @Override
        public void errorOccured(Exception e) {
            // Records the failure in the inherited flag before switching the screen to its error
            // view.
            hasLoadingError = true;
            hideProgressLoader();
            showError();
        }

        @Override
        public void calledSuccessfully(SettingsDeleteAccountResponse data) {
            // Kept for confirmDeleteCallback, which reads it when it creates its loader.
            removehash = data.getRemovehash();
            hasLoadingError = false;
            hideProgressLoader();
            showDataContainer();
        }

        @Override
        public void loadFinished(TaskResponse<SettingsDeleteAccountResponse> data) {
            super.loadFinished(data);
            // Destroying the loader after delivery means a later initLoader with this id builds a
            // fresh DeleteAccountGetLoader instead of reattaching to the finished one and
            // redelivering its old result.
            getLoaderManager().destroyLoader(LOADER_GET_REMOVEHASH);
            isLoading = false;
        }
    };

    private BaseLoaderCallbacks<BaseResponse> confirmDeleteCallback = new BaseLoaderCallbacks<BaseResponse>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateMyLoader(int id, Bundle args) {
            // The toast is shown only when a new loader is created, so it marks the start of a
            // real delete request rather than a reattachment.
            ToastUtil.show(getActivity(), R.string.settings_delete_account_deleting);

            // removehash is captured now, at creation; if the first request never succeeded and
            // nothing was restored, null is passed.
            return new DeleteAccountLoader(getActivity(), removehash);
        }

        @Override
        public void errorOccured(Exception e) {
            ErrorHelper.showToastWithCommonError(getActivity(), e);
        }

        @Override
        public void calledSuccessfully(BaseResponse data) {
            // A delivered response can still report failure; then only a generic error toast is
            // shown and the user stays on this screen.
            if (data.isSucceeded()) {
                clearUserData();
                ToastUtil.show(getActivity(), R.string.settings_delete_account_delete_ok);

                // MainActivity is started with clear-top and the hosting activity is finished, so
                // Back does not return to this screen.
                MainActivity.startActivityWithClearTop(getActivity());
                getActivity().finish();
            } else {
                ToastUtil.show(getActivity(), R.string.error_default);
            }
        }

        // Resets shared static session state so the rest of the app no longer sees a signed-in
        // user: login flag off, username and numeric id null, observed ads emptied and
        // observed-search count set to zero.
        private void clearUserData() {
            Config.isLogged = false;
            UserNameManager.setUsername(null);
            UserNameManager.setNumericUserId(null);
            ObservedAdsManager.setItemsAndRefreshCount(new ArrayList<>());
            ObservedSearchesManager.setCount(0);
        }

        @Override
        public void loadFinished(TaskResponse<BaseResponse> data) {
            super.loadFinished(data);
            getLoaderManager().destroyLoader(LOADER_CONFIRM_DELETE);
        }
    };

    @Override
    public void startDownloadingData() {
        // Only the hash request starts here; the delete request waits for a button click.
        getLoaderManager().initLoader(LOADER_GET_REMOVEHASH, null, deleteAccountCallback);
    }

    @Override
    public void fillViewWithDetails() {

    }

    @Override
    public void onClick(View v) {
        // An unticked checkbox shows an error on the field and no request is sent.
        if (validate()) {
            getLoaderManager().initLoader(LOADER_CONFIRM_DELETE, null, confirmDeleteCallback);
        }
    }

    private boolean validate() {
        boolean isCorrect = true;

        if (!agreementCheckbox.getBooleanValue()) {
            agreementCheckbox.setMarkIcon(InputBase.MarkState.ERROR);
            agreementCheckbox.showError(getString(R.string.settings_delete_account_agreement_error));
            isCorrect = false;
        } else {
            isCorrect = true;
        }

        return isCorrect;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_REMOVEHASH, removehash);
        outState.putString(KEY_CHECKBOX_STATE, agreementCheckbox.getValue());
        // The error text is stored only while one is shown, which matches the null check on
        // restore.
        if(agreementCheckbox.isError()) {
            outState.putString(KEY_CHECKBOX_ERROR, agreementCheckbox.getError());
        }
    }
}
