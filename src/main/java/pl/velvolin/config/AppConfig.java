package pl.velvolin.config;

/**
 * Settings of this build's country variant (flavour olxua).
 */
public class AppConfig extends BaseConfig {

    public static LanguageVersionType LANGUAGE_VERSION = LanguageVersionType.UA;

    public static String getCountry() {
        return "ua";
    }
}
