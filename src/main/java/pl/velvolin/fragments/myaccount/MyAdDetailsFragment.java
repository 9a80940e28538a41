/*
 * Shows one of the user's own ads and runs the account actions on it: confirm, pay to promote,
 * refresh, activate, deactivate, edit, remove, and open replies. The details load through a loader
 * keyed LOADER_GET_MY_AD_DETAILS; when it finishes, the result is stored in response and
 * fillViewWithAdDetails turns its flags into button and label visibility. Every action handler
 * reads that shared response, so they assume a load has already succeeded. Actions that change the
 * ad either reload the details in place or set a refresh result on the host activity and finish
 * it. Replies and moderation reasons are handed to other activities and dialogs, whose results
 * come back through onActivityResult and the dialog listener methods.
 */
package pl.velvolin.fragments.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import pl.velvolin.R;
import pl.velvolin.activities.PostAdActivity;
import pl.velvolin.activities.SingleAdActivity;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.activities.myadslists.DeactivateMyAdActivity;
import pl.velvolin.activities.myadslists.MyAdMessagesActivity;
import pl.velvolin.config.AppConfig;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.net.responses.AdActivateResponse;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.data.net.responses.MyAdDetailsResponse;
import pl.velvolin.fragments.dialogs.ModerationReasonDialogFragment;
import pl.velvolin.fragments.lists.LoadDataFragment;
import pl.velvolin.fragments.myaccount.dialogs.LimitReachedDialogFragment;
import pl.velvolin.fragments.myaccount.dialogs.ProgressRetryDialogListener;
import pl.velvolin.fragments.myaccount.dialogs.RemoveAdDialogFragment;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.GetMyAdDetailsLoader;
import pl.velvolin.logic.loaders.myolx.ads.ActivateAdLoader;
import pl.velvolin.logic.loaders.myolx.ads.ConfirmAdLoader;
import pl.velvolin.logic.loaders.myolx.ads.RefreshAdLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.events.AdDeletedEvent;
import pl.velvolin.tracker.trackers.events.AdRefreshedEvent;
import pl.velvolin.tracker.trackers.pages.RefreshingTrackPage;

/**
 * Handles clicks for all of its own buttons through one onClick switch on the view id. It also
 * acts as the listener for the remove-confirmation dialog, the removal progress dialog and the
 * moderation-reason dialog.
 */
public class MyAdDetailsFragment extends LoadDataFragment
        implements View.OnClickListener, ISimpleDialogListener, ProgressRetryDialogListener<BaseResponse, Exception>,
        ModerationReasonDialogFragment.OnModerationEditListener {

    /**
     * Each loader gets its own id so the details load and the three action requests never replace
     * one another in the LoaderManager.
     */
    private static final int LOADER_GET_MY_AD_DETAILS = 1;
    private static final int LOADER_ACTIVATE_AD = 101;
    private static final int LOADER_CONFIRM_AD = 202;
    private static final int LOADER_REFRESH_AD = 302;

    /**
     * The payment web view and the edit screen both return here through onActivityResult, which
     * reloads the details for either code.
     */
    private static final int PAYMENT_ACTIVITY_REQUEST_CODE = 557;
    private static final int DIALOG_MODERATION_REQUEST_CODE = 556;

    /**
     * Argument keys are written by newInstance and read back in onCreate, so the values survive
     * fragment recreation.
     */
    private static final String ARG_AD_ID = "ad_id";
    private static final String ARG_NO_OF_MESSAGES = "no_of_messages";
    private static final String ARG_TITLE_ID = "ad_title";

    private static final int SHOW_LIMIT_MESSAGE = 601;

    /**
     * Also serves as the log tag in onLoadFinished.
     */
    public static final String FRAGMENT_TAG_NAME = MyAdDetailsFragment.class.getName();

    private ViewGroup actionButtonsContainer;

    protected View activatedBtn;

    protected View confirmAdBtn;
    protected TextView confirmAdText;
    protected View confirmIcon;

    protected View removeAdBtn;
    protected View deactivateAdBtn;
    protected View highlightAdBtn;
    protected View editAdBtn;
    protected Button showAdBtn;

    protected View showReplyBtn;

    protected TextView totalReplyCounterView;
    protected TextView newReplyCounterView;

    protected ImageLoader imageLoader;

    private ImageView photo;
    private TextView categoriesPathText;

    protected DisplayImageOptions bigImageOptions;
    /**
     * Fades a loaded image in over 250 ms.
     */
    private FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(250, true, false, false);

    protected View refreshAdButton;
    private LinearLayout parametersContainer;

    /**
     * Latest ad details from the server; it is saved to and restored from the instance state under
     * the key "response", and set to null while a reload runs.
     */
    protected MyAdDetailsResponse response;

    protected String adId;
    protected String adTitle;

    /**
     * Reply count passed in by the caller; it is used only when the response reports that a total
     * answer count is not available.
     */
    protected int noOfMessages;

    private TextView topAdLabel;
    private TextView urgentLabel;
    private TextView highlightedLabel;

    protected Button showModerationReasonBtn;
    private ViewGroup moderationLayout;
    private TextView moderationLabelText;

    /**
     * Creates the fragment with its ad id, title and caller-side message count packed into the
     * arguments Bundle.
     */
    public static MyAdDetailsFragment newInstance(String id, String title, int noOfMessages) {
        MyAdDetailsFragment f = new MyAdDetailsFragment();
        Bundle b = new Bundle();
        b.putString(ARG_AD_ID, id);
        b.putString(ARG_TITLE_ID, title);
        b.putInt(ARG_NO_OF_MESSAGES, noOfMessages);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, adId stays null and the details loader is built with a null id.
        Bundle b = getArguments();
        if (b != null) {
            adId = b.getString(ARG_AD_ID);
            adTitle = b.getString(ARG_TITLE_ID);
            noOfMessages = b.getInt(ARG_NO_OF_MESSAGES);
        }

        // The shared ImageLoader must be initialised before getInstance below is used to display
        // the photo.
        ImageLoaderInitializer.initImageLoaderIfNotInited(getActivity());

        if (savedInstanceState != null) {
            // Restores the last loaded details so a recreated fragment can redraw without another
            // request.
            response = savedInstanceState.getParcelable("response");
        }

        // Photo options: the view is cleared before each load, loading starts after 100 ms, and
        // results are cached in memory and on disk.
        bigImageOptions = new DisplayImageOptions.Builder()
                .displayer(displayer)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(100)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_ad_details, parent, false);

        photo = (ImageView) view.findViewById(R.id.photo);
        categoriesPathText = (TextView) view.findViewById(R.id.categories_path);
        actionButtonsContainer = (ViewGroup) view.findViewById(R.id.action_buttons_container);

        highlightedLabel = (TextView) view.findViewById(R.id.highlightedLabel);
        topAdLabel = (TextView) view.findViewById(R.id.topAdLabel);
        urgentLabel = (TextView) view.findViewById(R.id.urgentLabel);

        refreshAdButton = view.findViewById(R.id.action_refresh);
        confirmAdBtn = view.findViewById(R.id.action_confirm);
        confirmAdText = (TextView) view.findViewById(R.id.action_confirm_label);
        confirmIcon = view.findViewById(R.id.action_confirm_icon);
        highlightAdBtn = view.findViewById(R.id.action_highlight);
        editAdBtn = view.findViewById(R.id.action_edit);
        deactivateAdBtn = view.findViewById(R.id.action_deactivate);
        activatedBtn = view.findViewById(R.id.action_activate);

        removeAdBtn = view.findViewById(R.id.action_end);

        showAdBtn = (Button) view.findViewById(R.id.show_ad);
        showReplyBtn = view.findViewById(R.id.show_reply);
        totalReplyCounterView = (TextView) view.findViewById(R.id.total_answers_text);
        totalReplyCounterView.setClickable(true);
        newReplyCounterView = (TextView) view.findViewById(R.id.new_answers_text);

        showModerationReasonBtn = (Button) view.findViewById(R.id.action_show_reason);
        showModerationReasonBtn.setOnClickListener(this);

        moderationLayout = (ViewGroup) view.findViewById(R.id.moderation_layout);
        moderationLabelText = (TextView) view.findViewById(R.id.moderation_label);

        refreshAdButton.setOnClickListener(this);
        // refreshButton is an inherited view; its click is also routed into onClick.
        refreshButton.setOnClickListener(this);
        confirmAdBtn.setOnClickListener(this);
        activatedBtn.setOnClickListener(this);
        highlightAdBtn.setOnClickListener(this);
        editAdBtn.setOnClickListener(this);
        deactivateAdBtn.setOnClickListener(this);
        deactivateAdBtn.setOnClickListener(this);
        removeAdBtn.setOnClickListener(this);
        showAdBtn.setOnClickListener(this);
        totalReplyCounterView.setOnClickListener(this);

        parametersContainer = (LinearLayout) view.findViewById(R.id.parameters_container);

        return view;
    }

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ((savedInstanceState == null && !hasLoadingError) || isLoading) {
            hideDataContainer();
            showProgressLoader();
            hideError();
            // Because initLoader reuses a loader that is still running under the same id, a
            // recreation in mid-load reattaches to it instead of sending a second request.
            getAbuseList();
        } else {
            if (hasLoadingError) {
                hideDataContainer();
                showError();
                hideProgressLoader();
            } else {
                fillViewWithAdDetails();
                hideError();
                showDataContainer();
                hideProgressLoader();
            }
        }
    }

    /**
     * Maps the current response onto the views. It requires response to be non-null and its status
     * and status type to be non-null, because they are compared with equals.
     */
    private void fillViewWithAdDetails() {
        // Without a photo URI, the placeholder is set but the image view is hidden, so no photo
        // area shows.
        if (response.getPhotoUri() == null) {
            photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photo.setImageResource(R.drawable.no_photo_gallery);
            photo.setVisibility(View.GONE);
        } else {
            photo.setVisibility(View.VISIBLE);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(response.getPhotoUri(), photo, bigImageOptions);
        }

        // Builds the category breadcrumb as HTML with the last item in bold. For example, ["A",
        // "B", "C"] becomes "A > B > <b>C</b>". An empty or null list leaves the text empty.
        StringBuilder categoryTree = new StringBuilder();
        if (response.getCategoryPath() != null) {
            List<String> categories = response.getCategoryPath();
            int categoriesCount = categories.size();
            for (int i = 0; i < categoriesCount; i++) {
                String category = categories.get(i);
                if (i + 1 == categoriesCount) {
                    categoryTree.append("<b>" + category + "</b>");
                } else {
                    categoryTree.append(category + " > ");
                }
            }
        }

        categoriesPathText.setText(Html.fromHtml(categoryTree.toString()));

        ViewUtils.show(confirmAdBtn, response.isCanConfirm());

        ViewUtils.show(showAdBtn, response.isCanPreview());

        ViewUtils.show(refreshAdButton, response.isCanRefresh());

        // The highlighted, top-ad and urgent labels appear only in the UA language version;
        // everywhere else all three are hidden.
        if (AppConfig.LANGUAGE_VERSION == LanguageVersionType.UA) {
            ViewUtils.show(highlightedLabel, response.isHighlighted());
            ViewUtils.show(topAdLabel, response.isTopAd());
            // When a top-ad end value is present, it is shown on a second line under the label
            // text.
            if(response.isTopAd() && StringUtils.isNotBlank(response.getTopadsTo())) {
                String text = getString(R.string.ad_details_top_ads);
                topAdLabel.setText(text + "\n" + response.getTopadsTo());
            }
            ViewUtils.show(urgentLabel, response.isUrgent());
        } else {
            ViewUtils.show(highlightedLabel, false);
            ViewUtils.show(topAdLabel, false);
            ViewUtils.show(urgentLabel, false);
        }

        boolean promoteUrlExists = StringUtils.isNotBlank(response.getPromoteUrl());

        // When the ad can be both confirmed and promoted and has a promote URL, the confirm button
        // becomes a combined confirm-and-pay button and the separate highlight button is hidden.
        // onClick checks the same condition to send that button to the payment screen.
        if (response.isCanConfirm() && response.isCanPromote() && promoteUrlExists) {
            confirmAdText.setText(R.string.ad_details_confirm_and_pay);
            confirmAdText.setGravity(Gravity.CENTER);
            confirmIcon.setBackgroundResource(R.drawable.green_button_bg);
            highlightAdBtn.setVisibility(View.GONE);
        } else if (response.isCanPromote() && promoteUrlExists) {
            highlightAdBtn.setVisibility(View.VISIBLE);
        } else {
            highlightAdBtn.setVisibility(View.GONE);
        }

        // Deactivation is offered only when confirmation is not, so the two buttons never show
        // together.
        if (response.isCanDeactivate() && !response.isCanConfirm()) {
            deactivateAdBtn.setVisibility(View.VISIBLE);
        } else {
            deactivateAdBtn.setVisibility(View.GONE);
        }

        ViewUtils.show(removeAdBtn, response.isCanRemove());
        ViewUtils.show(editAdBtn, response.isCanEdit());
        ViewUtils.show(activatedBtn, response.isCanActivate());

        int orangeColor = Color.parseColor("#F9A11B");

        // Picks the status banner. An unpaid status hides it. A waiting status type or a limited
        // status shows the label on orangeColor with no reason button. A moderated status type
        // shows it with a reason button only when a reason exists. Any other status shows the
        // banner only when a label is present.
        if (response.getStatus().equals("unpaid")) {
            moderationLayout.setVisibility(View.GONE);
        } else if (response.getStatusType().equals("waiting") || response.getStatus().equals("limited")) {
            moderationLayout.setVisibility(View.VISIBLE);
            moderationLabelText.setText(response.getStatusLabel());
            moderationLayout.setBackgroundColor(orangeColor);
            showModerationReasonBtn.setVisibility(View.GONE);
        } else if (response.getStatusType().equals("moderated")) {
            // This branch does not set a background colour, so the banner keeps whatever
            // background it already has.
            moderationLayout.setVisibility(View.VISIBLE);
            if (response.getStatusLabel() != null) {
                moderationLabelText.setText(response.getStatusLabel());
            }
            MyAdDetailsResponse.ModeratedReason reason = response.getModerationReason();
            if (reason != null) {
                showModerationReasonBtn.setVisibility(View.VISIBLE);
            } else {
                showModerationReasonBtn.setVisibility(View.GONE);
            }
        } else {
            if (response.getStatusLabel() != null) {
                moderationLayout.setVisibility(View.VISIBLE);
                moderationLayout.setBackgroundColor(orangeColor);
                moderationLabelText.setText(response.getStatusLabel());
                showModerationReasonBtn.setVisibility(View.GONE);
            } else {
                moderationLayout.setVisibility(View.GONE);
            }
        }

        // Runs after the promote logic above, so a disabled ad never shows the highlight button,
        // whatever its promote flags are.
        if (response.getStatus().equals("disabled")) {
            highlightAdBtn.setVisibility(View.GONE);
        }

        setReplyButton();

        generateParamsViewsInLayout(LayoutInflater.from(getActivity()), parametersContainer);
    }

    /**
     * Uses the server's total answer count when the response says one is available, and otherwise
     * falls back to the count passed in through the arguments.
     */
    private void setReplyButton() {
        if(response.isTotalAnswersAvailable()) {
            int totalAnswers = response.getTotalAnswers();
            setReplyButtonCount(totalAnswers);
        }
        else {
            setReplyButtonCount(noOfMessages);
        }
    }

    /**
     * Shows the replies row only for a positive count. For example, 3 total and 1 unread gives the
     * replies label followed by " (3)", with the new counter showing "1". The unread counter is
     * hidden when the unread count is zero or less, and a count of zero hides the whole row,
     * including the unread badge.
     */
    private void setReplyButtonCount(int totalAdsCount){
        if(totalAdsCount > 0) {
            showReplyBtn.setVisibility(View.VISIBLE);
            totalReplyCounterView.setText(getString(R.string.ad_details_replies) + " (" + String.valueOf(totalAdsCount) + ")");

            int unreadedAnswersCount = response.getUnreadedAnswers();
            if(unreadedAnswersCount > 0) {
                newReplyCounterView.setVisibility(View.VISIBLE);
                newReplyCounterView.setText(String.valueOf(unreadedAnswersCount));
            }
            else {
                newReplyCounterView.setVisibility(View.GONE);
            }
        }
        else {
            showReplyBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorRefreshPressed() {
        showProgressLoader();
        hideError();
        getAbuseList();
    }

    private void getAbuseList() {
        // initLoader only creates a new loader when none exists under this id, so onLoadFinished
        // destroys it to let the next call fetch fresh data.
        getLoaderManager()
                .initLoader(LOADER_GET_MY_AD_DETAILS, null, abuseSendDefinitionCallback);
    }

    private GetMyAdDetailsLoader initAdDetailsLoader() {
        return new GetMyAdDetailsLoader(getActivity(), adId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("response", response);
    }

    /**
     * Rebuilds one label/value row per entry in response.getParams(), in the map's iteration
     * order. Both the key and the value pass through Helpers.convertSup and are rendered as HTML.
     */
    private void generateParamsViewsInLayout(LayoutInflater inflater, LinearLayout paramsContainer) {
        // Clearing the container first keeps repeated fills from stacking duplicate rows.
        paramsContainer.removeAllViews();

        Set<Map.Entry<String, String>> params = response.getParams().entrySet();

        for (Map.Entry<String, String> values : params) {
            ParamViewHolder holder = inflateAdParamViewHolder(inflater, paramsContainer);

            String labelValue = values.getKey();
            String valueValue = values.getValue();

            holder.labelView.setText(Html.fromHtml(Helpers.convertSup(labelValue)));
            holder.valueView.setText(Html.fromHtml(Helpers.convertSup(valueValue)));

            // Every row is inflated from the same layout and so shares view ids; turning off state
            // saving keeps a restore from copying one row's state into the others.
            holder.root.setSaveEnabled(false);
            paramsContainer.addView(holder.root);
        }
    }

    /**
     * Inflates one parameter row without attaching it; the caller adds it after filling in the
     * text.
     */
    private ParamViewHolder inflateAdParamViewHolder(LayoutInflater inflater, LinearLayout paramsContainer) {
        ParamViewHolder holder = new ParamViewHolder();
        View paramView = inflater.inflate(R.layout.ad_param, paramsContainer, false);
        holder.root = paramView;
        holder.labelView = (TextView) paramView.findViewById(R.id.ad_param_label);
        holder.valueView = (TextView) paramView.findViewById(R.id.ad_param_value);
        return holder;
    }

    private static class ParamViewHolder {
        View root;
        TextView labelView;
        TextView valueView;
    }

    /**
     * Callbacks for the details loader. onCreateLoader marks the fragment as loading.
     * onLoadFinished shows either the error view or the data, then destroys the loader and clears
     * the loading flag.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<MyAdDetailsResponse>> abuseSendDefinitionCallback =
            new LoaderManager.LoaderCallbacks<TaskResponse<MyAdDetailsResponse>>() {
                @Override
                public Loader<TaskResponse<MyAdDetailsResponse>> onCreateLoader(int id, Bundle args) {
                    isLoading = true;
                    return initAdDetailsLoader();
                }

                @Override
                public void onLoadFinished(Loader<TaskResponse<MyAdDetailsResponse>> loader,
                                              TaskResponse<MyAdDetailsResponse> data) {
                    Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
                    hideProgressLoader();
                    if (data.error != null) {
                        hasLoadingError = true;
                        showError();
                    } else {
                        hasLoadingError = false;
                        showDataContainer();
                        // A successful result with no data shows the container but leaves both
                        // response and the views unchanged.
                        if (data.data != null) {
                            response = data.data;
                            fillViewWithAdDetails();
                        }
                    }
                    // Destroying the loader here means a later initLoader with this id runs a new
                    // request instead of re-delivering this result.
                    getLoaderManager().destroyLoader(LOADER_GET_MY_AD_DETAILS);
                    isLoading = false;
                }

                @Override
                public void onLoaderReset(Loader<TaskResponse<MyAdDetailsResponse>> loader) {

                }
            };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_show_reason:
                if(response.getModerationReason() != null) {
                    showModerationReasonDialog(response.getModerationReason().label);
                }
                break;
            case R.id.action_refresh:
                refreshAd();
                break;
            case R.id.action_confirm:
                // Mirrors the condition in fillViewWithAdDetails that relabels this button as
                // confirm-and-pay.
                if (response.isCanPromote() && response.isCanConfirm()
                        && StringUtils.isNotBlank(response.getPromoteUrl())) {
                    startPaymentActivity();
                } else {
                    confirmAd();
                }
                break;
            case R.id.action_highlight:
                startPaymentActivity();
                break;
            case R.id.action_edit:
                PostAdActivity.startEditAdActivityForResult(this, response.getEditUrl());
                break;
            case R.id.action_activate:
                activateAd();
                break;
            case R.id.action_end:
                showConfirmDeleteAdDialog();
                break;
            case R.id.action_deactivate:
                DeactivateMyAdActivity.startActivityForResult(this, adId, adTitle);
                break;
            case R.id.show_ad:
                SingleAdActivity.startActivity(getActivity(), response.getPreviewUrl(), true);
                break;
            case R.id.total_answers_text:
                MyAdMessagesActivity.startActivityForResult(this, adId);
                break;
            default:
                break;
        }
    }

    /**
     * The payment screen is opened for a result, and onActivityResult reloads the details when it
     * returns, whatever its result code.
     */
    private void startPaymentActivity() {
        String promoteUrl = response.getPromoteUrl();
        if (StringUtils.isNotBlank(promoteUrl)) {
            // The promote URL keeps its own query and gains version=1.6, the device token and
            // app_android=1. A blank URL opens nothing.
            Uri.Builder builder = Uri.parse(promoteUrl).buildUpon();
            builder.appendQueryParameter("version", "1.6");
            builder.appendQueryParameter("token", Config.deviceToken);
            builder.appendQueryParameter("app_android", "1");
            WebViewActivity.startWebViewActivityForResult(
                    getActivity(),
                    this,
                    builder.build().toString(),
                    getString(R.string.ad_details_highlight),
                    PAYMENT_ACTIVITY_REQUEST_CODE
            );
        }
    }

    /**
     * Shows the reason text together with the reason's canFix flag in a child dialog.
     */
    private void showModerationReasonDialog(String message) {
        ModerationReasonDialogFragment frag = ModerationReasonDialogFragment.newInstance(
                message,
                response.getModerationReason().canFix);
        frag.show(getChildFragmentManager(), "test");
    }

    @Override
    public void onModerationEditStarted() {
        if(response.getModerationReason().canFix) {
            String editUri = response.getEditUrl();
            if(response.getModerationReason().reedit != null) {
                Uri uri = Uri.parse(response.getEditUrl());
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("reedit", response.getModerationReason().reedit);
                editUri = builder.build().toString();
            }
            // Unlike the edit button, this start does not ask for a result, so returning from this
            // editor does not trigger a reload.
            PostAdActivity.startEditAdActivity(getActivity(), editUri);
        }
    }

    /**
     * Asks for confirmation before removal; the target request code 15 is how
     * onPositiveButtonClicked recognises this dialog's answer.
     */
    private void showConfirmDeleteAdDialog() {
        SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                .setTitle(R.string.ad_details_remove_ad_dialog)
                .setMessage(R.string.ad_details_do_you_really_want_to_permanently_remove_this_ad)
                .setPositiveButtonText(R.string.ad_details_remove)
                .setNegativeButtonText(R.string.cancel)
                .setCancelableOnTouchOutside(true)
                .setTargetFragment(this, 15)
                .show();
    }

    @Override
    public void onPositiveButtonClicked(int i) {
        if (i == 15) {
            RemoveAdDialogFragment fragment = RemoveAdDialogFragment.newInstance(
                    R.string.ad_details_remove_ad_dialog,
                    R.string.ad_details_remove_removing_ad,
                    R.string.ad_details_remove_error_occured,
                    response.getId());
            fragment.setTargetFragment(this, 15);
            fragment.show(getFragmentManager(), "da");
            Trackers.track(AdDeletedEvent.class, getActivity());
        }
    }

    @Override
    public void onNegativeButtonClicked(int i) {
        //Do nothing
    }

    @Override
    public void onNeutralButtonClicked(int i) {
        //Do nothing
    }

    @Override
    public void onEndSuccessfully(BaseResponse result) {
        ToastUtil.show(this, R.string.ad_details_removed);
        prepareToRefresh();
    }

    /**
     * setResult must come before finish, so the result carrying make_refresh is delivered to the
     * activity that opened this screen.
     */
    private void prepareToRefresh() {
        setResultToRefresh();
        getActivity().finish();
    }

    private void setResultToRefresh() {
        Intent data = new Intent();
        data.putExtra("make_refresh", true);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onEndWithError(Exception result) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PostAdActivity.REUEST_CODE || requestCode == PAYMENT_ACTIVITY_REQUEST_CODE) {
            refreshAdDetailsFragment();
        }
        else if(requestCode == DeactivateMyAdActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            boolean makeRefresh = data.getBooleanExtra("make_refresh", false);
            if (makeRefresh) {
                prepareToRefresh();
            }
        }
        else if(requestCode == 55 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                // This local adId comes from the returned extras and shadows the field; it is the
                // value passed back to the caller as "ad_id".
                String adId = data.getStringExtra("adId");
                // Each count is applied only when its extra is present, so a missing extra leaves
                // that count unchanged.
                Integer numberOfRead = null;
                if(data.hasExtra("noOfReadResponses")) {
                    numberOfRead = data.getIntExtra("noOfReadResponses", 0);
                }
                Integer numberOfRemovedTotal = null;
                if(data.hasExtra("noOfRemovedResponses")) {
                    numberOfRemovedTotal = data.getIntExtra("noOfRemovedResponses", 0);
                }

                if(response != null) {
                    // For example, with 5 total and 3 unread answers, 2 read and 1 removed leave 1
                    // unread and 4 total. The reply row and the returned totals both use the new
                    // values.
                    if (numberOfRead != null) {
                        response.setUnreadedAnswers(response.getUnreadedAnswers() - numberOfRead);
                    }
                    if (numberOfRemovedTotal != null) {
                        response.setTotalAnswers(response.getTotalAnswers() - numberOfRemovedTotal);
                    }
                    setReplyButton();
                    Intent dataToReturn = new Intent();
                    dataToReturn.putExtra("total_messages", response.getTotalAnswers());
                    dataToReturn.putExtra("unread_messages", response.getUnreadedAnswers());
                    dataToReturn.putExtra("ad_id", adId);
                    getActivity().setResult(Activity.RESULT_OK, dataToReturn);
                }
            }
        }
    }

    /**
     * restartLoader discards any earlier activate loader, so every click sends a fresh request.
     */
    private void activateAd() {
        getLoaderManager()
                .restartLoader(LOADER_ACTIVATE_AD, null, activateAdCallback);
    }

    /**
     * Handles activation results. Success tells the caller to refresh and closes the screen. A
     * "limited" status passes dataUrl on to the limit dialog, and any other failure shows the
     * server's message.
     */
    BaseLoaderCallbacks<AdActivateResponse> activateAdCallback = new BaseLoaderCallbacks<AdActivateResponse>() {
        @Override
        public Loader<TaskResponse<AdActivateResponse>> onCreateMyLoader(int i, Bundle bundle) {
            return new ActivateAdLoader(getActivity(), response.getId());
        }

        @Override
        public void errorOccured(Exception error) {
            Toast.makeText(getActivity(), R.string.ad_details_ad_error_occured, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void calledSuccessfully(AdActivateResponse result) {
            // The toast is shown after finish has been requested and still uses the activity
            // reference, which is still valid here.
            if (result.isSucceeded()) {
                prepareToRefresh();
                Toast.makeText(getActivity(), R.string.ad_details_ad_activated, Toast.LENGTH_SHORT).show();
            } else {
                if(result.status.equals("limited")) {
                    // The limit dialog is posted through the handler, so it is shown on a later
                    // pass of the main loop rather than inside this loader callback.
                    Message message = new Message();
                    Bundle msgData = new Bundle();
                    msgData.putString("url", result.dataUrl);
                    message.setData(msgData);
                    handler.sendMessage(message);
                } else {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Handles only messages whose data carries a "url" key; it shows the limit dialog for that
     * URL.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.getData().containsKey("url")) {
                showLimitDialog(msg.getData().getString("url"));
            }
        }
    };

    /**
     * restartLoader makes every confirm click send a new request.
     */
    private void confirmAd() {
        getLoaderManager()
                .restartLoader(LOADER_CONFIRM_AD, null, confirmAdCallback);
    }

    BaseLoaderCallbacks<BaseResponse> confirmAdCallback = new BaseLoaderCallbacks<BaseResponse>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateMyLoader(int id, Bundle args) {
            return new ConfirmAdLoader(getActivity(), response.getId());
        }

        @Override
        public void errorOccured(Exception error) {
            Toast.makeText(getActivity(), R.string.ad_details_ad_confirmed_error_occured, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void calledSuccessfully(BaseResponse result) {
            // On success the caller is told to refresh and this screen closes.
            prepareToRefresh();
            Toast.makeText(getActivity(), R.string.ad_details_ad_confirmed, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * restartLoader makes every refresh click send a new request.
     */
    private void refreshAd() {
        getLoaderManager()
                .restartLoader(LOADER_REFRESH_AD, null, refreshAdCallback);
    }

    /**
     * Handles refresh results. The refresh result is always set on the host activity, without
     * closing it, and then the details reload in place so the caller still refreshes when the user
     * leaves.
     */
    BaseLoaderCallbacks<BaseResponse> refreshAdCallback = new BaseLoaderCallbacks<BaseResponse>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateMyLoader(int i, Bundle bundle) {
            return new RefreshAdLoader(getActivity(), response.getId());
        }

        @Override
        public void errorOccured(Exception error) {
            Toast.makeText(getActivity(), R.string.ad_details_ad_refreshed_error_occured, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void calledSuccessfully(BaseResponse data) {
            setResultToRefresh();
            // Tracking runs only when the server reports success; otherwise the server's message
            // is shown.
            if(data.isSucceeded()) {
                ToastUtil.show(getActivity(), R.string.ad_details_ad_refreshed);
                Trackers.track(RefreshingTrackPage.class, getActivity());
                Trackers.track(AdRefreshedEvent.class, getActivity());
            }
            else {
                ToastUtil.show(MyAdDetailsFragment.this, data.getMessage());
            }
            refreshAdDetailsFragment();
        }
    };

    /**
     * Clears the cached response and shows the loader before starting the details load, so a
     * recreation during the reload takes the loading path.
     */
    private void refreshAdDetailsFragment() {
        response = null;
        hideDataContainer();
        showProgressLoader();
        hideError();
        getAbuseList();
    }

    /**
     * Shows the dialog through the activity's support fragment manager under the tag
     * "limitDialog".
     */
    protected void showLimitDialog(String url) {
        LimitReachedDialogFragment dialog = LimitReachedDialogFragment.newInstance(url);
        dialog.show(getActivity().getSupportFragmentManager(), "limitDialog");
    }
}
