/*
 * Shows the confirmation screen after an ad is posted or edited. A newInstance factory packs the
 * category, mail, personal data, the editing and logged flags and, in one variant, a payment URL
 * into the arguments. onCreate reads those arguments, or after recreation the state written by
 * onSaveInstanceState. onActivityCreated then may open the payment page once, picks texts and
 * visibility from the two flags, wires the links for posting again and returning home, and sends
 * tracking only on a first creation.
 */
package pl.velvolin.fragments.postad;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import pl.velvolin.R;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.activities.PostAdActivity;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.config.Config;
import pl.velvolin.data.Category;
import pl.velvolin.data.PersonalPostData;
import pl.velvolin.logic.Categories;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.events.PostAdLoggedEvent;
import pl.velvolin.tracker.trackers.events.PostAdNotLoggedEvent;
import pl.velvolin.tracker.trackers.pages.EditingConfirmTrackPage;
import pl.velvolin.tracker.trackers.pages.PostingConfirmTrackPage;
import pl.velvolin.tracker.trackers.pages.UnloggedConfirmTrackPage;

public class PostAdSuccessFragment extends Fragment {

    private static final String KEY_MAIL = "mail";
    private static final String KEY_CATEGORY_ID = "categoryId";
    private static final String KEY_IS_EDITING = "isEditing";
    private static final String KEY_IS_LOGGED = "isLogged";
    /**
     * Arguments carry the personal data as a Serializable under this key, while saved state stores
     * it as a Bundle under KEY_PERSONAL_DATA; onCreate reads whichever matches its source.
     */
    private static final String KEY_PERSONAL_POST_DATA = "personalPostData";
    private static final String KEY_PAYMENT_URL = "paymentUrl";
    private static final String KEY_PAYMENT_SHOWED = "paymentShowed";
    private static final String KEY_PERSONAL_DATA = "personalData";

    protected TextView postAdSuccessConfirmationView;
    protected TextView postAdSuccessThanksView;
    protected TextView postNextLink;
    protected TextView postNextInCategoryLink;
    protected View backToAds;
    protected View backToHP;
    protected TextView mailView;
    protected View messageContainer;
    protected View emailContainer;
    protected String mail;
    protected String categoryId;
    /**
     * Filled from getBoolean, which gives false when a key is missing, and used as plain booleans
     * in onActivityCreated and onSaveInstanceState.
     */
    protected Boolean isEditing;
    protected Boolean isLogged;
    protected String paymentUrl;
    protected PersonalPostData mPersonalData;

    /**
     * Written to saved state and restored in onCreate, so a recreated fragment remembers that the
     * payment page was already opened.
     */
    protected boolean paymentFormShowed = false;

    /**
     * No payment URL is stored here, so getString in onCreate yields null and onActivityCreated
     * never opens the payment page.
     */
    public static PostAdSuccessFragment newInstance(String categoryId, String mail, PersonalPostData personalPostData,
                                                    boolean isEditing, boolean isLogged) {
        PostAdSuccessFragment fragment = new PostAdSuccessFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MAIL, mail);
        args.putString(KEY_CATEGORY_ID, categoryId);
        args.putBoolean(KEY_IS_EDITING, isEditing);
        args.putBoolean(KEY_IS_LOGGED, isLogged);
        args.putSerializable(KEY_PERSONAL_POST_DATA, personalPostData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-null paymentUrl makes onActivityCreated open the payment page in a WebViewActivity the
     * first time it runs.
     */
    public static PostAdSuccessFragment newInstance(String categoryId, String mail, PersonalPostData personalPostData,
                                                    boolean isEditing, boolean isLogged, String paymentUrl) {
        PostAdSuccessFragment fragment = new PostAdSuccessFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MAIL, mail);
        args.putString(KEY_CATEGORY_ID, categoryId);
        args.putBoolean(KEY_IS_EDITING, isEditing);
        args.putBoolean(KEY_IS_LOGGED, isLogged);
        args.putString(KEY_PAYMENT_URL, paymentUrl);
        args.putSerializable(KEY_PERSONAL_POST_DATA, personalPostData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore, paymentUrl is not read back and stays null, so onActivityCreated does not
        // open the payment page again.
        if(savedInstanceState != null){
            categoryId = savedInstanceState.getString(KEY_CATEGORY_ID);
            mail = savedInstanceState.getString(KEY_MAIL);
            // Saved state holds the personal data as the Bundle produced by toBundle, so it is
            // rebuilt through the constructor rather than cast from a Serializable.
            mPersonalData =  new PersonalPostData(savedInstanceState.getBundle(KEY_PERSONAL_DATA));
            isEditing = savedInstanceState.getBoolean(KEY_IS_EDITING);
            isLogged = savedInstanceState.getBoolean(KEY_IS_LOGGED);
            paymentFormShowed = savedInstanceState.getBoolean(KEY_PAYMENT_SHOWED);
        } else {
            // First creation: values come only from the factory arguments.
            Bundle args = getArguments();
            if (args != null) {
                categoryId = args.getString(KEY_CATEGORY_ID);
                mail = args.getString(KEY_MAIL);
                isEditing = args.getBoolean(KEY_IS_EDITING);
                isLogged = args.getBoolean(KEY_IS_LOGGED);
                mPersonalData = (PersonalPostData) args.getSerializable(KEY_PERSONAL_POST_DATA);
                paymentUrl = args.getString(KEY_PAYMENT_URL);

            }

            // Reached only on a first creation, not on restore, so a rotation does not report
            // again; new posts are reported, edits are not, and only when the configured label is
            // non-null and non-empty.
            if(!isEditing && Config.getConfiguration().gaConfig.gcpAlphanumericalLabel != null && !Config.getConfiguration().gaConfig.gcpAlphanumericalLabel.equals(""))
                AdWordsConversionReporter.reportWithConversionId(getActivity().getApplicationContext(),
                        Config.getConfiguration().gaConfig.gcpPage, Config.getConfiguration().gaConfig.gcpAlphanumericalLabel, "0.000000", true);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CATEGORY_ID, categoryId);
        outState.putString(KEY_MAIL, mail);
        outState.putBoolean(KEY_IS_EDITING, isEditing);
        outState.putBoolean(KEY_IS_LOGGED, isLogged);
        // Stored as a Bundle under KEY_PERSONAL_DATA, the key onCreate reads on restore.
        outState.putBundle(KEY_PERSONAL_DATA, mPersonalData.toBundle());
        outState.putBoolean(KEY_PAYMENT_SHOWED, paymentFormShowed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks views up; texts, visibility and listeners are set in onActivityCreated, which
        // runs after this method, so the fields are non-null there.
        View mLayout = inflater.inflate(R.layout.fragment_postad_success, container, false);
        postNextInCategoryLink = (TextView) mLayout.findViewById(R.id.postNextInCategory);
        postNextLink = (TextView) mLayout.findViewById(R.id.postNext);
        postAdSuccessThanksView = (TextView) mLayout.findViewById(R.id.postadSuccessThanks);
        postAdSuccessConfirmationView = (TextView) mLayout.findViewById(R.id.postadSuccessConfirmation);
        messageContainer = mLayout.findViewById(R.id.messageContainer);
        emailContainer = mLayout.findViewById(R.id.emailContainer);
        mailView = (TextView) mLayout.findViewById(R.id.mail);
        backToAds = mLayout.findViewById(R.id.backToAds);
        backToHP = mLayout.findViewById(R.id.backToHP);
        return mLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is set before the payment page starts, so this fragment does not open it a
        // second time. The views below are set up in both cases, so they are ready on return.
        if(paymentUrl != null && !paymentFormShowed){
            paymentFormShowed = true;
            WebViewActivity.startWebViewActivity(getActivity(), paymentUrl, getString(R.string.promotion_multipay_title));
        }
        {
            String successString;
            // Editing shows the edit confirmation and hides the post-in-category link; a logged
            // new post gets the logged confirmation and thanks; an unlogged new post sets only the
            // thanks text, and the confirmation view keeps its layout text.
            if (isEditing) {
                successString = getString(R.string.postad_thank_you);
                postNextInCategoryLink.setVisibility(View.GONE);
                postAdSuccessConfirmationView.setText(R.string.postad_edit_success_info);
            } else {
                if (isLogged) {
                    postAdSuccessConfirmationView.setText(R.string.postad_succes_confirmation);
                    successString = getString(R.string.postad_success_thanks_logged);
                } else {
                    successString = getString(R.string.postad_success_thanks);
                }

            }
            postAdSuccessThanksView.setText(successString);

            // Example: a new post by an unlogged user gets the app background on the message
            // container and shows the email taken from the "email" entry of the personal data
            // params, not from the mail field.
            if (isEditing || isLogged) {
                postAdSuccessThanksView.setTextColor(getResources().getColor(R.color.app_background));
                emailContainer.setVisibility(View.GONE);
            } else {
                messageContainer.setBackgroundResource(R.color.app_background);
                emailContainer.setVisibility(View.VISIBLE);
                mailView.setText(mPersonalData.params.get("email"));
            }

            postNextLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //close this activity
                    getActivity().finish();
                    PostAdActivity.startPostAdActivity(getActivity(), mPersonalData);
                }
            });

            // The post-in-category link stays only when the category is found and allows adding;
            // otherwise it is hidden, and when editing it was already hidden above.
            Category targetCategory = Categories.findCategory(getActivity(), categoryId);

            if (targetCategory != null && targetCategory.isAddingCategory()) {
                postNextInCategoryLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //close this activity
                        getActivity().finish();
                        PostAdActivity.startPostAdActivity(getActivity(), categoryId, mPersonalData);
                    }
                });
            } else {
                postNextInCategoryLink.setVisibility(View.GONE);
            }

            backToAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //go to ads list
                    MainActivity.startActivityWithRouteToMyOlx(getActivity());
                }
            });

            // The ads-list link is hidden right after getting its listener, leaving the home link
            // as the visible way back.
            backToAds.setVisibility(View.GONE);
            backToHP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.startActivityWithClearTop(
                            getActivity());
                }
            });

            // Tracking runs only when there is no saved state, so a recreated screen is not
            // counted twice: edits track the editing page and the "edited" event, logged and
            // unlogged posts each track their own confirmation page and event.
            if (savedInstanceState == null) {
                if (isEditing) {
                    Trackers.track(EditingConfirmTrackPage.class, getActivity());
                    Trackers.trackEvent(getActivity(), "edited");
                } else if (isLogged) {
                    Trackers.track(PostingConfirmTrackPage.class, getActivity());
                    Trackers.track(PostAdLoggedEvent.class, getActivity());
                } else {
                    Trackers.track(UnloggedConfirmTrackPage.class, getActivity());
                    Trackers.track(PostAdNotLoggedEvent.class, getActivity());
                }
            }
        }
    }
}
