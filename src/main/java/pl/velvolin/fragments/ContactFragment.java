/*
 * Shows a contact form for one ad and sends a message to its owner through two loaders. The first
 * loader fetches a contact definition, which decides whether the email, password, captcha and
 * attachment inputs are visible, supplies the captcha token and lists alternative contact methods.
 * Pressing send reads and trims the inputs, validates them and packs them with the ad into a
 * Bundle for the second loader. Success finishes the activity; server form errors go to the
 * matching inputs or to toasts; a load error reaches the retry dialog through a Handler. Typed
 * values, the definition, the attached files, the details toggle and input focus are saved and
 * restored across recreation, and createDataContainer must build the views before
 * onActivityCreated and the loader callbacks touch them.
 */
package pl.velvolin.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.velvolin.R;
import pl.velvolin.activities.AttachFilesActivity;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.Ad;
import pl.velvolin.data.Attachment;
import pl.velvolin.data.UploadingFile;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.net.responses.ContactDefinitionResponse;
import pl.velvolin.data.net.responses.ContactResponse;
import pl.velvolin.data.parameters.ContactForm;
import pl.velvolin.fragments.lists.LoadDataFragment;
import pl.velvolin.helpers.Communicators;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.logic.loaders.ContactLoader;
import pl.velvolin.logic.loaders.GetContactDefinitionLoader;
import pl.velvolin.logic.post.PostadValidators;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.tracker.GTM;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.events.MessageSentEvent;
import pl.velvolin.tracker.trackers.events.SubmitMessageFormEvent;
import pl.velvolin.tracker.trackers.pages.MessageFormTrackPage;
import pl.velvolin.tracker.trackers.pages.MessageSentTrackPage;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputChooser;
import pl.velvolin.widgets.inputs.InputTextEdit;

/**
 * Serves as the click listener for the send button, the ad header and the attachment chooser, and
 * as the listener for the retry dialog, whose positive button resends the message.
 */
public class ContactFragment extends LoadDataFragment implements View.OnClickListener, ISimpleDialogListener {

    /**
     * Key for the ad in the fragment arguments, in the saved state and in the send Bundle read
     * back by getContactLoader.
     */
    private static final String ARG_ADVERT_KEY = "advert";
    /**
     * The same key names are used for saved state and for the send Bundle; EMAIL, PASSWORD and
     * CAPTCHA are also matched against the keys of the server's form errors.
     */
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String CONTENT = "content";
    private static final String VALUES = "values";
    private static final String TAG = ContactFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG_NAME = TAG;
    private static final String CAPTCHA = "captcha";
    private static final String CAPTCHA_TOKEN = "captcha_token";
    /**
     * Carries the riak id of the first attached file into the send Bundle.
     */
    private static final String RIAK_KEY = "riak_key";
    private static final String KEY_ATTACHED_FILES = "attached_files";
    private static final String KEY_CONTACT_DEFIINTION = "contact_definition";
    private static final String PARAMS_VISIBLE = "paramsAreVisible";
    /**
     * Loader ids; LOADER_SEND_MESSAGE is also the what value posted to the handler when sending
     * fails.
     */
    private static final int LOADER_GET_CONTACT_DEFINITION = 1;
    private static final int LOADER_SEND_MESSAGE = 2;
    private InputTextEdit edtEmail;
    private InputTextEdit edtPassword;
    private InputTextEdit edtContent;
    private InputTextEdit edtCaptcha;
    private View emailFormContainer;
    private InputChooser attachmentInput;
    /**
     * Files chosen in AttachFilesActivity; only the first one's riak id is sent, through riakKey.
     */
    private ArrayList<UploadingFile> files;
    private Ad ad;
    private String email;
    private String password;
    private String content;
    /**
     * Derived from files by setRiakKeyBaseOnFiles; null when no file is attached.
     */
    private String riakKey;
    private String captcha;
    /**
     * Set through setValues or restored from state; getBundle uses only its first element, under
     * the key "key".
     */
    private List<Attachment> values;
    /**
     * Copied from the contact definition's token whenever the definition is applied or restored,
     * and sent with the message.
     */
    private String captchaToken;
    private String DIALOG_RETRY = "tag_dialog_retry";
    private TextView adTitle;
    private TextView adPrice;
    private TextView description;
    private View adDetails;
    /**
     * Toggled by taps on the ad header and saved under PARAMS_VISIBLE so the details panel keeps
     * its state after recreation.
     */
    boolean adDetailsVisible = false;
    private LinearLayout paramsContainer;
    private ContactDefinitionResponse contactDefinition;
    private LinearLayout alternativeContactsContainer;
    private ImageView captchaImage;

    /**
     * Focus flags read from saved state in onViewStateRestored and applied in onResume.
     */
    boolean contentHasFocus;
    boolean captchaHasFocus;
    boolean emailHasFocus;
    boolean passwordHasFocus;

    /**
     * Callbacks for the definition loader; a result either shows the error view or fills the form.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<ContactDefinitionResponse>> contactDefinitionCallback = new LoaderManager.LoaderCallbacks<TaskResponse<ContactDefinitionResponse>>() {
        @Override
        public Loader<TaskResponse<ContactDefinitionResponse>> onCreateLoader(int id, Bundle args) {
            // Marks a load in progress; onActivityCreated checks this flag to start the loader
            // again after recreation.
            isLoading = true;
            return initContactLoader();
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<ContactDefinitionResponse>> loader, TaskResponse<ContactDefinitionResponse> data) {
            Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
            hideProgressLoader();
            // A response with an error replaces the form with the error view, which offers refresh
            // through onErrorRefreshPressed.
            if (data.error != null) {
                hasLoadingError = true;
                showError();
            } else {
                hasLoadingError = false;
                showDataContainer();
                // With no error and no data the form is shown but left unconfigured by a
                // definition.
                if (data.data != null) {
                    contactDefinition = data.data;
                    fillFormBaseOnContactDefinition();
                }
            }
            // Destroying the loader makes the next initLoader with this id start a new request
            // instead of handing back the cached result, which refresh depends on.
            getLoaderManager().destroyLoader(LOADER_GET_CONTACT_DEFINITION);
            isLoading = false;
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<ContactDefinitionResponse>> loader) {

        }
    };
    /**
     * Callbacks for the send loader; onCreateLoader runs each time contact() or the retry button
     * creates a new loader.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<ContactResponse>> contactCallback = new LoaderManager.LoaderCallbacks<TaskResponse<ContactResponse>>() {
        @Override
        public Loader<TaskResponse<ContactResponse>> onCreateLoader(int id, Bundle args) {
            // The submit event is tracked when the loader is created, so each retry counts as
            // another submit.
            Trackers.track(SubmitMessageFormEvent.class, getActivity());
            return getContactLoader(args);
        }


        @Override
        public void onLoadFinished(Loader<TaskResponse<ContactResponse>> loader, TaskResponse<ContactResponse> data) {
            if (data.error != null) {
                Log.d(TAG, "error");
                // The retry dialog is shown through the handler so it opens on a later pass of the
                // message loop, outside onLoadFinished.
                handler.sendEmptyMessage(LOADER_SEND_MESSAGE);
            } else {
                // A successful send closes the hosting activity, then shows the success toast and
                // tracks the sent page and event with the ad id.
                if (data.data.isSucceeded()) {
                    getActivity().finish();
                    ToastUtil.show(getActivity(), R.string.contact_send_message_succeed);
                    new MessageSentTrackPage().setAdId(ad.id).track(getActivity());
                    Trackers.trackEvent(getActivity(), "Message_Successful_Reply", ad.id);
                } else {
                    // Email and password errors go to their inputs; a captcha error reloads the
                    // image and toasts; "user/type" goes to the email input and ends the loop; any
                    // other key is toasted and ends the loop, so at most one such message is
                    // shown.
                    Map<String, Object> formErrors = data.data.getFormErrors();
                    if (formErrors != null && formErrors.size() > 0) {
                        Set<Map.Entry<String, Object>> keyset = formErrors.entrySet();
                        for (Map.Entry<String, Object> item : keyset) {
                            String key = item.getKey();
                            if (EMAIL.equals(key)) {
                                edtEmail.showError(formErrors.get(key).toString());
                            } else if (PASSWORD.equals(key)) {
                                edtPassword.showError(formErrors.get(key).toString());
                            } else if (CAPTCHA.equals(key)) {
                                reloadCaptcha();
                                toast(item.getValue().toString());
                            } else if ("user/type".equals(key)) {
                                edtEmail.showError(formErrors.get(key).toString());
                                break;
                            } else {
                                toast(item.getValue().toString());
                                break;
                            }

                        }
                    }
                }
            }
            // Removing the send loader lets the next initLoader in contact() create a fresh loader
            // with the new Bundle, since initLoader reuses an existing loader and ignores new
            // arguments.
            getLoaderManager().destroyLoader(LOADER_SEND_MESSAGE);
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<ContactResponse>> loader) {

        }
    };
    /**
     * Any message shows the retry dialog; the what value is not checked.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showRetryDialog();
        }
    };


    /**
     * Puts the ad into the arguments; createDataContainer and later code read ad fields without a
     * null check, so the ad must not be null.
     */
    public static ContactFragment newInstance(Ad ad) {
        ContactFragment fragment = new ContactFragment();
        Bundle b = new Bundle();
        b.putParcelable(ARG_ADVERT_KEY, ad);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Reads the ad from the arguments and, after recreation, the saved text values, attachment
     * list and details toggle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            ad = b.getParcelable(ARG_ADVERT_KEY);
        }

        if (savedInstanceState != null) {
            content = savedInstanceState.getString(CONTENT);
            email = savedInstanceState.getString(EMAIL);
            password = savedInstanceState.getString(PASSWORD);
            values = savedInstanceState.getParcelableArrayList(VALUES);
            adDetailsVisible = savedInstanceState.getBoolean(PARAMS_VISIBLE);
        } else {
            // The form page is tracked only on first creation, so recreation does not count
            // another view.
            Trackers.track(MessageFormTrackPage.class, getActivity());
        }
    }

    /**
     * Inflates the form, fills the ad header and parameter rows and wires the click listeners; the
     * input configuration waits until onActivityCreated.
     */
    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, parent, false);
        adTitle = (TextView) view.findViewById(R.id.adTitle);
        adPrice = (TextView) view.findViewById(R.id.adPrice);
        adTitle.setText(ad.title);

        // Builds the price line from label_ad and label_small, e.g. "100" and "negotiable" give
        // "100 negotiable", only "100" gives "100 " and two empty labels hide the line.
        String priceValue = "";
        if (!TextUtils.isEmpty(ad.label_ad)) {
            priceValue = ad.label_ad + " ";
        }
        if (!TextUtils.isEmpty(ad.label_small)) {
            priceValue += ad.label_small;
        }
        if (TextUtils.isEmpty(priceValue)) {
            adPrice.setVisibility(View.GONE);
        } else {
            adPrice.setVisibility(View.VISIBLE);
            adPrice.setText(priceValue);
        }
        view.findViewById(R.id.btnSend).setOnClickListener(this);
        view.findViewById(R.id.adBaseContent).setOnClickListener(this);
        edtContent = (InputTextEdit) view.findViewById(R.id.edtContent);
        edtEmail = (InputTextEdit) view.findViewById(R.id.edtEmail);
        edtPassword = (InputTextEdit) view.findViewById(R.id.edtPassword);
        edtCaptcha = (InputTextEdit) view.findViewById(R.id.edtCaptcha);
        attachmentInput = (InputChooser) view.findViewById(R.id.attachmentInputChooser);
        attachmentInput.setClickListener(this);
        attachmentInput.setIsClearable(false);
        description = (TextView) view.findViewById(R.id.adDescription);
        adDetails = view.findViewById(R.id.adDetails);
        // Restores the details panel from the flag read in onCreate.
        if (adDetailsVisible) {
            adDetails.setVisibility(View.VISIBLE);
        } else {
            adDetails.setVisibility(View.GONE);
        }

        // In the BG language version the password input is shown from the start;
        // fillFormBaseOnContactDefinition may hide it again.
        if (Config.LANGUAGE_VERSION == LanguageVersionType.BG) {
            edtPassword.setVisibility(View.VISIBLE);
        }

        captchaImage = (ImageView) view.findViewById(R.id.captchaImage);

        paramsContainer = (LinearLayout) view.findViewById(R.id.paramsContainer);
        alternativeContactsContainer = (LinearLayout) view.findViewById(R.id.alternativeContactsContainer);
        emailFormContainer = view.findViewById(R.id.emailFormContainer);


        // Adds one label and value row per ad parameter to the details panel.
        generateParamsViewsInLayout(inflater, paramsContainer);
        return view;
    }

    /**
     * No separate empty view is used for this fragment.
     */
    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Sets up the inputs with their validators and restored values, then either starts the
     * definition load or shows the restored state.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The image loader is initialised here because handleCaptchaField uses
        // ImageLoader.getInstance() to load the captcha.
        ImageLoaderInitializer.initImageLoaderIfNotInited(getActivity());
        FragmentActivity activity = getActivity();
        if (activity instanceof ActionBarActivity) {
            ((ActionBarActivity) activity).getSupportActionBar().setTitle(R.string.contact_form);
        }
        description.setText(ad.description);
        // Each ParameterField gives an input its label and its initial value; the values are set
        // only when restoring from saved state.
        ParameterField emailField = new ParameterField("mail", "mail", getString(R.string.email_address), null);
        ParameterField passwordField = new ParameterField(PASSWORD, PASSWORD, getString(R.string.password), null);
        ParameterField contentField = new ParameterField(CONTENT, CONTENT, getString(R.string.contact_message), null);

        // Besides the text values, restores the contact definition with its captcha token and the
        // attached files, and recomputes riakKey from them.
        if (savedInstanceState != null) {
            content = savedInstanceState.getString(CONTENT);
            email = savedInstanceState.getString(EMAIL);
            password = savedInstanceState.getString(PASSWORD);
            values = savedInstanceState.getParcelableArrayList(VALUES);
            contactDefinition = savedInstanceState.getParcelable(KEY_CONTACT_DEFIINTION);
            if (contactDefinition != null) {
                captchaToken = contactDefinition.getToken();
            }
            files = savedInstanceState.getParcelableArrayList(KEY_ATTACHED_FILES);
            emailField.setValue(email);
            passwordField.setValue(password);
            contentField.setValue(content);
            setRiakKeyBaseOnFiles();
        }

        edtEmail.setValidator(PostadValidators.getEmailValidator(getActivity()));
        edtEmail.setInputType(InputTextEdit.InputMethod.EMAIL);
        edtEmail.setParameterField(emailField);

        edtPassword.setInputType(InputTextEdit.InputMethod.PASSWORD);
        edtPassword.setParameterField(passwordField);

        edtContent.setValidator(getMessageValidator(getActivity()));
        edtContent.setInputType(InputTextEdit.InputMethod.NORMAL_MULTILINE);
        edtContent.setParameterField(contentField);
        // These character limits are set on the input next to the validator's own length rules
        // read from integer resources.
        edtContent.setMinCharacters(20);
        edtContent.setMaxCharacters(5000);

        // Parsed as (no saved state and no loading error) or a load in progress: a first start
        // loads, a load still running is started again, and otherwise the saved error or form is
        // shown.
        if (savedInstanceState == null && !hasLoadingError || isLoading) {
            hideDataContainer();
            showProgressLoader();
            hideError();
            getContactFormDefinitions();
        } else {
            if (hasLoadingError) {
                hideDataContainer();
                showError();
                hideProgressLoader();
            } else {
                // The form is filled only when a contact definition came back from the saved
                // state.
                if (contactDefinition != null) {
                    fillFormBaseOnContactDefinition();
                }
                hideError();
                showDataContainer();
                hideProgressLoader();
            }
        }
    }

    /**
     * Builds the message validator: required, with minimum and maximum lengths read from integer
     * resources, and each length message formatted with the same number it checks.
     */
    public static InputTextEditValidator getMessageValidator(Context context) {
        return new InputTextEditValidator.Builder()
                .withRequired(context.getString(R.string.validation_field_required))
                .withMinLength(context.getResources().getInteger(R.integer.answer_body_min_length),
                        String.format(context.getString(R.string.validation_min_length), context.getResources().getInteger(R.integer.answer_body_min_length)))
                .withMaxLength(context.getResources().getInteger(R.integer.answer_body_max_length),
                        String.format(context.getString(R.string.validation_max_length), context.getResources().getInteger(R.integer.answer_body_max_length)))
                .build();
    }

    /**
     * Saves the current input values, the ad, the details toggle, the contact definition, the
     * attached files and which input has focus.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reading the inputs first makes the saved text match what is on screen rather than the
        // last send.
        getValuesFromFields();
        outState.putParcelable(ARG_ADVERT_KEY, ad);
        outState.putBoolean(PARAMS_VISIBLE, adDetailsVisible);
        outState.putString(CONTENT, content);
        outState.putString(EMAIL, email);
        outState.putString(PASSWORD, password);
        outState.putParcelable(KEY_CONTACT_DEFIINTION, contactDefinition);
        outState.putParcelableArrayList(KEY_ATTACHED_FILES, files);

        // One flag per input; onResume gives focus to the first flag set, in the order content,
        // captcha, email, password.
        outState.putBoolean("contentHasFocus", edtContent.getView().hasFocus());
        outState.putBoolean("emailHasFocus", edtEmail.getView().hasFocus());
        outState.putBoolean("passwordHasFocus", edtPassword.getView().hasFocus());
        outState.putBoolean("captchaHasFocus", edtCaptcha.getView().hasFocus());
    }

    /**
     * Reads the focus flags here, after the view exists, so onResume can apply them.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            contentHasFocus = savedInstanceState.getBoolean("contentHasFocus");
            captchaHasFocus = savedInstanceState.getBoolean("captchaHasFocus");
            emailHasFocus = savedInstanceState.getBoolean("emailHasFocus");
            passwordHasFocus = savedInstanceState.getBoolean("passwordHasFocus");
        }
    }

    /**
     * Requests focus for at most one input, in the order content, captcha, email, password.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (contentHasFocus) {
            edtContent.getView().requestFocus();
        } else if (captchaHasFocus) {
            edtCaptcha.getView().requestFocus();
        } else if (emailHasFocus) {
            edtEmail.getView().requestFocus();
        } else if (passwordHasFocus) {
            edtPassword.getView().requestFocus();
        }
    }

    /**
     * initLoader creates the loader through onCreateLoader only when none with this id exists;
     * otherwise it attaches to the running or finished one.
     */
    private void getContactFormDefinitions() {
        getLoaderManager().initLoader(LOADER_GET_CONTACT_DEFINITION, null, contactDefinitionCallback);
    }

    /**
     * Needs a non-null contactDefinition and the created views; shows or hides the attachment,
     * email, password and captcha inputs and adds the alternative contacts.
     */
    private void fillFormBaseOnContactDefinition() {

        captchaToken = contactDefinition.getToken();
        if (contactDefinition.isHasUpload()) {
            attachmentInput.setVisibility(View.VISIBLE);
        } else {
            attachmentInput.setVisibility(View.GONE);
        }

        // In the BG version the password input follows the email input, so both are hidden when
        // mail is not required.
        if (contactDefinition.isRequiredMail()) {
            edtEmail.setVisibility(View.VISIBLE);
            if (Config.LANGUAGE_VERSION == LanguageVersionType.BG) {
                edtPassword.setVisibility(View.VISIBLE);
            }
        } else {
            edtEmail.setVisibility(View.GONE);
            edtEmail.getView().clearFocus();
            edtEmail.clearFocus();
            if (Config.LANGUAGE_VERSION == LanguageVersionType.BG) {
                edtPassword.setVisibility(View.GONE);
            }
        }
        handleCaptchaField();
        generateAttachmentsViewsInLayout();
        showAlternativeContactMethods();
        // Ads without email hide both the email form and the send button, leaving only the
        // alternative contact methods.
        emailFormContainer.setVisibility(ad.has_email ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.btnSend).setVisibility(ad.has_email==false ? View.GONE : View.VISIBLE);
    }

    /**
     * A required captcha gets a required-field validator and a new image; otherwise the validator
     * is cleared and the input and image are hidden.
     */
    private void handleCaptchaField() {
        if (contactDefinition.isRequiredCaptcha()) {
            edtCaptcha.setVisibility(View.VISIBLE);
            InputTextEditValidator.Builder builder = new InputTextEditValidator.Builder();
            builder.withRequired(getString(R.string.validation_field_required));
            edtCaptcha.setValidator(builder.build());
            captchaImage.setVisibility(View.VISIBLE);
            // Both image loader caches are cleared first so the captcha image is fetched again
            // from the domain's captcha path instead of coming from cache.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().displayImage(Config.getDomain() + "captcha/", captchaImage);
        } else {
            edtCaptcha.setValidator(null);
            edtCaptcha.setVisibility(View.GONE);
            captchaImage.setVisibility(View.GONE);
        }
    }

    /**
     * The definition request is made for the current ad's id.
     */
    private GetContactDefinitionLoader initContactLoader() {
        return new GetContactDefinitionLoader(getActivity(), ad.id);
    }


    /**
     * Clears the container before adding rows so a second call after recreation or refresh adds no
     * duplicates; an empty map leaves the container as it is.
     */
    private void showAlternativeContactMethods() {
        if (contactDefinition.contactMethods.size() > 0) {
            alternativeContactsContainer.removeAllViews();
            for (final Map.Entry<String, String> contact : contactDefinition.contactMethods.entrySet()) {
                alternativeContactsContainer.addView(prepareAlternativeContact(getActivity().getLayoutInflater(), alternativeContactsContainer, contact.getKey(), contact.getValue()));
            }
        }
    }

    /**
     * Builds one contact row; a tap opens an ACTION_VIEW intent with the URI protocol:value, where
     * protocol is what labelToProtocol returns for the method.
     */
    private View prepareAlternativeContact(LayoutInflater inflater, LinearLayout container, final String method, final String value) {
        View contactView = inflater.inflate(R.layout.contact_param, container, false);
        ((TextView) contactView.findViewById(R.id.label)).setText(Communicators.labelToProtocol(method));
        TextView valueView = (TextView) contactView.findViewById(R.id.value);
        valueView.setText(value);
        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception, such as no app handling the URI, is swallowed, and the tracking
                // calls after startActivity then do not run.
                try {
                    Intent sky = new Intent(Intent.ACTION_VIEW);
                    sky.setData(Uri.parse(Communicators.labelToProtocol(method) + ":" + value));
                    startActivity(sky);
                    Trackers.trackEvent(getActivity(), "Answer_by_communicator");
                    GTM.pushEvent(Communicators.labelToProtocol(method) + " click");
                } catch (Exception e) {
                }
            }
        });
        return contactView;
    }

    /**
     * Each parameter is a String array of label then value; null entries and arrays shorter than
     * two are skipped, and elements past the second are ignored.
     */
    private void generateParamsViewsInLayout(LayoutInflater inflater, LinearLayout paramsContainer) {
        if (ad != null && ad.params != null) {
            for (int i = 0; i < ad.params.size(); ++i) {
                String[] data = ad.params.get(i);
                if (data != null && data.length > 1) {
                    String labelValue = data[0];
                    String valueValue = data[1];

                    filllViewParameterHolderAndAddToContainer(inflater, labelValue, valueValue, paramsContainer);

                }
            }
        }
    }

    /**
     * Inflates one parameter row without attaching it, so the caller decides when it joins the
     * container.
     */
    private ParamViewHolder inflateAdParamViewHolder(LayoutInflater inflater, LinearLayout paramsContainer) {
        ParamViewHolder holder = new ParamViewHolder();
        View paramView = inflater.inflate(R.layout.ad_param, paramsContainer, false);
        holder.root = paramView;
        holder.labelView = (TextView) paramView.findViewById(R.id.ad_param_label);
        holder.valueView = (TextView) paramView.findViewById(R.id.ad_param_value);
        return holder;
    }

    /**
     * The texts go through convertSup and then Html.fromHtml, so any markup in a label or value is
     * rendered rather than shown as text.
     */
    private void filllViewParameterHolderAndAddToContainer(LayoutInflater inflater, String label, String value, LinearLayout container) {
        ParamViewHolder holder = inflateAdParamViewHolder(inflater, container);
        holder.labelView.setText(Html.fromHtml(Helpers.convertSup(label)));
        holder.valueView.setText(Html.fromHtml(Helpers.convertSup(value)));
        container.addView(holder.root);
    }

    /**
     * Only the first attachment's riak key is later used, in getBundle.
     */
    public void setValues(List<Attachment> values) {
        this.values = values;
    }

    /**
     * Replaces any send loader with a new one built from the values kept at the last send, without
     * reading the inputs again.
     */
    @Override
    public void onPositiveButtonClicked(int i) {
        getLoaderManager().restartLoader(LOADER_SEND_MESSAGE, getBundle(), contactCallback);

    }

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    @Override
    public void onNeutralButtonClicked(int i) {

    }

    /**
     * Skips the toast when the fragment is no longer attached, since getActivity would then return
     * null.
     */
    private void toast(String message) {
        if (isAdded()) {
            ToastUtil.show(getActivity(), message);
        }
    }

    /**
     * The target fragment routes the dialog's button clicks back to this fragment's listener
     * methods, and the tag identifies the dialog in the fragment manager.
     */
    private void showRetryDialog() {
        SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                .setMessage(R.string.please_wait)
                .setNegativeButtonText(R.string.cancel)
                .setPositiveButtonText(R.string.ad_list_no_results_retry_button)
                .setTargetFragment(this, 0)
                .setTag(DIALOG_RETRY)
                .setTitle(R.string.ad_list_no_connection_title)
                .setMessage(R.string.error_no_internet_on_categories)
                .setCancelableOnTouchOutside(false)
                .show();
    }

    /**
     * Fetches a new captcha image and empties the captcha input, since the old answer belongs to
     * the previous image.
     */
    private void reloadCaptcha() {
        handleCaptchaField();
        edtCaptcha.setValue(null);
    }

    /**
     * Reads the send Bundle back into a ContactForm; the BG version also sends the password, and a
     * null Bundle gives a loader with a null form.
     */
    private ContactLoader getContactLoader(Bundle b) {
        ContactForm contact = null;
        if (b != null) {
            String content = b.getString(CONTENT);
            String email = b.getString(EMAIL);
            String password = b.getString(PASSWORD);
            String riakKey = b.getString(RIAK_KEY);
            String captcha = b.getString(CAPTCHA);
            String captchaToken = b.getString(CAPTCHA_TOKEN);
            Ad ad = b.getParcelable(ARG_ADVERT_KEY);

            if (Config.LANGUAGE_VERSION == LanguageVersionType.BG) {
                contact = new ContactForm(ad.id, content, email, password, riakKey, captcha);
            } else {
                contact = new ContactForm(ad.id, content, email, riakKey, captcha);
            }
            contact.setToken(captchaToken);
        }
        return new ContactLoader(getActivity(), contact);
    }

    /**
     * The ad header toggles the details panel and swaps the title's arrow icon, the send button
     * starts contact() and the chooser opens AttachFilesActivity with the files chosen so far.
     */
    @Override
    public void onClick(View view) {

        Drawable drawable = null;
        switch (view.getId()) {
            case R.id.adBaseContent:
                if (adDetailsVisible) {
                    drawable = getResources().getDrawable(R.drawable.numberpicker_down_normal_holo_dark);
                    adDetails.setVisibility(View.GONE);
                    adTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    adDetailsVisible = false;
                } else {
                    drawable = getResources().getDrawable(R.drawable.numberpicker_up_normal_holo_dark);
                    adDetails.setVisibility(View.VISIBLE);
                    adTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    adDetailsVisible = true;
                }
                break;
            case R.id.btnSend:
                contact();
                break;
            case R.id.chooserBtn:
                AttachFilesActivity.startActivityForResult(this, files);
                break;
            default:
                break;
        }
    }

    /**
     * Reads all four inputs with surrounding spaces trimmed, hidden ones included.
     */
    private void getValuesFromFields() {
        content = edtContent.getValue().trim();
        email = edtEmail.getValue().trim();
        password = edtPassword.getValue().trim();
        captcha = edtCaptcha.getValue().trim();
    }

    /**
     * Each validation runs in its own statement, so all invalid inputs show their errors at once
     * rather than only the first.
     */
    private void contact() {
        getValuesFromFields();
        boolean emailOk = emailIsOk();

        boolean contentOk = edtContent.validate();
        boolean captchaOK = edtCaptcha.validate();

        if (emailOk && contentOk && captchaOK) {
            // The send loader was destroyed after the previous result, so this initLoader creates
            // a new one with the current Bundle.
            getLoaderManager().initLoader(LOADER_SEND_MESSAGE, getBundle(), contactCallback);
            Trackers.track(MessageSentEvent.class, getActivity());
        } else {
            Trackers.trackEvent(getActivity(), "Message_Validation_Fail", ad.id);
        }

    }

    /**
     * A hidden email input counts as valid, since mail is then not required.
     */
    private boolean emailIsOk() {
        return edtEmail.getVisibility() == View.VISIBLE ?
                edtEmail.validate() :
                true;
    }

    /**
     * Emptiness is checked on the argument, while the pattern is matched against the email input's
     * current value.
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(edtEmail.getValue()).matches();
    }

    /**
     * Packs the values from the last getValuesFromFields, the riak key, captcha answer and token,
     * and the ad into the Bundle the send loader reads.
     */
    private Bundle getBundle() {
        Bundle b = new Bundle();
        b.putString(CONTENT, content);
        b.putString(EMAIL, email);
        b.putString(PASSWORD, password);
        b.putString(RIAK_KEY, riakKey);
        b.putString(CAPTCHA, captcha);
        b.putString(CAPTCHA_TOKEN, captchaToken);
        if (values != null && values.size() > 0) {
            b.putString("key", values.get(0).getRiakKey());
        }
        b.putParcelable(ARG_ADVERT_KEY, ad);
        return b;
    }

    /**
     * Only the attach request is handled; the result code is not checked, and a null intent clears
     * the attached files.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case AttachFilesActivity.ATTACH_FILES_REQUEST_CODE:
                if (data != null) {
                    files = data.getParcelableArrayListExtra("filesResult");
                } else {
                    files = null;
                }
                generateAttachmentsViewsInLayout();
                setRiakKeyBaseOnFiles();
                break;
        }
    }

    /**
     * Only the first file's riak id is kept, so a list of three files sends one key.
     */
    private void setRiakKeyBaseOnFiles() {
        if (files != null && files.size() > 0) {
            riakKey = files.get(0).getRiakId();
        } else {
            riakKey = null;
        }
    }

    private void generateAttachmentsViewsInLayout() {
        if (Helpers.isNotEmpty(files)) {
            attachmentInput.setValue(getString(R.string.contact_edit_attachments) + " - " + String.valueOf(files.size()));
            attachmentInput.setMarkIcon(InputBase.MarkState.VALID);
            attachmentInput.setTextColorToNormal();
        } else {
            String base = getString(R.string.contact_add_attachments);
            attachmentInput.getInternalButton().setText(appendOptionalText(base));
            attachmentInput.setMarkIcon(InputBase.MarkState.EMPTY);
            attachmentInput.setTextColorToHint();
        }
    }

    /**
     * Shrinks only the optional word to 75 percent; e.g. a 15-character base and an 8-character
     * optional word give a 24-character string spanned from 16 to 24, skipping the joining space.
     */
    private CharSequence appendOptionalText(String base) {
        String optional = getString(R.string.optional);
        String source = base + " " + optional;
        CharSequence out = new SpannableString(source);
        Spannable spannable = (Spannable) out;
        RelativeSizeSpan boldSpan = new RelativeSizeSpan(0.75f);
        spannable.setSpan(boldSpan, base.length() + 1, base.length() + 1 + optional.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }

    /**
     * Shows the progress view and starts the definition load again; the loader destroyed after the
     * failed result makes this a new request.
     */
    @Override
    public void onErrorRefreshPressed() {
        showProgressLoader();
        hideError();
        getContactFormDefinitions();
    }

    /**
     * Holds the inflated row and its two text views while
     * filllViewParameterHolderAndAddToContainer fills them.
     */
    private static class ParamViewHolder {
        View root;
        TextView labelView;
        TextView valueView;
    }
}
