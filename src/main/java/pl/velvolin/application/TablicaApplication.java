/*
 * Runs once per process before any screen or request. It wraps the default crash handler and
 * installs one cookie store for java.net connections. It then reuses or creates the install's
 * device token and builds the API connection from the configured domain. Next it reads the saved
 * list style, initialises the data managers and trackers, and sets up the country only on the
 * first run. The static fields it fills are read later through the getters, so those return null
 * if called before onCreate.
 */
package pl.velvolin.application;

import android.app.Application;
import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;

import pl.velvolin.config.Config;
import pl.velvolin.data.NotificationIdsManager;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.ObservedSearchesManager;
import pl.velvolin.data.ParamFieldsController;
import pl.velvolin.data.ParametersController;
import pl.velvolin.data.UserNameManager;
import pl.velvolin.helpers.ErrorHandler;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.HockeyApp;
import pl.velvolin.helpers.PreferenceHelper;
import pl.velvolin.helpers.Preferences;
import pl.velvolin.i18n.I18nbase;
import pl.velvolin.logic.ApiV2;
import pl.velvolin.logic.Connection;
import pl.velvolin.tracker.Adx;
import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.GATracker;
import pl.velvolin.tracker.GTM;
import pl.velvolin.tracker.Trackers;

/**
 * Sets up what every request and screen needs before the first one runs, and holds the
 * process-wide singletons: the context, the cookie store and the parameter controllers.
 */
public class TablicaApplication extends Application {

    /**
     * The application context is kept statically so code without a Context of its own can reach
     * it; it lives as long as the process.
     */
    private static Context context;
    private static CookieManager cookieManager;
    private static ParametersController parametersController;
    private static ParamFieldsController currentParametersController;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // The new ErrorHandler is given the handler that was already installed; when there is
        // none, the default handler is left unset.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous != null) {
            Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(previous));
        }
        HockeyApp.init(this);

        // A null store makes CookieManager use its in-memory store, and ACCEPT_ALL keeps cookies
        // from every host. It is set as the default before any request runs, so every connection
        // that consults CookieHandler shares these cookies.
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        parametersController = new ParametersController();
        // Reset so that the next getCurrentParametersController call builds a fresh controller.
        currentParametersController = null;

        // The device token identifies this install to the server; it is made once and kept.
        Config.deviceToken = PreferenceHelper.getPreference(this, PreferenceHelper.DEVICE_TOKEN, "");
        // An empty stored token marks the first run, and the same flag later decides the country
        // set-up. A new token is a 36-character UUID with its four dashes removed, leaving 32 hex
        // characters.
        boolean firstRun = Config.deviceToken.equals("");
        if (firstRun) {
            Config.deviceToken = UUID.randomUUID().toString().replace("-", "");
            PreferenceHelper.setPreference(this, PreferenceHelper.DEVICE_TOKEN, Config.deviceToken);
        }
        // The domain comes from the velvolin.domain system property, falling back to the local
        // default.
        ApiV2.connection = new Connection(Config.getDomain(), Helpers.getUserAgent(this), "", "");

        // A saved "liststyle" overrides the build's default, which is the plain list (2).
        Config.listType = Preferences.getPreferences(this).getInt("liststyle", Config.getDefaultListType());

        UserNameManager.init(this);
        NotificationIdsManager.init(this);
        ObservedAdsManager.init(this);
        ObservedSearchesManager.init(this);

        // Play services are checked before any tracker starts, and the app start is tracked last,
        // after every tracker is initialised.
        Trackers.checkGooglePlayServices(this);
        GATracker.initialize(this);
        Atinternet.initialize(this);
        GTM.initialize(this);
        Adx.initialize(this);
        Trackers.trackAppStart(this);
        // The country's trackers and stores start afresh on the first run in it.
        if (firstRun) {
            I18nbase.initializeCountry(this, Config.getCountry());
        }
    }

    public static Context getContext() {
        return context;
    }

    public static CookieManager getCookieManager() {
        return cookieManager;
    }

    public static ParametersController getParametersController() {
        return parametersController;
    }

    /** The search being built by the category, list and filter screens. */
    public static ParamFieldsController getCurrentParametersController() {
        // Built on first use with the application context and kept until onCreate resets it; the
        // check is not synchronized.
        if (currentParametersController == null) {
            currentParametersController = new ParamFieldsController(context);
        }
        return currentParametersController;
    }
}
