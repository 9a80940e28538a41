package pl.velvolin.config;

import pl.velvolin.config.login.GooglePlusConfig;

/**
 * The settings Config.getConfiguration() returns: application, post-ad and tracker settings.
 * A null tracker entry, or an empty id in it, switches that tracker off; the YOUR_ ids are
 * placeholders like the code's other ones.
 */
public class Configuration {

    public static class ApplicationConfig {
        public float locationToolVersion = 6f;
        public boolean showObservedSearches = true;
    }

    public static class PostAdConfig {
        public boolean allowPreview = true;
        public boolean showCommunicator = true;
        public boolean showLegalLink = false;
        public boolean showRules = true;
        public boolean showNewsletter = true;
        public boolean checkboxCheckedByDefault = false;
        public boolean phoneUsers = false;
    }

    public static class GaConfig {
        public String id = "YOUR_GA_ID";
        public String gcpPage = "";
        public String gcpCode = "";
        public String gcpAlphanumericalLabel = "";
    }

    public static class AtConfig {
        public String subdomain = "YOUR_AT_SUBDOMAIN";
        public String siteId = "YOUR_AT_SITE_ID";
        public String subSite = "YOUR_AT_SUBSITE";
        public String trackerDomain = "";
    }

    public static class GtmConfig {
        public String gtmId = "YOUR_GTM_ID";
    }

    public static class AdxConfig {
    }

    public ApplicationConfig applicationConfig = new ApplicationConfig();
    public PostAdConfig postAdConfig = new PostAdConfig();
    public GaConfig gaConfig = new GaConfig();
    public AtConfig atConfig = new AtConfig();
    public GtmConfig gtmConfig = new GtmConfig();
    public AdxConfig adxConfig = new AdxConfig();
    public GooglePlusConfig googlePlusConfig = new GooglePlusConfig("YOUR_GOOGLE_SERVER_CLIENT_ID");

    /** Google sign-in needs a server client id. */
    public boolean isGooglePlayLoginAvailable() {
        return googlePlusConfig != null && googlePlusConfig.clientServerId != null
                && !googlePlusConfig.clientServerId.equals("");
    }
}
