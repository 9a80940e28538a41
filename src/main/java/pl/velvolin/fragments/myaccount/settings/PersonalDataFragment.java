/*
 * Shows and edits the user's personal settings: a location, contact name, phone, Skype and
 * communicator number, plus two checkbox flags. A loader downloads the profile into definition.
 * prepareFormBaseOnDefinition copies it into ParameterField objects, and setFieldsToInputs binds
 * those to the input widgets. The Done button starts a second loader that sends the current input
 * values and the city and district fields; a successful save hides the form and downloads the
 * profile again. The definition and fields go into the instance state, and fieldsRestored tells
 * the next fill whether to keep them or overwrite them from the definition.
 */
package pl.velvolin.fragments.myaccount.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.activities.LocationChooserActivity;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.location.LocationResult;
import pl.velvolin.data.net.responses.settings.PersonalDataSaveResponse;
import pl.velvolin.data.net.responses.settings.PersonalProfileDefinitionResponse;
import pl.velvolin.fragments.BaseLoadDataFragment;
import pl.velvolin.helpers.ErrorHelper;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.myolx.settings.PersonalDataLoader;
import pl.velvolin.logic.loaders.myolx.settings.PersonalDataUploadLoader;
import pl.velvolin.logic.post.PostadValidators;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputCheckbox;
import pl.velvolin.widgets.inputs.InputChooser;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class PersonalDataFragment extends BaseLoadDataFragment
{
    /**
     * Holds the city id sent on save; it is never shown. It is set from the profile, from a
     * location result, or emptied by clearing the chooser.
     */
    protected ParameterField cityField;

    /**
     * District id counterpart of cityField, set and cleared at the same points.
     */
    protected ParameterField districtField;

    /**
     * Holds only the label the location chooser displays; the ids travel separately in cityField
     * and districtField.
     */
    protected ParameterField locationField;
    protected ParameterField phoneNumberField;
    protected ParameterField contactPersonField;
    protected ParameterField skypeField;
    protected ParameterField ggField;
    protected ParameterField dontUseDataField;
    protected ParameterField hideLinkToAdsField;
    protected InputChooser locationChooserInput;

    protected InputCheckbox dontUseDataInAddingBoxInput;
    protected InputCheckbox hideLinkToAdsBoxInput;
    protected InputTextEdit contactNameInput;
    protected InputTextEdit phoneNumberInput;
    protected InputTextEdit skypeInput;
    protected InputTextEdit ggInput;
    protected Button doneButton;

    private static final String KEY_PROFILE_DEIFINITION = "profileDefinition";
    private static final String KEY_CITY_VALUE = "cityValue";
    private static final String KEY_DISTRICT_VALUE = "districtValue";
    private static final String KEY_LOCATION_VALUE = "locationValue";
    private static final String KEY_PHONE_NUBMER_VALUE = "phoneNuberValue";
    private static final String KEY_CONTACT_VALUE = "contactValue";
    private static final String KEY_SKYPE_VALUE = "skypeValue";
    private static final String KEY_GG_VALUE = "ggValue";
    private static final String KEY_HIDE_LINK_TO_ADS_VALUE = "hideLinkToAdsCheckValue";
    private static final String KEY_DONT_USE_DATA_VALUE = "dontUseDataCheckValue";
    private static final String KEY_FOCUSED_VIEW_ID = "focusedViewId";
    private static final int LOADER_GET_PROFILE = 1;
    private static final int LOADER_SEND_DATA = 2;
    /**
     * Maps server field names to inputs so bindErrorsToControls can put a failed save's errors on
     * the right widget; both city_id and district_id point at the one location chooser.
     */
    protected HashMap<String, InputBase> controls;
    protected PersonalProfileDefinitionResponse definition;
    /**
     * True when the fields came from saved state, so prepareFormBaseOnDefinition must not
     * overwrite them with the definition; reset to false after a fresh download or a successful
     * save.
     */
    protected boolean fieldsRestored = false;

    /**
     * View id of the text input to refocus after recreation; -1 means none. It is read from saved
     * state and used once in onResume.
     */
    private int idOfFocusedView = -1;

    public static PersonalDataFragment newInstance()
    {

        PersonalDataFragment fragment = new PersonalDataFragment();
        return fragment;
    }

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false, so the base class decides where the returned view is
        // added.
        View view = inflater.inflate(R.layout.fragment_personal_data, parent, false);

        locationChooserInput = (InputChooser) view.findViewById(R.id.locationChooserInput);
        contactNameInput = (InputTextEdit) view.findViewById(R.id.contactNameInput);
        phoneNumberInput = (InputTextEdit) view.findViewById(R.id.contactPhoneInput);
        skypeInput = (InputTextEdit) view.findViewById(R.id.skypeInput);
        ggInput = (InputTextEdit) view.findViewById(R.id.ggInput);
        dontUseDataInAddingBoxInput = (InputCheckbox) view.findViewById(R.id.dontUseDataToAddCheckboxInput);
        hideLinkToAdsBoxInput = (InputCheckbox) view.findViewById(R.id.hideLinkToAdsCheckboxInput);

        // Keys are the server's field names, so they must match the error names the save response
        // reports.
        controls = new HashMap<>();
        controls.put("person", contactNameInput);
        controls.put("phone", phoneNumberInput);
        controls.put("skype", skypeInput);
        controls.put("gg", ggInput);
        controls.put("city_id", locationChooserInput);
        controls.put("district_id", locationChooserInput);

        doneButton = (Button) view.findViewById(R.id.doneButton);
        setClickListener(doneButton);

        return view;
    }

    private void setClickListener(View view)
    {
        view.setOnClickListener(clickListener);
    }

    /**
     * Only the Done button is handled; any other view using this listener does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.doneButton:
                    saveSettings();
                    break;
            }
        }
    };

    /**
     * Accepts names of 2 to 50 characters. The limit is formatted into each message, so a
     * one-letter name gets the min-length message with 2 in it.
     */
    public static InputTextEditValidator getPersonNameValidator(Context context) {
        final InputTextEditValidator personNameValidator = new InputTextEditValidator.Builder()
                .withMinLength(2, String.format(context.getString(R.string.validation_min_length), 2))
                .withMaxLength(50, String.format(context.getString(R.string.validation_max_length), 50))
                .build();
        return personNameValidator;
    }

    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {

        return null;
    }

    @Override
    public void onErrorRefreshPressed()
    {
        // Also called after a successful save to reload the saved profile from the server.
        showProgressLoader();
        hideError();
        startDownloadingData();
    }

    /**
     * Checkbox and location fields start as empty strings, and text fields start with null values.
     * prepareFormBaseOnDefinition fills all of them once the definition arrives.
     */
    private void createaramFieldsForForm()
    {
        cityField = new ParameterField("city_id", "city_id", getString(R.string.location), "");
        districtField = new ParameterField("district_id", "district_id", getString(R.string.location), "");
        locationField = new ParameterField("locaiton", "locaiton", getString(R.string.location), "");
        dontUseDataField = new ParameterField("dontUseDataForAd", "dontUseDataForAd", getString(R.string.do_not_use_this_data_when_adding_ads), "");
        hideLinkToAdsField = new ParameterField("hideLinkToAdsField", "hideLinkToAdsField", getString(R.string.hide_the_link_to_all_my_ads), "");
        contactPersonField = new ParameterField("mail", "mail", getString(R.string.contact_person), null);
        phoneNumberField = new ParameterField("phone", "phone", getString(R.string.phone_number), null);
        skypeField = new ParameterField("skype", "skype", getString(R.string.skype), null);
        ggField = new ParameterField("gg", "gg", getString(R.string.communicator), null);
    }

    @Override
    public void inOnActivityCreated(Bundle savedInstanceState)
    {
        // The mark icons are hidden on every input, and setFieldsToInputs and onActivityResult
        // hide the chooser's icon again after binding.
        locationChooserInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        contactNameInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        phoneNumberInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        skypeInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        ggInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        dontUseDataInAddingBoxInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        hideLinkToAdsBoxInput.setMarkIcon(InputBase.MarkState.INVISIBLE);

        contactNameInput.setValidator(getPersonNameValidator(getActivity()));
        phoneNumberInput.setValidator(PostadValidators.getPhoneValidator(getActivity()));
        skypeInput.setValidator(PostadValidators.getSkypeValidator(getActivity()));
        ggInput.setValidator(PostadValidators.getCommunicatorValidator(getActivity()));

        phoneNumberInput.setInputType(InputTextEdit.InputMethod.PHONE);
        ggInput.setInputType(InputTextEdit.InputMethod.DIGIT);

        // Fields are restored only when a definition was saved too; onSaveInstanceState writes
        // them under the same condition, so either both exist or neither does.
        if (savedInstanceState != null)
        {
            definition = savedInstanceState.getParcelable(KEY_PROFILE_DEIFINITION);
            if (definition != null)
            {
                fieldsRestored = true;
                contactPersonField = (ParameterField) savedInstanceState.getSerializable(KEY_CONTACT_VALUE);
                phoneNumberField = (ParameterField) savedInstanceState.getSerializable(KEY_PHONE_NUBMER_VALUE);
                skypeField = (ParameterField) savedInstanceState.getSerializable(KEY_SKYPE_VALUE);
                ggField = (ParameterField) savedInstanceState.getSerializable(KEY_GG_VALUE);
                dontUseDataField = (ParameterField) savedInstanceState.getSerializable(KEY_DONT_USE_DATA_VALUE);
                hideLinkToAdsField = (ParameterField) savedInstanceState.getSerializable(KEY_HIDE_LINK_TO_ADS_VALUE);
                locationField = (ParameterField) savedInstanceState.getSerializable(KEY_LOCATION_VALUE);
                cityField = (ParameterField) savedInstanceState.getSerializable(KEY_CITY_VALUE);
                districtField = (ParameterField) savedInstanceState.getSerializable(KEY_DISTRICT_VALUE);
            }

            // The focus id is read even when no definition was saved.
            idOfFocusedView = savedInstanceState.getInt(KEY_FOCUSED_VIEW_ID, -1);
        }
        // Without restored fields, new empty ones are built and filled once the download finishes.
        if (!fieldsRestored)
            createaramFieldsForForm();


        // Opens the location picker; the chosen place comes back through onActivityResult.
        locationChooserInput.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LocationChooserActivity.startForResult(PersonalDataFragment.this, true);
            }
        });

        // Clearing empties the ids, so the next save sends empty city and district values rather
        // than the old ones.
        locationChooserInput.setOnClearListener(new InputBase.OnClearListener()
        {
            @Override
            public void onClear()
            {
                cityField.setValue("");
                districtField.setValue("");
            }
        });

        ViewUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only a positive id counts, so the -1 sentinel is skipped. The instanceof check ignores
        // an id that now belongs to another kind of view. Resetting to -1 stops later resumes from
        // pulling focus again.
        if (idOfFocusedView > 0)
        {
            View focused = getView().findViewById(idOfFocusedView);
            if (focused instanceof InputTextEdit)
                ((InputTextEdit) focused).requestFocusToChild();
            idOfFocusedView = -1;
        }
    }

    /**
     * The checkboxes also get an explicit setValue from their field after binding, so their
     * checked state follows the "1" or "" value.
     */
    private void setFieldsToInputs()
    {

        locationChooserInput.setParameterField(locationField);
        locationChooserInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        contactNameInput.setParameterField(contactPersonField);
        phoneNumberInput.setParameterField(phoneNumberField);
        skypeInput.setParameterField(skypeField);
        ggInput.setParameterField(ggField);

        dontUseDataInAddingBoxInput.setParameterField(dontUseDataField);
        dontUseDataInAddingBoxInput.setValue(dontUseDataField.getValue());
        hideLinkToAdsBoxInput.setParameterField(hideLinkToAdsField);
        hideLinkToAdsBoxInput.setValue(hideLinkToAdsField.getValue());
    }

    @Override
    public void startDownloadingData()
    {
        getSettingsDefinitions();
    }

    @Override
    public void fillViewWithDetails()
    {
        prepareFormBaseOnDefinition();
    }

    /**
     * Downloads the profile. On success it sets fieldsRestored to false before filling the form,
     * so newly downloaded data overwrites any fields restored from saved state.
     */
    BaseLoaderCallbacks<PersonalProfileDefinitionResponse> settingsDefinitionCallback = new BaseLoaderCallbacks<PersonalProfileDefinitionResponse>()
    {
        @Override
        public Loader<TaskResponse<PersonalProfileDefinitionResponse>> onCreateMyLoader(int id, Bundle args)
        {
            return new PersonalDataLoader(getActivity());
        }

        @Override
        public void errorOccured(Exception e)
        {
            hideProgressLoader();
            hasLoadingError = true;
            showError();
        }

        @Override
        public void calledSuccessfully(PersonalProfileDefinitionResponse data)
        {
            hideProgressLoader();
            fieldsRestored = false;
            hasLoadingError = false;
            showDataContainer();
            definition = data;
            prepareFormBaseOnDefinition();
        }

        @Override
        public void loadFinished(TaskResponse<PersonalProfileDefinitionResponse> data)
        {
            super.loadFinished(data);
            // Destroying the loader lets the next initLoader with this id build a new loader
            // instead of returning the finished one's cached result, which a refresh or a reload
            // after saving needs.
            getLoaderManager().destroyLoader(LOADER_GET_PROFILE);
            isLoading = false;
        }
    };

    /**
     * Builds the upload loader with the values read at the moment it is created. Text values come
     * straight from the inputs, and location comes from the id fields.
     */
    BaseLoaderCallbacks<PersonalDataSaveResponse> sendDataToSave = new BaseLoaderCallbacks<PersonalDataSaveResponse>()
    {
        @Override
        public Loader<TaskResponse<PersonalDataSaveResponse>> onCreateMyLoader(int id, Bundle args)
        {
            PersonalDataUploadLoader loader = new PersonalDataUploadLoader(getActivity());

            // City and district ids come from the fields, not from the chooser input. They are set
            // by the stored profile, by the location result or by clearing.
            String cityId = cityField.getValue();
            String districtId = districtField.getValue();
            String personName = contactNameInput.getValue();
            String phone = phoneNumberInput.getValue();
            String skype = skypeInput.getValue();
            String gg = ggInput.getValue();
            // Each checkbox becomes "on" when its value is "1" and null otherwise; see
            // returnOnValueIfEqualsOne.
            String autoComlpeteDisabled = returnOnValueIfEqualsOne(dontUseDataInAddingBoxInput);
            String hideUserAds = returnOnValueIfEqualsOne(hideLinkToAdsBoxInput);

            loader.setData(cityId, districtId, personName, phone, skype, gg, autoComlpeteDisabled, hideUserAds);

            return loader;
        }

        @Override
        public void errorOccured(Exception e)
        {
            ErrorHelper.showToastWithCommonError(getActivity(), e);
        }

        @Override
        public void calledSuccessfully(PersonalDataSaveResponse data)
        {
            // A response can arrive without an exception and still report failure. Its errors are
            // then shown on the matching inputs through controls, and the form stays as typed.
            if (data.isSucceeded())
            {
                ToastUtil.show(PersonalDataFragment.this, R.string.changes_saved);
                // The form is hidden and fieldsRestored cleared before the reload, so the server's
                // saved values refill every field.
                hideDataContainer();
                fieldsRestored = false;
                onErrorRefreshPressed();
            }
            else
                data.bindErrorsToControls(getActivity(), controls);
        }

        @Override
        public void loadFinished(TaskResponse<PersonalDataSaveResponse> data)
        {
            super.loadFinished(data);
            // Destroyed after every result, so the next Done press builds a new loader and sends
            // the current values, not a cached response.
            getLoaderManager().destroyLoader(LOADER_SEND_DATA);
        }
    };

    /**
     * initLoader reuses a running loader with the same id, so a second call before loadFinished
     * destroys it does not start another download.
     */
    private void getSettingsDefinitions()
    {
        getLoaderManager().initLoader(LOADER_GET_PROFILE, null, settingsDefinitionCallback);
    }

    /**
     * Restored fields are kept as they are, and only binding runs. Otherwise every field is
     * overwritten from the definition; for example, autocomplete disabled true becomes "1" in
     * dontUseDataField and then a checked box.
     */
    private void prepareFormBaseOnDefinition()
    {
        if (!fieldsRestored)
        {
            String personName = definition.getPersonName();
            contactPersonField.setValue(personName);

            setBoolValueOnParameterField(definition.isAutocompleteDisabledOn(), dontUseDataField);
            setBoolValueOnParameterField(definition.isHideUserAdsOn(), hideLinkToAdsField);
            phoneNumberField.setValue(definition.getPhone());
            skypeField.setValue(definition.getSkype());
            ggField.setValue(definition.getGG());

            cityField.setValue(definition.getCityId());
            districtField.setValue(definition.getDistrictId());
            locationField.setValue(definition.getLocationLabel());
        }
        setFieldsToInputs();

    }

    /**
     * Encodes a flag the way the checkboxes and returnOnValueIfEqualsOne expect: "1" for true and
     * "" for false.
     */
    private void setBoolValueOnParameterField(boolean value, ParameterField field)
    {
        if (value)
            field.setValue("1");
        else
            field.setValue("");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PROFILE_DEIFINITION, definition);
        // This local hides the field of the same name; only the value written into outState comes
        // from it. The first text input whose child has focus wins, and -1 is saved if none has
        // focus.
        int idOfFocusedView = -1;
        if (contactNameInput.childHasFocus())
            idOfFocusedView = contactNameInput.getId();
        else if (phoneNumberInput.childHasFocus())
            idOfFocusedView = phoneNumberInput.getId();
        else if (skypeInput.childHasFocus())
            idOfFocusedView = skypeInput.getId();
        else if (ggInput.childHasFocus())
            idOfFocusedView = ggInput.getId();
        outState.putInt(KEY_FOCUSED_VIEW_ID, idOfFocusedView);
        // Fields are written only when a definition exists, which matches the restore check. The
        // current input values are copied into the fields first, so the saved fields carry what
        // the user typed. The location fields are already current from onActivityResult or
        // clearing.
        if (definition != null)
        {
            contactPersonField.setValue(contactNameInput.getValue());
            phoneNumberField.setValue(phoneNumberInput.getValue());
            skypeField.setValue(skypeInput.getValue());
            ggField.setValue(ggInput.getValue());
            dontUseDataField.setValue(dontUseDataInAddingBoxInput.getValue());
            hideLinkToAdsField.setValue(hideLinkToAdsBoxInput.getValue());
            outState.putSerializable(KEY_CONTACT_VALUE, contactPersonField);
            outState.putSerializable(KEY_PHONE_NUBMER_VALUE, phoneNumberField);
            outState.putSerializable(KEY_SKYPE_VALUE, skypeField);
            outState.putSerializable(KEY_GG_VALUE, ggField);
            outState.putSerializable(KEY_DONT_USE_DATA_VALUE, dontUseDataField);
            outState.putSerializable(KEY_HIDE_LINK_TO_ADS_VALUE, hideLinkToAdsField);

            outState.putSerializable(KEY_CITY_VALUE, cityField);
            outState.putSerializable(KEY_DISTRICT_VALUE, districtField);
            outState.putSerializable(KEY_LOCATION_VALUE, locationField);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 1237 is the request code used by LocationChooserActivity.startForResult
        if (resultCode == Activity.RESULT_OK && requestCode == 1237)
        {
            // The chosen location comes as a LocationResult parcelable under the "location" extra.
            LocationResult locationResult = data.getParcelableExtra("location");

            String districtId = locationResult.getDistrictId();
            String cityId = locationResult.getCityId();
            String name = locationResult.getName();

            // The ids go into hidden fields for saving, and the name goes into locationField for
            // display.
            cityField.setValue(cityId);
            districtField.setValue(districtId);
            locationField.setValue(name);

            // The chooser is rebound at once so it shows the new name without waiting for another
            // fill of the form.
            locationChooserInput.setParameterField(locationField);
            locationChooserInput.setMarkIcon(InputBase.MarkState.INVISIBLE);
        }
    }

    /**
     * Returns "on" only for the exact value "1". Any other value, such as "" from an unchecked
     * box, gives null.
     */
    private String returnOnValueIfEqualsOne(InputCheckbox input)
    {
        return input.getValue().equals("1") ? "on" : null;
    }

    private void saveSettings()
    {
        // Uses a fixed loader id. A press while a save is still running reuses that loader rather
        // than starting a second upload.
        getLoaderManager().initLoader(LOADER_SEND_DATA, null, sendDataToSave);
    }
}
