/*
 * Lazily reads three boolean flags from the app manifest's meta-data, reaching the package manager
 * through the most recently tracked activity. The first call to any getter runs loadSettings. The
 * finally block then leaves settingsLoaded true, so loading is tried at most once, even when it
 * fails or no activity is tracked. The defaults stay in place for missing keys: simplification on,
 * full image comparison off, web testing on.
 */
package com.garsavio.android.logging;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garsavio.android.GarsavioAndroidAutomation;

import java.util.List;

public class InstrumentationSettings {
	private final static String TREE_SIMPLIFICATION_KEY = "TreeSimplification";
	private final static String FULL_IMAGE_COMPARISON_KEY = "FullImageComparison";
	private final static String ENABLE_WEB_TESTING_KEY = "EnableWebTesting";
	
	static boolean treeSimplificationEnabled = true;
	static boolean fullImageComparisonEnabled = false;
	static boolean webTestingEnabled = true;
	static boolean settingsLoaded = false;
	
	private static void loadSettings() {
		try {
			Activity app = getTopActivity();
			// Returning here still runs the finally block, so with no tracked activity the
			// defaults become permanent.
			if (app == null) {
				// no tracked activity
				return;
			}
			PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);

			// Any exception in this block, such as an absent meta-data bundle, goes to the catch;
			// flags already read keep their new values and the rest keep their defaults.
			if (packageInfo.applicationInfo.metaData.containsKey(TREE_SIMPLIFICATION_KEY)) {
				treeSimplificationEnabled = packageInfo.applicationInfo.metaData.getBoolean(TREE_SIMPLIFICATION_KEY, treeSimplificationEnabled);
			}
			
			if (packageInfo.applicationInfo.metaData.containsKey(FULL_IMAGE_COMPARISON_KEY)) {
				fullImageComparisonEnabled = packageInfo.applicationInfo.metaData.getBoolean(FULL_IMAGE_COMPARISON_KEY, fullImageComparisonEnabled);
			}
			
			if (packageInfo.applicationInfo.metaData.containsKey(ENABLE_WEB_TESTING_KEY)) {
				webTestingEnabled = packageInfo.applicationInfo.metaData.getBoolean(ENABLE_WEB_TESTING_KEY, webTestingEnabled);
			}			

		} catch (Exception e) {
			// nothing to do if this fails
			System.out.println("Failed to load instrumentation settings.");
		} finally {
			// regardless of what happened, we set that we tried to load the settings
			settingsLoaded = true;
		}		
	}	
	
	public static boolean isTreeSimplificationEnabled() {
		if(!settingsLoaded) {
			loadSettings();
		}
		
		return treeSimplificationEnabled;
	}
	
	public static boolean isFullImageComparisonEnabled() {
		if(!settingsLoaded) {
			loadSettings();
		}
		
		return fullImageComparisonEnabled;
	}
	
	public static boolean isWebTestingEnabled() {
		if(!settingsLoaded) {
			loadSettings();
		}
		
		return webTestingEnabled;
	}
	
	private static Activity getTopActivity() {
		List<Activity> activities = GarsavioAndroidAutomation.getTrackedActivities();
		if (activities.isEmpty()) {
			return null;
		}
		
		// The last element of the tracked list is taken as the top activity; an empty list yields
		// null.
		return activities.get(activities.size() - 1);
	}
}
