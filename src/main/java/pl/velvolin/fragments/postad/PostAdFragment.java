/*
 * Runs the form for posting a new ad or editing an existing one, and keeps the whole form state in
 * mPostFields, a map keyed by post-ad field key that the form, dependant-parameter and promotion
 * controllers read and write. onActivityCreated builds the controllers and views and creates or
 * finds the photo, posting and promotion fragments. Once setToStartCheckCategoriesTask and view
 * creation have both happened, CheckCategoriesTask makes sure categories are loaded and
 * afterDataPrepared either downloads the adding data with GetAddingTask or rebuilds the form from
 * saved state. A post or preview click copies view values into mPostFields, checks the photo
 * upload status and hands everything to PostAdCommunicationFragment, whose callbacks show success,
 * payment, limit or field errors. New unfinished ads are written to a file cache on pause and
 * offered back in a dialog the next time the form loads.
 */
package pl.velvolin.fragments.postad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.activities.LocationChooserActivity;
import pl.velvolin.activities.PostAdActivity;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.activities.pick.CategoryPickActivity;
import pl.velvolin.activities.postad.AdPreviewActivity;
import pl.velvolin.config.AppConfig;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.Ad;
import pl.velvolin.data.Adding;
import pl.velvolin.data.Category;
import pl.velvolin.data.DownloadPhoto;
import pl.velvolin.data.LocationAutocompleteData;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.data.PersonalPostData;
import pl.velvolin.data.PhotoSet;
import pl.velvolin.data.PromotionGroup;
import pl.velvolin.data.PromotionPrices;
import pl.velvolin.data.Promotions;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.data.fields.PriceParameterField;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.fields.SalaryParemeterField;
import pl.velvolin.data.fields.ValueParameterField;
import pl.velvolin.data.location.LocationResult;
import pl.velvolin.data.parameters.DisplayValues;
import pl.velvolin.data.parameters.Value;
import pl.velvolin.data.parameters.ViewParameter;
import pl.velvolin.helpers.FileCache;
import pl.velvolin.helpers.SearchHelper;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.interfaces.ParameterFieldInterface;
import pl.velvolin.interfaces.PostAdCommunicationInterface;
import pl.velvolin.logic.Categories;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.Postad;
import pl.velvolin.logic.post.PostadDependantParametersController;
import pl.velvolin.logic.post.PostadFormController;
import pl.velvolin.logic.post.PromotionController;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.services.GetUserCityService;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.EditFormTrackPage;
import pl.velvolin.tracker.trackers.pages.PostFormTrackPage;
import pl.velvolin.widgets.inputs.InputBase;

/**
 * Unchecked warnings are suppressed for the raw Map values read back from the saved-state Bundle
 * and copied into the typed field maps.
 */
@SuppressWarnings({"unchecked"})
public class PostAdFragment extends Fragment implements ParameterFieldInterface, View.OnClickListener, CompoundButton.OnCheckedChangeListener, ISimpleDialogListener, PostAdCommunicationInterface, PromotionCommunicationFragment.PromotionCommunicationInterface {

    // Tag of the headless posting fragment in the activity's fragment manager;
    // restoreLoadedFragments finds the same instance by it after recreation instead of adding a
    // second one.
    protected static final String COMMUNICATION_FRAGMENT_TAG = "communication_fragment_tag";
    // Tag of the headless promotion fragment in the activity's fragment manager, used the same way
    // as COMMUNICATION_FRAGMENT_TAG.
    protected static final String PROMOTION_COMMUNICATION_TAG = "promotion_fragment_tag";
    // Tag of the photo fragment in this fragment's child manager, used by
    // preparePostAdPhotoFragment and restoreLoadedFragments to look it up.
    protected static String POST_AD_PHOTO_FRAGMENT = "postAdPhotoFragment";

    // Vertical scroll of postAdContainer, written in onSaveInstanceState, read in
    // restoreDataFromState and applied by restoreState once layout has run.
    protected int scrollPosition;

    // The running categories check; startCheckCategoriesTask cancels the previous one before
    // replacing it and onDestroy cancels it.
    private CheckCategoriesTask checkCategoriesTask;
    // True once GetAddingTask has received adding data; saved as "loaded", and while false
    // restoreState starts a new download rather than rebuilding from state.
    private boolean isLoaded = false;
    // True once the photo, posting and promotion fragments were created; saved so a recreated
    // fragment looks them up by tag instead of adding duplicates.
    private boolean isLoadedFragment = false;
    // Set by the ad preview result so the next post click keeps mPostFields as it is.
    private boolean isAfterOnActivityResult = false;

    // Cleared after a successful post so storeUnfinishedPost stops writing the posted ad to the
    // cache when the fragment pauses.
    protected boolean saveForm = true;
    // True when the adding data carries an ad id; it shows the cancel button and is handed through
    // saved state.
    protected boolean isEditing = false;
    // When true, setupPrivateBusiness always hides the private/business chooser.
    protected boolean isBussinesClient;
    // When true, fillViews shows the read-only message on the category view.
    protected boolean isCategoryReadOnly;
    // Set at the end of fillViews; collecting values in onSaveInstanceState and
    // storeUnfinishedPost waits for it so values are only read from views that have been bound.
    protected boolean afterFillViews = false;
    // Access rules (hidden and disabled attributes, hidden acceptance) from the adding response;
    // saved as a Parcelable and re-applied by reinitializeAddingConfiguration after recreation.
    private Adding.FormData formData;

    // The form state keyed by post-ad key; insertion order is kept, controllers read and write it,
    // and the whole map is saved in the Bundle and in the unfinished-post cache.
    protected LinkedHashMap<String, ParameterField> mPostFields;

    protected PostadFormController mPostadFormController;
    protected PostadDependantParametersController mDependantParametersController;
    protected PromotionController mPromotionController;
    // Category id taken from the picked SimpleCategory; when non-empty, the success callbacks pass
    // it on instead of the category id reported by the post.
    protected String mOryginalCategoryId;

    private View mLayout;
    // Set in onActivityCreated, so it is null before then; the async tasks and toasts use it.
    private Context context;
    private Activity mActivity;

    // When non-null the form edits an existing ad: GetAddingTask and the post and preview calls
    // get this URL, and onPause does not store an unfinished post.
    protected String mUrl;
    // Category id from the arguments, preselected both in restoreState and after a new ad's adding
    // data arrives.
    protected String mCategory;
    // Personal values copied over the adding data by setPersonalAddingValues; an empty instance is
    // used when the arguments carry none.
    protected PersonalPostData mPersonalData;

    // Field key to error message, merged in from saved state and reapplied by
    // reapplyErrorsToFields after fillViews.
    protected HashMap<String, String> errors = new HashMap<>();
    // Field key to its fixed input view; city_id, district_id and region_id all map to the one
    // location view, so hiding or disabling any of them affects that chooser.
    public HashMap<String, InputBase> baseInputViews = new HashMap<>();
    // Unfinished post read from the cache by checkUnfinishedPost and kept until the restore dialog
    // is answered.
    LinkedHashMap<String, ParameterField> storedFields;
    protected PostAdCommunicationFragment postAdCommunicationFragment;
    protected PromotionCommunicationFragment promotionCommunicationFragment;
    protected PostAdPhotoFragment postAdPhotoFragment;

    // True when the child and headless fragments were looked up instead of created; passed to
    // CheckCategoriesTask so afterDataPrepared takes the restore path.
    boolean isRestored = false;
    // Guards against starting the categories check twice; the error button calls
    // startCheckCategoriesTask directly and bypasses it.
    private boolean checkCategoriesStarted = false;
    // The categories check can be requested before or after onActivityCreated; isCreated and
    // startCheckCategoriesTask together let whichever of the two comes second start it.
    boolean isCreated = false;
    boolean startCheckCategoriesTask = false;

    // Scroll target for the first field with an error, -1 meaning none; it is a field because the
    // Runnable posted in applyErrors reads it later.
    private int offset;

    // Arguments are stored in a Bundle so they survive recreation; personalData is optional and
    // left out of the Bundle when null.
    public static PostAdFragment newInstance(String url, String category, PersonalPostData personalData) {
        PostAdFragment f = new PostAdFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("category", category);

        if (personalData != null) {
            args.putSerializable("personalPostData", personalData);
        }
        f.setArguments(args);
        return f;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    // Reads the arguments once; mPersonalData defaults to an empty PersonalPostData when no
    // personal data was passed, but stays null if there are no arguments at all.
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null) {
            mUrl = args.getString("url");

            mCategory = args.getString("category");

            mPersonalData = new PersonalPostData();
            if (args.containsKey("personalPostData")) {
                mPersonalData = (PersonalPostData) args.getSerializable("personalPostData");
            }
        }
    }



    // The error button in the layout retries loading, handled in onClick.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_post_ad, container, false);
        mLayout.findViewById(R.id.errorButton).setOnClickListener(this);
        return mLayout;
    }

    // Builds the form before any data arrives: the controllers must exist before bindViews,
    // setupValidators and setupCommonChoosers, which all go through mPostadFormController and its
    // views.
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // Only a fresh instance gets the default field definition; a map saved in the Bundle
        // replaces it later in restoreDataFromState.
        if(mPostFields == null){
            mPostFields = Postad.getDefaultPostad(context);
        }

        prepareControllers();
        bindViews();
        setupValidators();
        setupCommonChoosers();

        // Restores the two loading flags; on a fresh start the private/business chooser stays
        // hidden until a category decides whether it applies.
        if(savedInstanceState != null){
            isLoaded = savedInstanceState.getBoolean("loaded");
            isLoadedFragment = savedInstanceState.getBoolean("isLoadedFragment");
        } else {
            mPostadFormController.hidePrivateBusiness();
        }

        // A fresh start creates the photo, posting and promotion fragments; otherwise they are
        // looked up by tag and the saved values are read back.
        if(savedInstanceState == null && !isLoadedFragment){
            restoreNotLoadedFragments(fm);
        } else {
            restoreLoadedFragments(fm);
            restoreDataFromState(savedInstanceState);
        }

        // Marks creation done and starts the categories check if setToStartCheckCategoriesTask
        // already asked for it.
        isCreated = true;
        if(startCheckCategoriesTask) {
            checkIfCategoriesTaskStartedAndStartIfNot();
        }
        // Asks for the promotion definition on every creation; onPromotionsReady then refreshes
        // prices for the current category.
        promotionCommunicationFragment.getPromotionDefinition();
    }

    // The dependant-parameter and promotion controllers take the layout and this fragment as a
    // callback, so mLayout must already be inflated.
    private void prepareControllers() {
        mDependantParametersController = new PostadDependantParametersController(mLayout, this, mActivity);
        mPostadFormController = new PostadFormController();
        mPromotionController = new PromotionController(mLayout, this, mActivity);
    }

    // The photo fragment lives in the child manager, the posting and promotion fragments in the
    // activity's manager; isRestored tells the later categories check to rebuild the form from
    // state.
    private void restoreLoadedFragments(FragmentManager fm) {
        preparePostAdPhotoFragment();
        postAdPhotoFragment = (PostAdPhotoFragment) getChildFragmentManager().findFragmentByTag(POST_AD_PHOTO_FRAGMENT);
        postAdCommunicationFragment = (PostAdCommunicationFragment) fm.findFragmentByTag(COMMUNICATION_FRAGMENT_TAG);
        promotionCommunicationFragment = (PromotionCommunicationFragment) fm.findFragmentByTag(PROMOTION_COMMUNICATION_TAG);
        isRestored = true;
    }

    // Adds the photo fragment into photoFragmentContainer and the two headless fragments without a
    // container, then records that they exist.
    private void restoreNotLoadedFragments(FragmentManager fm) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        postAdPhotoFragment = PostAdPhotoFragment.newInstance();
        transaction.add(R.id.photoFragmentContainer, postAdPhotoFragment, POST_AD_PHOTO_FRAGMENT);
        transaction.commit();
        createAndAddSendLogicFragment(fm);
        createAndAddPromotionFragment(fm);
        isLoadedFragment = true;
        isRestored = false;
    }

    // Entry point for the host to start loading; if the view is not created yet the request is
    // only recorded and onActivityCreated starts it.
    public void setToStartCheckCategoriesTask() {
        startCheckCategoriesTask = true;
        if(isCreated) {
            checkIfCategoriesTaskStartedAndStartIfNot();
        }
    }

    // Runs the categories check at most once through this path, using whether the fragments were
    // restored.
    private void checkIfCategoriesTaskStartedAndStartIfNot() {
        if(!checkCategoriesStarted) {
            startCheckCategoriesTask(isRestored);
        }
    }

    // Marks the check as started and replaces any running task, so two tasks never deliver results
    // at once.
    private void startCheckCategoriesTask(boolean isRestored) {
        checkCategoriesStarted = true;
        cancelCheckCategoriesTask();
        checkCategoriesTask = new CheckCategoriesTask(isRestored);
        TasksUtils.executeOnExecutorIfNewerAndroid(checkCategoriesTask);
    }

    // Hands the filtered promotion group to the promotion controller for display.
    @Override
    public void onPriceFiltered(PromotionGroup promotionsGroup) {
        mPromotionController.setPromotionGroup(promotionsGroup);
    }

    // Once the promotion definition is ready, prices are fetched for the current category and
    // price.
    @Override
    public void onPromotionsReady(Promotions data) {
        refreshPromotions();
    }

    @Override
    public void onPromotionsError(Exception e) {

    }

    @Override
    public void onPriceReady(PromotionPrices data) {
    }

    @Override
    public void onPriceError(Exception e) {

    }

    // Called after categories are available. restoreState loads or rebuilds the data, fillViews
    // binds mPostFields to the views, and errors are reapplied only after that so they land on
    // bound views. A retained "retryDialog" and the two headless fragments are re-targeted at this
    // instance so their callbacks reach the current fragment.
    public void afterDataPrepared(boolean isRestored){
        restoreState(isRestored);
        fillViews();
        reapplyErrorsToFields();
        FragmentActivity activity = getActivity();
        if(activity!=null){
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("retryDialog");
            if(dialog != null){
                dialog.setTargetFragment(this, 0);
            }
        }
        prepareCountySpecificFormElements();
        postAdCommunicationFragment.setTargetFragment(this, 0);
        promotionCommunicationFragment.setTargetFragment(this, 0);
    }

    // The headless fragments sit in the activity's manager and can outlive this instance, so their
    // target is pointed back here on every resume.
    @Override
    public void onResume() {
        super.onResume();
        if(postAdCommunicationFragment != null) {
            postAdCommunicationFragment.setTargetFragment(this, 0);
        }
        if(promotionCommunicationFragment != null) {
            promotionCommunicationFragment.setTargetFragment(this, 0);
        }
    }

    // Only new ads (mUrl null) are cached on pause; an edited ad is not.
    @Override
    public void onPause() {
        super.onPause();

        if(mUrl == null) {
            storeUnfinishedPost();
        }

        // The city receiver is registered only by getUserLocation when the city is empty, and
        // unregisterReceiver throws when it was never registered, so the failure is caught.
        try {
            getActivity().unregisterReceiver(getUserCityReceiver);
        }catch (Exception e){
        }
    }


    // Only the IN language version gets the linked terms text.
    private void prepareCountySpecificFormElements(){
        if(Config.LANGUAGE_VERSION == LanguageVersionType.IN) {
            setTermsAndConditionsTextView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCheckCategoriesTask();
    }

    // Cancels with interruption and drops the reference so a later start creates a new task.
    private void cancelCheckCategoriesTask(){
        if(checkCategoriesTask!=null){
            checkCategoriesTask.cancel(true);
            checkCategoriesTask = null;
        }
    }

    // Added without a container to the activity's manager under COMMUNICATION_FRAGMENT_TAG; it
    // performs the post and preview requests.
    private void createAndAddSendLogicFragment(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        postAdCommunicationFragment = new PostAdCommunicationFragment();
        transaction.add(postAdCommunicationFragment, COMMUNICATION_FRAGMENT_TAG);
        transaction.commit();
    }

    // Added the same way under PROMOTION_COMMUNICATION_TAG; it loads promotion definitions and
    // prices.
    private void createAndAddPromotionFragment(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        promotionCommunicationFragment = new PromotionCommunicationFragment();
        transaction.add(promotionCommunicationFragment, PROMOTION_COMMUNICATION_TAG);
        transaction.commit();
    }

    // Builds "start + terms + ' & ' + posting rules" with two clickable ranges; LinkMovementMethod
    // is needed for the spans to receive clicks.
    private void setTermsAndConditionsTextView() {
        TextView tv = (TextView) getView().findViewById(R.id.termsAndRules);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        String tcStart = getString(R.string.tr_terms_and_rules_start);
        String termsOfUser = getString(R.string.tr_terms_of_user);
        String divider = " & ";
        String postingRules = getString(R.string.tr_posting_rules);
        SpannableString stringLink = new SpannableString(tcStart + termsOfUser + divider + postingRules);
        ClickableSpan terms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.startWebViewActivity(getActivity(), Config.getBaseUrl().toString() + "/rules", "");
            }
        };
        ClickableSpan posting_rules = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.startWebViewActivity(getActivity(), Config.getBaseUrl().toString() + "/rules/posting", "");
            }
        };
        // Span bounds follow the string parts: with a 10-character start and 5-character terms the
        // first link covers 10 to 15, and the second starts at 15 + 3 = 18 and runs to the end.
        int lastSpanLengthBegin = tcStart.length();
        int lastSpanLengthEnd = lastSpanLengthBegin + termsOfUser.length();
        stringLink.setSpan(terms, lastSpanLengthBegin, lastSpanLengthEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringLink.setSpan(posting_rules, lastSpanLengthEnd + divider.length(), stringLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(stringLink);
    }

    // View values are collected into mPostFields only after fillViews, then the map, the current
    // errors, flags, category id, form data and scroll position are saved for
    // restoreDataFromState.
    public void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putBoolean("loaded", isLoaded);
        outState.putBoolean("isLoadedFragment", isLoadedFragment);

        if(afterFillViews){
            collectValues();
            mPromotionController.saveState(outState);
        }
        outState.putSerializable("postFields", mPostFields);
        outState.putSerializable("errors", collectErrors());
        outState.putBoolean("isEditing", isEditing);
        outState.putString("mUrl", mUrl);
        outState.putInt("scrollPosition", mLayout.findViewById(R.id.postAdContainer).getScrollY());
        outState.putBoolean("isBussinesClient", isBussinesClient);
        outState.putBoolean("isCategoryReadOnly", isCategoryReadOnly);
        outState.putString("mOryginalCategoryId", mOryginalCategoryId);
        outState.putParcelable("formData", formData);
    }

    // this method should be called when post ad is initialized - not in lifecycle manner
    protected void restoreState(boolean isRestored){

        // Without loaded data a new GetAddingTask starts, with mUrl for an existing ad; a category
        // from the arguments is set right away as well.
        if(!isLoaded){
            if(mUrl != null) {
                TasksUtils.executeOnExecutorIfNewerAndroid(new GetAddingTask(), mUrl);
            }else{
                TasksUtils.executeOnExecutorIfNewerAndroid(new GetAddingTask());
            }
            if(mCategory != null) {
                setCategoryFromArguments(mCategory);
            }
        }else if(isRestored){
            showForm();
            if(mPostFields.containsKey(ParameterFieldKeys.CATEGORY)){
                ParameterField category = mPostFields.get(ParameterFieldKeys.CATEGORY);
                if(category.getValue() != null){
                    Category categoryObject = Categories.findCategory(context, category.value);
                    if(categoryObject != null) {
                        setupPrivateBusiness(categoryObject.id);
                        showDependantFields(categoryObject.id);
                    }
                }
            }
            // Scrolling is posted so it runs after the restored views are laid out and the
            // container has its height.
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) mLayout.findViewById(R.id.postAdContainer)).scrollTo(0, scrollPosition);
                }
            });
            // Hidden and disabled attributes are applied to views again, since views are rebuilt
            // while formData came back from the Bundle.
            if(formData != null) {
                reinitializeAddingConfiguration(formData);
            }
            refreshPromotions();
        }
    }

    // Reads back everything onSaveInstanceState wrote; each key is checked because a Bundle may
    // lack some of them.
    private void restoreDataFromState(Bundle savedInstanceState) {
        if(savedInstanceState.containsKey("postFields")){
            // Read as a raw Map and copied into a new LinkedHashMap so the field keeps its
            // declared type whatever Map class the Bundle returns.
            Map postFields = (Map) savedInstanceState.getSerializable("postFields");
            mPostFields = new LinkedHashMap<>();
            mPostFields.putAll(postFields);
        }

        if(savedInstanceState.containsKey("mOryginalCategoryId")) {
            mOryginalCategoryId =  savedInstanceState.getString("mOryginalCategoryId");
        }

        if(savedInstanceState.containsKey("mUrl")) {
            mUrl =  savedInstanceState.getString("mUrl");
        }

        if(savedInstanceState.containsKey("isEditing")){
            isEditing = savedInstanceState.getBoolean("isEditing");
        }

        if(savedInstanceState.containsKey("isBussinesClient")){
            isBussinesClient = savedInstanceState.getBoolean("isBussinesClient");
        }

        if (savedInstanceState.containsKey("isCategoryReadOnly")) {
            isCategoryReadOnly = savedInstanceState.getBoolean("isCategoryReadOnly");
        }

        if(savedInstanceState.containsKey("scrollPosition")){
            scrollPosition = savedInstanceState.getInt("scrollPosition");
        }

        if (savedInstanceState.containsKey("formData")) {
            formData = savedInstanceState.getParcelable("formData");
        }

        // Saved errors are merged into the existing map and later shown by reapplyErrorsToFields.
        if(savedInstanceState.containsKey("errors")){
            Map errors = (Map) savedInstanceState.getSerializable("errors");
            this.errors.putAll(errors);
        }

        // The promotion controller reads its own keys from the same Bundle.
        mPromotionController.restoreState(savedInstanceState);
    }
    // Skips applyErrors when there is nothing to show.
    private void reapplyErrorsToFields(){
        if(errors.size() > 0){
            applyErrors(errors);
        }
    }

    // Sets value and display value to the same string and tells the dependant controller; an
    // unknown key is ignored.
    public void setField(String name, String value){
        if(mPostFields.containsKey(name)){
            mPostFields.get(name).value = value;
            mPostFields.get(name).displayValue = value;
            setSearchField(mPostFields.get(name));
        }
    }

    // Results are first passed to every child fragment, which includes the photo fragment, and
    // then the three request codes this fragment handles are checked.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        for(Fragment f : fragments){
            if(f != null){
                f.onActivityResult(requestCode, resultCode, data);
            }
        }

        // A result with request code 3444 carries the chosen category and its parent list.
        if(resultCode == Activity.RESULT_OK && requestCode == 3444){
            SimpleCategory choosedCategory = data.getParcelableExtra("category");
            ArrayList<SimpleCategory> categories = data.getParcelableArrayListExtra("parent_categories");
            setCategory(choosedCategory, categories);
        }else if (resultCode == Activity.RESULT_OK && requestCode == 1237) {
            LocationResult result = data.getParcelableExtra("location");
            ParameterField cityParameterField = mPostFields.get("city_id");
            cityParameterField.displayValue = result.getName();
            cityParameterField.value = result.getCityId();
            (mPostFields.get("district_id")).value = result.getDistrictId();
            (mPostFields.get("region_id")).value = result.getRegionId();
            mPostadFormController.mLocationView.setParameterField(cityParameterField);
            mDependantParametersController.setField(mPostFields.get("city_id"));
        } else if (requestCode == AdPreviewActivity.AD_ACTIVITY_PREVIEW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            isAfterOnActivityResult = true;
            mPostadFormController.postAdBtn.performClick();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Sets the category field, builds the display name from the last parent, applies routing
    // values and extra fields, and updates the photo limits, the dependant controller and
    // promotions. Example: parents [A, B] and category C give "B > C"; no parents give "C".
    protected void setCategory(SimpleCategory category, ArrayList<SimpleCategory> categories) {
        ParameterField categoryParamField = mPostFields.get(ParameterFieldKeys.CATEGORY);
        categoryParamField.value = category.id;
        mOryginalCategoryId = category.oryginalCategoryId;

        String parentCategoryName = "";
        if(categories != null && categories.size() > 0){
            parentCategoryName = categories.get(categories.size() -1).name + " > ";
        }
        categoryParamField.displayValue = parentCategoryName + category.name;

        categoryParamField.icon = category.icon;
        this.mPostadFormController.mCategoryView.setParameterField(categoryParamField);
        setFormValuesFromCategoryParams(category);
        confirgureFormForCategory(categoryParamField.value);

        preparePostAdPhotoFragment();
        postAdPhotoFragment.setCategoryId(category.id);
        postAdPhotoFragment.setMaxPhotoCount(category.maxPhotos);

        this.mDependantParametersController.setCategoryId(category.id);
        refreshPromotions();
    }

    // Adds the category's extra fields from the stored category value, then sets up
    // private/business and dependant fields for the given id.
    protected void confirgureFormForCategory(String value) {
        addExtraFields(mPostFields.get(ParameterFieldKeys.CATEGORY).value);
        setupPrivateBusiness(value);
        showDependantFields(value);
    }

    // Each routing parameter of the category presets the field of the same key; keys with no field
    // are ignored, and nothing happens when any level of the chain is null.
    private void setFormValuesFromCategoryParams(SimpleCategory category) {
        if(category.searchRoutingParams != null && category.searchRoutingParams.params != null && category.searchRoutingParams.params.routingParams != null)
            for(Map.Entry<String, String> e: category.searchRoutingParams.params.routingParams.entrySet()){
                if(mPostFields.containsKey(e.getKey())){
                    mPostFields.get(e.getKey()).setValue(e.getValue());
                }
            }
    }


    // Replaces the previous category's extra parameters with those defined for categoryId, all
    // made visible, then drops fields meant only for the other offer/seek variant.
    private void addExtraFields(String categoryId) {
        SearchHelper.removeExtraParams(mPostFields);
        for(ParameterField parameterField : Postad.getPostadDefinitionForCategory(categoryId))
        {
            parameterField.isVisible = true;
            mPostFields.put(parameterField.getKeyInPostAd(), parameterField);
        }
        // trim param list according with offer seek param
        if(mPostFields.containsKey("offer_seek") &&
                (mPostFields.get("offer_seek").getValue().equals("seek") ||
                        mPostFields.get("offer_seek").getValue().equals("offer"))) {
            String offerSeekVariant = mPostFields.get("offer_seek").getValue();
            // Keys are gathered first and removed afterwards, because removing from the map while
            // iterating its entrySet throws ConcurrentModificationException.
            ArrayList<String> forRemove = new ArrayList<>();
            for(Map.Entry<String, ParameterField> entry: mPostFields.entrySet()){
                ParameterField pf = entry.getValue();
                if(!pf.isGlobal &&
                        pf instanceof RangeParameterField &&
                        ((RangeParameterField) pf).offerSeek != null &&
                        !((RangeParameterField) pf).offerSeek.equals(offerSeekVariant)) {
                    forRemove.add(entry.getKey());
                }
                if(!pf.isGlobal &&
                        pf instanceof ValueParameterField &&
                        ((ValueParameterField) pf).offerSeek != null &&
                        !((ValueParameterField) pf).offerSeek.equals(offerSeekVariant)) {
                    forRemove.add(entry.getKey());
                }
            }

            for(String key: forRemove){
                mPostFields.remove(key);
            }
        }
    }


    // Puts the field under its post-ad key and tells the dependant controller; nothing happens
    // before the map exists.
    private void setSearchField(ParameterField field) {
        if (mPostFields != null) {
            mPostFields.put(field.getKeyInPostAd(), field);
            mDependantParametersController.setField(field);
        }
    }

    // A null category shows nothing; otherwise the controller gets a copy of all field values.
    private void showDependantFields(String categoryId) {
        if(categoryId != null)
            mDependantParametersController.showDependantFields(new ArrayList<>(mPostFields.values()));
    }

    // Hides the chooser for a null or empty id, or for a business client. It is shown only when
    // the category defines the value, the field exists and the view is bound, otherwise it is
    // hidden.
    private void setupPrivateBusiness(String id) {
        if(id == null || id.equals("") || isBussinesClient){
            mPostadFormController.hidePrivateBusiness();
            return;
        }

        Value privateBusiness = Postad.getPrivateBusiness(id);
        ViewParameter paramPrivateBusiness = Postad.getPrivateBusinessParam(id);
        ValueParameterField pb =  (ValueParameterField) mPostFields.get("private_business");

        if(privateBusiness != null && pb != null && mPostadFormController.mPrivateBusinessView != null) {
            if(paramPrivateBusiness != null){
                pb.label = paramPrivateBusiness.parameter.label;
            }

            mPostadFormController.showPrivateBusiness();
            pb.values = privateBusiness.values;
            // The option with the empty key is removed so the chooser offers only real choices.
            pb.values.vals.remove("");
            mPostadFormController.mPrivateBusinessView.setParameterField(pb);

            return;
        }

        mPostadFormController.hidePrivateBusiness();
    }

    // Prices are requested only when a category is set, using the price from the dependant fields
    // and the ad id, which is empty for a new ad.
    private void refreshPromotions() {
        String price = mDependantParametersController.getPriceValue();
        if(!TextUtils.isEmpty(mPostFields.get(ParameterFieldKeys.CATEGORY).getValue())){
            promotionCommunicationFragment.getPromotionPrices(mPostFields.get(ParameterFieldKeys.CATEGORY).getValue(), price, getAdId());
        }
    }


    // The category and location choosers open their pickers unless their view is read-only, in
    // which case a toast explains why.
    private void setupCommonChoosers() {
        mPostadFormController.mCategoryView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPostadFormController.mCategoryView.isReadOnly()) {
                    ToastUtil.show(context, getString(R.string.validation_category_read_only));
                } else {
                    CategoryPickActivity.startActivityForResult(getActivity(), true, true);
                }
            }
        });

        // Clearing the category empties the dependant fields, hides the private/business chooser
        // and removes promotions.
        mPostadFormController.mCategoryView.setOnClearListener(new InputBase.OnClearListener() {
            @Override
            public void onClear() {
                mDependantParametersController.showDependantFields(new ArrayList<ParameterField>());
                setupPrivateBusiness(null);
                mPromotionController.remove();
            }
        });

        mPostadFormController.mLocationView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mPostadFormController.mLocationView.isReadOnly()) {
                    LocationChooserActivity.startForResult(PostAdFragment.this.getActivity(), true);
                } else {
                    ToastUtil.show(context, getString(R.string.validation_read_only));
                }
            }
        });

    }

    // Binds the form views and wires the post button, and the preview button only when the config
    // allows preview, otherwise it is hidden.
    private void bindViews() {
        mPostadFormController.bindViews(mLayout);
        mPostadFormController.postAdBtn.setOnClickListener(this);

        if(Config.getConfiguration().postAdConfig.allowPreview){
            mPostadFormController.previewAdBtn.setOnClickListener(this);
        }else{
            mPostadFormController.previewAdBtn.setVisibility(View.GONE);
        }
        mLayout.findViewById(R.id.rulesLink).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                WebViewActivity.startWebViewActivity(getActivity(), Config.getBaseUrl() + "rules", getString(R.string.menu_rules));
            }
        });
        mLayout.findViewById(R.id.legalLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.startWebViewActivity(getActivity(), Config.getBaseUrl() + "legal", getString(R.string.see_legal));
            }
        });
        // The newsletter checkbox is hidden when its agreement string is empty.
        mLayout.findViewById(R.id.newsletterCheckbox).setVisibility(context.getString(R.string.newsletter_agreement).length() == 0?View.GONE:View.VISIBLE);
        mPostadFormController.mCommunicatorView.setVisibility(Config.getConfiguration().postAdConfig.showCommunicator?View.VISIBLE:View.GONE);
        // Only the BG language version configures the password section.
        if(AppConfig.LANGUAGE_VERSION == LanguageVersionType.BG){
            mPostadFormController.configurePasswordSection(mLayout);
        }
        addViewsToBaseInputMap();
    }

    // Registers the fixed inputs so setAddingFieldsAccess can hide or disable them by field key.
    protected void addViewsToBaseInputMap() {
        baseInputViews.put(ParameterFieldKeys.CATEGORY, mPostadFormController.mCategoryView);
        baseInputViews.put("city_id", mPostadFormController.mLocationView);
        baseInputViews.put("district_id", mPostadFormController.mLocationView);
        baseInputViews.put("region_id", mPostadFormController.mLocationView);
        baseInputViews.put("private_business", mPostadFormController.mPrivateBusinessView);
        baseInputViews.put(ParameterFieldKeys.TITLE, mPostadFormController.mTitleView);
        baseInputViews.put(ParameterFieldKeys.DESCRIPTION, mPostadFormController.mDescriptionView);
        baseInputViews.put("person", mPostadFormController.mContactPersonView);
        baseInputViews.put("email", mPostadFormController.mEmailView);
        baseInputViews.put("password", mPostadFormController.mPasswordView);
        baseInputViews.put("phone", mPostadFormController.mPhoneNumberView);
        baseInputViews.put("gg", mPostadFormController.mCommunicatorView);
        baseInputViews.put("skype", mPostadFormController.mSkypeView);
        baseInputViews.put("contactform", mPostadFormController.mRejectEmailCheckbox);
        baseInputViews.put("accept", mPostadFormController.mRulesAggrementCheckbox);
        baseInputViews.put("newsletter", mPostadFormController.mNewsletterCheckbox);
    }

    // Pushes mPostFields into all views, then sets the visibility of rules, legal link, newsletter
    // and cancel views from config and edit mode, and marks the views as filled.
    protected void fillViews() {
        mPostadFormController.bindFieldsToViews(mPostFields);
        if(isCategoryReadOnly) {
            mPostadFormController.mCategoryView.showMessage(getString(R.string.validation_category_read_only));
        }
        mDependantParametersController.showDependantFields(new ArrayList<>(mPostFields.values()));

        ParameterField privateBusinessField = mPostFields.get("private_business");
        if(mPostFields.containsKey("private_business")) {
            mPostadFormController.mPrivateBusinessView.setParameterField(privateBusinessField);
        }
        // The rules link follows the acceptance checkbox's visibility, and the legal link does too
        // when the config shows it.
        ParameterField rulesAggrement = mPostFields.get("accept");
        mLayout.findViewById(R.id.rulesLink).setVisibility(mPostadFormController.mRulesAggrementCheckbox.getVisibility());
        mLayout.findViewById(R.id.legalLink).setVisibility(
                Config.getConfiguration().postAdConfig.showLegalLink?
                        mPostadFormController.mRulesAggrementCheckbox.getVisibility():
                        View.GONE);

        // When the config hides the rules, acceptance is set to "1" so the post still carries it.
        if(!Config.getConfiguration().postAdConfig.showRules){
            mPostadFormController.mRulesAggrementCheckbox.setVisibility(View.GONE);
            mLayout.findViewById(R.id.rulesLink).setVisibility(View.GONE);
            rulesAggrement.value = "1";
        }

        if(!Config.getConfiguration().postAdConfig.showNewsletter) {
            mPostadFormController.mNewsletterCheckbox.setVisibility(View.GONE);
            mPostadFormController.submitContainer.findViewById(R.id.submitContainerBar).setVisibility(View.GONE);
        }

        // The submit bar is hidden whenever the newsletter checkbox is gone, whether from config
        // or from an empty agreement string.
        if(mPostadFormController.mNewsletterCheckbox.getVisibility() == View.GONE)
            mLayout.findViewById(R.id.submitContainerBar).setVisibility(View.GONE);

        // The private/business chooser is set up only when a category is chosen.
        ParameterField category = mPostFields.get(ParameterFieldKeys.CATEGORY);
        if(category != null && category.value != null && !category.value.equals("")){
            setupPrivateBusiness(category.value);
        }

        View cancelBtn = mLayout.findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(this.isEditing ? View.VISIBLE : View.GONE);
        cancelBtn.setOnClickListener(this);
        afterFillViews = true;

    }

    private void setupValidators() {
        mPostadFormController.setValidators(context);
    }

    // Category and its extra fields go into mPostFields first so setAddingFieldsValues can fill
    // their params; personal data then overrides, access rules, photos and views follow.
    // getUserLocation runs even for a null result.
    protected void applyAddingConfiguration(Adding result) {
        if(result != null) {
            if(result.addingData.categoryId != null){
                Category category = Categories.findCategory(context, result.addingData.categoryId);
                ParameterField categoryParamField = mPostFields.get(ParameterFieldKeys.CATEGORY);
                categoryParamField.value = result.addingData.categoryId;
                categoryParamField.displayValue = category.name;
                addExtraFields(result.addingData.categoryId);
                showDependantFields(result.addingData.categoryId);
            }

            setAddingFieldsValues(result);
            setPersonalAddingValues(result);
            setAddingFieldsAccess(result.formData);
            formData = result.formData;
            setAddingPhotos(result);
            setAcceptAddingField();
            fillViews();
            refreshPromotions();
        }
        getUserLocation();
    }

    // Re-applies only the view access rules, since the values themselves came back from saved
    // state.
    protected void reinitializeAddingConfiguration(Adding.FormData formData) {
        setAddingFieldsAccess(formData);
    }

    // Copies the ad's fixed values, then its params: price and salary fields take the whole value
    // map with a decoded display, other fields take the value under the empty key. The city label
    // is set last.
    protected void setAddingFieldsValues(Adding result) {
        mPostFields.get("riak_key").value = result.addingData.riakKey;
        mPostFields.get("private_business").setValue(result.addingData.privateBusiness);
        mPostFields.get(ParameterFieldKeys.TITLE).value = result.addingData.title;
        mPostFields.get(ParameterFieldKeys.DESCRIPTION).value = result.addingData.description;
        mPostFields.get("person").value = result.addingData.personName;
        mPostFields.get("skype").value = result.addingData.skype;
        mPostFields.get("phone").value = result.addingData.phone;
        mPostFields.get("gg").value = result.addingData.gg;
        mPostFields.get("email").value = result.addingData.emailAddress;
        mPostFields.get("city_id").value = result.addingData.cityId;
        mPostFields.get("district_id").value = result.addingData.districtId;
        mPostFields.get("region_id").value = result.addingData.regionId;
        mPostFields.get("offer_seek").setValue(result.addingData.offerSeek);

        if(result.addingData.params != null && result.addingData.params.params != null){
            for(Map.Entry<String, ParameterField> p : mPostFields.entrySet()){
                if(result.addingData.params.params.containsKey(p.getValue().getKeyInPostAd())){
                    if(p.getValue() instanceof PriceParameterField || p.getValue() instanceof SalaryParemeterField){
                        p.getValue().setValue(result.addingData.params.params.get(p.getValue().getKeyInPostAd()));
                        p.getValue().displayValue = DisplayValues.decodePrice(getActivity(), result.addingData.params.params.get(p.getValue().getKeyInPostAd()));
                    }else{
                        p.getValue().setValue(result.addingData.params.params.get(p.getValue().getKeyInPostAd()).get(""));
                        p.getValue().displayValue= DisplayValues.getDisplayValueFromValue(getActivity(), p.getValue());
                    }
                }
            }
        }

        mPostFields.get("city_id").displayValue = result.addingData.cityLabel;
    }

    // Shows or hides the acceptance checkbox; when hidden, acceptance is set to "1".
    protected void setAddingFieldsAccess(Adding.FormData formData) {
        if(formData.isAcceptHidden){
            mPostadFormController.hideRulesAggrementCheckbox();
        }else {
            mPostadFormController.showRulesAggrementCheckbox();
        }

        if(formData.isAcceptHidden) {
            mPostFields.get("accept").setValue("1");
        }

        // A hidden attribute marks the field invisible and hides both its dependant view and its
        // fixed view; keys with no field are ignored.
        if(formData.hiddenAttributes != null){
            for(Map.Entry<String, String> hiddenField : formData.hiddenAttributes.entrySet()){
                String key = hiddenField.getKey();
                if(mPostFields.containsKey(key)){
                    mPostFields.get(key).isVisible = false;

                    InputBase view = mDependantParametersController.getFormField(key);
                    setFieldViewInvisible(view);

                    view = baseInputViews.get(key);
                    setFieldViewInvisible(view);
                }
            }
        }

        // A disabled attribute marks the field read-only and locks both views, showing the message
        // when it is not empty.
        if(formData.disabledAttributes != null){
            for(Map.Entry<String, String> disabledField : formData.disabledAttributes.entrySet()){
                String key = disabledField.getKey();
                if(mPostFields.containsKey(key)){
                    mPostFields.get(key).isReadOnly = true;
                    String message = disabledField.getValue();

                    InputBase view = mDependantParametersController.getFormField(key);
                    setReadOnlyToFieldView(view, message);

                    view = baseInputViews.get(key);
                    setReadOnlyToFieldView(view, message);
                }
            }
        }
    }

    // A null view is skipped, since a key can be in one view map and not in the other.
    private void setReadOnlyToFieldView(InputBase inputView, String message) {
        if(inputView != null) {
            inputView.setReadOnly(true);
            if (!TextUtils.isEmpty(message)) {
                inputView.showMessage(message);
            }
        }
    }

    private void setFieldViewInvisible(InputBase inputView) {
        if(inputView != null) {
            inputView.setVisibility(View.GONE);
        }
    }

    // With a riak key, each slot i gets a download entry named by slotsOrder[i] with the large
    // photo URL i; for example slotsOrder [3, 1] names photo 0 "3". Without one, only the ad id is
    // passed on.
    protected void setAddingPhotos(Adding result) {
        if(mPostFields != null) {
            preparePostAdPhotoFragment();

            ParameterField riakKey = mPostFields.get("riak_key");

            if(riakKey != null && riakKey.value != null && !riakKey.value.equals("") && postAdPhotoFragment != null){

                ArrayList<DownloadPhoto> photosUrls = new ArrayList<>();

                for(int i=0;i<result.addingData.photos.slots.size();i++) {
                    Integer soltNo = result.addingData.slotsOrder.get(i);
                    DownloadPhoto photo = new DownloadPhoto(soltNo.toString(), result.addingData.photos.getPhotoUrl(i, PhotoSet.PhotoSize.LARGE_1000));
                    photosUrls.add(photo);
                }
                postAdPhotoFragment.setPhotosForEditMode(riakKey.value, result.addingData.id, photosUrls);
            } else if(result.addingData.id != null && !result.addingData.id.equals("") && postAdPhotoFragment != null) {
                postAdPhotoFragment.setPhotosForEditMode(result.addingData.id);
            }
        }
    }

    private void setAcceptAddingField() {
    }

    // Runs after setAddingFieldsValues, so the passed personal data overwrites the ad's values;
    // every key must exist in mPostFields.
    private void setPersonalAddingValues(Adding result) {
        if(mPersonalData != null){

            for(String key: mPersonalData.params.keySet()){
                mPostFields.get(key).value = mPersonalData.params.get(key);
                mPostFields.get(key).displayValue = decodeValue(mPostFields.get(key), mPersonalData.params.get(key));
            }
        }
    }

    // For value fields a known code is replaced by its label, for example code "a" with vals {a:
    // Label} gives "Label"; unknown codes and other field types return the value unchanged.
    protected String decodeValue(ParameterField parameterField,String value) {
        return parameterField instanceof ValueParameterField ? ((ValueParameterField)parameterField).values.vals.containsKey(value) ? ((ValueParameterField) parameterField).values.vals.get(value) : value : value;
    }

    protected void applyErrors(HashMap<String, String> error) {
        applyErrors(error, false);
    }

    // Starts offset at -1 and passes it through the form controller and then the dependant
    // controller, each of which may move it to its first errored field.
    protected void applyErrors(HashMap<String, String> error, Boolean showToast) {
        View view = getView();
        if(view == null) return;
        offset = -1;
        hideKeyboard();
        offset = mPostadFormController.setErrors(error, offset);
        mDependantParametersController.setErrors(error);
        offset = mDependantParametersController.getErrorOffset(offset);

        // Only errors from posting scroll to the first errored field and show a toast.
        if(showToast) {
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) mLayout.findViewById(R.id.postAdContainer)).scrollTo(0, offset);
                }
            });

            // When no field took an error the messages are joined with ", "; otherwise a generic
            // message points to the marked fields.
            if (offset == -1 && error.size() > 0) {
                ToastUtil.show(context, TextUtils.join(", ", error.values()), true);
            } else {
                ToastUtil.show(context, context.getString(R.string.postad_error_global));
            }
        }
    }


    // The error button restarts the categories check without the restore path, bypassing the
    // started flag; cancel closes the activity.
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.errorButton:
                startCheckCategoriesTask(false);
                break;
            case R.id.cancelBtn:
                mActivity.finish();
                break;
            case R.id.postAdBtn:
            case R.id.previewAdBtn:
                // The flag is consumed here, so only the one click that follows the ad preview result
                // skips reading the views.
                if(!isAfterOnActivityResult) {
                    collectValues();
                }else {
                    isAfterOnActivityResult = false;
                }
                // Sending waits for the photos: a failed upload or one still in progress only
                // shows a toast, and other statuses do nothing.
                preparePostAdPhotoFragment();
                PhotoSendStatus photosStatus = postAdPhotoFragment.getPhotosStatus();

                if (photosStatus == PhotoSendStatus.PhotosSendingError) {
                    ToastUtil.show(context, context.getString(R.string.post_photos_error));
                } else if (photosStatus == PhotoSendStatus.StillSendingPhotos) {
                    ToastUtil.show(context, context.getString(R.string.post_photos_in_progress));
                } else if (photosStatus == PhotoSendStatus.AllPhotosSent) {
                    // The photo fragment's riak key is stored so the post references the uploaded
                    // photos.
                    mPostFields.get("riak_key").value = postAdPhotoFragment.getRiakKey();
                    // With mUrl the URL variants are used; the post button posts with promotions,
                    // the preview button requests a preview.
                    if(mUrl != null){
                        if(v.getId() == R.id.postAdBtn){
                            postAdCommunicationFragment.postAd(postAdPhotoFragment, mPostFields, mPromotionController, mUrl);
                        } else {
                            postAdCommunicationFragment.postPreview(postAdPhotoFragment, mPostFields, mUrl);
                        }
                    }else{
                        if(v.getId() == R.id.postAdBtn) {
                            postAdCommunicationFragment.postAd(postAdPhotoFragment, mPostFields, mPromotionController);
                        } else {
                            postAdCommunicationFragment.postPreview(postAdPhotoFragment, mPostFields);
                        }
                    }
                }
                break;
        }
    }

    // Each checkbox writes "1" or "0" into its field; the WhatsApp checkbox writes into "gg".
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        switch (buttonView.getId()){
            case R.id.whatsappCheckbox:
                (mPostFields.get("gg")).value = booleanToStr(isChecked);
                break;
            case R.id.rejectEmailCheckbox:
                (mPostFields.get("contactform")).value = booleanToStr(isChecked);
                break;
            case R.id.rulesAggrementCheckbox:
                (mPostFields.get("accept")).value = booleanToStr(isChecked);
                break;
            case R.id.newsletterCheckbox:
                (mPostFields.get("newsletter")).value = booleanToStr(isChecked);
                break;
        }
    }

    private String booleanToStr(boolean v){
        return v ? "1" : "0";
    }

    // Field changes reported by inputs replace the map entry; a change to a "price" field
    // refreshes promotion prices, which depend on the price.
    @Override
    public void setParameterField(ParameterField field) {
        mPostFields.put(field.getKeyInPostAd(), field);
        mDependantParametersController.setField(field);

        if (field.type.equals("price")) {
            refreshPromotions();
        }
    }

    // Stores the edited ad's id as a global field, which the offer/seek trim in addExtraFields
    // never removes.
    private void addIdField(String id) {
        ParameterField field = new ParameterField("id", "id", null);
        field.setValue(id);
        field.isGlobal = true;
        mPostFields.put("id", field);
    }

    // Empty string for a new ad, which has no "id" field.
    private String getAdId() {
        return mPostFields.containsKey("id") ? mPostFields.get("id").getValue() : "";
    }

    private void validateAllFields() {
        mPostadFormController.validate();
        mDependantParametersController.validateAllFormFields();
    }

    // Reads view values into mPostFields from the dependant, form and promotion controllers, in
    // that order.
    protected void collectValues() {
        mDependantParametersController.collectValues(mPostFields);
        mPostadFormController.collectValues(mPostFields);
        mPromotionController.collectValues(mPostFields);
    }

    // Gathers the messages currently shown by both controllers into a new map for saving.
    protected HashMap<String, String> collectErrors(){
        HashMap<String, String> errors = new HashMap<>();
        mDependantParametersController.collectErrors(errors);
        mPostadFormController.collectErrors(errors);
        return errors;
    }

    // The cache is cleared and saveForm reset so the onPause that follows does not store the
    // posted ad again.
    @Override
    public void onPostAdSuccess(String categoryId, boolean isEditing, boolean isLogged) {
        FileCache.removeCache(context, "postingad");
        saveForm = false;
        showSuccessScreen(!TextUtils.isEmpty(mOryginalCategoryId) ? mOryginalCategoryId : categoryId, isEditing, isLogged);
    }

    // Same cleanup as onPostAdSuccess before opening the payment page.
    @Override
    public void onPostAdSuccessWithPayment(String categoryId, boolean isEditing, boolean isLogged, String paymentUrl) {
        FileCache.removeCache(context, "postingad");
        saveForm = false;
        showSuccessScreenWithPayment(!TextUtils.isEmpty(mOryginalCategoryId) ? mOryginalCategoryId : categoryId, isEditing, isLogged, paymentUrl);
    }

    @Override
    public void onPostAdLimit(String url, String statusDetails) {
        ((PostAdActivity)mActivity).showLimitScreen(url, statusDetails);
    }

    @Override
    public void showAdPostProggress() {
        mPostadFormController.showAdPostProggress();
    }

    @Override
    public void hideAdPostProgress(){
        mPostadFormController.hideAdPostProgress();
    }

    @Override
    public void onPostAdError(HashMap<String, String> error) {
        applyErrors(error, true);
    }

    // Copies location, district and contact values from mPostFields into a PersonalPostData and
    // hands it to the activity's success screen.
    public void showSuccessScreen(String category, boolean isEditing, boolean isLogged) {
        PersonalPostData data = new PersonalPostData();
        data.location = mPostFields.get("city_id");
        data.district = (mPostFields.get("district_id"));
        String[] l = new String[] {"person", "email", "phone", "gg", "skype", "offer_seek"};
        for(String k : l){
            data.params.put(k, (mPostFields.get(k)).value);
        }

        hideKeyboard();
        ((PostAdActivity)mActivity).showSuccessScreen(data, category, isEditing, isLogged);
    }

    // Opens the payment URL in a web view and closes the posting activity.
    public void showSuccessScreenWithPayment(String category, boolean isEditing, boolean isLogged, String paymentUrl){
        hideKeyboard();
        WebViewActivity.startWebViewActivity(getActivity(), paymentUrl, getString(R.string.promotion_multipay_title));
        getActivity().finish();
    }

    // The restore dialog is offered only when the cached post has a non-empty title; it targets
    // this fragment under "retryDialog" so afterDataPrepared can re-target it after recreation.
    // Any failure reading the entry clears the cache.
    protected void checkUnfinishedPost() {
        storedFields = FileCache.readPostingAd(context, "postingad", 86400);
        try {
            if (storedFields != null && storedFields.get(ParameterFieldKeys.TITLE) != null && storedFields.get(ParameterFieldKeys.TITLE).value.length() > 0) {
                SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager());
                builder.setTitle(getString(R.string.postad_back_to_adding));
                builder.setMessage(getString(R.string.postad_you_stopped_adding_ad) + " " + storedFields.get(ParameterFieldKeys.TITLE).value);
                builder.setPositiveButtonText(getString(R.string.postad_restore));
                builder.setNegativeButtonText(getString(R.string.postad_dissmiss));
                builder.setTargetFragment(this,0);
                builder.setTag("retryDialog");
                builder.show();
            }
        }catch (Exception e){
            FileCache.removeCache(context, "postingad");
        }
    }

    // The stored category is configured first so its extra fields exist, then stored fields are
    // copied: contact and location keys only when not logged in, made editable, and other keys
    // when non-empty or not global.
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        confirgureFormForCategory((storedFields.get(ParameterFieldKeys.CATEGORY)).value);
        for(String key: storedFields.keySet()){
            if(key.equals("email") || key.equals("person") || key.equals("phone") || key.equals("gg") || key.equals("skype") || key.equals("city_id") || key.equals("district_id") || key.equals("region_id")) {
                if(!Config.isLogged){
                    storedFields.get(key).isReadOnly = false;
                    mPostFields.put(key, storedFields.get(key));
                }
            }

            else if (!TextUtils.isEmpty(storedFields.get(key).getValue()) || !storedFields.get(key).isGlobal) {
                mPostFields.put(key, storedFields.get(key));
            }
        }

        // Views are refilled, photos restored with the stored category's limits, the cache removed
        // and promotion prices and choices restored.
        fillViews();
        preparePostAdPhotoFragment();

        if(postAdPhotoFragment != null) {
            postAdPhotoFragment.restorePostingAd();
            Category category = Categories.findCategory(context, storedFields.get(ParameterFieldKeys.CATEGORY).value);
            if(category != null){
                postAdPhotoFragment.setCategoryId(category.id);
                postAdPhotoFragment.setMaxPhotoCount(category.maxPhotos);
            }
        }
        FileCache.removeCache(context, "postingad");

        refreshPromotions();
        restorePromotionsFromUnfinishedAd();
    }

    // The stored payment code and SMS number are set on the controller and also passed through a
    // Bundle to its restoreState.
    protected void restorePromotionsFromUnfinishedAd() {
        Bundle restoreBundle = new Bundle();
        if(storedFields.containsKey("payment_code")) {
            mPromotionController.setValue(storedFields.get("payment_code").getValue());
            restoreBundle.putString("PROMOTION_VALUE", storedFields.get("payment_code").getValue());
        }
        if(storedFields.containsKey("sms_number")) {
            mPromotionController.setSMSNumber(storedFields.get("sms_number").getValue());
            restoreBundle.putString("PROMOTION_SMS_NUMBER", storedFields.get("sms_number").getValue());
        }
        mPromotionController.restoreState(restoreBundle);
    }

    // Declining the dialog discards the cached post.
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        FileCache.removeCache(context, "postingad");
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    // Stores only when the map exists, the post was not sent and the views were filled; values are
    // collected first so the cache holds what the user typed, and the photos are stored by the
    // photo fragment.
    protected void storeUnfinishedPost() {
        if(mPostFields != null && saveForm && afterFillViews) {
            collectValues();
            FileCache.writePostingAd(context, "postingad", mPostFields);

            preparePostAdPhotoFragment();
            if(postAdPhotoFragment != null) {
                postAdPhotoFragment.storePostingAd();
            }
        }
    }

    // The title view supplies the window token for hiding the keyboard.
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPostadFormController.mTitleView.getWindowToken(), 0);
    }

    // A successful preview opens the preview screen for a result; confirming it comes back through
    // onActivityResult.
    @Override
    public void onPreviewAdSuccess(Ad ad) {
        AdPreviewActivity.startAdActivityForResult(PostAdFragment.this, ad);
    }

    // Downloads the adding data for a new ad (no parameter) or for the URL given, loading
    // categories first when none are loaded; failures are returned in response.error.
    protected class GetAddingTask extends AsyncTask<String, Void, TaskResponse<Adding>> {
        @Override
        protected TaskResponse<Adding> doInBackground(String... params) {
            TaskResponse<Adding> response = new TaskResponse<>();
            isEditing = params.length > 0;
            try {
                if(Categories.getCategories(context) == null){
                    Categories.getCategoriesFromCacheFileOrInternet(context);
                }
                response.data = CommunicationV2.getAdding(params.length > 0 ? params[0] : "");
            } catch (Exception e) {
                response.error = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(TaskResponse<Adding> v) {
            // The fragment may be detached by the time the download ends, so nothing is touched
            // then.
            if(!isAdded()) return;
            showForm();

            // Success needs both adding data and loaded categories; an ad id marks edit mode,
            // which sets the update button text, the form data and the id field.
            if(v.data != null && v.data.addingData != null && Categories.getCategories() != null) {
                isLoaded = true;
                isEditing = v.data.addingData.id != null;

                if(isEditing) {
                    mPostadFormController.setPostAdBtnText(getString(R.string.post_update));
                    formData = v.data.formData;
                    addIdField(v.data.addingData.id);
                    Trackers.track(EditFormTrackPage.class, getActivity());
                    Trackers.trackEvent(getActivity(), "editing");
                }else{
                    Trackers.track(PostFormTrackPage.class, getActivity());
                    Trackers.trackEvent(getActivity(), "posting");
                }

                applyAddingConfiguration(v.data);

                View cancelBtn = mLayout.findViewById(R.id.cancelBtn);
                cancelBtn.setVisibility(!isEditing ? View.GONE : View.VISIBLE);

                // A new ad offers the unfinished post and applies the argument category; an edited
                // ad is validated at once so server-side problems show immediately.
                if(!isEditing) {
                    checkUnfinishedPost();
                    if(!TextUtils.isEmpty(mCategory)){
                        setCategoryFromArguments(mCategory);
                    }
                } else {
                    validateAllFields();
                }

            } else {
                // A thrown error shows the retry layout; a server status of "error" with a message
                // shows it and closes the activity.
                if (v.error != null) {
                    showError();
                } else if (v.data.status.equals("error") && !TextUtils.isEmpty(v.data.message)) {
                    ToastUtil.show(context, v.data.message);
                    getActivity().finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressIndicator();
        }
    }

    // Looks up the photo fragment by tag only when the reference is missing; it can stay null
    // until the child transaction has run.
    protected void preparePostAdPhotoFragment() {
        if(postAdPhotoFragment == null){
            postAdPhotoFragment = (PostAdPhotoFragment) getChildFragmentManager().findFragmentByTag(POST_AD_PHOTO_FRAGMENT);
        }
    }



    // Ids not found in the layout are skipped.
    protected void changeVisibility(int id, int visibility) {
        View v = getView().findViewById(id);
        if(v!=null) {
            v.setVisibility(visibility);
        }
    }

    // Shows only the error layout; the three show methods each make exactly one of form, error and
    // loader visible.
    protected void showError() {
        if(isAdded()) {
            changeVisibility(R.id.postAdContainer, View.GONE);
            changeVisibility(R.id.errorLayout, View.VISIBLE);
            changeVisibility(R.id.loadIndicator, View.GONE);
        }
    }

    protected void showForm() {
        if(isAdded()) {
            changeVisibility(R.id.postAdContainer, View.VISIBLE);
            changeVisibility(R.id.errorLayout, View.GONE);
            changeVisibility(R.id.loadIndicator, View.GONE);
        }
    }

    protected void showProgressIndicator() {
        if(isAdded()) {
            changeVisibility(R.id.postAdContainer, View.GONE);
            changeVisibility(R.id.errorLayout, View.GONE);
            changeVisibility(R.id.loadIndicator, View.VISIBLE);
        }
    }


    // Loads categories in the background when missing, then shows the error layout or continues
    // with afterDataPrepared using the stored restore flag.
    protected class CheckCategoriesTask extends AsyncTask<String, Void, Boolean> {

        boolean isRestored;

        public CheckCategoriesTask(boolean restored){
            this.isRestored = restored;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if(Categories.getCategories()==null){
                Categories.getCategoriesFromCacheFileOrInternet(context);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean v) {
            if(Categories.getCategories() == null){
                showError();
            }else{
                afterDataPrepared(isRestored);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressIndicator();
        }
    }

    // Picks the routed form of the category and builds parents from its full path split on single
    // backslashes, each trimmed; for "A \ B" setCategory shows "B > name". The dependant
    // controller gets the argument id.
    protected void setCategoryFromArguments(String category){
        Category selectedCategory = Categories.findCategory(getActivity(), category);
        SimpleCategory simpleCategory = Categories.getRoutedCategory(getActivity(), selectedCategory, true);
        ArrayList<SimpleCategory> parentCategories = new ArrayList<>();
        for(String categoryName : Arrays.asList(selectedCategory.fullPathStr.split("\\\\"))){
            SimpleCategory parentCategory = new SimpleCategory(new Category());
            parentCategory.name = categoryName.trim();
            parentCategories.add(parentCategory);
        }
        setCategory(simpleCategory, parentCategories);
        this.mDependantParametersController.setCategoryId(category);
    }

    // Sets the category field to the found category with display "full path > name", or just the
    // name when the path is empty; an unknown id changes only the dependant controller.
    protected void setCategory(String category){
        Category routedCategory = Categories.findCategory(context, category);

        if(routedCategory != null) {
            ParameterField categoryParameterField = (mPostFields.get(ParameterFieldKeys.CATEGORY));
            categoryParameterField.value = routedCategory.id;
            categoryParameterField.displayValue = (!TextUtils.isEmpty(routedCategory.fullPathStr) ? (routedCategory.fullPathStr + " > ") : "") + routedCategory.name;
            categoryParameterField.icon = routedCategory.icon;
            mPostadFormController.mCategoryView.setParameterField(categoryParameterField);

            confirgureFormForCategory(categoryParameterField.value);
            setupPrivateBusiness(category);
        }
        this.mDependantParametersController.setCategoryId(category);
    }


    // Reacts to the city service's broadcast by comparing the "status" extra with the error and
    // ready statuses.
    public BroadcastReceiver getUserCityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("status").equals("pl.tablica.GetUserCityService.ERROR")){
                onGetUserCityError(intent.getStringExtra("error"));
            }else if(intent.getStringExtra("status").equals("pl.tablica.GetUserCityService.READY")){
                onGetUserCityReceived();
            }
        }
    };

    // Takes the first entry of Config.userLocation and fills city, district and region from it.
    protected void onGetUserCityReceived() {
        LocationAutocompleteData userCity = Config.userLocation.get(0);
        ParameterField locationCityId = mPostFields.get("city_id");
        locationCityId.value = userCity.id;
        locationCityId.displayValue = userCity.text;
        mPostadFormController.mLocationView.setParameterField(locationCityId);

        (mPostFields.get("district_id")).value = userCity.districtId;
        (mPostFields.get("region_id")).value = userCity.regionId;

    }

    protected void onGetUserCityError(String error) {
        ToastUtil.show(getActivity(), error);
    }

    // Asks for the user's city only when no city is set; the receiver is registered before the
    // service starts so its reply is not missed, and onPause unregisters it.
    protected void getUserLocation() {
        if(TextUtils.isEmpty(mPostFields.get("city_id").getValue())) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("pl.tablica.GetUserCityService");

            getActivity().registerReceiver(getUserCityReceiver, filter);
            GetUserCityService.startService(getActivity());
        }
    }

    // Matches rotated photos to the photo fragment's list by local path and copies the rotation to
    // send; photos with no match are ignored.
    @Override
    public void onSyncPhotosRotation(List<NewAdvertPhoto> rotationPhotos) {
        List<NewAdvertPhoto> originalPhotos = postAdPhotoFragment.getPhotosList();

        HashMap<String, NewAdvertPhoto> originalPhotosMap = new HashMap<>();
        for(NewAdvertPhoto originalPhoto: originalPhotos){
            originalPhotosMap.put(originalPhoto.getLocalPath(), originalPhoto);
        }

        for(NewAdvertPhoto rotationPhoto:rotationPhotos){
            NewAdvertPhoto originalPhoto = originalPhotosMap.get(rotationPhoto.getLocalPath());
            if(originalPhoto != null){
                originalPhoto.setRotateToSent(rotationPhoto.getRotateToSent());
            }
        }
    }
}
