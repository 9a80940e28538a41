/*
 * Hides the base getLang with a check that returns "uk" only when the default locale's language
 * equals it, ignoring case.
 */
package pl.velvolin.i18n;

import java.util.Locale;

public class I18n extends I18nbase {

    public static String getLang() {

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("uk") ) {
            return "uk";
        } else {
            return "";
        }
    }

}
