package pl.velvolin.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import pl.velvolin.config.Config;
import pl.velvolin.data.Ad;
import pl.velvolin.data.PhotoSet;
import pl.velvolin.logic.ApiV2;

/**
 * Small static helpers used across the app.
 */
public class Helpers {

    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    /** A URL fetched outside Retrofit gets the params every API request carries (and json=1). */
    public static String prepareApiUrl(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        ApiV2.appendQueryParamsToUri(builder);
        return builder.build().toString();
    }

    /** A page shown in a web view gets the device token, so the server knows who is asking. */
    public static String attachToken(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter("token", Config.deviceToken).build().toString();
    }

    public static String getUserAgent(Context context) {
        return "Android " + Build.VERSION.RELEASE + "; " + context.getPackageName() + "/"
                + Config.getAppVersion(context);
    }

    /** The value of a query param, or "" when the URI has none. */
    public static String getParameterValueFromUri(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        return value == null ? "" : value;
    }

    /** Units written as m2 / m3 get their power as superscript, for Html.fromHtml. */
    public static String convertSup(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("([mм])([23])(?![0-9])", "$1<sup>$2</sup>");
    }

    /** Decodes a polyline in Google's encoded polyline format into its points. */
    public static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    public static String getDisplayNameForUri(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        return name != null ? name : uri.getLastPathSegment();
    }

    /** The size of a content URI's file, or null when unknown. */
    public static Long getFileSizeInBytesForUri(Context context, Uri uri) {
        String size = queryColumn(context, uri, OpenableColumns.SIZE);
        try {
            return size == null ? null : Long.valueOf(size);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The file path of a picked image, or null when the media store does not know it. */
    public static String getFullPathFromMediaStore(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryColumn(context, uri, MediaStore.Images.Media.DATA);
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // an unknown column or provider: nothing to tell
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** "dir/photo.jpg" gives "jpg"; a name without a dot gives "". */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static ArrayList<String> getPhotosListFromAd(Ad ad) {
        return ad.photos.getPhotoUrlList(PhotoSet.PhotoSize.NORMAL_644);
    }

    public static boolean hasIntersection(Collection<String> first, Collection<String> second) {
        if (first == null || second == null) {
            return false;
        }
        for (String s : first) {
            if (second.contains(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    public static void setObsStar(boolean observed, ImageView star) {
        star.setImageResource(observed ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
    }
}
