package com.valredex.venue.db;

import android.os.Environment;

import java.io.File;

/**
 * Cache folders of the app on external storage.
 */
public class CacheFileUtils {
	private static final String ROOT = "venue";

	public static String getCacheImagePath(String name) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), ROOT), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
