package pl.velvolin.config;

/**
 * Country variant of the build; Config.LANGUAGE_VERSION holds the one this build is for.
 */
public enum LanguageVersionType {
    PL, RO, UA, KZ, BY, BG, IN
}
