/*
 * Builds and caches the Retrofit client for the ads API. Its interceptor adds the user agent, API
 * version, device token and an Android flag, plus basic auth when a password is set, all read from
 * the static connection. The plain OkHttp GET and POST helpers add the same headers and share the
 * application's cookie manager. The cached service is rebuilt when the default locale language
 * changes, and connection must be set before any request.
 */
package pl.velvolin.logic;

import android.net.Uri;
import android.util.Base64;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.i18n.I18n;
import pl.velvolin.logic.contracts.GoogleDirectionsService;
import pl.velvolin.logic.contracts.TablicaOlxService;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

public class ApiV2 {
    /**
     * Read on every request, so it must be set before the first call; a null connection or a null
     * authPass throws NullPointerException there.
     */
    public static Connection connection;
    static TablicaOlxService service;
    public static Integer MAX_RETRY = 5;
    static String localeLanguage = null;

    /**
     * The first call builds the service and records the language. Later calls rebuild only if the
     * default language differs from the recorded one, e.g. pl then en, so the endpoint is
     * recomputed from I18n.getLang().
     */
    public static TablicaOlxService getTablicaOlxService() {
        if(service == null) {
            service = restAdapterGen();
            localeLanguage = Locale.getDefault().getLanguage();
        } else {
            String newLanguage = Locale.getDefault().getLanguage();
            if(localeLanguage!=null && !localeLanguage.equals(newLanguage)) {
                service = restAdapterGen();
            }
            localeLanguage = newLanguage;
        }
        return service;
    }

    /**
     * An empty language gives domain + "i2/"; otherwise the language becomes a path segment, e.g.
     * en gives domain + "en/i2".
     */
    private static TablicaOlxService restAdapterGen() {
        String lang = I18n.getLang();
        String domain = Config.getDomain() + "i2/";
        if(!lang.equals("")) {
            domain = Config.getDomain() + lang + "/i2";
        }
        return restAdapterGen(domain);
    }

    public static TablicaOlxService restAdapterGen(String domain) {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(domain);
        // connection is read when each request is made, not when the adapter is built, so
        // replacing it takes effect without a rebuild.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("User-Agent", connection.userAgent);
                request.addQueryParam("version", "1.6");
                request.addQueryParam("token", Config.deviceToken);
                request.addQueryParam("app_android", "1");
                if(!connection.authPass.equals("")) {
                    String userpassword = connection.authUser + ":" + connection.authPass;
                    // NO_WRAP keeps the Base64 text on one line, since a header value cannot hold
                    // the line breaks the default flags insert.
                    request.addHeader("Authorization", "basic " + new String(Base64.encode(userpassword.getBytes(), Base64.NO_WRAP)));
                }
            }
        };
        builder.setConverter(new JacksonConverter());
        builder.setRequestInterceptor(requestInterceptor);
        RestAdapter restAdapter = builder.build();
        restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        TablicaOlxService service = restAdapter.create(TablicaOlxService.class);
        return service;
    }

    /**
     * Adds the interceptor's fixed parameters plus json=1 to a hand-built URI, mutating the given
     * builder.
     */
    public static void appendQueryParamsToUri(Uri.Builder uri) {
        uri.appendQueryParameter("version", "1.6");
        uri.appendQueryParameter("token", Config.deviceToken);
        uri.appendQueryParameter("app_android", "1");
        uri.appendQueryParameter("json", "1");
    }

    /**
     * Built anew on each call with no interceptor, so these requests carry neither the device
     * token nor the connection's headers.
     */
    public static GoogleDirectionsService createRestGoogleMapApi() {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        // the directions service; a setting can point it at another server (the backend replacement in runs here)
        builder.setEndpoint(System.getProperty("velvolin.directions", "http://maps.googleapis.com/maps/api"));
        builder.setConverter(new JacksonConverter());
        RestAdapter restAdapter = builder.build();
        restAdapter.setLogLevel(RestAdapter.LogLevel.BASIC);
        GoogleDirectionsService service = restAdapter.create(GoogleDirectionsService.class);
        return service;
    }

    /**
     * Blocks the calling thread and returns the body whatever the HTTP status; only transport
     * failures raise IOException.
     */
    public static String doGetQuery(String fullUrl) throws IOException {
        OkHttpClient client = getOkHTTPClient();
        Request request = getRequestForUrl(fullUrl);
        Response response = client.newCall(request).execute();
        return response.body().string();
    }
    
    /**
     * The body stream is returned unread; the caller must read and close it.
     */
    public static InputStream doGetInputStreamQuery(String fullUrl) throws IOException {
    	OkHttpClient client = getOkHTTPClient();
        Request request = getRequestForUrl(fullUrl);
        Response response = client.newCall(request).execute();
        return response.body().byteStream();
    }

    private static Request getRequestForUrl(String url) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("User-Agent", connection.userAgent);
        if(!connection.authPass.equals("")) {
            String userpassword = connection.authUser + ":" + connection.authPass;
            builder.addHeader("Authorization", "basic " + new String(Base64.encode(userpassword.getBytes(), Base64.NO_WRAP)));
        }
        return builder.url(Helpers.prepareApiUrl(url)).build();
    }

    public static String doPostQuery(String fullUrl, Map<String, String> parameters) throws IOException {
        OkHttpClient client = getOkHTTPClient();
        Request request = getPostRequestForUrl(fullUrl, parameters);
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    private static Request getPostRequestForUrl(String url, Map<String, String> parameters) {
        FormEncodingBuilder postParams = new FormEncodingBuilder();
        for(Map.Entry<String, String> entry: parameters.entrySet()) {
            postParams.add(entry.getKey(), entry.getValue());
        }
        Request.Builder builder = new Request.Builder();
        builder.addHeader("User-Agent", connection.userAgent);
        builder.post(postParams.build());
        if(!connection.authPass.equals("")) {
            String userpassword = connection.authUser + ":" + connection.authPass;
            builder.addHeader("Authorization", "basic " + new String(Base64.encode(userpassword.getBytes(), Base64.NO_WRAP)));
        }
        return builder.url(Helpers.prepareApiUrl(url)).build();
    }
    
    /**
     * A new client is made per call, and the shared cookie manager carries cookies from one
     * request to the next.
     */
    private static OkHttpClient getOkHTTPClient() {
    	OkHttpClient client = new OkHttpClient();
        client.setCookieHandler(TablicaApplication.getCookieManager());
        return client;
    }
   
}
