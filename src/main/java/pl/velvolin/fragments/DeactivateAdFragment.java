/*
 * Shows a form for deactivating one ad. One loader fetches the termination reasons, which become
 * radio buttons, and a second loader sends the chosen reason id and the description text. The
 * selected index, description visibility, description text and fetched reasons live in fields and
 * go into the saved state bundle, so a recreated fragment can rebuild the form without fetching
 * again. The inherited isLoading and hasLoadingError flags decide in onActivityCreated whether to
 * show progress, the error view or the filled form. A successful submit returns RESULT_OK with a
 * refresh extra and finishes the host activity; failures are shown as toasts.
 */
package pl.velvolin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.data.net.responses.TerminationAdReason;
import pl.velvolin.fragments.lists.LoadDataFragment;
import pl.velvolin.logic.loaders.DeactivateMyAdsLoader;
import pl.velvolin.logic.loaders.GetDeactivateAdDefinitionsLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.widgets.inputs.InputTextEdit;

/**
 * Supplies only the data view to LoadDataFragment; the inherited show/hide methods switch between
 * the progress, error and data views.
 */
public class DeactivateAdFragment extends LoadDataFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Loader ids in this fragment's LoaderManager: 1 fetches reasons, 2 sends the deactivation,
     * and the submit callback acts only on id 2.
     */
    private static final int LOADER_GET_ABUSE_LIST = 1;
    private static final int LOADER_REPORT_ABUSE = 2;
    /**
     * Tag under which showProgress adds the dialog and the handler later finds it to dismiss it.
     */
    private static final String REQUEST_PROGRESS = "progress_tag";
    /**
     * errorCode value that the submit callback reports with the connection-error message.
     */
    public static final int ERROR_CONNECTION = 1;
    public static final String FRAGMENT_TAG_NAME = DeactivateAdFragment.class.getName();
    private static final String ARG_AD_ID = "ad_id";
    /**
     * Buttons in the same order as terminationReasons, rebuilt by fillChoicesView, so one
     * selectedIndex addresses both lists.
     */
    private List<RadioButton> groupButtons;

    /**
     * The ad id goes into the arguments bundle, which onCreate reads back, so it survives
     * recreation.
     */
    public static DeactivateAdFragment newInstance(String adId) {
        DeactivateAdFragment fragment = new DeactivateAdFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_AD_ID, adId);
        fragment.setArguments(bundle);
        return fragment;
    }
    private String adId;
    /**
     * -1 means no reason chosen; validate refuses to submit at -1 and fillChoicesView checks a
     * button only at 0 or more.
     */
    private int selectedIndex = -1;
    /**
     * Reapplied to fresh views in createDataContainer so a restored form keeps the description
     * field shown or hidden.
     */
    private boolean enableDescription = false;
    private View descriptionTitle;
    private RadioGroup group;
    private InputTextEdit edtDescription;
    private Button button;
    private ArrayList<TerminationAdReason> terminationReasons;
    /**
     * Trimmed text captured in validate; setEnableDescription writes it back into the field and
     * resets it to "" when hiding.
     */
    private String description;
    /**
     * The child position equals the reason index because fillChoicesView adds one button per
     * reason in list order; e.g. checking the third button selects reason 2 and shows the
     * description field only if that reason asks for one.
     */
    RadioGroup.OnCheckedChangeListener radioSelectionListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int index = group.indexOfChild(group.findViewById(checkedId));
            selectedIndex = index;
            boolean shouldDescriptionBeVisible = terminationReasons.get(selectedIndex).isWithDescription();
            setEnableDescription(shouldDescriptionBeVisible);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            adId = bundle.getString(ARG_AD_ID);
        }

        // Keys must match onSaveInstanceState; a non-null restored list lets onActivityCreated
        // skip the fetch.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("selectedIndex");
            enableDescription = savedInstanceState.getBoolean("enable");
            description = savedInstanceState.getString("description");
            terminationReasons = savedInstanceState.getParcelableArrayList("terminationReasons");
        }
    }

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_deactivate_ad, parent, false);
        group = (RadioGroup) view.findViewById(R.id.optionGroup);
        group.setOnCheckedChangeListener(radioSelectionListener);
        descriptionTitle = view.findViewById(R.id.descriptionTitle);
        edtDescription = (InputTextEdit) view.findViewById(R.id.edtDescription);
        button = (Button) view.findViewById(R.id.btnDone);
        button.setOnClickListener(this);
        // Applies the restored visibility to the new views. Example: enableDescription false hides
        // both views and writes "" into the field.
        setEnableDescription(enableDescription);
        return view;
    }

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Returning null means no separate empty-state view.
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hasLoadingError and isLoading are inherited flags. The list is fetched on first
        // creation and on a restore without a saved list. It is also fetched when a load was still
        // running at save time, in which case initLoader reattaches to that loader.
        if (((savedInstanceState == null || terminationReasons == null) && !hasLoadingError) || isLoading) {
            hideDataContainer();
            showProgressLoader();
            hideError();
            getAbuseList();
        } else if (hasLoadingError) {
            hideDataContainer();
            showError();
            hideProgressLoader();
        } else {
            fillChoicesView();
            hideError();
            showDataContainer();
            hideProgressLoader();
        }
    }

    @Override
    public void onErrorRefreshPressed() {
        // Retry after a failed fetch; that loader was destroyed in onLoadFinished, so getAbuseList
        // creates a new one.
        showProgressLoader();
        hideError();
        getAbuseList();
    }

    /**
     * Does nothing until reasons are loaded. removeAllViews first keeps repeated calls from
     * duplicating buttons, and re-checking the saved index fires radioSelectionListener, which
     * recomputes description visibility.
     */
    public void fillChoicesView() {
        if (terminationReasons != null) {
            groupButtons = new ArrayList<RadioButton>();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            group.removeAllViews();
            for (TerminationAdReason reason : terminationReasons) {
                RadioButton button = (RadioButton) inflater.inflate(R.layout.radioitem_abuse, group, false);
                button.setText(reason.getLabel());
                group.addView(button);
                groupButtons.add(button);
            }
            if (selectedIndex >= 0) {
                group.check(groupButtons.get(selectedIndex).getId());
            }
        }
    }

    private void setResultAndFinishActivity() {
        Intent intent = new Intent();
        // Extra read by the calling activity along with RESULT_OK.
        intent.putExtra("make_refresh", true);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    /**
     * onCreateLoader sets isLoading so a recreated fragment reattaches to the running fetch. On
     * success the list is copied into an ArrayList so it can be saved as a parcelable list; a null
     * list with no error just shows the empty container.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<List<TerminationAdReason>>> deactivateDefinitionCallback = new LoaderManager.LoaderCallbacks<TaskResponse<List<TerminationAdReason>>>() {
        @Override
        public Loader<TaskResponse<List<TerminationAdReason>>> onCreateLoader(int id, Bundle args) {
            isLoading = true;
            return initAbuseListLoader();
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<List<TerminationAdReason>>> loader, TaskResponse<List<TerminationAdReason>> data) {
            Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
            hideProgressLoader();
            if (data.error != null) {
                hasLoadingError = true;
                showError();
            } else {
                hasLoadingError = false;
                showDataContainer();
                if (data.data != null) {
                    terminationReasons = new ArrayList<TerminationAdReason>(data.data);
                    fillChoicesView();
                }
            }
            // Destroying the finished loader makes a later getAbuseList start a fresh fetch
            // instead of redelivering this result.
            getLoaderManager().destroyLoader(LOADER_GET_ABUSE_LIST);
            isLoading = false;
        }


        @Override
        public void onLoaderReset(Loader<TaskResponse<List<TerminationAdReason>>> loader) {
        }
    };
    /**
     * onCreateLoader opens the blocking progress dialog; the request is built from the selection
     * and text at that moment.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<BaseResponse>> abuseSendCallback = new LoaderManager.LoaderCallbacks<TaskResponse<BaseResponse>>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateLoader(int id, Bundle args) {
            showProgress();
            return reportAbuseLoader();
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<BaseResponse>> loader, TaskResponse<BaseResponse> data) {
            hideProgress();
            Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
            if (data.error != null) {
                // A connection error has its own message; other errors ask to try again.
                if (ERROR_CONNECTION == data.errorCode) {
                    Log.d(FRAGMENT_TAG_NAME, "Connection error");
                    Toast.makeText(
                            getActivity(),
                            R.string.connection_error,
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    Toast.makeText(getActivity(), R.string.abuse_try_again, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Trace: message "X" and not succeeded gives only the "X" toast; no message and
                // not succeeded gives the try-again toast; succeeded finishes the activity, after
                // showing the message if any.
                switch (loader.getId()) {
                    case LOADER_REPORT_ABUSE:
                        if (data.data != null) {
                            boolean toastShown = false;
                            if (data.data.message != null) {
                                Toast.makeText(
                                        getActivity(),
                                        data.data.message,
                                        Toast.LENGTH_SHORT
                                ).show();
                                toastShown = true;
                            }

                            if (data.data.isSucceeded()) {
                                setResultAndFinishActivity();
                            } else if (!toastShown) {
                                Toast.makeText(
                                        getActivity(),
                                        R.string.abuse_try_again,
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<BaseResponse>> loader) {

        }
    };

    private void getAbuseList() {
        // initLoader reuses a running loader with this id rather than starting a second fetch.
        getLoaderManager().initLoader(LOADER_GET_ABUSE_LIST, null, deactivateDefinitionCallback);
    }

    private void submitAbuseForm() {
        // restartLoader drops any earlier submit loader, so each tap on Done sends a new request.
        getLoaderManager().restartLoader(LOADER_REPORT_ABUSE, null, abuseSendCallback);
    }

    private GetDeactivateAdDefinitionsLoader initAbuseListLoader() {
        return new GetDeactivateAdDefinitionsLoader(getActivity());
    }

    private DeactivateMyAdsLoader reportAbuseLoader() {
        // Requires loaded reasons and a valid selectedIndex, which validate checks first. The
        // reason id is sent as a string, with the field's untrimmed value.
        TerminationAdReason reason = terminationReasons.get(selectedIndex);
        DeactivateMyAdsLoader loader = new DeactivateMyAdsLoader(
                getActivity(),
                adId,
                String.valueOf(reason.getId()),
                edtDescription.getValue());
        return loader;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedIndex", selectedIndex);
        outState.putBoolean("enable", enableDescription);
        outState.putString("description", description);
        outState.putParcelableArrayList("terminationReasons", terminationReasons);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDone:
                validate();
                break;
        }
    }

    /**
     * Needs loaded reasons and a selection, otherwise only a toast. The trimmed text is stored,
     * then the field's own validate must pass before anything is sent.
     */
    public void validate() {
        if (terminationReasons == null || selectedIndex == -1) {
            Toast.makeText(getActivity(), R.string.abuse_please_select_option, Toast.LENGTH_SHORT).show();
        } else {
            description = edtDescription.getValue().trim();
            if (edtDescription.validate()) {
                TerminationAdReason reason = terminationReasons.get(selectedIndex);
                if (reason.isWithDescription()) {
                    submitAbuseForm();
                } else {
                    submitAbuseForm();
                }
            }

        }
    }

    /**
     * Hiding resets description to "", so a hidden field is emptied; showing puts the last
     * captured text back into the field.
     */
    private void setEnableDescription(boolean enable) {
        enableDescription = enable;
        if (enable) {
            descriptionTitle.setVisibility(View.VISIBLE);
            edtDescription.setVisibility(View.VISIBLE);
        } else {
            descriptionTitle.setVisibility(View.GONE);
            edtDescription.setVisibility(View.GONE);
            description = "";
        }
        edtDescription.setValue(description);
    }

    /**
     * Each rule carries a formatted message; e.g. minLength 10 inserts 10 into
     * validation_min_length.
     */
    public InputTextEditValidator prepareDescriptionValidator(Context context, int minLength, int maxLength) {
        return new InputTextEditValidator.Builder()
                .withRequired(context.getString(R.string.validation_field_required))
                .withMinLength(minLength, String.format(context.getString(R.string.validation_min_length), minLength))
                .withMaxLength(maxLength, String.format(context.getString(R.string.validation_max_length), maxLength))
                .build();
    }

    /**
     * hideProgress runs inside onLoadFinished; posting a message defers the dismissal's fragment
     * transaction out of that call. Nothing happens if no dialog with the tag is attached.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseDialogFragment fr = (BaseDialogFragment) getFragmentManager().findFragmentByTag(REQUEST_PROGRESS);
            if (fr != null) {
                fr.dismiss();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Sets the index and visibility, then rebuilds the buttons so the matching one is checked.
        selectedIndex = i;
        setEnableDescription(terminationReasons.get(selectedIndex).isWithDescription());
        fillChoicesView();
    }

    private void showProgress() {
        // Touching outside does not close it; only hideProgress removes it.
        ProgressDialogFragment.createBuilder(getActivity(), getFragmentManager())
                .setMessage(R.string.please_wait)
                .setTag(REQUEST_PROGRESS)
                .setTitle(R.string.loading)
                .setCancelableOnTouchOutside(false)
                .show();
    }

    private void hideProgress() {
        handler.sendEmptyMessage(0);
    }
}
