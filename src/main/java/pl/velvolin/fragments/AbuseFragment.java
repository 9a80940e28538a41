/*
 * Shows the reasons for reporting an ad as radio buttons, takes an optional or required
 * description and sends the report through loaders. onActivityCreated picks one of three paths:
 * start the reasons loader, show the retry view, or rebuild the choices from a restored
 * abuseResponse. The radio listener and validate both read and write the shared fields
 * selectedIndex, description, enableDescription and abuseResponse. onSaveInstanceState writes
 * these fields and onCreate reads them back. Pressing the done button restarts the report loader,
 * and its result is shown as a toast and finishes the activity on success.
 */
package pl.velvolin.fragments;

import android.content.Context;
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
import android.widget.ScrollView;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pl.velvolin.R;
import pl.velvolin.data.AbuseReason;
import pl.velvolin.data.Ad;
import pl.velvolin.data.net.responses.AbuseResponse;
import pl.velvolin.data.net.responses.ReportAbuseResponse;
import pl.velvolin.fragments.lists.LoadDataFragment;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.loaders.GetAbuseListLoader;
import pl.velvolin.logic.loaders.ReportAbuseLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.AbuseReportTrackPage;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class AbuseFragment extends LoadDataFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The key holds the whole parcelable Ad, not only its id, and onCreate reads it back from the
     * arguments.
     */
    private static final String ARG_AD_ID = "ad_id";

    public static final String FRAGMENT_TAG_NAME = AbuseFragment.class.getName();

    /**
     * Loader ids for the two requests; each loader is destroyed once its result is handled, so the
     * next init or restart builds a fresh request.
     */
    private static final int LOADER_GET_ABUSE_LIST = 1;
    private static final int LOADER_REPORT_ABUSE = 2;

    private static final String REQUEST_PROGRESS = "progress_tag";
    /**
     * Compared with TaskResponse.errorCode to choose the connection-error toast over the generic
     * retry toast.
     */
    public static final int ERROR_CONNECTION = 1;

    /**
     * Static, so every instance of this fragment in the process draws ids from one counter, which
     * starts at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Filled in the same order as abuseResponse.getReasons(), so a child index in the group is
     * also an index into the reasons list.
     */
    private List<RadioButton> groupButtons;
    private RadioGroup group;
    private Ad ad;
    /**
     * -1 means no reason is chosen yet, and validate refuses to submit in that state.
     */
    private int selectedIndex = -1;
    private boolean enableDescription = false;
    private String description;

    private TextView descriptionTitle;
    private InputTextEdit edtDescription;
    private Button button;

    /**
     * Holds the reasons and the description length limits; it stays null until the first load
     * succeeds and is parcelled on save, so a restore does not fetch again.
     */
    private AbuseResponse abuseResponse;


    protected ScrollView scroll;

    public static AbuseFragment newInstance(
        final Ad ad
    ) {
        AbuseFragment fragment = new AbuseFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_AD_ID, ad);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init data
        Bundle args = getArguments();
        if (args != null) {
            ad = args.getParcelable(ARG_AD_ID);
        }

        // onCreate runs before createDataContainer, so setEnableDescription there already sees the
        // restored flag and text.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("selectedIndex");
            enableDescription = savedInstanceState.getBoolean("enable");
            description = savedInstanceState.getString("description");
            abuseResponse = savedInstanceState.getParcelable("abuse");
        }
        Trackers.track(AbuseReportTrackPage.class, getActivity());
    }


    @Override
    public View createDataContainer(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_abuse_list, container, false);
        group = (RadioGroup) rootView.findViewById(R.id.optionGroup);
        scroll = (ScrollView) rootView.findViewById(R.id.scroll);
        edtDescription = (InputTextEdit) rootView.findViewById(R.id.edtDescription);
        button = (Button) rootView.findViewById(R.id.btnDone);
        descriptionTitle = (TextView) rootView.findViewById(R.id.descriptionTitle);
        button.setOnClickListener(this);
        // When the flag is true this reads limits from abuseResponse; the flag only becomes true
        // from choices built out of a non-null abuseResponse, and both values are saved together.
        setEnableDescription(enableDescription);
        return rootView;
    }

    @Override
    public View createEmptyDataContainer(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(FRAGMENT_TAG_NAME, "isLoading: " + isLoading);
        Log.d(FRAGMENT_TAG_NAME, "hasLoadingError: " + hasLoadingError);

        // A fresh start or a restore without saved reasons, with no earlier error, or a load still
        // in flight, starts or reattaches the reasons loader. A remembered error shows the retry
        // view. Otherwise the choices are rebuilt from the restored abuseResponse.
        if (((savedInstanceState == null || abuseResponse == null) && !hasLoadingError) || isLoading) {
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
        showProgressLoader();
        hideError();
        // The loader was destroyed after the failed result, so initLoader creates a new one and
        // the request is sent again.
        getAbuseList();
    }

    /**
     * Rebuilds the group with one inflated button per reason, in list order, then re-checks
     * selectedIndex; it does nothing while abuseResponse is null.
     */
    public void fillChoicesView() {
        if (abuseResponse != null) {
            groupButtons = new ArrayList<RadioButton>();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            group.setOnCheckedChangeListener(null);
            // The listener is attached before check is called below, so restoring a choice runs
            // the listener and shows the description field again.
            group.setOnCheckedChangeListener(radioSelectionListener);
            group.removeAllViews();
            for (AbuseReason abuseListItem : abuseResponse.getReasons()) {
                final RadioButton optionButton = (RadioButton) inflater.inflate(
                    R.layout.radioitem_abuse,
                    group,
                    false
                );
                optionButton.setText(abuseListItem.getLabel());
                // The inflated buttons come from one layout and would share an id, so each gets a
                // fresh one; RadioGroup.check and the listener both work by id.
                optionButton.setId(generateViewId());
                group.addView(optionButton);
                groupButtons.add(optionButton);
            }
            if (selectedIndex >= 0) {
                // Example: a restored selectedIndex of 2 checks the third button, and the listener
                // sets selectedIndex back to 2.
                group.check(groupButtons.get(selectedIndex).getId());
            }
        }
    }

    /**
     * Lock-free: the loop reads the counter, computes the next value and returns only if
     * compareAndSet wins, and a thread that loses retries. Example: at 0x00FFFFFF it returns that
     * value and stores 1.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    private void getAbuseList() {
        // initLoader reattaches to a loader still running after recreation, so its result reaches
        // this instance; otherwise it builds one through abuseSendDefinitionCallback.
        getLoaderManager().initLoader(LOADER_GET_ABUSE_LIST, null, abuseSendDefinitionCallback);
    }

    private void submitAbuseForm() {
        // restartLoader discards any earlier report loader, so each press sends a new request
        // instead of delivering an old result.
        getLoaderManager().restartLoader(LOADER_REPORT_ABUSE, null, abuseSendCallback);
    }

    private GetAbuseListLoader initAbuseListLoader() {
        return new GetAbuseListLoader(getActivity(), ad.id);
    }

    private ReportAbuseLoader reportAbuseLoader() {
        // Relies on validate having checked that selectedIndex is not -1; description is the
        // trimmed text validate stored.
        AbuseReason abuseItem = abuseResponse.getReasons().get(selectedIndex);
        return new ReportAbuseLoader(
            getActivity(),
            ad.id,
            abuseItem.getKey(),
            description
        );
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads.
        outState.putInt("selectedIndex", selectedIndex);
        outState.putBoolean("enable", enableDescription);
        outState.putString("description", description);
        outState.putParcelable("abuse", abuseResponse);
    }

    RadioGroup.OnCheckedChangeListener radioSelectionListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final RadioGroup group, final int selectedId) {
            // Maps the checked id back to its child position; if no such child is found, the index
            // is -1 and selectedIndex becomes 0.
            final int id = group.indexOfChild(group.findViewById(selectedId));
            selectedIndex = (id >= 0) ? id : 0;
            // Captures the typed text before setEnableDescription writes description back into the
            // field, so the text survives a change of reason.
            description = edtDescription.getValue().trim();
            setEnableDescription(true);
        }
    };

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btnDone) {
            validate();
        }
    }

    /**
     * Submits when the trimmed text is empty and the reason does not require it, or when the
     * field's validator passes; otherwise it scrolls to the field. Example: with a minimum of 10,
     * typing "abc" fails the length rule and scrolls.
     */
    public void validate() {
        if (abuseResponse == null || selectedIndex == -1) {
            ToastUtil.show(this, R.string.abuse_please_select_option);
        } else {
            description = edtDescription.getValue().trim();
            // An optional description may stay empty; typed text must still pass the length rules.
            if ((description.isEmpty() && !abuseResponse.getReasons().get(selectedIndex).isDescriptionRequire())
                    || edtDescription.validate()) {
                final AbuseReason selectedItem = abuseResponse.getReasons().get(selectedIndex);
                if (selectedItem.isDescriptionRequire()) {
                    submitAbuseForm();
                } else {
                    submitAbuseForm();
                }
            } else {
                // Moves the field's top edge to the top of the scroll view so its error is
                // visible.
                scroll.scrollTo(0, edtDescription.getTop());
            }
        }
    }

    /**
     * Enabling applies the server's min and max to the field and its validator. Disabling hides
     * the field and clears description so hidden text is not sent. Both paths then write
     * description back into the field and check its length silently.
     */
    private void setEnableDescription(final boolean enable) {
        enableDescription = enable;
        if (enable) {
            descriptionTitle.setVisibility(View.VISIBLE);
            edtDescription.setMaxCharacters(
                abuseResponse.getMaximumText()
            );
            edtDescription.setMinCharacters(
                abuseResponse.getMinimumText()
            );
            edtDescription.setVisibility(View.VISIBLE);
            edtDescription.setValidator(
                prepareDescriptionValidator(
                    getActivity(),
                    abuseResponse.getMinimumText(),
                    abuseResponse.getMaximumText()
                )
            );
        } else {
            descriptionTitle.setVisibility(View.GONE);
            edtDescription.setVisibility(View.GONE);
            description = "";
        }
        edtDescription.setValue(description);
        edtDescription.validateWithoutShowingErrorMessage(description.length());
    }

    public InputTextEditValidator prepareDescriptionValidator(
            final Context context,
            final int minLength,
            final int maxLength
    ) {
        // Each message is formatted with its limit, so a minimum of 10 yields a message containing
        // 10.
        return new InputTextEditValidator.Builder()
            .withRequired(context.getString(R.string.validation_field_required))
            .withMinLength(
                minLength,
                String.format(context.getString(R.string.validation_min_length), minLength)
            )
            .withMaxLength(
                maxLength,
                String.format(context.getString(R.string.validation_max_length), maxLength)
            )
            .build();
    }

    LoaderManager.LoaderCallbacks<TaskResponse<AbuseResponse>> abuseSendDefinitionCallback = new LoaderManager.LoaderCallbacks<TaskResponse<AbuseResponse>>() {

        @Override
        public Loader<TaskResponse<AbuseResponse>> onCreateLoader(final int id, final Bundle args) {
            // Set when the loader is created, so onActivityCreated reattaches after recreation
            // instead of rebuilding from stale state.
            isLoading = true;
            return initAbuseListLoader();
        }

        @Override
        public void onLoadFinished(
            final Loader<TaskResponse<AbuseResponse>> loader,
            final TaskResponse<AbuseResponse> data
        ) {
            Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
            isLoading = false;
            hideProgressLoader();
            if (data.error != null) {
                // onActivityCreated checks hasLoadingError to show the retry view.
                hasLoadingError = true;
                showError();
            } else {
                hasLoadingError = false;
                showDataContainer();
                // A success without data shows the container with no choices.
                if (data.data != null) {
                    abuseResponse = data.data;
                    fillChoicesView();
                }
            }
            // Destroying the finished loader makes the next getAbuseList fetch again instead of
            // redelivering this result.
            getLoaderManager().destroyLoader(LOADER_GET_ABUSE_LIST);
        }

        @Override
        public void onLoaderReset(final Loader<TaskResponse<AbuseResponse>> loader) {
        }
    };

    @Override
    public void onItemClick(
        final AdapterView<?> parent,
        final View view,
        final int position,
        final long id
    ) {
        // Shows the description only for reasons that require it, then rebuilds the buttons, which
        // re-checks this position.
        selectedIndex = position;
        final AbuseReason selectedItem = abuseResponse.getReasons().get(selectedIndex);
        setEnableDescription(selectedItem.isDescriptionRequire());
        fillChoicesView();
    }

    LoaderManager.LoaderCallbacks<TaskResponse<ReportAbuseResponse>> abuseSendCallback = new LoaderManager.LoaderCallbacks<TaskResponse<ReportAbuseResponse>>() {
        @Override
        public Loader<TaskResponse<ReportAbuseResponse>> onCreateLoader(final int id, final Bundle args) {
            // The dialog opens as the request is created and is closed through hideProgress when
            // the result arrives.
            showProgress();
            return reportAbuseLoader();
        }

        @Override
        public void onLoadFinished(
                final Loader<TaskResponse<ReportAbuseResponse>> loader,
                final TaskResponse<ReportAbuseResponse> data
        ) {
            hideProgress();
            Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
            if (data.error != null) {
                if (ERROR_CONNECTION == data.errorCode) {
                    Log.d(FRAGMENT_TAG_NAME, "Connection error");
                    ToastUtil.show(AbuseFragment.this, R.string.connection_error);
                } else {
                    ToastUtil.show(AbuseFragment.this, R.string.abuse_try_again);
                }
            } else {
                switch (loader.getId()) {
                    case LOADER_REPORT_ABUSE:
                        if (data.data != null) {
                            boolean isShowMessage = false;
                            // A server message takes priority, and once it is shown no form errors
                            // are toasted.
                            if (data.data.message != null) {
                                ToastUtil.show(getActivity(), data.data.message);
                                isShowMessage = true;
                            }

                            if (data.data.isSucceeded()) {
                                // A successful report closes the hosting activity.
                                getActivity().finish();
                            } else if (!isShowMessage) {
                                Map<String, String> formErrors = data.data.getFormErrors();
                                // show only the first form error
                                if (formErrors != null && formErrors.size() > 0) {
                                    // The loop breaks after the first entry, so only the first
                                    // error in the map's iteration order is shown.
                                    Iterator<Map.Entry<String, String>> iterator = formErrors.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<String, String> item = iterator.next();
                                        ToastUtil.show(getActivity(), item.getValue());
                                        isShowMessage = true;
                                        break;
                                    }
                                }
                                // Falls back to the generic retry toast when the response carried
                                // neither a message nor a form error.
                                if (!isShowMessage) {
                                    ToastUtil.show(getActivity(), R.string.abuse_try_again);
                                }
                            }
                        }
                        // Destroyed after handling, so the next submit starts clean.
                        getLoaderManager().destroyLoader(LOADER_REPORT_ABUSE);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<TaskResponse<ReportAbuseResponse>> loader) {
        }
    };

    /**
     * Dismisses the dialog by its tag from a queued message, which runs outside onLoadFinished;
     * fragment transactions are not allowed inside that callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            BaseDialogFragment progressFragment =
                    (BaseDialogFragment) getFragmentManager().findFragmentByTag(REQUEST_PROGRESS);
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
        }
    };

    private void showProgress() {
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
