/*
 * Wraps the app's server calls as static methods. Most of them fetch the shared Retrofit service
 * from ApiV2 and forward their arguments, turning booleans into the flag strings or ints that the
 * service takes. Calls that receive a complete URL fetch the body with ApiV2.doGetQuery and map it
 * with a new Jackson ObjectMapper. Methods that change observed ads or searches pass the counters
 * in the server's reply to handleObservedCounters, which writes them into ObservedAdsManager and
 * ObservedSearchesManager. The password and session-token logins, remindPassword, register and
 * logout catch exceptions and return null instead, while most other methods let Retrofit, I/O and
 * parsing errors reach the caller.
 */
package pl.velvolin.logic;

import android.graphics.Bitmap;
import android.util.Pair;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.velvolin.config.Config;
import pl.velvolin.data.AdItem;
import pl.velvolin.data.AdList;
import pl.velvolin.data.Adding;
import pl.velvolin.data.AdsTotal;
import pl.velvolin.data.Attachment;
import pl.velvolin.data.Category;
import pl.velvolin.data.LocationAutocompleteData;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.ObservedSearchesManager;
import pl.velvolin.data.Parameters;
import pl.velvolin.data.PromotionPrices;
import pl.velvolin.data.Promotions;
import pl.velvolin.data.QuerySuggestions;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.net.requests.NewAdvertPhotoUploadRequest;
import pl.velvolin.data.net.requests.RemoveUploadedPhotoRequest;
import pl.velvolin.data.net.responses.AbuseResponse;
import pl.velvolin.data.net.responses.AdActivateResponse;
import pl.velvolin.data.net.responses.AdPhoneResponse;
import pl.velvolin.data.net.responses.AddAdResponse;
import pl.velvolin.data.net.responses.AnswerSentResponse;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.data.net.responses.BaseResponseWithErrors;
import pl.velvolin.data.net.responses.CategoriesResponse;
import pl.velvolin.data.net.responses.CitiesResponse;
import pl.velvolin.data.net.responses.ContactDefinitionResponse;
import pl.velvolin.data.net.responses.ContactResponse;
import pl.velvolin.data.net.responses.DistrictsResponse;
import pl.velvolin.data.net.responses.LocationDefinitionsResponse;
import pl.velvolin.data.net.responses.LoginResponse;
import pl.velvolin.data.net.responses.MyAdDetailsResponse;
import pl.velvolin.data.net.responses.MyAdsListResponse;
import pl.velvolin.data.net.responses.MyMessagesResponse;
import pl.velvolin.data.net.responses.MyOlxCountersResponse;
import pl.velvolin.data.net.responses.NewAdvertPhotoUploadResponse;
import pl.velvolin.data.net.responses.ObservedAdsCounts;
import pl.velvolin.data.net.responses.ObservedAdsResponse;
import pl.velvolin.data.net.responses.ObservedSearchesListResponse;
import pl.velvolin.data.net.responses.ObservedSearchesResponse;
import pl.velvolin.data.net.responses.PreviewAdResponse;
import pl.velvolin.data.net.responses.RegionsResponse;
import pl.velvolin.data.net.responses.RemindPasswordResponse;
import pl.velvolin.data.net.responses.ReportAbuseResponse;
import pl.velvolin.data.net.responses.StartupResponse;
import pl.velvolin.data.net.responses.TerminationAdReason;
import pl.velvolin.data.net.responses.ViewCountResponse;
import pl.velvolin.data.net.responses.conversation.MyConversationResponse;
import pl.velvolin.data.net.responses.directions.GoogleDirectionsResponse;
import pl.velvolin.data.net.responses.settings.MailNotificationsDefinitionResponse;
import pl.velvolin.data.net.responses.settings.PasswordChangeDefinitionResponse;
import pl.velvolin.data.net.responses.settings.PersonalDataSaveResponse;
import pl.velvolin.data.net.responses.settings.PersonalProfileDefinitionResponse;
import pl.velvolin.data.net.responses.settings.SettingsCommunicatorResponse;
import pl.velvolin.data.net.responses.settings.SettingsDefinitionResponse;
import pl.velvolin.data.net.responses.settings.SettingsDeleteAccountResponse;
import pl.velvolin.data.net.responses.settings.SettingsSMSNotificationResponse;
import pl.velvolin.helpers.BitmapUtils;
import pl.velvolin.logic.contracts.TablicaOlxService;

import retrofit.RetrofitError;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedFile;

/**
 * Has no instance state: every member is static, so the error fields are shared by all callers and
 * threads, and the service comes from ApiV2 on each call.
 */
public class CommunicationV2 {

    /**
     * Upper bound, in bytes, for sending a photo file unchanged. uploadPhotoToNewAd compares with
     * strict less-than, so a file of exactly this length goes through the scaling path.
     */
    private static final long LIMIT_5MB_IN_BYTES = 5140980L;
    /**
     * Package-visible static message that isError and getError read.
     */
    static String error;
    /**
     * Package-visible static map that getErrors returns as is, without copying.
     */
    static HashMap<String, String> errors;

    public static CategoriesResponse getCategories() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.categories();
    }

    /**
     * The body only forwards, but the method declares Exception, so callers must handle a checked
     * exception even though the service call itself may throw only unchecked errors.
     */
    public static StartupResponse getStartupWithError(Map<String, String> params) throws Exception {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.startup(params);
    }

	/**
	 * Takes the same kind of query map as getAds and returns only the total.
	 */
	public static AdsTotal getTotalAdsCount(Map<String, String> params) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.adsCount(params);
	}

    public static AdList getAds(Map<String, String> params) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();

        return service.getAds(params);
    }

    /**
     * Takes an absolute URL rather than query parameters. The raw body is read as a string and
     * mapped onto AdList, so a reply that does not match the class raises IOException from Jackson
     * instead of a Retrofit error.
     */
    public static AdList getNextAds(String url) throws IOException {
        String result = ApiV2.doGetQuery(url);
        ObjectMapper mapper = new ObjectMapper();
        AdList adsList = mapper.readValue(result, AdList.class);
        return adsList;
    }

    /**
     * Same fetch-and-map path as getNextAds, kept as a separate entry point for a user's ad list
     * URL.
     */
    public static AdList getUserAds(String url) throws IOException {
        String result = ApiV2.doGetQuery(url);
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(result, AdList.class);
    }

    /**
     * Maps the body at the given URL onto a single AdItem; a network or JSON failure reaches the
     * caller as IOException.
     */
    public static AdItem getAd(String url) throws IOException {
        String result = ApiV2.doGetQuery(url);
        ObjectMapper mapper = new ObjectMapper();
        AdItem adIttem = mapper.readValue(result, AdItem.class);
        return adIttem;
    }

    /**
     * Returns null, not an empty list, when the reply has no phoneData or no phones. Entries with
     * a null url are skipped, and every "tel:" in a url is removed, e.g. "tel:500100200" gives
     * "500100200". A list with only null urls gives an empty list.
     */
    public static List<String> getAdPhones(String adId) throws IOException {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        AdPhoneResponse response = service.getAdPhoneNumber(adId);

        List<String> list = null;
        if (response.phoneData != null && response.phoneData.phones != null) {
            list = new ArrayList<String>();
            for (AdPhoneResponse.NumberData phoneNo : response.phoneData.phones) {
                if (phoneNo.url != null) {
                    list.add(phoneNo.url.replace("tel:", ""));
                }
            }
        }

        return list;
    }

    public static LocationDefinitionsResponse getLocationsDefinitions() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getLocationsDefinitions();
    }

    /**
     * Forwards the typed text to the adding-flow category suggestion call.
     */
    public static List<Category> getCategoriesSuggestions(String query) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getCategoriesSuggestionsInAdding(query);
    }

    /**
     * Sends the attachment's file under its own MIME type. The file name is passed as both the
     * first and the last argument, the slot as the third, and an empty string fills the fourth.
     */
    public static Attachment uploadAttachment(Attachment attachment) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.uploadAttachment(attachment.getFilename(), new TypedFile(attachment.getMimeType(), attachment.getFile()), attachment.getSlot() , "", attachment.getFilename());
    }

    /**
     * The name from data is sent twice, and the data object itself is the request body.
     */
    public static Attachment uploadAttachment2(TypedByteArrayWithName data, String riakKey, int slot) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.uploadAttachment2(data.fileName(), data, riakKey, data.fileName());
    }

    /**
     * Identifies the attachment by riakKey and slot only; the reply is mapped back onto an
     * Attachment.
     */
    public static Attachment removeAttachment(String riakKey, int slot) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.removeAttachment(riakKey, slot);
    }

    public static ContactDefinitionResponse getContactDefinition(String id) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getOfferContactDefinition(id);
    }

    /**
     * The map carries the contact form fields for the offer with the given id.
     */
    public static ContactResponse sendContact(String id, HashMap<String, String> map) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.offerContact(id, map);
    }

    public static AbuseResponse getAbuseList(String id) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getAbuseList(id);
    }


    /**
     * The map carries the fields of the chosen abuse reason, as listed by getAbuseList for the
     * same id.
     */
    public static ReportAbuseResponse reportAbuse(String id, HashMap<String, String> map) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.reportAbuse(id, map);
    }

	/**
	 * The boolean is sent as the string "1" when true and "0" when false.
	 */
	public static List<LocationAutocompleteData> getLocationAutocompleteData(String query, boolean isAdding)
    {
		TablicaOlxService service = ApiV2.getTablicaOlxService();
		String isAddingStr = "0";
		if(isAdding) {
			isAddingStr = "1";
		}
		return service.getLocationAutocomplete(query, isAddingStr);
    }

	public static QuerySuggestions getQuerySuggestions(String query){
            TablicaOlxService service = ApiV2.getTablicaOlxService();
            return service.getQuerySuggestionsAutocomplete(query);
	}

    public static List<LocationAutocompleteData> getCitySuggestions(String latitude, String longitude) throws RetrofitError, ConversionException {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getCitySuggestion(longitude, latitude);
    }

    public static Adding getAdding(String url) throws IOException {
        Adding adding;
        if (url.contains("http")) {
            String result = ApiV2.doGetQuery(url);
            ObjectMapper mapper = new ObjectMapper();
            adding = mapper.readValue(result, Adding.class);
        }
        else
        {
            TablicaOlxService service = ApiV2.getTablicaOlxService();
            adding = service.getAdding(url);
        }
        return adding;
    }

	/**
	 * Adds or removes one ad depending on the flag. Unlike the search methods, counters are
	 * applied whenever a reply arrives, without checking isSucceeded.
	 */
	public static ObservedAdsResponse changeObservedAd(boolean addToObserved, String adId) {
		ObservedAdsResponse response;
		TablicaOlxService service = ApiV2.getTablicaOlxService();
		if (addToObserved) {
			response = service.addObservedAd(adId);
		} else {
			response = service.removeObservedAd(adId);
		}

        if (response != null) {
            handleObservedCounters(response.countsData);
        }
		return response;
	}

	public static AdList getObservedAdList() {
		TablicaOlxService service = ApiV2.getTablicaOlxService();
		return service.getObservedAdList();
	}

	/**
	 * Reads a paging URL for the observed list with the same fetch-and-map path as getNextAds.
	 */
	public static AdList getNextObservedAds(String url) throws IOException
    {
        String result = ApiV2.doGetQuery(url);
        ObjectMapper mapper = new ObjectMapper();
        AdList adsList = mapper.readValue(result, AdList.class);
        return adsList;
    }

	/**
	 * True only when a non-null reply reports success. The counters update only in that case, so a
	 * failed call leaves both managers unchanged.
	 */
	public static boolean removeAllAdsFromObserved() {
		TablicaOlxService service = ApiV2.getTablicaOlxService();
		ObservedAdsResponse response = service.removeAllAdsFromObserved();
		boolean removeAllAdsStatus = false;
		if(response != null && response.isSucceeded())
        {
            handleObservedCounters(response.countsData);
			removeAllAdsStatus = true;
		}
		return removeAllAdsStatus;
	}



    /**
     * Writes each counter only when it is present, so a reply that carries adsCount but no
     * searchesCount leaves the searches count as it was. A null argument does nothing.
     */
    protected static void handleObservedCounters(ObservedAdsCounts adsCounts) {
        if(adsCounts != null){
            if(adsCounts.adsCount != null){
                ObservedAdsManager.setCount(adsCounts.adsCount);
            }
            if(adsCounts.searchesCount != null){
                ObservedSearchesManager.setCount(adsCounts.searchesCount);
            }
        }
    }

	/**
	 * Joins each pair as "lat,lon" by plain double concatenation, e.g. 52.23 and 21.01 give
	 * "52.23,21.01". Double.toString uses exponent form below 0.001, so 0.0001 becomes "1.0E-4".
	 * The call goes through a separate REST adapter from ApiV2.createRestGoogleMapApi, not the
	 * main service.
	 */
	public static GoogleDirectionsResponse getDirections(
        double srcLat, double srcLon,
        double dstLat, double dstLon) {

		String source = srcLat + "," + srcLon;
		String destination = dstLat + "," + dstLon;

		GoogleDirectionsResponse googleDirections = ApiV2.createRestGoogleMapApi().getDirections(source, destination);
		return googleDirections;
	}

    /**
     * Maps the body at an absolute URL onto Parameters; errors reach the caller as IOException.
     */
    public static Parameters getParameters(String url) throws IOException {
        String result = ApiV2.doGetQuery(url);
        ObjectMapper mapper = new ObjectMapper();
        Parameters parameters;
        parameters = mapper.readValue(result, Parameters.class);
        return parameters;
    }

    public static ObservedSearchesListResponse getObservedSearches() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        ObservedSearchesListResponse response  = service.getObservedSearchesList();
        response.initialize();
        if (response != null && response.isSucceeded()) {
            handleObservedCounters(response.countsData);
        }

        // The global Config.isLogged is set only when the reply says the user is logged in; a
        // false value leaves the global flag unchanged.
        if (response.isLogged) {
            Config.isLogged = response.isLogged;
        }
        return response;
    }

    public static Promotions getPromotions() throws IOException {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getPromotions();
    }

    /**
     * Passes cmd, adId and id through in that order.
     */
    public static PromotionPrices getPromotionPrice(String cmd, String adId, String id){
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getPromotionsPrices(cmd, adId, id);
    }

    /**
     * Same contract as removeAllAdsFromObserved: true only on a non-null successful reply, and
     * counters change only then.
     */
    public static boolean removeAllSearchesFromObserved() {
		TablicaOlxService service = ApiV2.getTablicaOlxService();
		ObservedSearchesResponse response = service.removeAllObservedSearches();
		boolean removeAllAdsStatus = false;
		if(response != null && response.isSucceeded())
        {
            handleObservedCounters(response.countsData);
            removeAllAdsStatus = true;
		}
		return removeAllAdsStatus;

    }

	/**
	 * Returns the count held by ObservedSearchesManager after the call. It stays at its previous
	 * value when the request fails or the reply has no searchesCount.
	 */
	public static int removeObservedSearchById(String searchId) {
		TablicaOlxService service = ApiV2.getTablicaOlxService();
		ObservedSearchesResponse response = service.removeObservedSearchOfId(searchId);

		if(response != null && response.isSucceeded()){
            handleObservedCounters(response.countsData);
		}

		return ObservedSearchesManager.getCount();
	}

	/**
	 * Same result rule as removeObservedSearchById, but it uses the service's removeObservedSearch
	 * endpoint with the id.
	 */
	public static int removeObservedSearch(String searchId) {
		TablicaOlxService service = ApiV2.getTablicaOlxService();
		ObservedSearchesResponse response = service.removeObservedSearch(searchId);

		if(response != null && response.isSucceeded())
        {
            handleObservedCounters(response.countsData);
		}

		return ObservedSearchesManager.getCount();
	}

    /**
     * Identifies the saved search by its query parameters instead of an id, and returns the
     * manager's count in the same way.
     */
    public static int removeObservedSearch(Map<String, String> searchQueryParams) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        ObservedSearchesResponse response = service.removeObservedSearch(searchQueryParams);
        if(response != null && response.isSucceeded())
        {
            handleObservedCounters(response.countsData);
        }

        return ObservedSearchesManager.getCount();
    }

	/**
	 * True only for a non-null reply that reports success; a null reply gives false.
	 */
	public static boolean bindGCMToken(String deviceToken) {
		TablicaOlxService service = ApiV2.getTablicaOlxService();
		BaseResponse response = service.bindGCMToken(deviceToken);

		if (response != null && response.isSucceeded()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the reply even when it reports failure, so callers must check it themselves. The
	 * counters update only on success.
	 */
	public static ObservedSearchesResponse addObservedSearch(Map<String, String> searchQueryParams) {
		TablicaOlxService service = ApiV2.getTablicaOlxService();
		ObservedSearchesResponse response = service.addObservedSearch(searchQueryParams);

        if(response != null && response.isSucceeded())
        {
            handleObservedCounters(response.countsData);
        }

		return response;
	}

    /**
     * The enum is turned into the service's string form with getValue; pageNumber is passed
     * unchanged.
     */
    public static MyAdsListResponse getMyAdsList(MyAdsListResponse.Type pageType, int pageNumber) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        String typeStr = pageType.getValue();
        return service.getMyAdsList(typeStr, pageNumber);
    }

    public static MyAdDetailsResponse getMyAdDetails(String adId) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getMyAdDetails(adId);
    }

    public static BaseResponse removeMyAd(String adId) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.removeMyAd(adId);
    }

    public static AdActivateResponse activateMyAd(String adId) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.activateMyAd(adId);
    }

    public static BaseResponse confirmMyAd(String adId) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.confirmMyAd(adId);
    }

    public static BaseResponse refreshMyAd(String adId) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.refreshMyAd(adId);
    }

    /**
     * quiet and reason are passed as strings chosen by the caller, with no conversion.
     */
    public static BaseResponse deactivateMyAd(String adId, String quiet, String reason) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.deactivateAd(adId, quiet, reason);
    }

	/**
	 * Returns the reasons a caller can send as the reason argument of deactivateMyAd.
	 */
	public static List<TerminationAdReason> getDeactivateMyAdDefinitions() throws Exception {
		TablicaOlxService service = ApiV2.getTablicaOlxService();

		return service.getDeactivateMyAdDefinitions();
	}

    /**
     * Each boolean becomes the int 1 or 0, e.g. (true, false) sends archived 1 and unread 0. The
     * category string passes through unchanged and may be null.
     */
    public static MyMessagesResponse getMyReceivedMessagesList(int page, boolean paraOptArchived, boolean paraOptUnread, String paraOptCategory) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        int archivedFlag = 0;
        if (paraOptArchived) {
            archivedFlag = 1;
        }
        int unreadFlag = 0;
        if (paraOptUnread) {
            unreadFlag = 1;
        }
        return service.getMyReceivedMessages(page, archivedFlag, unreadFlag, paraOptCategory);
    }

    /**
     * Same flag conversion as the received list, sent to the sent-messages endpoint.
     */
    public static MyMessagesResponse getMySentMessagesList(int page, boolean paraOptArchived, boolean paraOptUnread, String paraOptCategory) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        int archivedFlag = 0;
        if (paraOptArchived) {
            archivedFlag = 1;
        }
        int unreadFlag = 0;
        if (paraOptUnread) {
            unreadFlag = 1;
        }
        return service.getMySentMessages(page, archivedFlag, unreadFlag, paraOptCategory);
    }

    /**
     * Takes only the page; it sends no filter flags.
     */
    public static MyMessagesResponse getMyArchivedMessagesList(int page) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();

        return service.getMyArchivedMessages( page );
    }

    public static MyConversationResponse getConversation(String id) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();

        return service.getMyConversation(id);
    }

    /**
     * Reads a conversation from an absolute URL and maps it with Jackson, unlike getConversation,
     * which builds the request from an id.
     */
    public static MyConversationResponse getConversationByUrl(String url) throws IOException {
        String result = ApiV2.doGetQuery(url);
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(result, MyConversationResponse.class);
    }

    /**
     * Same 1/0 flag conversion as the message lists, filtered by the ad id and with no category
     * argument.
     */
    public static MyMessagesResponse getMessagesListForAd(String adId, int page, boolean paraOptArchived, boolean paraOptUnread) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();

        int archivedFlag = 0;
        if (paraOptArchived) {
            archivedFlag = 1;
        }
        int unreadFlag = 0;
        if (paraOptUnread) {
            unreadFlag = 1;
        }

        return service.getMessagesForAd(adId, page, archivedFlag, unreadFlag);
    }

    public static BaseResponse removeConversationToArchived(String messageId) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.removeConversationToArchived(messageId);
    }

    public static BaseResponse activateMessage(String messageId) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.activateConversationFromArchived(messageId);
    }

    /**
     * true sends "1" and false sends "0" for the user tied to this message.
     */
    public static BaseResponse blockUser(String messageId, boolean block) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        String lockVal = "0";
        if (block) {
            lockVal = "1";
        }
        return service.blockUser(messageId, lockVal);
    }

    /**
     * true sends "1" and false sends "0" as the favourite value of the conversation.
     */
    public static BaseResponse favoriteConversation(String messageId, boolean isFavorite) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        String lockVal = "0";
        if (isFavorite) {
            lockVal = "1";
        }
        return service.setConversationFavorite(messageId, lockVal);
    }

    public static BaseResponse clearConversationArchive() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.clearConversationArchive();
    }

    public static MyOlxCountersResponse getMyOlxCounters() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getMyOlxCounters();
    }
    /**
     * Same counters request, but it also sends the given autologin value.
     */
    public static MyOlxCountersResponse getMyOlxCounters(String autologin) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getMyOlxCounters(autologin);
    }

    /**
     * The service takes the arguments in a different order: message and riakKey first, id last.
     */
    public static AnswerSentResponse sendMessage(String id, String message, String riakKey) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.sendMessage(message, riakKey, id);
    }

    /**
     * Returns the raw reply and does not pass its counters to handleObservedCounters, so the
     * managers are not updated here.
     */
    public static ObservedAdsResponse getObservedAdsCounters() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getObservedAdsCounters();
    }

    /**
     * Like getObservedAdsCounters, it leaves the managers to the caller.
     */
    public static ObservedSearchesResponse getObservedSearchesCounters() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getObservedSearchesCounters();
    }

    /**
     * All five values are forwarded as strings in the order given.
     */
    public static BaseResponse sendRate(String message, String rate, String starts, String phoneUUId, String kill) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();

        return service.sendAppRate(message, rate, starts, phoneUUId, kill);
    }

    public static boolean isError(){
        return error == null || !error.equals("");
    }

    public static String getError(){
        return error;
    }

    public static HashMap<String, String> getErrors(){
        return errors;
    }


    /**
     * Overload with no progress listener.
     */
    public static NewAdvertPhotoUploadResponse uploadPhotoToNewAd(NewAdvertPhotoUploadRequest request) throws IOException {
     return uploadPhotoToNewAd(request,null);
    }

    /**
     * Small photos are sent from disk unchanged. Others are decoded scaled and rotated,
     * recompressed to JPEG at quality 75 in memory, and sent together with the rotation value.
     * Example: a 3 MB photo of 1000x800 goes unchanged, while a 2 MB photo of 1200x900 is scaled
     * because one side exceeds 1100.
     */
    public static NewAdvertPhotoUploadResponse uploadPhotoToNewAd(NewAdvertPhotoUploadRequest request, DataLengthProgressListener progressListner) throws IOException {
        NewAdvertPhotoUploadResponse response = null;

        TablicaOlxService service = ApiV2.getTablicaOlxService();

        File requestFilePath = new File(request.filePath);
        // File.length returns 0 for a missing file, so a missing path passes the size test and the
        // outcome turns on the dimension check.
        long length = requestFilePath.length();
        Pair<Integer, Integer> dimen = BitmapUtils.getBitmapSize(request.filePath);

        // wyliczam czy skalować czy nie...
        if (length < LIMIT_5MB_IN_BYTES && dimen.first <= 1100 && dimen.second <= 1100) {
            // The length is given so that the counting body can report progress against the total;
            // the listener is set as passed, null included.
            CountingTypedFile typedFile =  new CountingTypedFile("image/jpeg", requestFilePath, length);
            typedFile.setListener(progressListner);
            response = service.uploadPhotoToNewAd(typedFile, request.slot, request.adId, request.riakKey, request.categoryId);
        } else {
            // Decodes within a 1100x1100 bound. The pair's second value is sent as the extra last
            // argument of the scaled upload.
            Pair<Bitmap, Integer> bitmapWithOrientation = BitmapUtils.loadRotatedBitmapFromPathWithRotation(request.filePath, 1100, 1100);

            Bitmap bmp = bitmapWithOrientation.first;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            // The bytes are copied out before recycle, which releases the bitmap's pixel memory
            // before the upload starts.
            byte[] data = bos.toByteArray();
            bmp.recycle();
            
            // Carries the original file's name, though the bytes are the recompressed JPEG.
            CountingTypedByteArrayWithName array = new CountingTypedByteArrayWithName("image/jpeg",data, requestFilePath.getName());
            if(progressListner != null)
            {
                array.setListener(progressListner);
            }
            response = service.uploadPhotoToNewAd(array, request.slot, request.adId, request.riakKey, request.categoryId, bitmapWithOrientation.second);
        }


        return response;
    }

    /**
     * Unpacks the request object and delegates to the string overload.
     */
    public static BaseResponse removeUploadedPhoto(final RemoveUploadedPhotoRequest request) throws Exception {
        return removeUploadedPhoto(request.getSlot(), request.getRiakKey(), request.getAdId());
    }

    public static BaseResponse removeUploadedPhoto(String slot, String riak_key, String adId) throws Exception {
        TablicaOlxService service = ApiV2.getTablicaOlxService();

        return service.removeUploadedPhoto(slot, riak_key, adId);
    }

    public static BaseResponse rotateUplodaedPhoto(Integer slot, String riakKey, Integer rotation, String adId) throws Exception{
        TablicaOlxService service = ApiV2.getTablicaOlxService();

        return service.rotateUplodaedPhoto(slot, riakKey, rotation, adId);
    }

    /**
     * Turns each slot into its decimal string in list order, e.g. [2, 0, 1] becomes ["2", "0",
     * "1"]. A null element becomes "null" through String.valueOf(Object), and an empty list sends
     * an empty list.
     */
    public static BaseResponse sendUploadedPhotoOrder(String riakKey, List<Integer> uploadedPhotoOrderList, String adId) throws Exception{

        List<String> orderSlots = new ArrayList<String>();
        for (Integer i : uploadedPhotoOrderList) {
            orderSlots.add(String.valueOf(i));
        }
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.sendUploadedPhotoOrder(riakKey, adId, orderSlots);
    }

    /**
     * Any exception, network errors included, is printed and turned into a null result, so callers
     * must treat null as failure.
     */
    public static LoginResponse login(String login, String password){
        LoginResponse result = null;
        TablicaOlxService service=ApiV2.getTablicaOlxService();
        try{
        	result = service.login(login, password);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Same null-on-exception contract as login, with a session token in place of a login and
     * password.
     */
    public static LoginResponse loginWithFacebookSessionToken(String facebookSessionToken){
    	LoginResponse result = null;
        TablicaOlxService service=ApiV2.getTablicaOlxService();

        try{
        	result = service.loginFacebookWithToken(facebookSessionToken);
        }catch(Exception ex){
        	ex.printStackTrace();
        }

        return result;
    }


     /**
      * Unlike login and the session-token login above, exceptions are not caught here and reach
      * the caller.
      */
     public static LoginResponse loginWithGooglePlusToken(String googlePlusToken) {
     	TablicaOlxService service = ApiV2.getTablicaOlxService();
     
     	return service.loginGoogleWithToken(googlePlusToken);
     }
    
     /**
      * Exceptions are not caught here either, so errors reach the caller.
      */
     public static LoginResponse loginWithAllegro(String login, String password) {
            TablicaOlxService service = ApiV2.getTablicaOlxService();
            
            return service.loginAllegro(login, password);
     }

    /**
     * Has three results: true after a successful logout, which also clears Config.isLogged; false
     * when the server reports failure; null when the call throws. A null reply also ends in null,
     * because isSucceeded on it throws inside the try.
     */
    public static Boolean logout(){
        TablicaOlxService service=ApiV2.getTablicaOlxService();

        try{
        	BaseResponse response;
        	response = service.logout();
        	if (response.isSucceeded() ){

        		 Config.isLogged = false;
        		 return true;
        	}
        }catch(Exception ex){
        	ex.printStackTrace();
        	return null;
        }
        return false;
    }

    /**
     * Catches and prints any exception and then returns null. The password and repeat are sent as
     * given, with no check here that they match.
     */
    public static RemindPasswordResponse reminPassword(String email, String password, String passwordRepeat){
    	RemindPasswordResponse result = null;
        TablicaOlxService service=ApiV2.getTablicaOlxService();

        try{
        	result = service.remindPassword(email, password, passwordRepeat);
        }catch(Exception ex){
        	ex.printStackTrace();
        }

        return result;
    }

    /**
     * rules and newsletter are unboxed inside the try. A null for either throws a
     * NullPointerException, which is caught and ends in a null result. true is sent as "1" and
     * false as "".
     */
    public static RemindPasswordResponse register(String email, String password, String passwordRepeat, Boolean rules, Boolean newsletter){
    	RemindPasswordResponse result=null;

        TablicaOlxService service = ApiV2.getTablicaOlxService();
        try{
        	result = service.register(email, password, passwordRepeat, rules ? "1" : "", newsletter ? "1" : "");
        }catch(Exception ex){
        	ex.printStackTrace();
        }

        return result;
    }


    /**
     * A null isAdding throws NullPointerException on unboxing. true sends "1" and false sends an
     * empty string.
     */
    public static RegionsResponse listRegions(Boolean isAdding) throws RetrofitError, ConversionException {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.listRegions(isAdding ? "1" : "");
    }

    public static CitiesResponse listCities(String region) throws RetrofitError, ConversionException {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.listCities(region);
    }

    public static DistrictsResponse listDistricts(String city) throws RetrofitError, ConversionException {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.listDistrict(city);
    }

    /**
     * Unlike listRegions, the flag is sent as the int 1 or 0, and a null flag throws on unboxing.
     */
    public static List<LocationAutocompleteData> getCitySuggestion(String query, Boolean isAdding) throws RetrofitError, ConversionException {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getCitySuggestion(query, isAdding ? 1 : 0);
    }


    /**
     * Builds the form with Postad.buildPost, posts it to the given URL and maps the reply with
     * Jackson. The overload below sends the same body through the service instead.
     */
    public static AddAdResponse postAd(String url, HashMap<String, ParameterField> parameters) throws RetrofitError, Exception {

        String result = ApiV2.doPostQuery(url, Postad.buildPost(parameters));
        ObjectMapper mapper = new ObjectMapper();
        AddAdResponse response = mapper.readValue(result, AddAdResponse.class);

        return response;
    }

    public static AddAdResponse postAd(HashMap<String, ParameterField> parameters) throws RetrofitError, Exception {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.postAd(Postad.buildPost(parameters));
    }

    /**
     * Builds the same body as postAd and sends it to the preview endpoint.
     */
    public static PreviewAdResponse previewAd(HashMap<String, ParameterField> parameters) throws RetrofitError, Exception {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.previewAd(Postad.buildPost(parameters));
    }

    public static ViewCountResponse getAdViewCount(String adId){
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getAdViewsCount(adId);
    }


    /**
     * true sends "1" and false sends "0"; a null status throws on unboxing.
     */
    public static BaseResponse changeSearchAlarm(String id, Boolean status){
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.changeSearchAlarm(id, status ? "1" : "0");
    }

    public static SettingsDefinitionResponse getSettingsDefinition() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getSettings();
    }

    public static PersonalProfileDefinitionResponse getPersonalProfile() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getPersonalProfile();
    }

    public static SettingsDeleteAccountResponse getSettingsDeleteResponse() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getDeleteResponse();
    }

    /**
     * All eight values are forwarded as strings in the order given, with no conversion or check.
     */
    public static PersonalDataSaveResponse savePersonalProfile(String region, String district, String personName, String phone, String skype, String smsInfo, String nsAuto, String unpublishedAds) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();

        return service.savePersonalProfile(region, district, personName, phone, skype, smsInfo, nsAuto, unpublishedAds);
    }

    /**
     * The first argument is always the fixed string "1"; only removehash comes from the caller.
     */
    public static BaseResponse deleteUser(String removehash){
        TablicaOlxService service = ApiV2.getTablicaOlxService();

        return service.deleteUser("1", removehash);
    }

    public static PasswordChangeDefinitionResponse getPasswordChangeDefinition() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();

        return service.getPasswordChangeDefinition();
    }

    /**
     * Has three cases: null sends null for both regulations and reg_ord; true sends "on" and "1";
     * false sends an empty regulations value but keeps reg_ord "1".
     */
    public static BaseResponseWithErrors changePassword(String password, String confirmPassword, Boolean acceptRegulations){
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        String regulations = "on";
        String reg_ord = "1";

        if(acceptRegulations == null){
            reg_ord = null;
            regulations = null;
        }else if(!acceptRegulations){
            regulations = "";
        }

        return service.changePassword(password, confirmPassword, regulations, reg_ord);

    }

    public static SettingsSMSNotificationResponse getSMSNotificationNumber(){
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getSMSNotificationNumber();
    }

    public static BaseResponse sendSMSNotoficationNumber(String smsInfoNumer){
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.sendSMSNotificationsNumber(smsInfoNumer);
    }

    public static BaseResponse removeSMSNotifications(){
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.removeSMSNotifications();
    }

    public static BaseResponseWithErrors changeMail(String newMail){
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.changeMail(newMail);
    }

    public static MailNotificationsDefinitionResponse getMailNotificaitonsDefinition(){
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getMailNotificationsDefinition();
    }

    /**
     * A false flag stays null rather than becoming "0", and true sends "1". Example: (true, false,
     * true) sends kw "1", msg null and ns "1".
     */
    public static BaseResponse changeMailNotification(boolean changeAd, boolean msgNot, boolean newsNot){
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        String kw = null;
        String msg = null;
        String ns = null;
        if(changeAd){
            kw = "1";
        }
        if(msgNot){
            msg = "1";
        }
        if(newsNot){
            ns = "1";
        }

        return service.changeMailNotifications(kw, msg, ns);
    }

    public static SettingsCommunicatorResponse getCommunicatorNumber() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.getCommunicatorNumber();
    }

    /**
     * Asks the server to send a code for the given number. saveCommunicationNumber then sends that
     * number back with the code.
     */
    public static BaseResponse sendVerificationCode(String communicatorNumber) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.sendVerificationCode(communicatorNumber);
    }

    /**
     * The number and the received code are forwarded as given; field errors come back in the
     * BaseResponseWithErrors reply.
     */
    public static BaseResponseWithErrors saveCommunicationNumber(String number, String code) {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.saveCommunicatorNumber(number, code);
    }

    public static BaseResponse removeCommunicatorNotification() {
        TablicaOlxService service = ApiV2.getTablicaOlxService();
        return service.removeCommunicatorNotification();
    }
}
