package com.garsavio.android.logging;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Resolves an app's generated R inner class, e.g. R$id, by trying several base package names.
 */
public class RClassResolver {
    
    private final static String INNER_CLASS_SEPARATOR = "$";
    private final static String R_CLASS_SUFFIX = ".R";
    
    private final static String ORIGINAL_PACKAGE_NAME_KEY = "OriginalPackageName";
    private final static String R_ID_CLASS_KEY = "RIdClass";
    
    /**
     * Tries RIdClass meta-data, then the app package, then OriginalPackageName meta-data. The
     * first class that loads wins, else null.
     */
    public static Class findRClass(Activity app, String className) {
        // Try first resource id class
        Class resolvedType = loadRClass(getRIdClassName(app), className);
        
        if (resolvedType == null) {
            // then, app package name
            resolvedType = loadRClass(app.getPackageName(), className);
        }
        
        if (resolvedType == null) {
            // finally try original package name
            resolvedType = loadRClass(getOriginalPackageName(app), className);
        }

        return resolvedType;
    }
    
    /**
     * Attempts to resolve the R-file class of the given package.
     * For this purpose, the name of the inner class "type" is appended to the package name
     * 
     * @param packageName   The base package name
     * @param type          The name of the inner class that is contained in the R class
     * @return the resolved class, or null
     */
    private static Class loadRClass(String packageName, String type) {
        // Missing meta-data arrives as null and is skipped without a class lookup.
        if (packageName == null || type == null) {
            return null;
        }
        String fullClassName = buildRClassName(packageName, type);
        return loadClassByName(fullClassName);
    }
    
    /**
     * Attempts to read the value from the manifest metadata of the given key
     * @param app       The activity associated with the application which we want to inspect
     * @param key       The key of the value we want to read from metadata
     * @return the metadata value as a string, or null
     */
    private static String readMetaDataString(Activity app, String key) {
        String metaValue = null;
        try {
            // Any failure, including an unknown package, leaves the result null.
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.containsKey(key)) {
                // toString lets non-string meta-data values, such as numbers, still yield text.
                metaValue = ai.metaData.get(key).toString();
            }
        }
        catch (Exception ex) {
            // no need to do much here, if this fails we default to null
        }
        return metaValue;
    }
    
    /**
     * "com.example" with "id" and "com.example.R" with "id" both give "com.example.R$id". "$" is
     * needed because Class.forName takes binary names for nested classes.
     */
    private static String buildRClassName(String packageName, String type) {
        // combine package name (which may already contain the R class - in that case just append the type) with the R class
        return packageName.endsWith(R_CLASS_SUFFIX) ? packageName + INNER_CLASS_SEPARATOR + type : packageName + R_CLASS_SUFFIX + INNER_CLASS_SEPARATOR + type;
    }
    
    private static String getOriginalPackageName(Activity app) {
        // read package name from metadata
        return readMetaDataString(app, ORIGINAL_PACKAGE_NAME_KEY);                
    }
    
    private static String getRIdClassName(Activity app) {
        // read r id package name from metadata
        return readMetaDataString(app, R_ID_CLASS_KEY);
    }
    
    private static Class loadClassByName(String className) {             
        Class cls = null;
        try {
            // Class.forName uses this class's loader and initializes the class it finds.
            cls = Class.forName(className);
        } catch (Exception e) {
            // ignore - cls default value is null
        }

        return cls;             
    }      
}
