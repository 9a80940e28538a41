/*
 * Shows one advert's details inside a host activity. Factory methods pack the advert, an optional
 * message, a position and flags into the arguments; onCreate reads them or a saved state, and
 * onActivityCreated either renders the advert through AdDetailsHolder or shows a progress bar
 * until setAdData supplies one. The call and SMS buttons fetch the phone number with loader 0 on
 * first use and cache it, so later taps go straight to the call dialog, dialer or SMS intent. An
 * AdViewTask started in onStart fetches the view count until one arrives, a scroll listener gives
 * the photo a parallax shift, and the options menu shows observe and share items depending on
 * ownership and message.
 */
package pl.velvolin.fragments.advert;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.activities.AdActivity;
import pl.velvolin.activities.ContactActivity;
import pl.velvolin.activities.GalleryActivity;
import pl.velvolin.activities.SingleAdActivity;
import pl.velvolin.activities.ToolbarHolder;
import pl.velvolin.activities.UserAdsActivity;
import pl.velvolin.activities.myadslists.MyAdDetailsActivity;
import pl.velvolin.config.AppConfig;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.Ad;
import pl.velvolin.data.AdItem;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.UserNameManager;
import pl.velvolin.fragments.myaccount.TransparentActionBarHelper;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.helpers.IntentOpenHelper;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.tasks.AdViewTask;
import pl.velvolin.logic.tasks.PhoneNumberLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.services.ObserveAdIntentService;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.events.CallEvent;
import pl.velvolin.tracker.trackers.events.MessageEvent;
import pl.velvolin.tracker.trackers.events.MessageingEvent;
import pl.velvolin.tracker.trackers.events.SmsEvent;
import pl.velvolin.tracker.trackers.pages.AdViewTrackPage;
import pl.velvolin.tracker.trackers.pages.GalleryViewTrackPage;
import pl.velvolin.widgets.NotifyingScrollView;

/**
 * Receives the view count through OnAdViewTaskFinishedListener and the phone number list through
 * LoaderCallbacks; its own onClick handles only the apply button and the message banner, while
 * call, SMS, message and manage go through contactButtonsListener.
 */
public class BaseAdFragment extends Fragment implements View.OnClickListener, AdViewTask.OnAdViewTaskFinishedListener,
        LoaderManager.LoaderCallbacks<TaskResponse<List<String>>>
{

    /**
     * Callback contract carrying an advert's new observed flag together with its position.
     */
    public interface ObservedAdChangeListener
    {
        void onObservedAdChange(boolean observed, int position);
    }

    /**
     * Argument keys; ARGS_ADVERT_KEY and ARGS_ADVERT_MEESAGE_KEY are also the keys of the
     * saved-instance bundle, so renaming them affects both.
     */
    private static final String ARGS_NEXT_EXISTS_KEY = "nextExists";
    private static final String ARGS_TRACK_EVENT_KEY = "TrackEeventKey";
    private static final String ARGS_ADVERT_KEY = "advertKey";
    private static final String ARGS_ADVERT_MEESAGE_KEY = "advertMessageKey";
    private static final String ARGS_ADVERT_POSITION_KEY = "advertPositionKey";
    private static final String ARGS_OPENED_FROM_CATEGORY_KEY = "fromCategoryOpened";
    private static final String ARGS_IS_OWN_KEY = "isOwn";

    /**
     * Advert being shown; null in a fragment from newInstanceLoading until setAdData runs, which
     * is why most view code checks it first.
     */
    protected Ad ad;

    /**
     * Bound to the main looper; onLoadFinished posts the dialog or SMS step through it instead of
     * running it inside the loader callback.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Restored from saved state, but onCreate then overwrites it from the arguments whenever
     * arguments exist.
     */
    protected int position;

    /**
     * Becomes true once AdViewTask reports, after which onStart stops requesting the count; saved
     * and restored together with viewsCountValue.
     */
    protected boolean viewsCountFetched = false;
    /**
     * When true, phoneValue and phoneTitle hold the loaded number and the call and SMS buttons
     * skip the loader.
     */
    private boolean phoneFetchedSuccessfully = false;
    protected String viewsCountValue;
    /**
     * Mirrors the last value passed to setDownloadErrorVisible.
     */
    private boolean inErrorState = false;

    private boolean trackEvents = false;

    private boolean openedFromCategory = false;

    /**
     * True from onDestroyView until the next onCreateView; only written to the Crashlytics log
     * when a layout callback finds the holder gone.
     */
    private boolean afterDestroyView = false;

    /**
     * Own adverts hide the whole contact bar, the call, SMS and message buttons and the observe
     * menu item, and the holder is switched to its own-advert look.
     */
    private boolean isOwn;

    /**
     * Set at the end of onActivityCreated and not reset in this class; public so callers can see
     * that the views are wired.
     */
    public boolean viewCreated = false;

    /**
     * Null until onPrepareOptionsMenu runs, so setObservedMenuItemBaseOnAd returns early before
     * the menu exists.
     */
    private MenuItem observedMenuItem;

    private ShareActionProvider mShareActionProvider;

    /**
     * Read from the arguments with a default of true, so it is true for fragments from
     * newInstanceLoading or the own/message factory.
     */
    protected boolean hasNext;
    private View adPhotoContainer;

    /**
     * Created only when the host activity is a ToolbarHolder; getAlphaFactorBaseOnScroll and
     * setAlphaFactorOnBarView need that kind of host.
     */
    protected TransparentActionBarHelper transparencyActionBarHelper;

    /**
     * Registered on the details scroll view in onActivityCreated; each scroll change hands the new
     * vertical offset to animateNow.
     */
    NotifyingScrollView.OnScrollChangedListener scrollParalaxListener = new NotifyingScrollView.OnScrollChangedListener()
    {
        @Override
        public void onScrollChanged(ScrollView who, int l, int verticalScrollOrigin, int oldl, int oldt)
        {
            animateNow(verticalScrollOrigin);
        }
    };

    /**
     * Given to the image adapter; a tapped photo tracks a gallery page view and opens the gallery
     * on the images list at that index.
     */
    AdDetailsHolder.OpenGalleryListener openGalleryListener = new AdDetailsHolder.OpenGalleryListener()
    {
        @Override
        public void onPhotoPressed(int position)
        {
            Trackers.track(GalleryViewTrackPage.class, getActivity());
            GalleryActivity.startGalleryActivity(getActivity(), images, position);
        }
    };

    private AdDetailsHolder detailsHolder;

    private View adContent;

    private View callBtn;
    private View messageBtn;
    private View manageBtn;
    /**
     * Built from the advert in fillViewsBasedOnAd; setImageViewAdapter does nothing while it is
     * null.
     */
    private ArrayList<String> images;
    /**
     * Optional message shown with the advert; with text it replaces the contact bar with a banner,
     * and whenever it is non-null the observe and share menu items are hidden.
     */
    protected AdItem.Message message;

    private View contactBtnsContainer;
    private TextView btnMsgLabel;
    private View smsBtn;
    private View messageContainer;
    private TextView infoMessage;
    /**
     * First number returned by the loader, used for dialing and SMS; phoneTitle joins all numbers
     * with ", ", so ["111", "222"] gives "111, 222".
     */
    private String phoneValue;
    private String phoneTitle;


    /**
     * Placeholder with only a position: ad stays null so the progress bar shows until setAdData,
     * and the flags fall to their defaults (hasNext true, openedFromCategory true, trackEvents
     * false, isOwn false).
     */
    public static BaseAdFragment newInstanceLoading(int position)
    {
        BaseAdFragment fragment = new BaseAdFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGS_ADVERT_POSITION_KEY, position);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static BaseAdFragment newInstance(Ad advert, int position, boolean nextExists,
                                             boolean trackEvents, boolean openedFromCategory)
    {
        return newInstance(advert, null, position, nextExists, trackEvents, openedFromCategory);
    }

    /**
     * Stores no position, so position reads 0, and records whether the advert is the user's own.
     */
    public static BaseAdFragment newInstance(Ad advert, AdItem.Message adMessage, boolean isOwn)
    {
        BaseAdFragment fragment = new BaseAdFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGS_ADVERT_KEY, advert);
        arguments.putParcelable(ARGS_ADVERT_MEESAGE_KEY, adMessage);
        arguments.putBoolean(ARGS_IS_OWN_KEY, isOwn);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static BaseAdFragment newInstance(Ad advert, AdItem.Message adMessage, int position, boolean nextExists,
                                             boolean trackEvents, boolean openedFromCategory)
    {
        BaseAdFragment fragment = new BaseAdFragment();
        Bundle arguments = prepareArguments(advert, adMessage, position, nextExists, trackEvents, openedFromCategory);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Shared bundle builder, protected for subclasses; the message key is written only for a
     * non-null message, so onCreate's containsKey check leaves message null otherwise.
     */
    protected static Bundle prepareArguments(Ad advert, AdItem.Message adMessage, int position, boolean nextExists,
                                             boolean trackEvents, boolean openedFromCategory)
    {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGS_ADVERT_KEY, advert);
        arguments.putInt(ARGS_ADVERT_POSITION_KEY, position);
        arguments.putBoolean(ARGS_NEXT_EXISTS_KEY, nextExists);
        arguments.putBoolean(ARGS_TRACK_EVENT_KEY, trackEvents);
        arguments.putBoolean(ARGS_OPENED_FROM_CATEGORY_KEY, openedFromCategory);
        if (adMessage != null)
        {
            arguments.putParcelable(ARGS_ADVERT_MEESAGE_KEY, adMessage);
        }
        return arguments;
    }

    /**
     * Saved state wins over arguments for the advert and message, so an advert delivered later by
     * setAdData survives recreation even though the arguments never held it; position and flags
     * are read from the arguments afterwards whenever they exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (savedInstanceState != null)
        {
            restoreState(savedInstanceState);
        }
        else if (arguments != null)
        {
            ad = arguments.getParcelable(ARGS_ADVERT_KEY);
            if (arguments.containsKey(ARGS_ADVERT_MEESAGE_KEY))
            {
                message = arguments.getParcelable(ARGS_ADVERT_MEESAGE_KEY);
            }
        }
        if (arguments != null)
        {
            position = arguments.getInt(ARGS_ADVERT_POSITION_KEY);
            hasNext = arguments.getBoolean(ARGS_NEXT_EXISTS_KEY, true);
            trackEvents = arguments.getBoolean(ARGS_TRACK_EVENT_KEY, false);
            openedFromCategory = arguments.getBoolean(ARGS_OPENED_FROM_CATEGORY_KEY, true);
            isOwn = arguments.getBoolean(ARGS_IS_OWN_KEY, false);
        }
    }

    /**
     * Restores the cached view count, phone data, advert and message; viewCounted is read only
     * when present, so viewsCountFetched otherwise keeps its false default.
     */
    protected void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("viewCounted"))
            {
                viewsCountFetched = savedInstanceState.getBoolean("viewCounted");
            }
            viewsCountValue = savedInstanceState.getString("viewCountValue");
            phoneFetchedSuccessfully = savedInstanceState.getBoolean("phoneFetchedSuccessfully");
            phoneValue = savedInstanceState.getString("phoneValue");
            phoneTitle = savedInstanceState.getString("phoneTitle");
            position = savedInstanceState.getInt("position");
            ad = savedInstanceState.getParcelable(ARGS_ADVERT_KEY);
            message = savedInstanceState.getParcelable(ARGS_ADVERT_MEESAGE_KEY);
        }
    }

    /**
     * Keys here must stay in step with those read back in restoreState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARGS_ADVERT_KEY, ad);
        outState.putParcelable(ARGS_ADVERT_MEESAGE_KEY, message);

        outState.putBoolean("viewCounted", viewsCountFetched);
        outState.putString("viewCountValue", viewsCountValue);
        outState.putBoolean("phoneFetchedSuccessfully", phoneFetchedSuccessfully);
        outState.putString("phoneValue", phoneValue);
        outState.putString("phoneTitle", phoneTitle);
        outState.putInt("position", position);
    }

    /**
     * Only finds views and wires the retry button; filling them waits for onActivityCreated.
     * Resetting afterDestroyView marks the newly created view as live.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_ad_new, container, false);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
        adRetryContainer = view.findViewById(R.id.adRetry);
        // The retry panel starts hidden; setDownloadErrorVisible(true) is what reveals it.
        adRetryContainer.setVisibility(View.GONE);
        adRetryBtn = (Button) adRetryContainer.findViewById(R.id.adRetryBtn);
        adPhotoContainer = view.findViewById(R.id.ad_container);
        adRetryBtn.setOnClickListener(retryListener);
        adContent = view.findViewById(R.id.adContent);
        detailsHolder = new AdDetailsHolder(view);

        callBtn = view.findViewById(R.id.btnCall);
        messageBtn = view.findViewById(R.id.btnMsg);
        manageBtn = view.findViewById(R.id.btnManage);
        btnMsgLabel = (TextView) view.findViewById(R.id.btnMsgLabel);
        contactBtnsContainer = view.findViewById(R.id.contactBtnsContainer);
        messageContainer = view.findViewById(R.id.messageContainer);
        infoMessage = (TextView) view.findViewById(R.id.message);
        smsBtn = view.findViewById(R.id.btnSendSms);

        afterDestroyView = false;
        return view;
    }

    /**
     * The image loader is initialised before rendering because the holder loads photos while it
     * renders.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ImageLoaderInitializer.initImageLoaderIfNotInited(getActivity());
        // With an advert already known from arguments or saved state, render at once; otherwise
        // keep the progress bar until setAdData.
        if (ad != null)
        {
            loadingProgress.setVisibility(View.GONE);
            adContent.setVisibility(View.VISIBLE);
            adRetryContainer.setVisibility(View.GONE);
            fillViewsBasedOnAd();
        }
        else
        {
            loadingProgress.setVisibility(View.VISIBLE);
            adContent.setVisibility(View.GONE);
        }

        Activity activity = getActivity();
        if (activity instanceof ToolbarHolder)
        {
            transparencyActionBarHelper = new TransparentActionBarHelper(detailsHolder.scrollView,
                    ((ToolbarHolder) activity).getToolbar(), getActivity());
        }
        viewCreated = true;
        detailsHolder.scrollView.addOnScrollChangedListener(scrollParalaxListener);
    }

    /**
     * The bar has no height before layout, so the measurement waits for the next global layout
     * pass; that height becomes the bottom padding of the scroll content so its end is not hidden
     * under the bar, and the listener removes itself so this runs once per call.
     */
    private void refreshContactButtonsContainerHeight()
    {
        ViewTreeObserver vto = contactBtnsContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                int buttonsHeight = contactBtnsContainer.getHeight();
                if (detailsHolder != null)
                {
                    // Only in SingleAdActivity is the bar alpha recomputed from the current
                    // scroll; animateNow then reapplies the parallax offset for the present scroll
                    // position.
                    if (getActivity() instanceof SingleAdActivity)
                    {
                        setAlphaFactorOnBarView(getAlphaFactorBaseOnScroll());
                    }
                    ;
                    animateNow(detailsHolder.scrollView.getScrollY());

                    detailsHolder.scrollViewInternalLayout.setPadding(0, 0, 0, buttonsHeight);
                }

                ViewUtils.removeOnGlobalLayoutListener(contactBtnsContainer, this);
            }
        });
    }

    /**
     * Requires transparencyActionBarHelper, which exists only under a ToolbarHolder host.
     */
    public float getAlphaFactorBaseOnScroll()
    {
        return transparencyActionBarHelper.getAlphaBaseOnScroll();
    }

    public void setAlphaFactorOnBarView(float alphaFactor)
    {
        transparencyActionBarHelper.setAlphaOnBarView(alphaFactor);
    }


    /**
     * Pushes the photo down by the scroll divided by 1.9 while the content moves up by the full
     * scroll, so the photo rises at roughly half speed; a scroll of 190 px gives a 100 px
     * translation, a net upward move of 90 px. Float division keeps fractions: 10 px gives about
     * 5.26 px.
     */
    protected synchronized void animateNow(int tScroll)
    {
        float paralaxFactor = 1.9F;
        float offset = tScroll / paralaxFactor;
        ViewHelper.setTranslationY(adPhotoContainer, offset);
    }

    /**
     * Rechecked on every resume so the star icon follows ObservedAdsManager.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        recheckIfFavourited();
    }

    /**
     * Overwrites ad.isObserved with the value from ObservedAdsManager before updating the icon;
     * does nothing without an advert.
     */
    public void recheckIfFavourited()
    {
        if (ad != null)
        {
            boolean isFavorited = ObservedAdsManager.isFavorited(ad.id);
            ad.isObserved = isFavorited;
            setObservedMenuItemBaseOnAd();
        }
    }

    /**
     * Entry point for the loading placeholder; it touches the progress bar and content view, so
     * onCreateView must already have run. The content fades in from alpha 0 to 1.
     */
    public void setAdData(Ad advert)
    {
        ad = advert;
        loadingProgress.setVisibility(View.GONE);
        adContent.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(adContent, "alpha", 0, 1).start();
        fillViewsBasedOnAd();
    }

    /**
     * Renders the holder, then sets the contact UI in layers: apply label versus call/SMS/message
     * buttons, then message banner versus contact bar, then ownership overrides. It calls
     * getView(), so it needs a created view.
     */
    private void fillViewsBasedOnAd()
    {
        if (ad == null || ad.photos == null)
        {
            Log.d("no photos", "test");
        }
        images = Helpers.getPhotosListFromAd(ad);
        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());

        detailsHolder.render(ad, new OnClickListenerForAd(getActivity(), ad));
        // Photos get their adapter now only on the visible page; other pages receive it later from
        // setUserVisibleHint(true).
        if (getUserVisibleHint())
        {
            setImageViewAdapter();
        }
        detailsHolder.generateParamsViewsInLayout(inflater, ad);
        detailsHolder.generaterExternalPartnerInfo(getActivity(), inflater, ad);
        setObservedMenuItemBaseOnAd();
        // A count fetched earlier or restored is shown at once; otherwise onAdViewTaskFinished
        // fills it in when the task returns.
        if (viewsCountValue != null)
        {
            detailsHolder.setViewCount(getString(R.string.views) + ": " + viewsCountValue);
        }
        if (isOwn)
        {
            detailsHolder.setToOwn();
        }

        TextView notificationText = (TextView) getView().findViewById(R.id.call_notification_text);
        if (notificationText != null)
        {
            notificationText.setText(String.format(getString(R.string.call_notificaiton), "OLX.com." + AppConfig.getCountry()));
        }

        if (AppConfig.LANGUAGE_VERSION != LanguageVersionType.IN)
        {
            Drawable drawable = getResources().getDrawable(R.drawable.envelope_green_small);
            drawable.setColorFilter(getResources().getColor(R.color.ad_msg_button_text), PorterDuff.Mode.SRC_ATOP);
            btnMsgLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        // Without an apply label, call and SMS need a phone and a foreign advert, and the message
        // button needs email, gg or skype contact and a foreign advert.
        if (ad.apply_btn_label == null)
        {
            if (isOwn || !ad.has_phone)
            {
                callBtn.setVisibility(View.GONE);
                smsBtn.setVisibility(View.GONE);
            }
            else
            {
                callBtn.setOnClickListener(contactButtonsListener);
                smsBtn.setOnClickListener(contactButtonsListener);

            }

            if (isOwn || (!ad.has_email && !ad.has_gg && !ad.has_skype))
            {
                messageBtn.setVisibility(View.GONE);
            }
            else
            {
                messageBtn.setOnClickListener(contactButtonsListener);
            }
        }
        else
        {
            btnMsgLabel.setText(ad.apply_btn_label);
            // With an apply label the message button is routed to this class's onClick, which
            // opens ad.apply_url only when that URL is non-empty.
            messageBtn.setOnClickListener(this);
            callBtn.setVisibility(View.GONE);
        }

        // An empty or missing message keeps the contact bar and pads for its height; a message
        // with text swaps in the HTML banner and pads for the banner instead.
        if (message == null || TextUtils.isEmpty(message.text))
        {
            refreshContactButtonsContainerHeight();
        }
        else
        {
            contactBtnsContainer.setVisibility(View.GONE);
            messageContainer.setVisibility(View.VISIBLE);
            messageContainer.setOnClickListener(this);
            infoMessage.setText(Html.fromHtml(message.text));
            refreshMessageTreeObserver();
        }

        String numericUserId = UserNameManager.getNumericUserId();

        // These checks come last so they override the visibility set above: own adverts lose the
        // whole bar, and when the signed-in numeric id equals the advert's author the message and
        // call buttons give way to a manage button.
        if (isOwn)
        {
            contactBtnsContainer.setVisibility(View.GONE);
        }
        else if (numericUserId != null && numericUserId.equals(ad.numericUserId))
        {
            messageBtn.setVisibility(View.GONE);
            callBtn.setVisibility(View.GONE);
            manageBtn.setVisibility(View.VISIBLE);
            manageBtn.setOnClickListener(contactButtonsListener);
        }

        // supportInvalidateOptionsMenu makes onPrepareOptionsMenu run again, now with the advert
        // available for the share intent and star icon.
        setObservedMenuItemBaseOnAd();
        getActivity().supportInvalidateOptionsMenu();
    }


    /**
     * Does nothing until the holder, photo list and advert all exist, so calls from
     * setUserVisibleHint before rendering or after onDestroyView have no effect.
     */
    public void setImageViewAdapter()
    {
        if (detailsHolder != null && images != null && ad != null)
        {
            detailsHolder.prepareImageViewAdapter(getActivity(), images, ad, openGalleryListener);
        }
    }

    /**
     * Same deferred measurement as the contact bar but with the banner's height; if the view was
     * destroyed before layout, the holder is null and only afterDestroyView is logged.
     */
    public void refreshMessageTreeObserver()
    {
        ViewTreeObserver vto2 = messageContainer.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                int buttonsHeight = messageContainer.getHeight();
                if (detailsHolder != null)
                {
                    detailsHolder.scrollViewInternalLayout.setPadding(0, 0, 0, buttonsHeight);
                }
                else
                {
                    Crashlytics.log("afterDestroyView: " + String.valueOf(afterDestroyView));
                }
                ViewUtils.removeOnGlobalLayoutListener(messageContainer, this);
            }
        });
    }

    /**
     * Clearing the holder lets layout callbacks and setImageViewAdapter tell that the view is
     * gone.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        afterDestroyView = true;
        detailsHolder = null;
    }

    /**
     * The banner's link opens the user-ads list with an empty title and a null last argument; a
     * banner without a link does nothing.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnMsg:
                if (ad.apply_btn_label != null && !TextUtils.isEmpty(ad.apply_url))
                {
                    Intent webIntent = IntentOpenHelper.generateShowWebIntent(ad.apply_url);
                    startActivity(webIntent);
                }
                break;
            case R.id.messageContainer:
                if (message.link != null)
                {
                    UserAdsActivity.startActivity(getActivity(), "", message.link, null);
                }
                break;
        }
    }

    private Button adRetryBtn;
    private View adRetryContainer;

    /**
     * Acts only under an AdActivity host: returns the screen to the loading state and asks the
     * activity to fetch again.
     */
    View.OnClickListener retryListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            FragmentActivity parent = getActivity();
            if (parent != null && parent instanceof AdActivity)
            {
                setDownloadErrorVisible(false);
                ((AdActivity) parent).requestNewDataFetch();
            }
        }
    };

    /**
     * Call and SMS start the phone fetch before sending their tracking event; the message button
     * sends two tracking events and opens the contact screen; manage opens the owner's advert
     * details.
     */
    private View.OnClickListener contactButtonsListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.btnSendSms:
                    fetchNumberAndOpenSMSCreator();
                    new SmsEvent().setAdId(ad.id).track(getActivity());
                    break;
                case R.id.btnCall:
                    fetchNumberAndShowPhoneDialog();
                    new CallEvent().setAdId(ad.id).track(getActivity());
                    break;
                case R.id.btnMsg:
                    new MessageEvent(ad.id).track(getActivity());
                    Trackers.track(MessageingEvent.class, getActivity());
                    ContactActivity.openContactActivity(getActivity(), ad);
                    break;
                case R.id.btnManage:
                    MyAdDetailsActivity.startActivity(getActivity(), ad.id);
                    break;
            }
        }
    };

    /**
     * The "showDialog" false argument makes the loader flow finish with the SMS intent rather than
     * the call dialog; restartLoader on id 0 drops any earlier load so each tap issues a fresh
     * request.
     */
    private void fetchNumberAndOpenSMSCreator()
    {
        if (phoneFetchedSuccessfully)
        {
            createAndStartSmsCreation();
        }
        else
        {
            Bundle args = new Bundle();
            args.putBoolean("showDialog", false);
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    /**
     * Null arguments skip setShowDialog, leaving the loader's own setting, which onLoadFinished
     * reads back to choose between the call dialog and SMS.
     */
    private void fetchNumberAndShowPhoneDialog()
    {
        if (phoneFetchedSuccessfully)
        {
            createAndShowCallDialogFragment(phoneValue, phoneTitle);
        }
        else
        {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Skipped when there is no FragmentManager; the IN language version dials directly, other
     * versions show CallDialogFragment with the number, joined title, username and advert id.
     */
    private void createAndShowCallDialogFragment(String phoneNo, String title)
    {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null)
        {
            if (AppConfig.LANGUAGE_VERSION == LanguageVersionType.IN)
            {
                startDialActivity(phoneNo);
            }
            else
            {
                CallDialogFragment.newInstance(phoneNo, title, ad.username, ad.id).show(fragmentManager, "CallDialogFragment");
            }
        }
    }

    protected void startDialActivity(String phoneNo)
    {
        Intent callIntent = IntentOpenHelper.generateDialIntent(phoneNo);
        startActivity(callIntent);
    }

    /**
     * A device without an SMS handler throws ActivityNotFoundException, which is caught so the tap
     * simply has no effect.
     */
    private void createAndStartSmsCreation()
    {
        try
        {
            Intent smsIntent = IntentOpenHelper.generateSMSMessageIntent(phoneValue);
            startActivity(smsIntent);
        }
        catch (ActivityNotFoundException e)
        {

        }
    }

    /**
     * Content is hidden in both states; only setAdData or onActivityCreated make it visible again.
     * true shows the retry panel, false returns to the loading spinner.
     */
    public void setDownloadErrorVisible(boolean showError)
    {

        inErrorState = showError;
        if (showError)
        {
            loadingProgress.setVisibility(View.GONE);
            adContent.setVisibility(View.GONE);
            adRetryContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            loadingProgress.setVisibility(View.VISIBLE);
            adContent.setVisibility(View.GONE);
            adRetryContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The view count is requested on each start until one arrives; an advert that is still null is
     * skipped.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (ad != null && !viewsCountFetched)
        {
            new AdViewTask(ad.id, this).execute();
        }
    }

    /**
     * The count is stored even when detached so it is saved and shown by the next render; the
     * holder text is updated only while the fragment is added.
     */
    @Override
    public void onAdViewTaskFinished(String viewsCountValue)
    {
        this.viewsCountValue = viewsCountValue;
        viewsCountFetched = true;

        if (isAdded())
        {
            detailsHolder.setViewCount(getString(R.string.views) + ": " + viewsCountValue);
        }
    }

    /**
     * The id is not checked because only loader 0 is used here; ad must be non-null since its id
     * is read.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Loader<TaskResponse<List<String>>> onCreateLoader(int id, Bundle args)
    {
        PhoneNumberLoader phoneLoader = new PhoneNumberLoader(getActivity(), ad.id);
        if (args != null && args.containsKey("showDialog"))
        {
            phoneLoader.setShowDialog(args.getBoolean("showDialog"));
        }

        return phoneLoader;
    }

    /**
     * An error with no cached number shows a toast. Otherwise the showDialog choice is read before
     * destroyLoader(0) releases the loader, the number is cached, and the follow-up is posted to
     * the main handler so it runs outside the loader callback, where committing a fragment
     * transaction such as showing a dialog is not allowed.
     */
    @Override
    public void onLoadFinished(Loader<TaskResponse<List<String>>> loader, TaskResponse<List<String>> data)
    {
        if (data.error != null && !phoneFetchedSuccessfully)
        {
            phoneFetchedSuccessfully = false;
            Toast.makeText(getActivity(), getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();
        }
        else
        {
            final boolean setShowDialog = ((PhoneNumberLoader) loader).shouldShowDialog();
            getLoaderManager().destroyLoader(0);
            phoneFetchedSuccessfully = true;
            // Relies on the list holding at least one number.
            phoneValue = data.data.get(0);
            phoneTitle = TextUtils.join(", ", data.data);
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (setShowDialog)
                    {
                        createAndShowCallDialogFragment(phoneValue, phoneTitle);
                    }
                    else
                    {
                        createAndStartSmsCreation();
                    }
                }
            });
        }
    }

    private ProgressBar loadingProgress;

    /**
     * Nothing holds loader data, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader loader)
    {

    }

    /**
     * The menu is cleared and inflated anew each time, so observedMenuItem always refers to the
     * current menu. Observe is hidden for own adverts or with a message; share is shown only
     * without a message, and gets its intent only once the advert is known.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();
        if (getActivity() != null)
        {
            getActivity().getMenuInflater().inflate(R.menu.menu_ad_details, menu);
            observedMenuItem = menu.findItem(R.id.action_observe);
            if (isOwn || message != null)
            {
                observedMenuItem.setVisible(false);
            }
            else
            {
                setObservedMenuItemBaseOnAd();
                observedMenuItem.setVisible(true);
            }
            MenuItem shareItem = menu.findItem(R.id.action_share);

            if (message == null)
            {
                shareItem.setVisible(true);
            }
            else
            {
                shareItem.setVisible(false);
            }
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

            if (mShareActionProvider != null && ad != null)
            {
                mShareActionProvider.setShareIntent(IntentOpenHelper.generateShareText(getActivity(), ad.title, ad.url));
            }
        }
    }

    /**
     * Returns early before the menu or advert exists; otherwise picks one of two star drawables
     * from ad.isObserved.
     */
    private void setObservedMenuItemBaseOnAd()
    {
        if (ad == null || observedMenuItem == null)
        {
            return;
        }

        if (ad.isObserved)
        {
            observedMenuItem.setIcon(R.drawable.gallery_star_uselected);
        }
        else
        {
            observedMenuItem.setIcon(R.drawable.gallery_star_unselected);
        }
    }

    /**
     * Observe hands the advert to ObserveAdIntentService; the icon is refreshed later by
     * recheckIfFavourited rather than here. Other items return false so the activity can handle
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_observe:
                ObserveAdIntentService.startObserveAdService(getActivity(), ad);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Each time the page becomes visible with an advert a page view is tracked, and the photo
     * adapter deferred by fillViewsBasedOnAd is created. This can run before onCreateView; the
     * null checks in setImageViewAdapter cover that.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            if (ad != null)
            {
                new AdViewTrackPage().setAdId(ad.id).track(getActivity());
            }
            setImageViewAdapter();
        }
    }
}
