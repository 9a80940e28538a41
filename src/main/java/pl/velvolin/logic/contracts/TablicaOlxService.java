/*
 * Declares the Retrofit contract for the ads backend: ad search and counts, ad posting with photo
 * and attachment upload, login and registration, account settings, messages, and observed ads and
 * searches. Retrofit turns each annotated method into one HTTP request and converts the JSON reply
 * into the declared return type. No method takes a Callback, so every call blocks the thread that
 * makes it and must not run on a UI thread. Most paths already carry json=1 in their literal
 * query, and the @Query, @QueryMap, @Field and @FieldMap values are added alongside it.
 */
package pl.velvolin.logic.contracts;

import java.util.List;
import java.util.Map;

import pl.velvolin.data.AdList;
import pl.velvolin.data.Adding;
import pl.velvolin.data.AdsTotal;
import pl.velvolin.data.Attachment;
import pl.velvolin.data.Category;
import pl.velvolin.data.LocationAutocompleteData;
import pl.velvolin.data.PromotionPrices;
import pl.velvolin.data.Promotions;
import pl.velvolin.data.QuerySuggestions;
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
import pl.velvolin.data.net.responses.settings.MailNotificationsDefinitionResponse;
import pl.velvolin.data.net.responses.settings.PasswordChangeDefinitionResponse;
import pl.velvolin.data.net.responses.settings.PersonalDataSaveResponse;
import pl.velvolin.data.net.responses.settings.PersonalProfileDefinitionResponse;
import pl.velvolin.data.net.responses.settings.SettingsCommunicatorResponse;
import pl.velvolin.data.net.responses.settings.SettingsDefinitionResponse;
import pl.velvolin.data.net.responses.settings.SettingsDeleteAccountResponse;
import pl.velvolin.data.net.responses.settings.SettingsSMSNotificationResponse;
import pl.velvolin.logic.TypedByteArrayWithName;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

/**
 * An instance comes from Retrofit's RestAdapter.create, which builds each request from these
 * annotations. Overloads such as getMyOlxCounters, postAd, removeObservedSearch and
 * uploadPhotoToNewAd are separate requests, and Java overload resolution picks one from the
 * argument types at compile time. A network failure or non-2xx reply surfaces as Retrofit's
 * unchecked RetrofitError, not as a return value, so callers need to catch it around any of these
 * methods.
 */
public interface TablicaOlxService {
    /* 01 */
    @GET("/ajax/ads/total/?json=1")
    public AdsTotal adsCount(@QueryMap Map<String, String> parms);

    /* 02 */
    @GET("/ads/?json=1")
    public AdList getAds(@QueryMap Map<String, String> search);

    /* 03 */
    @GET("/adding/{adurl}?json=1")
    public Adding getAdding(@Path("adurl") String adding);

    /* 04 */
    @GET("/ajax/ad/getcontact/?type=phone&json=1")
    public AdPhoneResponse getAdPhoneNumber(@Query("id") String id);

    /* 05 */
    @GET("/ajax/selector/category/?json=1&adding=1")
    public List<Category> getCategoriesSuggestionsInAdding(@Query("q") String categoryInput);

    /* 06 */
    @GET("/ajax/suggest/city/?json=1")
    public List<LocationAutocompleteData> getCitySuggestion(@Query("q") String userInput, @Query("adding") int adding);

    /* 07 */
    @GET("/ajax/suggest/city/?json=1&suggest=1")
    public List<LocationAutocompleteData> getCitySuggestion(@Query("lon") String lon, @Query("lat") String lat);

    /* 08 */
    @GET("/ajax/myaccount/settings_gg/?json=1")
    public SettingsCommunicatorResponse getCommunicatorNumber();

    /* 09 */
    @POST("/definitions/reasonsforterminationad/?json=1")
    public List<TerminationAdReason> getDeactivateMyAdDefinitions();

    /* 10 */
    @GET("/myaccount/settings_delete/?json=1")
    public SettingsDeleteAccountResponse getDeleteResponse();

    /* 11 */
    @GET("/ajax/suggest/city/?json=1")
    public List<LocationAutocompleteData> getLocationAutocomplete(@Query("q") String query, @Query("adding") String adding);

    /* 12 */
    @GET("/definitions/locations/?json=1")
    public LocationDefinitionsResponse getLocationsDefinitions();

    /* 13 */
    @GET("/myaccount/settings_notifications/?json=1")
    public MailNotificationsDefinitionResponse getMailNotificationsDefinition();

    /* 14 */
    @GET("/myaccount/answers/{id}/?json=1")
    public MyMessagesResponse getMessagesForAd(@Path("id") String id, @Query("page") int page, @Query("star") int star, @Query("unreaded") int unreaded);

    /* 15 */
    @GET("/myaccount/details/{id}/?json=1")
    public MyAdDetailsResponse getMyAdDetails(@Path("id") String id);

    /* 16 */
    @GET("/myaccount/{adurl}/?json=1")
    public MyAdsListResponse getMyAdsList(@Path("adurl") String url, @Query("page") int page);

    /* 17 */
    @GET("/myaccount/answers/archive/?json=1")
    public MyMessagesResponse getMyArchivedMessages(@Query("page") int page);

    /* 18 */
    @GET("/myaccount/answer/{id}/?json=1")
    public MyConversationResponse getMyConversation(@Path("id") String conversationId);

    /* 19 */
    @GET("/account/menu/?json=1")
    public MyOlxCountersResponse getMyOlxCounters(@Query("alog") String alogParam);

    /* 19 */
    @GET("/account/menu/?json=1")
    public MyOlxCountersResponse getMyOlxCounters();

    /* 20 */
    @GET("/myaccount/answers/?json=1")
    public MyMessagesResponse getMyReceivedMessages(@Query("page") int page, @Query("star") int star, @Query("unreaded") int unreaded, @Query("alog") String alogParam);

    /* 21 */
    @GET("/myaccount/answers/sent/?json=1")
    public MyMessagesResponse getMySentMessages(@Query("page") int page, @Query("star") int star, @Query("unreaded") int unreaded, @Query("alog") String alogParam);

    /* 22 */
    @GET("/observed/getads/?json=1")
    public AdList getObservedAdList();

    /* 23 */
    @GET("/ajax/observed/getobservedadslist/?json=1")
    public ObservedAdsResponse getObservedAdsCounters();

    /* 24 */
    @GET("/ajax/observed/getobservedsearcheslist/?json=1")
    public ObservedSearchesResponse getObservedSearchesCounters();

    /* 25 */
    @GET("/observed/getsearches/?json=1")
    public ObservedSearchesListResponse getObservedSearchesList();

    /* 26 */
    @GET("/ajax/ad/contact/{id}/?json=1")
    public ContactDefinitionResponse getOfferContactDefinition(@Path("id") String id);

    /* 27 */
    @GET("/myaccount/settings_password/?json=1")
    public PasswordChangeDefinitionResponse getPasswordChangeDefinition();

    /* 28 */
    @GET("/myaccount/settings_personal/?json=1")
    public PersonalProfileDefinitionResponse getPersonalProfile();

    /* 29 */
    @GET("/definitions/promotions/?json=1")
    public Promotions getPromotions();

    /* 30 */
    @GET("/ajax/adding/price/?json=1")
    public PromotionPrices getPromotionsPrices(@Query("categoryID") String categoryId, @Query("price") String adPrice, @Query("id") String itemId);

    /* 31 */
    @GET("/ajax/suggest/index/?&json=1")
    public QuerySuggestions getQuerySuggestionsAutocomplete(@Query("q") String categoryInput);

    /* 32 */
    @GET("/ajax/myaccount/settings_sms/?json=1")
    public SettingsSMSNotificationResponse getSMSNotificationNumber();

    /* 33 */
    @GET("/myaccount/settings/?json=1")
    public SettingsDefinitionResponse getSettings();

    /* 35 */
    @GET("/ajax/selector/locationregion/?json=1")
    public CitiesResponse listCities(@Query("region_id") String regionId);

    /* 36 */
    @GET("/ajax/selector/locationcity/?json=1")
    public DistrictsResponse listDistrict(@Query("city_id") String cityId);

    /* 37 */
    @GET("/ajax/selector/location/?json=1")
    public RegionsResponse listRegions(@Query("adding") String adding);

    /* 38 */
    @FormUrlEncoded
    @POST("/ajax/account/?json=1")
    public LoginResponse login(@Field("login[email]") String login, @Field("login[password]") String password);

    /**
     * Same form-encoded shape as login, but it posts the two credentials under their own
     * login[...] keys to a separate account subpath. The result is the same LoginResponse, so
     * callers can handle every login variant with one code path.
     */
    @FormUrlEncoded
    @POST("/ajax/account/allegro/?json=1")
    public LoginResponse loginAllegro(@Field("login[allegro_login]") String login, @Field("login[allegro_password]") String password);

    /**
     * Single-field login: the code argument is posted as form field code, with no password. Its
     * LoginResponse matches the other login methods, and the token-based login further down
     * differs only in path and in naming its field token.
     */
    @FormUrlEncoded
    @POST("/ajax/account/googlelogin/?json=1")
    public LoginResponse loginGoogleWithToken(@Field("code") String code);

    /* 39 */
    @GET("/ajax/account/logout/?json=1")
    public BaseResponse logout();

    /* 40 */
    @FormUrlEncoded
    @POST("/adding/{adurl}?json=1")
    public AddAdResponse postAd(@Path("adurl") String url, @FieldMap Map<String, String> fields);

    /**
     * Posts the whole ad form as one field map to the base adding path, below which the two-argument overload places its url.
     * previewAd takes a map of the same type on its own path.
     */
    @FormUrlEncoded
    @POST("/adding/?json=1")
    public AddAdResponse postAd(@FieldMap Map<String, String> fields);

    /* 40.2 */
    @FormUrlEncoded
    @POST("/adding/preview/?json=1")
    public PreviewAdResponse previewAd(@FieldMap Map<String, String> fields);

    /* 41 */
    @GET("/ajax/myaccount/refresh/?json=1")
    public BaseResponse refreshMyAd(@Query("id") String adIdToUpdate);

    /* 42 */
    @GET("/observed/removeallads/?json=1")
    public ObservedAdsResponse removeAllAdsFromObserved();

    /* 43 */
    @GET("/observed/removeallsearches/?json=1")
    public ObservedSearchesResponse removeAllObservedSearches();

    /* 44 */
    @GET("/ajax/myaccount/notificationremove/?json=1")
    public BaseResponse removeCommunicatorNotification();

    /* 45 */
    @GET("/ajax/myaccount/remove/?json=1")
    public BaseResponse removeMyAd(@Query("id") String adId);

    /* 46 */
    @GET("/observed/removead/?json=1")
    public ObservedAdsResponse removeObservedAd(@Query("id") String removeId);

    /* 47 */
    @GET("/observed/removesearch/?json=1")
    public ObservedSearchesResponse removeObservedSearchOfId(@Query("id") String removeId);

    /**
     * Removes an observed search identified by its criteria instead of an id. Each map entry
     * becomes a query parameter appended after json=1, and entries with a null value are skipped.
     * An empty map therefore sends only json=1.
     */
    @GET("/observed/removesearch/?json=1")
    public ObservedSearchesResponse removeObservedSearch(@QueryMap Map<String, String> seachParams);

    /**
     * Sends exactly the same request as removeObservedSearchOfId. A String argument selects this
     * overload and a Map selects the one above. A null searchId is dropped by Retrofit, leaving
     * only json=1 in the query.
     */
    @GET("/observed/removesearch/?json=1")
    public ObservedSearchesResponse removeObservedSearch(@Query("id") String searchId);

    /**
     * Counterpart of the map-based removeObservedSearch: a GET with the search criteria as query
     * parameters. It returns the ObservedSearchesResponse type that the remove and counter calls
     * also use, so one handler can process all of them.
     */
    @GET("/observed/addsearch/?json=1")
    public ObservedSearchesResponse addObservedSearch(@QueryMap Map<String, String> seachParams);

    /**
     * Counterpart of removeObservedAd: the ad id goes in the id query parameter. The reply is the
     * ObservedAdsResponse that removeObservedAd, removeAllAdsFromObserved and
     * getObservedAdsCounters also return. Being a GET, the request carries its data only in the
     * query string, with no body.
     */
    @GET("/observed/addad/?json=1")
    public ObservedAdsResponse addObservedAd(@Query("id") String adId);

    /* 49 */
    @GET("/ajax/myaccount/removesmsnotifications/?json=1")
    public BaseResponse removeSMSNotifications();

    /* 50 */
    @FormUrlEncoded
    @POST("/ajax/myaccount/answer/?json=1")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    public AnswerSentResponse sendMessage(@Field(value = "answer[message]", encodeValue = true) String message, @Field("riak_key") String riakKey, @Field("answer[id]") String answerId);

    /* 51 */
    @FormUrlEncoded
    @POST("/ajax/myaccount/settings_sms/?json=1")
    public BaseResponse sendSMSNotificationsNumber(@Field("sms[phone]") String phoneNumber);

    /**
     * Posts only the uid, as form field gg-uid. saveCommunicatorNumber instead sends a uid
     * together with an auth code under gg[gg-uid] and gg[gg-auth-code]. The two methods use
     * different endpoints and different field keys for the uid.
     */
    @FormUrlEncoded
    @POST("/ajax/myaccount/ggauth/?json=1")
    public BaseResponse sendVerificationCode(@Field("gg-uid") String uid);

    /**
     * Posts the message id as form field messageID. removeConversationToArchived below uses the
     * same field on its own path, so the two differ only in endpoint. Neither path carries json=1,
     * unlike most endpoints here, and both reply with BaseResponse.
     */
    @FormUrlEncoded
    @POST("/ajax/myaccount/activatemessage/")
    public BaseResponse activateConversationFromArchived(@Field("messageID") String answerId);

    /**
     * Mirror of activateConversationFromArchived: same messageID field and BaseResponse, different
     * path. The id passed here is the same kind of answerId that setConversationFavorite sends
     * under id.
     */
    @FormUrlEncoded
    @POST("/ajax/myaccount/removemessage/")
    public BaseResponse removeConversationToArchived(@Field("messageID") String answerId);

    /**
     * Sends the conversation id under form field id, not the messageID key used by the archive
     * calls above. The favourite state goes as the string selected, and the method does not
     * constrain which strings callers pass.
     */
    @FormUrlEncoded
    @POST("/ajax/myaccount/star/")
    public BaseResponse setConversationFavorite(@Field("id") String answerId, @Field("selected") String selected);

    @POST("/ajax/myaccount/cleararchive/")
    public BaseResponse clearConversationArchive();

    //region deactivate
    @FormUrlEncoded
    @POST("/ajax/myaccount/deactivate/{id}/?json=1")
    public BaseResponse deactivateAd(@Path("id") String offerId, @Field("reason[id]") String deactivationReason, @Field(value = "reason[text]", encodeValue = true)
    String deactivationDescription);
    //endregion deactivate

    /* 52 */
    @FormUrlEncoded
    @POST("/ajax/myaccount/settings_gg/?json=1")
    public BaseResponseWithErrors saveCommunicatorNumber(@Field("gg[gg-uid]") String phoneNumber, @Field("gg[gg-auth-code]") String authCode);

    /* 53 */
    @FormUrlEncoded
    @POST("/ajax/myaccount/settings_personal/?json=1")
    public PersonalDataSaveResponse savePersonalProfile(@Field("default[city_id]") String city, @Field("default[district_id]") String district, @Field(value = "default[person]",
            encodeValue = true) String userName, @Field("default[phone]") String phone, @Field("default[skype]") String skype, @Field("default[gg]") String communicator,
                                                        @Field("default[autocomplete_disabled]") String autocompleteDisabled, @Field("default[hide_user_ads]") String hideUserAds);

    /* 54 */
    @FormUrlEncoded
    @POST("/ajax/ad/contact/{id}/?json=1")
    public ContactResponse offerContact(@Path("id") String id, @FieldMap Map<String, String> data);

    /* 55 */
    @FormUrlEncoded
    @POST("/ajax/account/facebooklogin/?json=1")
    public LoginResponse loginFacebookWithToken(@Field("token") String token);

    /* 56 */
    @FormUrlEncoded
    @POST("/ajax/ad/abuse/{id}/?json=1")
    ReportAbuseResponse reportAbuse(@Path("id") String offerId, @FieldMap Map<String, String> data);

    /* 57 */
    @GET("/ajax/ad/abuse/{id}?json=1")
    AbuseResponse getAbuseList(@Path("id") String offerId);

    /* 58 */
    @FormUrlEncoded
    @POST("/ajax/ad/views/?json=1")
    ViewCountResponse getAdViewsCount(@Field("adId") String offerId);

    /* 01 */
    @GET("/definitions/categories/?json=1")
    CategoriesResponse categories();

    /* 02 */
    @GET("/definitions/startup?json=1")
    StartupResponse startup(@QueryMap Map<String, String> params);

    /* 59 */
    @Multipart
    @POST("/ajax/upload/upload/")
    NewAdvertPhotoUploadResponse uploadPhotoToNewAd(@Part("file") TypedByteArray photo, @Query("slot") String slot,
                                                    @Query("ad_id") String adId, @Query("riak_key") String riakKey, @Query("category") String categoryId,
                                                    @Query("rotation") Integer rotation);

    /**
     * Overload of the TypedByteArray upload above that takes the photo as a TypedFile, written
     * from the file into the multipart part named file. It has no rotation parameter, so this
     * variant never sends the rotation query. slot, ad_id, riak_key and category still travel in
     * the query string, not in the multipart body, and a null one is left out.
     */
    @Multipart
    @POST("/ajax/upload/upload/")
    NewAdvertPhotoUploadResponse uploadPhotoToNewAd(@Part("file") TypedFile photo, @Query("slot") String slot,
                                                    @Query("ad_id") String adId, @Query("riak_key") String riakKey, @Query("category") String categoryId);

    /* 60 */
    @FormUrlEncoded
    @POST("/ajax/upload/remove/?json=1")
    public BaseResponse removeUploadedPhoto(@Field("slot") String photoSlot, @Field("riak_key") String riakKey, @Field("ad_id") String categoryId);

    /* 61 */
    @FormUrlEncoded
    @POST("/ajax/upload/rotate/?json=1")
    public BaseResponse rotateUplodaedPhoto(@Field("slot") Integer photoSlot, @Field("riak_key") String riakKey, @Field("rotation") Integer degrees, @Field("ad_id") String
            adId);

    /* 62 */
    @FormUrlEncoded
    @POST("/ajax/upload/order/?json=1")
    public BaseResponse sendUploadedPhotoOrder(@Field("riak_key") String riakKey, @Field("ad_id") String categoryId, @Field("slots[]") List<String> photosSlot);

    /* 63 */
    @GET("/token/bindandroid/?json=1")
    BaseResponse bindGCMToken(@Query("device") String device);

    /* 64 */
    @FormUrlEncoded
    @POST("/ajax/observed/changealarm/?json=1")
    BaseResponse changeSearchAlarm(@Field("id") String removeId, @Field("action") String action);

    /* 65 */
    @FormUrlEncoded
    @POST("/myaccount/settings_changeemail/?json=1")
    BaseResponseWithErrors changeMail(@Field("changeemail[email]") String email);

    /* 66 */
    @FormUrlEncoded
    @POST("/myaccount/settings_password/?json=1")
    BaseResponseWithErrors changePassword(@Field(value = "password[password]", encodeValue = true) String password1, @Field(value = "password[password2]", encodeValue = true)
    String password2, @Field("password[rules]") String rules, @Field("password[checkRules]") String checkStrong);

    /* 67 */
    @Multipart
    @POST("/ajax/upload/attachment/")
    public Attachment uploadAttachment2(@Part("name") String name, @Part("file") TypedByteArrayWithName file, @Query("riak_key") String riakKey, @Query("name") String fileName);

    /* 67 */
    @Multipart
    @POST("/ajax/upload/attachment?json=1")
    public Attachment uploadAttachment(@Part("name") String name, @Part("file") TypedFile file, @Query("slot") int slot, @Query("riak_key") String riakKey, @Query("name") String
            fileName);

    /* 67 */
    @FormUrlEncoded
    @POST("/ajax/upload/removeattachment/?json=1")
    public Attachment removeAttachment(@Field("riak_key") String riakKey, @Field("slot") int slot);

    /* 68 */
    @FormUrlEncoded
    @POST("/ajax/account/register/?json=1")
    RemindPasswordResponse register(@Field(value = "register[email]", encodeValue = true) String email, @Field(value = "register[password]", encodeValue = true)
    String password, @Field(value = "register[password2]", encodeValue = true) String passwordRepeat, @Field("register[rules]") String rules, @Field("register[newsletter]")
    String newsletter);

    /* 68 */
    @FormUrlEncoded
    @POST("/ajax/account/password/?json=1")
    RemindPasswordResponse remindPassword(@Field(value = "register[email]", encodeValue = true) String email, @Field(value = "register[password]", encodeValue = true) String
            password, @Field(value = "register[password2]", encodeValue = true) String passwordRepeat);

    /* 69 */
    @FormUrlEncoded
    @POST("/myaccount/settings_notifications/?json=1")
    BaseResponse changeMailNotifications(@Field("newsletter") String newsletter, @Field("notifications") String notifications, @Field("alarms") String alarms);

    /**
     * Same shape as refreshMyAd and activateMyAd: the ad id goes in the id query parameter of a
     * GET. It returns only BaseResponse, whereas activateMyAd below returns AdActivateResponse.
     */
    @GET("/ajax/myaccount/confirm/?json=1")
    BaseResponse confirmMyAd(@Query("id") String adIdToUpdate);

    /**
     * Differs from confirmMyAd only in path and in returning AdActivateResponse, so callers that
     * need the activation reply must use this method. A null adIdToUpdate is omitted, which sends
     * the request with just json=1.
     */
    @GET("/ajax/myaccount/activate/?json=1")
    AdActivateResponse activateMyAd(@Query("id") String adIdToUpdate);

    /* 71 */
    @FormUrlEncoded
    @POST("/ajax/myaccount/settings_delete/")
    BaseResponse deleteUser(@Field("delete[accept]") String accept, @Field("removehash") String removeHash);

    /* 72 */
    @FormUrlEncoded
    @POST("/ajax/contact/feedbackapi/")
    BaseResponse sendAppRate(@Field("contact[email]") String email, @Field("contact[description]") String description, @Field("contact[rating]") String rating, @Field("contact[device_info]")
    String deviceInfo, @Field("contact[app_info]") String appVersion);

    /**
     * Posts the other user's id as blocked and a second string as value. The method does not
     * restrict value, so callers decide which strings to send. Like the conversation calls above,
     * its path has no json=1.
     */
    @FormUrlEncoded
    @POST("/ajax/myaccount/blockuser/")
    BaseResponse blockUser(@Field("blocked") String blockedId, @Field("value") String value);
}
