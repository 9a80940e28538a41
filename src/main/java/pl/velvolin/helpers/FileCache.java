/*
 * Caches app data as files, one file per call name, each name prefixed with the current
 * Config.getCountry() value by localizeFilename so every country keeps its own copy. Writers turn
 * objects into text with SerializeObject.objectToString, or with a Jackson ObjectMapper for
 * regions, and hand that text to SerializeObject. Readers first ask checkTTL whether the file
 * under getFilesDir() exists and is younger than the TTL, then turn the text back into objects.
 * Read TTLs are given in seconds and converted to milliseconds before checkTTL. A read must use
 * the same unprefixed name as the write, and the country must not change in between, or the file
 * is not found.
 */
package pl.velvolin.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import pl.velvolin.config.Config;
import pl.velvolin.data.Category;
import pl.velvolin.data.LocationSearchParam;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.data.Parameters;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.net.responses.RegionsResponse;

public class FileCache {

    /**
     * Unlike the other writers, nothing is written when serialization yields null or an empty
     * string, so any earlier file keeps its content; an IOException from SerializeObject.writeFile
     * is rethrown to the caller unchanged.
     */
    public static void writeCategories(Context context, String fileName, ArrayList<Category> categories) throws IOException {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "writeCategories " + fileName);
        String content = SerializeObject.objectToString(categories);
        if (!TextUtils.isEmpty(content)) {
            try {
                SerializeObject.writeFile(context, fileName, content);
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * Has no TTL check, so a categories file of any age is used; it returns an empty list when the
     * file text is null or empty and passes IOExceptions from SerializeObject.readFile on to the
     * caller. The cast checks only that the object is an ArrayList, not its element type.
     */
    public static ArrayList<Category> readCategories(Context context, String fileName) throws IOException {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "readCategories " + fileName);
        ArrayList<Category> categories = new ArrayList<>();
        try {
            String content = SerializeObject.readFile(context, fileName);
            if (!TextUtils.isEmpty(content)) {
                categories = (ArrayList<Category>) SerializeObject.stringToObject(content);
            }
        } catch (IOException e) {
            throw e;
        }
        return categories;
    }

    /**
     * Regions go through Jackson JSON instead of SerializeObject text; if serialization throws,
     * the stack trace is printed and an empty string is written, so the file still exists and a
     * later readRegions finds empty content and returns null.
     */
    public static void writeRegions(Context context, String fileName, RegionsResponse locations) {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "writeLocations " + fileName);

        String response = null;
        ObjectMapper mapper = new ObjectMapper();

        try {
            response = mapper.writeValueAsString(locations);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(response)) {
            response = "";
        }
        SerializeObject.WriteSettings(context, response, fileName);
    }

    /**
     * Returns null in every failure case: file missing, older than TTL seconds, empty, or not
     * parseable as RegionsResponse; with TTL 0 only existence is checked. For example TTL 3600
     * becomes 3600000 ms for checkTTL.
     */
    public static RegionsResponse readRegions(Context context, String fileName, int TTL) {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "readRegions " + fileName + " " + TTL);
        RegionsResponse response = null;
        // The product is computed in int, so TTL values above 2147483 seconds wrap around before
        // they reach checkTTL; the same holds for the Integer TTL readers below.
        if (checkTTL(context, fileName, TTL * 1000)) {
            String content = SerializeObject.ReadSettings(context, fileName);
            if (!TextUtils.isEmpty(content)) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    response = mapper.readValue(content, RegionsResponse.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * An empty or null serialization is stored as an empty string, which still creates the file;
     * checkTTL then passes and readLocations returns an empty list rather than null.
     */
    public static void writeLocations(Context context, String fileName, ArrayList<LocationSearchParam> locations) {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "writeLocations " + fileName);
        String content = SerializeObject.objectToString(locations);
        if (content != null && !content.equalsIgnoreCase(""))
            SerializeObject.WriteSettings(context, content, fileName);
        else
            SerializeObject.WriteSettings(context, "", fileName);
    }

    /**
     * Returns null when the file is missing or expired, an empty list when the file text is empty,
     * otherwise the deserialized list; a null TTL throws NullPointerException when unboxed for the
     * multiplication.
     */
    public static ArrayList<LocationSearchParam> readLocations(Context context, String fileName, Integer TTL) {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "readLocations " + fileName + " " + TTL);
        TTL = TTL * 1000;
        ArrayList<LocationSearchParam> locations = new ArrayList<LocationSearchParam>();

        if (checkTTL(context, fileName, TTL) == false) {
            return null;
        }

        String content = SerializeObject.ReadSettings(context, fileName);
        if (content != null && !content.equalsIgnoreCase(""))
            locations = (ArrayList<LocationSearchParam>) SerializeObject.stringToObject(content);
        return locations;
    }

    /**
     * Same write rule as writeLocations: an empty serialization writes an empty string, so a later
     * readPostingAd sees a fresh file and returns an empty map.
     */
    public static void writePostingAd(Context context, String fileName, LinkedHashMap<String, ParameterField> fields) {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "writePostingAd " + fileName);
        String content = SerializeObject.objectToString(fields);
        if (content != null && !content.equalsIgnoreCase(""))
            SerializeObject.WriteSettings(context, content, fileName);
        else
            SerializeObject.WriteSettings(context, "", fileName);
    }

    /**
     * Callers can tell absent or expired stored ad fields (null) from stored but empty ones (an
     * empty LinkedHashMap).
     */
    public static LinkedHashMap<String, ParameterField> readPostingAd(Context context, String fileName, Integer TTL) {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "readPostingAd " + fileName + " " + TTL);
        TTL = TTL * 1000;
        LinkedHashMap<String, ParameterField> postingAd = new LinkedHashMap<>();

        if (checkTTL(context, fileName, TTL) == false) {
            return null;
        }

        String content = SerializeObject.ReadSettings(context, fileName);
        if (content != null && !content.equalsIgnoreCase(""))
            postingAd = (LinkedHashMap<String, ParameterField>) SerializeObject.stringToObject(content);
        return postingAd;
    }

    public static void writePostingAdPhotos(Context context, String fileName, ArrayList<NewAdvertPhoto> fields) {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "writePostingAdPhotos " + fileName);
        String content = SerializeObject.objectToString(fields);
        if (content != null && !content.equalsIgnoreCase(""))
            SerializeObject.WriteSettings(context, content, fileName);
        else
            SerializeObject.WriteSettings(context, "", fileName);
    }

    /**
     * Follows the readLocations pattern: null for a missing or expired file, an empty list for
     * empty content.
     */
    public static ArrayList<NewAdvertPhoto> readPostingAdPhotos(Context context, String fileName, Integer TTL) {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "readPostingAdPhotos " + fileName + " " + TTL);
        TTL = TTL * 1000;
        ArrayList<NewAdvertPhoto> photos = new ArrayList<>();

        if (checkTTL(context, fileName, TTL) == false) {
            return null;
        }

        String content = SerializeObject.ReadSettings(context, fileName);
        if (content != null && !content.equalsIgnoreCase(""))
            photos = (ArrayList<NewAdvertPhoto>) SerializeObject.stringToObject(content);
        return photos;
    }

    public static void writeParameters(Context context, String fileName, Parameters parameters) {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "writeParameters " + fileName);
        String content = SerializeObject.objectToString(parameters);
        if (content != null && !content.equalsIgnoreCase(""))
            SerializeObject.WriteSettings(context, content, fileName);
        else
            SerializeObject.WriteSettings(context, "", fileName);
    }

    /**
     * Returns a default-constructed Parameters, not null, when the file exists within TTL but is
     * empty; null comes back only when checkTTL fails.
     */
    public static Parameters readParameters(Context context, String fileName, Integer TTL) {
        fileName = localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "readParameters " + fileName + " " + TTL);
        TTL = TTL * 1000;
        Parameters params = new Parameters();

        if (checkTTL(context, fileName, TTL) == false) {
            return null;
        }

        String content = SerializeObject.ReadSettings(context, fileName);
        if (content != null && !content.equalsIgnoreCase(""))
            params = (Parameters) SerializeObject.stringToObject(content);
        return params;
    }

    /**
     * Applies the same country prefix as the writers, so it takes the unprefixed name and removes
     * only the current country's copy.
     */
    public static void removeCache(Context context, String fileName) {
        fileName = localizeFilename(fileName);
        SerializeObject.remove(context, fileName);
    }

    /**
     * TTL here is already in milliseconds, and 0 disables the age check. Example: a file modified
     * 90 s ago with TTL 60000 gives diff 90000, which is >= TTL, so false; with TTL 120000 it
     * returns true. A modification time in the future gives a negative diff and counts as fresh.
     */
    public static boolean checkTTL(Context context, String fileName, Integer TTL) {
        context.getFilesDir();
        String directory_path = context.getFilesDir().getAbsolutePath();
        // The path is built by hand from getFilesDir(), so only a file placed directly in that
        // directory is checked.
        String filePath = directory_path + "/" + fileName;

        File f = new File(filePath);
        if (f.exists() == false) {
            return false;
        }
        if (TTL != 0) {
            Date lastModDate = new Date(f.lastModified());
            Date now = new Date();

            long diff = now.getTime() - lastModDate.getTime();

            // Using >= makes a file exactly TTL milliseconds old count as expired.
            if (diff >= TTL) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prepends the country with no separator: country "ab" and name "regions" give "abregions". A
     * null country yields the prefix "null" through string concatenation. Protected so
     * LocationCache in the same package can reuse it.
     */
    protected static String localizeFilename(String fileName) {
        String country = Config.getCountry();
        return country + fileName;
    }

}
