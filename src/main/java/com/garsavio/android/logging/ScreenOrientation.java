package com.garsavio.android.logging;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Turns display rotation into this class's codes: 1 Portrait, 0 LandscapeRight, 8 LandscapeLeft, 9
 * PortraitUpsideDown.
 */
public class ScreenOrientation {

    static final int ROTATION_LANDSCAPE_LEFT = 8; 
    static final int ROTATION_PORTRAIT_UPSIDE_DOWN = 9;

    static final String LANDSCAPE_LEFT_NAME = "LandscapeLeft";
    static final String LANDSCAPE_RIGHT_NAME = "LandscapeRight";
    static final String PORTRAIT_NAME = "Portrait";
    static final String PORTRAIT_UPSIDE_DOWN_NAME = "PortraitUpsideDown";
    static final String UNKNOWN_NAME = "Unknown";

    static final Map orientationNames = new HashMap();
    static final Map orientationCodes = new HashMap();

    static {
        orientationNames.put(ROTATION_PORTRAIT_UPSIDE_DOWN, PORTRAIT_UPSIDE_DOWN_NAME);
        orientationNames.put(ROTATION_LANDSCAPE_LEFT, LANDSCAPE_LEFT_NAME);
        // Surface.ROTATION_0 is 0 and Surface.ROTATION_90 is 1, the default code set below.
        orientationNames.put(Surface.ROTATION_0, LANDSCAPE_RIGHT_NAME);
        orientationNames.put(Surface.ROTATION_90, PORTRAIT_NAME);
        // orientationCodes is the inverse of orientationNames, so a new entry belongs only in
        // orientationNames.
        for (Integer orientation : (Set<Integer>)orientationNames.keySet()) {
            orientationCodes.put(orientationNames.get(orientation), orientation);
        }
    }

    public static String getCurrentOrientation(Activity app) {
    	return getOrientationName(computeRotationCode(app));
    }

    /**
     * Computes the rotation of the device using the display of the activity.
     * Takes natural orientation of the device into account to arrive at the correct result.
     *
     * @param app Current Activity
     * @return rotation code of the device
     */
    private static int computeRotationCode(Activity app) {
        final int rotation = app.getWindowManager().getDefaultDisplay().getRotation();
        final DisplayMetrics dm = new DisplayMetrics();
        app.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int deviceOrientation = Surface.ROTATION_90;
        // Portrait-shaped at 0/180 or landscape-shaped at 90/270 maps 0→1, 90→0, 180→9, 270→8.
        // Otherwise 0→0, 90→1, 180→8, 270→9. An upright phone (rotation 0, height > width) gives
        // 1.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
            ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            // Device has a "shifted" orientation, where the default orientation of the device
            // is no longer portrait (like normal phones, but e.g. tablets are often in landscape mode in default position).
            switch(rotation) {
                case Surface.ROTATION_90:
                    deviceOrientation = Surface.ROTATION_0;
                    break;
                case Surface.ROTATION_180:
                    deviceOrientation = ROTATION_PORTRAIT_UPSIDE_DOWN;
                    break;
                case Surface.ROTATION_270:
                    deviceOrientation = ROTATION_LANDSCAPE_LEFT;
                    break;
                default:
                    break;
            }
        }
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    deviceOrientation = Surface.ROTATION_0;
                    break;
                case Surface.ROTATION_90:
                    break;
                case Surface.ROTATION_180:
                    deviceOrientation = ROTATION_LANDSCAPE_LEFT;
                    break;
                case Surface.ROTATION_270:
                    deviceOrientation = ROTATION_PORTRAIT_UPSIDE_DOWN;
                    break;
                default:
                    deviceOrientation = Surface.ROTATION_0;
                    break;
            }
        }
        return deviceOrientation;
    }

    /**
     * Codes with no name give "Unknown".
     */
    public static String getOrientationName(int orientationCode) {
        return orientationNames.containsKey(orientationCode) ? (String)orientationNames.get(orientationCode) : UNKNOWN_NAME;
    }

    /**
     * Lookup is case-sensitive. Unknown names give -1.
     */
    public static int getOrientationCode(String name) {
        return orientationCodes.containsKey(name) ? (Integer)orientationCodes.get(name) : -1;
    }
}
