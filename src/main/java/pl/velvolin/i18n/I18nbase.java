/*
 * Static helpers that format digit strings with grouping separators, strip the separators again,
 * report a language code and reset per-country state. Text that BigInteger cannot parse, including
 * a null string, is returned unchanged instead of throwing. I18n hides getLang, so the language
 * code returned depends on which class the call names.
 */
package pl.velvolin.i18n;

import android.content.Context;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.GATracker;

public class I18nbase {

    public static String formatEuropeanNumber( String number ) {

        // units separated by spaces
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');

        try {
            // For example "1234567" becomes "1 234 567" and "-1234" becomes "-1 234"; BigInteger
            // keeps values beyond long range exact.
            number = new DecimalFormat("###,###,###", symbols).format( new BigInteger(number) ).toString();
        } catch (Exception ex) {
            // when can't parse, leave intact
        }

        return number;
    }

    public static String formatIndianNumber( String number ) {

        // units separated by commas
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');

        try {
            // For example "12345678" becomes "1,23,45,678".
            number = groupIndian( new BigInteger(number), symbols.getGroupingSeparator() );
        } catch (Exception ex) {
            // when can't parse, leave intact
        }

        return number;
    }

    /**
     * Keeps the last three digits as one group and splits the rest into pairs from the right; a
     * separator goes before head index i when an even number of head digits remain from i on. The
     * sign is removed first and put back in front.
     */
    private static String groupIndian( BigInteger value, char separator ) {
        String digits = value.abs().toString();
        int len = digits.length();
        StringBuilder sb = new StringBuilder();
        // Three digits or fewer need no separator.
        if (len <= 3) {
            sb.append(digits);
        } else {
            String head = digits.substring(0, len - 3);
            for (int i = 0; i < head.length(); i++) {
                if (i > 0 && (head.length() - i) % 2 == 0) sb.append(separator);
                sb.append(head.charAt(i));
            }
            sb.append(separator).append(digits.substring(len - 3));
        }
        return (value.signum() < 0 ? "-" : "") + sb.toString();
    }

    public static String formatNumber( String number ) {
        return formatEuropeanNumber( number );
    }

    public static String decodeNumber( String number ) {
        // Removes every space and comma, undoing either formatter; a minus sign and other
        // characters stay.
        return number.replaceAll("[ ,]", "");
    }

    public static String getLang() {
        return "";
    }

    public static void initializeCountry( Context context, String countryCode ) {
        // reset trackers
        GATracker.reset(context);
        Atinternet.initialize( context );
        // The observed ads manager is reset as well
        ObservedAdsManager.removeAll();
    }
}
