/*
 * Forwards the Honeycomb-or-newer check to FWUriCompat.
 */
package pl.velvolin.helpers.images;

import pl.velvolin.helpers.FWUriCompat;

public class Utils {

    public static boolean hasHoneycomb() {
        return FWUriCompat.isHoneycomb_11_OrNewer();
    }
}
