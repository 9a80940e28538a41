/*
 * Central static entry point for analytics. trackView sends screen views to Atinternet and
 * GATracker. trackEvent forwards a fixed set of five conversion events to Adx and GTM.
 * track(Class, Context) creates a Trackable subclass by reflection and lets it report itself. The
 * class also keeps a process-wide flag for Google Play services, which only
 * checkGooglePlayServices fills, and marks the first app launch in the default shared preferences.
 * The string constants are the screen names, action types and event names that callers pass in,
 * and trackEvent matches them exactly, including case.
 */
package pl.velvolin.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import pl.velvolin.tracker.trackers.Trackable;

public class Trackers
{
	/**
	 * Lower-case event labels. Several repeat the strings of the action-type constants further
	 * down: EVENT_AD_LOADED and VIEW_AD_VIEW_ACTION_TYPE are both "loaded", and
	 * EVENT_POSTA_AD_LOGGED equals VIEW_POSTING_CONFIRM_PAGE_ACTION_TYPE.
	 */
	public static final String EVENT_POSTA_AD_LOGGED		= "posted_logged";
	public static final String EVENT_AD_REFRESHED			= "refreshed";
	public static final String EVENT_POAD_AD_FORM			= "posting";
	public static final String EVENT_AD_LOADED 				= "loaded";
	public static final String EVENT_AD_DELETED 			= "deleted";
	public static final String EVENT_EDIT_AD_SUCCESS 		= "edited";
	public static final String EVENT_EDIT_AD_FORM 			= "editing";
	public static final String EVENT_POSTA_AD_NOTLOGGED 	= "posted_unlogged";
	public static final String EVENT_MESSAGE_SENT 			= "Email sent";
	public static final String EVENT_REPLY 					= "Reply";
	public static final String EVENT_CALL 					= "phone";
	public static final String EVENT_SHOWING_PHONE 			= "showing phone";
	public static final String EVENT_MESSAGEING 			= "Message";
	public static final String EVENT_SMS 					= "SMS";
	public static final String EVENT_REGISTRATION 			= "registration";
	
	/**
	 * Static cache filled only by checkGooglePlayServices. It reads false until that call has run
	 * in the current process, and it starts over at false on every process start.
	 */
	public static boolean playServicesAvailable = false;
	
	/**
	 * Screen names. VIEW_REGISTRATION has the same string as EVENT_REGISTRATION, and the myaccount
	 * screens use slash-separated paths.
	 */
	public final static String VIEW_HOME = "home";
	public final static String VIEW_INFO = "info";
	public final static String VIEW_HELP = "help";
	public final static String VIEW_SEARCH_FORM = "search form";
	public final static String VIEW_MESSAGE_FORM = "message form";
	public final static String VIEW_MESSAGE_SENT = "message sent";
	public static final String VIEW_POST_FORM = "posting form";
	public static final String VIEW_REFRESHING = "refreshing";
	public static final String VIEW_EDIT_FORM ="editing form";
	public static final String VIEW_AD_MAP ="ad map";
	
	public static final String VIEW_POSTING_CONFIRM_PAGE = "posting confirm page";
	public static final String VIEW_UNLOGGED_CONFIRM_PAGE = "posting confirm unlogged";
	public static final String VIEW_EDITING_CONFIRM_PAGE = "editing confirm page";
	public static final String VIEW_FEATURING_CONFIRM_PAGE = "featuring confirm page";
	public static final String VIEW_CONTACT_CONFIRM_PAGE = "contact confirm page";
	
	
	public final static String VIEW_OBS_ADS = "observed ads";
	public final static String VIEW_OBS_SEARCH = "observed searches";
	
	public final static String VIEW_ABUSE_REPORT = "abuse report";
	
	public final static String VIEW_CATEGORY_PAGE = "category page";
	public final static String VIEW_RATE_APP = "rate app";
	public final static String VIEW_MYACCOUNT_ADS = "myaccount/ads";
	public final static String VIEW_MYACCOUNT_MENU = "myaccount/menu";
	public final static String VIEW_MYACCOUNT_SETTINGS = "myaccount/settings";
	public final static String VIEW_MYACCOUNT_LOGIN = "myaccount/login";
	public final static String VIEW_TERMS_AND_CONDITIONS = "terms&conditions";
	public final static String VIEW_FEATURING_FORM = "featuring form";
	public final static String VIEW_GALLERY_VIEW = "gallery view";
	public final static String VIEW_LISTING = "listing";
	public final static String VIEW_AD_PREVIEW = "ad preview";
	public final static String VIEW_PHONE_SMS = "phone/SMS";
	public final static String VIEW_CONTACT_FORM = "contact form";
	public final static String VIEW_REGISTRATION = "registration";

	public static final String VIEW_AD_VIEW = "ad view";
	/**
	 * Each *_ACTION_TYPE constant is named after the screen constant it follows, matching the
	 * page-and-action pair that TrackablePageWithAction's constructor takes.
	 */
	public static final String VIEW_AD_VIEW_ACTION_TYPE = "loaded";
	
	public static final String VIEW_REFRESHING_ACTION_TYPE = "refreshed";
	
	public static final String VIEW_POST_FORM_ACTION_TYPE = "posting";
	
	public static final String VIEW_PHONE_ACTION_TYPE = "showing phone";
	public static final String VIEW_PHONE = "phone";

	public static final String VIEW_SMS_ACTION_TYPE = "SMS";
	public static final String VIEW_SMS = "sms";
	
	public static final String VIEW_EDIT_FORM_ACTION_TYPE = "editing";
	public static final String VIEW_EDITING_CONFIRM_PAGE_ACTION_TYPE = "edited";
	
	public static final String VIEW_POSTING_CONFIRM_PAGE_ACTION_TYPE = "posted_logged";
	public static final String VIEW_UNLOGGED_CONFIRM_PAGE_ACTION_TYPE = "posted_unlogged";
	
	public static final String VIEW_MESSAGE_SENT_ACTION_TYPE = "message";
	
	public static final String VIEW_AD_DELETED = "ad deleted";
	public static final String VIEW_AD_DELETED_ACTION_TYPE = "deleted";	
	
	public final static String VIEW_ACCOUNT_ANSWER = "myaccount/answer";
	
	/** Google Analytics / Adx Events **/
	public static final String EVENT_TAP_POST					= "Tap_Post";
	/**
	 * Of the constants in this group, trackEvent forwards only EVENT_POST_AD_SUCCESS,
	 * EVENT_POST_AD_SUCCESS_PAID, EVENT_POST_AD_SUCCESS_HIGHLIGHTED, EVENT_MESSAGE_REPLY_SUCESS
	 * and EVENT_ANSWER_BY_COMMUNICATOR.
	 */
	public static final String EVENT_POST_AD_SUCCESS			= "Successful_Post";
	public static final String EVENT_CHOOSE_CATEGORY			= "Choose_Category";
	public static final String EVENT_MESSAGE					= "Tap_Message";
	public static final String EVENT_SUBMIT_FORM				= "Submit_Form";
	public static final String EVENT_MESSAGE_SUBMIT_FORM		= "Message_Submit_Form";
	public static final String EVENT_MESSAGE_REPLY_SUCESS		= "Message_Successful_Reply";
	public static final String EVENT_MESSAGE_REPLY_VALIDATION_FAIL = "Message_Validation_Fail";
	public static final String EVENT_CHOOSE_SEARCH				= "Choose_Search";
	public static final String EVENT_SELECT_AD_BROWSE			= "Select_Ad_Browse";
	public static final String EVENT_SELECT_AD_SEARCH			= "Select_Ad_Search";
	public final static String EVENT_ANSWER_BY_COMMUNICATOR		= "Answer_by_communicator";
	public static final String EVENT_POST_AD_SUCCESS_WITH_PHOTO	= "Successful_Post_With_Photos";
	public static final String EVENT_POST_AD_SUCCESS_WITHOUT_PHOTO = "Successful_Post_Without_Photos";
	public static final String EVENT_POST_AD_SUCCESS_HIGHLIGHTED = "Successful_Post_Promoted";
	public static final String EVENT_POST_AD_SUCCESS_PAID = 		"Successful_Post_Paid";
	public static final String EVENT_CALL_SMS_TRY				= "Call/Sms";
	public static final String EVENT_REPORT_GOOGLE_AD_ID 		= "Advertising ID";
	
	/**
	 * Reports the same screen name to Atinternet first, then to GATracker. Unlike
	 * TrackablePage.track, it pushes no GTM screen view.
	 */
	public static void trackView(Context context, String screenName) {
		//At internet
		Atinternet.track(screenName);
		
		//Google analytics
		GATracker.trackView(context, screenName);
	}
	
	public static void trackAppStart(Context context) {
		// Marks the first run in the preferences; nothing else is tracked
		checkIfFirstRun(context);
	}
	
	public static void trackEvent(Context context, String eventName)
	{
		// Delegates with a null additional value, so both overloads filter events the same way.
		trackEvent(context, eventName, null);
	}
	
	public static void trackEvent(Context context, String eventName, String additionalValue)
	{
		/** 
		 * Only selected events are forwarded to Adx and Google Tag Manager.
		 * */
		
		//AdX/Google Tag Manager
		{
			// Each matching branch sends to Adx before GTM and returns at once, so an event is
			// forwarded exactly one time. A null or unlisted name matches nothing, as does a name
			// that differs only in case such as "successful_post", and the method then returns
			// without sending.
			if (EVENT_POST_AD_SUCCESS.equals(eventName)) {
				Adx.trackEvent(context, eventName);
				GTM.pushEvent(context, eventName);
				return;
			}
			
			if (EVENT_POST_AD_SUCCESS_PAID.equals(eventName)) {
				Adx.trackEvent(context, eventName);
				GTM.pushEvent(context, eventName);
				return;
			}
			
			if (EVENT_POST_AD_SUCCESS_HIGHLIGHTED.equals(eventName)) {
				Adx.trackEvent(context, eventName);
				GTM.pushEvent(context, eventName);
				return;
			}
			
			if (EVENT_MESSAGE_REPLY_SUCESS.equals(eventName)) {
				Adx.trackEvent(context, eventName);
				GTM.pushEvent(context, eventName);
				return;
			}
			
			if (EVENT_ANSWER_BY_COMMUNICATOR.equals(eventName)) {
				Adx.trackEvent(context, eventName);
				GTM.pushEvent(context, eventName);
				return;
			}
		}
	}
	
	
	/**
	 * Returns the cached flag without querying the device. Call checkGooglePlayServices first;
	 * until then the answer is false.
	 */
	public static boolean isPlayServicesAvailable(){
		return playServicesAvailable;
	}
	
	/**
	 * Any result code other than ConnectionResult.SUCCESS counts as unavailable, including states
	 * the user could resolve by updating.
	 */
	public static void checkGooglePlayServices(Context context) {
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		
		if(result != ConnectionResult.SUCCESS) {
			playServicesAvailable = false;
		} else {
			playServicesAvailable = true;
		}
	}
	
	/**
	 * On a fresh install the first call finds no "Time" key, so the default false leads to writing
	 * true and returning true; every later call sees true and returns false. commit() writes
	 * synchronously, so the flag is stored before this returns.
	 */
	private static boolean checkIfFirstRun(Context ctx)
	{
		boolean firstRun = false;
		
		SharedPreferences pref 	= PreferenceManager.getDefaultSharedPreferences(ctx);
		
		if(!pref.getBoolean("Time", false))
		{
			SharedPreferences.Editor edit = pref.edit();
			firstRun = true;
			
			edit.putBoolean("Time", true);
			edit.commit();
		}
		
		return firstRun;
	}

	/**
	 * Class.newInstance needs an accessible no-argument constructor on trackableClazz. If the
	 * class lacks one or is abstract, the exception is printed and swallowed and nothing is
	 * tracked. Each call makes a new instance.
	 */
	public static <T extends Trackable> void track(Class<T> trackableClazz, Context context) {
		Trackable trackable;
		try {
			trackable = trackableClazz.newInstance();
			trackable.track(context);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
	}

}
