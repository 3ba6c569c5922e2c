/*
 * Error logging that stays silent in release builds, where BuildConfig.DEBUG is false.
 */
package com.valredex.venue.util;

import android.util.Log;

import com.valredex.venue.BuildConfig;

public class LogManager {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
