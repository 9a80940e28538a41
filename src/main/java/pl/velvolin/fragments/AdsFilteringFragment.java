/*
 * Builds an ad search filter form from a map of ParameterField objects keyed by field name, keeps
 * that map in step with the on-screen widgets, and hands it to the host activity's
 * OnFilterListener when the submit button is pressed. The map comes from the newInstance arguments
 * or from saved state in onCreate. The form is filled only once the shared parameters controller
 * has parameters, either at once in onResume or after ParametersService broadcasts a READY status.
 * A category change rebuilds the category-specific fields through addExtraFields,
 * hideOfferSeekFields and updateForm. Most widget changes call refreshTotalAdsTask, which copies
 * widget values into the map and starts a cancellable GetTotalAdsTask whose result fills the
 * submit button counter.
 */
package pl.velvolin.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.activities.LocationChooserActivity;
import pl.velvolin.activities.pick.CategoryPickActivity;
import pl.velvolin.adapters.factories.BasicQuerySuggestionsAdapterFactory;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.data.AdsTotal;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.data.fields.CategoryParameterField;
import pl.velvolin.data.fields.LocationParameters;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.data.fields.PriceParameterField;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.fields.ValueParameterField;
import pl.velvolin.data.location.LocationResult;
import pl.velvolin.data.parameters.Currency;
import pl.velvolin.helpers.LocationCache;
import pl.velvolin.helpers.SearchHelper;
import pl.velvolin.helpers.storage.HistoryStorage;
import pl.velvolin.helpers.suggestions.AutocompleteQuerySearchHandler;
import pl.velvolin.helpers.suggestions.QuerySuggestionsFactory;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.interfaces.OnFilterListener;
import pl.velvolin.interfaces.ParameterFieldInterface;
import pl.velvolin.interfaces.ParametersReceiverInterface;
import pl.velvolin.logic.Categories;
import pl.velvolin.logic.Search;
import pl.velvolin.logic.SerializablePair;
import pl.velvolin.logic.post.SearchDependantParametersController;
import pl.velvolin.logic.tasks.GetTotalAdsTask;
import pl.velvolin.services.ParametersService;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.SearchFormTrackPage;
import pl.velvolin.widgets.inputs.AutocompleteInputTextEdit;
import pl.velvolin.widgets.inputs.CategoryInputChooser;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputCheckbox;
import pl.velvolin.widgets.inputs.InputChooser;
import pl.velvolin.widgets.inputs.InputSpinner;

/**
 * Passes itself to SearchDependantParametersController as its ParameterFieldInterface, and to
 * GetTotalAdsTask as the listener for the ad count.
 */
public class AdsFilteringFragment extends Fragment
        implements ParameterFieldInterface, ParametersReceiverInterface, GetTotalAdsTask.OnTotalNumberOfAdsLoadingListener {
    private static final String TAG = AdsFilteringFragment.class.getSimpleName();

    private OnFilterListener filterListener;
    /**
     * Form state shared by nearly every method, keyed by field name. Lookups of city_id,
     * region_id, district_id, query, distance, description, category and, after
     * prepareCurrencyField or addExtraFields, currency are dereferenced without null checks, so
     * these keys must be present.
     */
    HashMap<String, ParameterField> params;

    private View searchForm;
    private TextView submitCounter;
    private View submitProgress;
    private AutocompleteInputTextEdit mSearchView;
    private InputChooser mLocationView;
    private InputSpinner mDistanceView;
    private CategoryInputChooser mCategoryView;
    private InputCheckbox mSearchInDescriptionView;
    private InputSpinner mCurrencyView;
    private View loadIndicator;
    /**
     * Set by addExtraFields and saved in onSaveInstanceState, so that after recreation
     * confirgureFormForCategory skips rebuilding the category-specific fields and keeps the
     * restored ones.
     */
    private boolean fieldsAttached;

    /**
     * Bundle key under which newInstance stores the initial map and onCreate reads it back.
     */
    private static final String FILTER_PARAMS = "PARAMS";
    private View btnSubmit;
    private SearchDependantParametersController mDependantParametersController;
    /**
     * Holds the single in-flight count request, which refreshTotalAdsTask cancels before starting
     * the next one.
     */
    private GetTotalAdsTask getTotalAdsTask;
    /**
     * Kept so that setupCommonChoosers can detach the previous watcher. onParametersReady, and
     * with it setupCommonChoosers, can run on every resume, and without the removal watchers would
     * pile up on the query field.
     */
    private TextWatcher queryWatcher;


    /**
     * Stores the map as a Serializable in the fragment arguments, so the system can recreate the
     * fragment with the same starting filter.
     */
    public static AdsFilteringFragment newInstance(HashMap<String, ParameterField> params){
        AdsFilteringFragment fragment = new AdsFilteringFragment();
        Bundle b = new Bundle();
        b.putSerializable(FILTER_PARAMS, params);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The host activity must implement OnFilterListener, otherwise this cast throws
        // ClassCastException when the fragment is attached.
        filterListener = (OnFilterListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the clear action appears.
        setHasOptionsMenu(true);
        Bundle b = getArguments();
        // The arguments are read first, and a saved state then overrides them, so edits made
        // before recreation win over the initial filter.
        if(b != null && b.containsKey(FILTER_PARAMS)){
            params = (HashMap<String, ParameterField>)b.getSerializable(FILTER_PARAMS);

        }
        // The search form page is tracked only on a fresh creation, not after a configuration
        // change or restore.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("params")){
                params = (HashMap<String, ParameterField>)savedInstanceState.getSerializable("params");
            }
            if(savedInstanceState.containsKey("fieldsAttached")){
                fieldsAttached = savedInstanceState.getBoolean("fieldsAttached");
            }
        } else {
            Trackers.track(SearchFormTrackPage.class, getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filter, container, false);
        searchForm  = v.findViewById(R.id.searchForm);

        submitCounter = (TextView) v.findViewById(R.id.btnSubmitCounter);
        submitProgress = v.findViewById(R.id.btnSubmitProgress);

        mSearchView = (AutocompleteInputTextEdit) v.findViewById(R.id.edtSearch);

        mLocationView = (InputChooser) v.findViewById(R.id.locationChooser);

        mCategoryView = (CategoryInputChooser) v.findViewById(R.id.categoryChooser);

        mDistanceView = (InputSpinner) v.findViewById(R.id.distanceSpinner);

        mSearchInDescriptionView = (InputCheckbox) v.findViewById(R.id.searchInDescriptionCheckbox);

        // The controller receives the root view and the shared clear and change listeners, so
        // edits in dependant fields also refresh the counter and the currency visibility.
        mDependantParametersController = new SearchDependantParametersController(v, this,
                getActivity(), onClearListener, onChangeListener);



        loadIndicator = v.findViewById(R.id.loadIndicator);
        // If parameters are already loaded the form shows at once; otherwise the load indicator
        // stays until onParametersReady calls hideProgress.
        if(TablicaApplication.getParametersController().getParameters() != null){
            hideProgress();
        } else {
            showProgress();
        }
        btnSubmit = v.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are collected first, so text typed into a widget whose listener has not
                // yet written it into params is included in the returned filter.
                collectValues();
                returnFilter();
            }
        });


        return v;
    }

    /**
     * Saves a non-empty query to search history, writes the city, district, region and distance
     * fields to LocationCache, and then passes the whole map to the listener. For example, with
     * query "bike" and city set, both the history entry and the location cache are written before
     * onFilterSave runs.
     */
    private void returnFilter(){
        Log.d(TAG, "returnFilter");

        ParameterField query = params.get(ParameterFieldKeys.QUERY);
        if (query != null && !TextUtils.isEmpty(query.value)) {
            HistoryStorage.addToSearchHistory(getActivity(), query.value);
        }

        ParameterField city = params.get("city_id");
        ParameterField district = params.get("district_id");
        ParameterField region = params.get("region_id");
        ParameterField distance = params.get(ParameterFieldKeys.DISTANCE);
        LocationParameters locationParams = new LocationParameters(city, district, region, distance);
        LocationCache.writeLocationData(getActivity(), locationParams);

        // filterListener is null after onDetach; this runs only from the submit click while the
        // view exists.
        filterListener.onFilterSave(params);
    }

    /**
     * Registers the listeners of the common widgets (query, search in description, category,
     * location, distance) and sets up the initial distance visibility and currency field.
     */
    private void setupCommonChoosers() {
        mSearchView.getView().removeTextChangedListener(queryWatcher);
        queryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change updates the query field in place and starts a fresh count
                // request, cancelling the previous one.
                params.get(ParameterFieldKeys.QUERY).setValue(s.toString());
                refreshTotalAdsTask();
            }
        };
        mSearchView.getView().addTextChangedListener(queryWatcher);
        mSearchInDescriptionView.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSearchInDescriptionView.setMarkIcon(InputBase.MarkState.INVISIBLE_WITH_SPACE);
                refreshTotalAdsTask();
            }
        });
        mSearchInDescriptionView.setMarkIcon(InputBase.MarkState.INVISIBLE_WITH_SPACE);

        mCategoryView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category picker receives the location and query values from
                // getCounterParams, so it can show counts for the current search.
                CategoryPickActivity.startActivityForResult(AdsFilteringFragment.this,
                        false, getCounterParams());
            }
        });
        mCategoryView.setOnClearListener(new InputBase.OnClearListener() {
            @Override
            public void onClear() {
                // Clearing the category replaces the field with the default category and rebuilds
                // the category-specific fields for its value; addExtraFields treats an empty value
                // as category "0".
                params.put(ParameterFieldKeys.CATEGORY, Search.prepareDefaultCategoryField(getActivity()));
                addExtraFields(params.get(ParameterFieldKeys.CATEGORY).value);
                updateForm();
                refreshTotalAdsTask();
            }
        });
        mLocationView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationChooserActivity.startForResult(AdsFilteringFragment.this, false);
            }
        });
        mLocationView.setOnClearListener(new InputBase.OnClearListener() {
            @Override
            public void onClear() {
                // Empties region and district; setDistanceField then shows or hides distance
                // according to whatever value city_id holds.
                params.get("region_id").value = "";
                params.get("district_id").value = "";
                setDistanceField(params.get("city_id"));
                refreshTotalAdsTask();
            }
        });

        // Applies the distance visibility for the city that is already stored, before the user
        // changes anything.
        setDistanceField(params.get("city_id"));

        mDistanceView.setOnClearListener(onClearListener);
        mDistanceView.setOnChangeListener(onChangeListener);

        prepareCurrencyField();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        QuerySuggestionsFactory suggestionsFactory = new QuerySuggestionsFactory();
        AutocompleteQuerySearchHandler searchHandler = new AutocompleteQuerySearchHandler(mSearchView.getView(),
                suggestionsFactory, new BasicQuerySuggestionsAdapterFactory());
        searchHandler.setOnCategoryChangeListener(new AutocompleteQuerySearchHandler.OnCategoryChange() {
            @Override
            public void onCategoryChanged(String categoryId) {
                SimpleCategory choosedCategory = new SimpleCategory(Categories.findCategory(getActivity(), categoryId));
                configureFormForCategory(choosedCategory);

                ArrayList<SerializablePair<String, String>> parentList = Search.findParentsForCategory(choosedCategory.id,
                        choosedCategory.name);
                setSelectedCategoryWithParents(choosedCategory, parentList);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are handled only for RESULT_OK: request code 3444 carries "category" and
        // "parent_categories" extras, request code 1237 carries a "location" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 3444) {
            SimpleCategory choosedCategory = (SimpleCategory) data.getParcelableExtra("category");
            ArrayList<SimpleCategory> parentCategories = data.getParcelableArrayListExtra("parent_categories");
            setSelectedCategory(choosedCategory, parentCategories);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1237) {
            LocationResult locationResult = (LocationResult) data.getParcelableExtra("location");

            ParameterField cityField = params.get("city_id");
            // The city field gets both its display name and its id; district and region ids are
            // then copied, so all three location keys describe the same chosen place.
            cityField.displayValue = locationResult.getName();
            cityField.value = locationResult.getCityId();

            params.get("district_id").value = locationResult.getDistrictId();
            params.get("region_id").value = locationResult.getRegionId();
            // The controller is told about the new city before setDistanceField and updateForm
            // redraw the form.
            mDependantParametersController.setField(params.get("city_id"));

            setDistanceField(cityField);
            updateForm();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Converts parent categories to id and name pairs and drops any entry whose name equals the
     * chosen category's name. Example: parents Home, Furniture, Chairs with Chairs chosen give the
     * pairs Home and Furniture.
     */
    private void setSelectedCategory(SimpleCategory choosedCategory, ArrayList<SimpleCategory> parentCategories) {
        ArrayList<SerializablePair<String, String>> lists = new ArrayList<>();
        for (SimpleCategory parent: parentCategories) {
            if (!parent.name.equals(choosedCategory.name)) {
                lists.add(new SerializablePair<>(parent.id, parent.name));
            }
        }
        setSelectedCategoryWithParents(choosedCategory, lists);
    }

    /**
     * Updates the existing category field in place (it must be a CategoryParameterField, or the
     * cast fails), shows it in the chooser, and then rebuilds the form for that category.
     */
    private void setSelectedCategoryWithParents(SimpleCategory choosedCategory, ArrayList<SerializablePair<String, String>> parentList) {
        CategoryParameterField category = (CategoryParameterField) params.get(ParameterFieldKeys.CATEGORY);
        category.value = choosedCategory.id;
        category.displayValue = choosedCategory.name;
        category.icon = choosedCategory.icon;
        category.parentsList = parentList;
        mCategoryView.setParameterField(category);

        configureFormForCategory(choosedCategory);
    }

    /**
     * Distance is shown only when the city value is non-empty and locationToolVersion is at least
     * 6.0. For example, with version 5.5 or an empty city the widget is hidden and the distance
     * field is emptied, both as a string and as a map.
     */
    public void setDistanceField(ParameterField cityField){
        ParameterField distanceField = params.get(ParameterFieldKeys.DISTANCE);
        if (!TextUtils.isEmpty(cityField.value) && !(Config.getConfiguration().applicationConfig.locationToolVersion < 6.0)) {
            mDistanceView.setVisibility(View.VISIBLE);
            String currentDistanceValue = params.get(ParameterFieldKeys.DISTANCE).getValue();
            // An empty distance is replaced with a fresh default distance field, so a visible
            // spinner always has a value; a distance that is already set is kept.
            if (TextUtils.isEmpty(currentDistanceValue)) {
                distanceField = Search.prepareDefaultDistanceField(getActivity());
                params.put(ParameterFieldKeys.DISTANCE, distanceField);
            }
            mDistanceView.setParameterField(distanceField);
        } else {
            mDistanceView.setVisibility(View.GONE);
            distanceField.setValue("");
            distanceField.setValue(new HashMap<String, String>());
        }

    }



    @Override
    public void onResume(){
        super.onResume();
        // Checked on every resume, because parameters may have finished loading while the fragment
        // was paused; the currency visibility is recomputed from the current prices.
        checkIfRequireService();
        handleShowingHidingCurrencyBaseOnPrice();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pairs with startService in checkIfRequireService and uses the same receiver instance.
        ParametersService.stopService(getActivity(), parametersReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the widget values into params first, so the saved map reflects what is on screen.
        collectValues();
        outState.putSerializable("params", params);
        outState.putBoolean("fieldsAttached", fieldsAttached);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        filterListener = null;
    }

    /**
     * While the parameters are missing, the receiver waits for them, and startService starts the
     * service unless it is already running. Otherwise the form is set up at once.
     */
    private void checkIfRequireService(){
        if(TablicaApplication.getParametersController().getParameters() == null) {
            ParametersService.startService(getActivity(), parametersReceiver);
        } else {
            onParametersReady();
        }
    }

    /**
     * Runs once the parameters are ready. Extra fields are added only when none are attached yet,
     * so restored category fields keep their values. After that the currency, the offer/seek
     * filtering, the redraw, the count and the controller's category are refreshed in that order.
     */
    protected void confirgureFormForCategory(){
        if (!fieldsAttached) {
            addExtraFields(params.get(ParameterFieldKeys.CATEGORY).value);
        }
        prepareCurrencyField();
        hideOfferSeekFields();

        updateForm();
        refreshTotalAdsTask();

        mDependantParametersController.setCategoryId(params.get(ParameterFieldKeys.CATEGORY).value);
    }

    /**
     * Always rebuilds the extra fields from the category id stored in params, but takes the
     * currency, the routing values and the controller's category from choosedCategory.
     */
    protected void configureFormForCategory(SimpleCategory choosedCategory) {
        addExtraFields(params.get(ParameterFieldKeys.CATEGORY).value);
        setCurrencyForSimpleCategory(choosedCategory);
        // Runs after addExtraFields, so the values bound from routing params replace the freshly
        // created default fields of the same name.
        setFormValuesFromCategoryParams(choosedCategory);
        // Offer/seek filtering must follow field creation and routing values, because it removes
        // the fields that do not match the offer_seek value just set.
        hideOfferSeekFields();

        updateForm();
        refreshTotalAdsTask();
        mDependantParametersController.setCategoryId(choosedCategory.id);
        handleShowingHidingCurrencyBaseOnPrice();
    }


    /**
     * Shared by the distance widget and the dependant fields: any clear recounts ads and
     * re-evaluates currency visibility.
     */
    protected InputBase.OnClearListener onClearListener = new InputBase.OnClearListener() {
        @Override
        public void onClear() {
            refreshTotalAdsTask();
            handleShowingHidingCurrencyBaseOnPrice();
        }
    };

    /**
     * Same reaction as onClearListener, for value changes.
     */
    protected InputBase.OnChangeListener onChangeListener = new InputBase.OnChangeListener() {
        @Override
        public void onChange() {
            refreshTotalAdsTask();
            handleShowingHidingCurrencyBaseOnPrice();
        }
    };


    /**
     * Method handles showing and hiding currency depending on price fields values.
     */
    private void handleShowingHidingCurrencyBaseOnPrice(){

        // Does nothing when the controller has no currency widget. Every key containing "price" is
        // checked; for example, a price field holding "free" hides the currency, as does a
        // currency list with one entry or none.
        InputBase currencyInputField = mDependantParametersController.getFormField("currency");

        if (currencyInputField != null) {
            boolean shouldShowCurrency = true;
            // finding fields with "price" in key
            for (Map.Entry<String, ParameterField> p : params.entrySet()) {
                if (p.getKey().contains("price")) {
                    final String priceValue = p.getValue().getValue();
                    if ("exchange".equals(priceValue) || "free".equals(priceValue)) {
                        // it the value is one of two above, we should hide currency
                        shouldShowCurrency = false;
                    }
                }
            }
            // if we have more currencies to choose and main shouldShowCurrency condition is met - show
            final ArrayList<Currency> currencies = TablicaApplication.getParametersController().getCurrencies();
            if (currencies.size() > 1 && shouldShowCurrency){
                currencyInputField.setVisibility(View.VISIBLE);
            } else {
                // in other case we should hide currency field
                currencyInputField.setVisibility(View.GONE);
            }
        }
    }

    private void setCurrencyForSimpleCategory(SimpleCategory choosedCategory) {
        mDependantParametersController.setCurrencyForCategory(choosedCategory.id);
    }

    /**
     * Removes the previous category's extra fields, adds the search fields, a default currency and
     * the view fields for the category, and then restores old values where compatible. A later put
     * overwrites an earlier field of the same name. This sets fieldsAttached to true.
     */
    private void addExtraFields(String categoryId) {
        fieldsAttached = true;
        HashMap<String, ParameterField> removedFields = SearchHelper.removeExtraParamsAndReturn(params);
        if (TextUtils.isEmpty(categoryId)) {
            // An empty category id is looked up as "0", so the field definitions are always
            // requested for some category.
            categoryId = "0";
        }
        for(ParameterField f : Search.getSearchFieldsDefinitionForCategory(categoryId, true)){
            f.isVisible = true;
            params.put(f.name, f);
        }
        params.put("currency", Search.prepareDefaultCurrencyField(getActivity()));

        for(ParameterField field : Search.getViewFieldsDefinitionForCategory(categoryId)){
            field.isVisible = true;
            params.put(field.name, field);
        }
        transferOldValuesToNewParamsIfSameRanges(params, removedFields);
    }

    /**
     * For each removed key that also exists in the new map, the old field object replaces the new
     * one if hasEqualsValues holds, keeping the user's choice. Otherwise, for two price fields,
     * only the old "from" value is copied, and only if it is among the new field's allowed keys.
     * Example: old from "free" is copied only when the new price values list "free". Keys absent
     * from the new map are dropped.
     */
    public static void transferOldValuesToNewParamsIfSameRanges(HashMap<String, ParameterField> newFields,
                                                          HashMap<String, ParameterField> oldFields) {
        for (String removedFieldKey : oldFields.keySet()) {
            if (newFields.containsKey(removedFieldKey) &&
                    newFields.get(removedFieldKey).hasEqualsValues(oldFields.get(removedFieldKey))) {
                newFields.put(removedFieldKey, oldFields.get(removedFieldKey));
            } else if (newFields.containsKey(removedFieldKey)) {
                ParameterField field = newFields.get(removedFieldKey);
                ParameterField oldField = oldFields.get(removedFieldKey);
                if (field instanceof PriceParameterField && oldField instanceof PriceParameterField) {
                    String priceValue = ((PriceParameterField) oldField).value.get("from");
                    if (priceValue != null && ((PriceParameterField) field).values.keys.contains(priceValue)) {
                        ((PriceParameterField) field).value.put("from", priceValue);
                    }
                }
            }
        }
    }

    /**
     * Acts only when offer_seek is "seek" or "offer". It removes non-global range and value fields
     * whose offerSeek tag is set and differs. Example: offer_seek "offer" removes a field tagged
     * "seek" and keeps untagged and "offer" fields.
     */
    private void hideOfferSeekFields(){
        if(params.containsKey("offer_seek")){
            if(
                    params.get("offer_seek").getValue().equals("seek")
                            || params.get("offer_seek").getValue().equals("offer")
                    )
            {
                String offerSeekValue = params.get("offer_seek").getValue();
                // Keys are gathered first and removed after the loop, because removing from params
                // while iterating its entrySet would throw ConcurrentModificationException.
                ArrayList<String> keysToRemove = new ArrayList<>();

                for(Map.Entry<String, ParameterField> p : params.entrySet()){
                    ParameterField parameterField = p.getValue();
                    // if is not global, is range, and have not null offerSeek tag
                    if(!parameterField.isGlobal &&
                            parameterField instanceof RangeParameterField &&
                            ((RangeParameterField)parameterField).offerSeek != null){
                            // and offer_seek value is not equal
                            if(!((RangeParameterField)parameterField).offerSeek.equals(offerSeekValue)) {
                                keysToRemove.add(p.getKey());
                            }
                    }

                    if(!parameterField.isGlobal &&
                            parameterField instanceof ValueParameterField &&
                            ((ValueParameterField)parameterField).offerSeek != null){
                        if(!((ValueParameterField)parameterField).offerSeek.equals(offerSeekValue)) {
                            keysToRemove.add(p.getKey());
                        }
                    }
                }

                for(String key : keysToRemove){
                    params.remove(key);
                }
            }
        }

    }

    private void updateForm() {
        // Hands the controller a snapshot list of the fields, and requires the currency key to be
        // present for the next line.
        mDependantParametersController.showDependantFields(new ArrayList<ParameterField>(params.values()));
        mDependantParametersController.prepareCurrencyField(params.get("currency").getValue());
    }

    /**
     * Pushes the stored fields into the common widgets, re-evaluates the distance, and then
     * configures the category-specific part of the form.
     */
    private void updateFields() {
        mSearchView.setParameterField(params.get(ParameterFieldKeys.QUERY));
        mLocationView.setParameterField(params.get("city_id"));
        mDistanceView.setParameterField(params.get(ParameterFieldKeys.DISTANCE));
        mCategoryView.setParameterField(params.get(ParameterFieldKeys.CATEGORY));
        mSearchInDescriptionView.setParameterField(params.get(ParameterFieldKeys.DESCRIPTION));
        setDistanceField(params.get("city_id"));

        EditText input = mSearchView.getView();
        // Places the cursor after any restored query text.
        input.setSelection(input.length());

        // configure category specific form fields
        confirgureFormForCategory();
    }

    /**
     * The controller writes the dependant field values first, then the query, distance and
     * description widgets are copied. Location and category are written into params directly by
     * their own handlers, so they are not collected here.
     */
    protected void collectValues() {
        mDependantParametersController.collectValues(params);

        setValueAndDisplayValueToFieldWithKey(ParameterFieldKeys.QUERY, mSearchView);
        setValueAndDisplayValueToFieldWithKey(ParameterFieldKeys.DISTANCE, mDistanceView);
        setValueAndDisplayValueToFieldWithKey(ParameterFieldKeys.DESCRIPTION, mSearchInDescriptionView);
    }

    private void setValueAndDisplayValueToFieldWithKey(String key, InputBase fieldView) {
        ParameterField field = params.get(key);
        // Only the value is copied; the field's displayValue is left as it was.
        field.setValue(fieldView.getValue());
    }

    protected void showProgress(){
        searchForm.setVisibility(View.GONE);
        loadIndicator.setVisibility(View.VISIBLE);

    }

    protected void hideProgress(){
        loadIndicator.setVisibility(View.GONE);
        searchForm.setVisibility(View.VISIBLE);
    }

    // -------------
    // PARAM READER

    private BroadcastReceiver parametersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("status").equals("pl.tablica.ParametersService.ERROR")) {
                onParametersError(intent.getStringExtra("error"));
            } else if (intent.getStringExtra("status").equals("pl.tablica.ParametersService.READY")) {
                onParametersReady();
            }
        }
    };

    @Override
    public void onParametersError(String error) {
    }

    /**
     * Fills the widgets, redraws the dependant fields, reveals the form and registers the common
     * listeners. It is also called by clearParametersAndRefreshView to refill the widgets after a
     * reset.
     */
    @Override
    public void onParametersReady() {
        updateFields();
        updateForm();
        hideProgress();
        setupCommonChoosers();

        confirgureFormForCategory();
    }

    @Override
    public void setParameterField(ParameterField field) {
        // Replaces any field stored under the same name, then updates the matching widget, the
        // currency visibility and the count.
        params.put(field.name, field);
        mDependantParametersController.setField(field);
        handleShowingHidingCurrencyBaseOnPrice();
        refreshTotalAdsTask();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filtering, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        // The clear action resets the form; other items go to the default handling.
        if (itemId == R.id.action_clear) {
            clearParametersAndRefreshView();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Works only when parameters are loaded. It resets all fields, rebuilds the extra fields for
     * the default category, and then refills and recounts.
     */
    private void clearParametersAndRefreshView() {
        if (TablicaApplication.getParametersController().getParameters() != null) {
            clearParameters();
            //then change current category
            addExtraFields(params.get(ParameterFieldKeys.CATEGORY).value);
            updateForm();
            onParametersReady();
            refreshTotalAdsTask();
        }
    }

    /**
     * The category field is replaced by the default category after its parent list is dropped,
     * value fields are cleared through clearValue, and every other field gets an empty value. A
     * put on an existing key only replaces the value, so it does not disturb the entrySet
     * iteration.
     */
    private void clearParameters() {
        for (Map.Entry<String, ParameterField> entry : params.entrySet()) {
            ParameterField field = entry.getValue();
            if (field instanceof CategoryParameterField) {
                ((CategoryParameterField) field).parentsList = null;
                field = Search.prepareDefaultCategoryField(getActivity());
                params.put(entry.getKey(), field);
            } else if (field instanceof ValueParameterField) {
                ((ValueParameterField) field).clearValue();
            } else {
                field.setValue("");
            }
        }
    }

    /**
     * Copies the widget values first so the request matches the screen, cancels any earlier
     * request, shows the progress indicator in place of the counter, and starts the new task with
     * string parameters derived from the fields.
     */
    private void refreshTotalAdsTask() {
        collectValues();
        if(getTotalAdsTask != null){
            getTotalAdsTask.cancel(true);
            getTotalAdsTask = null;
        }
        submitCounter.setVisibility(View.INVISIBLE);
        submitProgress.setVisibility(View.VISIBLE);
        getTotalAdsTask = new GetTotalAdsTask(this, SearchHelper.getParamsFromFields(params));
        TasksUtils.executeOnExecutorIfNewerAndroid(getTotalAdsTask, new String[0]);
    }

    @Override
    public void onTotalNumberOfAdsLoadedSuccessfully(AdsTotal counters) {
        // The counter is updated only while the fragment is visible.
        if (isVisible()) {
            submitCounter.setText(counters.totalString);
            submitCounter.setVisibility(View.VISIBLE);
            submitProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each level of the routing params is null-checked; the generated fields with bound values
     * overwrite fields of the same name in params.
     */
    private void setFormValuesFromCategoryParams(SimpleCategory category) {
        if (
                category.searchRoutingParams != null &&
                        category.searchRoutingParams.params != null &&
                        category.searchRoutingParams.params.routingParams != null
                ) {
            ArrayList<ParameterField> fields =
                    Search.generateParameterFieldsForParametersAndBindValues(category.id,
                            category.searchRoutingParams.params.routingParams, true);
            for (ParameterField field : fields) {
                    params.put(field.name, field);
            }
        }
    }

    /**
     * Adds a default currency field only if none exists, so a currency the user already chose
     * survives, then passes the currency value to the controller.
     */
    protected void prepareCurrencyField() {
        if (!params.containsKey("currency")) {
            params.put("currency", Search.prepareDefaultCurrencyField(getActivity()));
        }
        mDependantParametersController.prepareCurrencyField(params.get("currency").getValue());
    }

    /**
     * Builds the count parameters for the category picker from the location fields and distance
     * only, plus the raw query value.
     */
    protected HashMap<String, String> getCounterParams() {
        HashMap<String, ParameterField> fields = new HashMap<>();
        fields.put("city_id", params.get("city_id"));
        fields.put("region_id", params.get("region_id"));
        fields.put("district_id", params.get("district_id"));
        fields.put(ParameterFieldKeys.DISTANCE, params.get(ParameterFieldKeys.DISTANCE));
        HashMap<String, String> result = SearchHelper.getParamsFromFields(fields);
        result.put(ParameterFieldKeys.QUERY, params.get(ParameterFieldKeys.QUERY).getValue());
        return result;
    }

}
