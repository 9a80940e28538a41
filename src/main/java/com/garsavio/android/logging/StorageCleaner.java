/*
 * Deletes everything in the app's data directory, found as the parent of its cache directory,
 * except the entry named "lib"; each entry is removed depth-first.
 */
package com.garsavio.android.logging;

import android.app.Activity;

import java.io.File;

public class StorageCleaner {
	public static boolean deleteRecursively (File file) {
		// Try to delete the file system object.
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i=0; i<children.length; i++) {
                if (deleteRecursively(new File(file, children[i])) == false) {
                	return false;
                }
            }
        }
		// Children are deleted before their directory; the first child that fails stops that walk
		// with false, and its later siblings stay in place.
		return file.delete();
	}

    public static void clearAppCache(Activity app) {
        File cacheDirectory = app.getCacheDir();
        File applicationRootDirectory = new File(cacheDirectory.getParent());
        if (applicationRootDirectory.exists()) {
            for (String folder : applicationRootDirectory.list()) {
                if (!folder.equals("lib")) {
                	deleteRecursively(new File(applicationRootDirectory, folder));
                }
            }
        }
    }
}
