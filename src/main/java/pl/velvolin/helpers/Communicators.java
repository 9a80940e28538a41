/*
 * Maps a contact channel label to a display protocol name according to the configured language
 * version.
 */
package pl.velvolin.helpers;

import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;

public class Communicators {

    public static String labelToProtocol(String label) {

        // "im" becomes GG, Yahoo or ICQ depending on the language version; "skype" becomes Skype
        // for every version, and any other label, including "im" elsewhere, is returned unchanged.
        if (Config.LANGUAGE_VERSION == LanguageVersionType.PL && label.equals("im")) {
            label = "GG"; // pl
        } else if (Config.LANGUAGE_VERSION == LanguageVersionType.RO && label.equals("im")) {
            label = "Yahoo"; // ro
        } else if ((Config.LANGUAGE_VERSION == LanguageVersionType.UA
                || Config.LANGUAGE_VERSION == LanguageVersionType.KZ
                || Config.LANGUAGE_VERSION == LanguageVersionType.BY) && label.equals("im")) {
            label = "ICQ"; // kz ua by

        } else if (label.equals("skype")) {
            label = "Skype";

        }
        return label;
    }

}
