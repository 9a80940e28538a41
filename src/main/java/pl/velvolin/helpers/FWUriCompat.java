/*
 * Backports Uri.getQueryParameterNames: on API 11 and later it defers to the platform, below that
 * it parses the encoded query itself.
 */
package pl.velvolin.helpers;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class FWUriCompat {




    public static boolean isHoneycomb_11_OrNewer() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static Set<String> getQueryParameterNames(Uri uri) {
        if (isHoneycomb_11_OrNewer()) {
            return uri.getQueryParameterNames();
        } else {
            return FW_getQueryParameterNames(uri);
        }
    }




    /**
     * Throws for a null or opaque URI and returns an empty set when there is no query; names keep
     * first-seen order, duplicates collapse, and the set is unmodifiable.
     */
    private static Set<String> FW_getQueryParameterNames(Uri uri) {
        if (uri == null) {
            throw new InvalidParameterException("Can't get parameter from a null Uri");
        }
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }

        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }

        LinkedHashSet<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            // Each pass takes one &-separated segment, whose name ends at its first = or at the
            // segment end; for "a=1&b&a=2" the passes yield a, b, a, giving {a, b}.
            int next = query.indexOf('&', start);
            if (next == -1) {
                next = query.length();
            }

            // An = found past the next & belongs to a later segment, so the whole segment is the
            // name; an empty query still runs once and yields one empty name.
            int separator = query.indexOf('=', start);
            if (separator > next || separator == -1) {
                separator = next;
            }

            String paramName = query.substring(start, separator);
            names.add(Uri.decode(paramName));

            // Move start to the beginning of the next parameter.
            start = next + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

}
