/*
 * Small helpers: a blank-string test, a network connectivity check, and a comparison of a server
 * version string with the running app's version.
 */
package com.valredex.venue.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valredex.venue.WhApplication;

public class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity manager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// true when version (e.g. "1.2") is newer than the running one
	public static boolean isUpdate(String version) {
		String[] latest = version.trim().split("\\.");
		// Every "A" is dropped from the running version before splitting, so "A1.2" compares as
		// 1.2. Missing or empty parts count as 0: "1.2" against "1.2.0" is equal and gives false,
		// and "1.10" against "1.9" is newer because 10 > 9.
		String[] running = WhApplication.AppVer.replace("A", "").split("\\.");
		for (int i = 0; i < Math.max(latest.length, running.length); i++) {
			int l = i < latest.length ? Integer.parseInt(latest[i]) : 0;
			int r = i < running.length && running[i].length() > 0 ? Integer.parseInt(running[i]) : 0;
			if (l != r) {
				return l > r;
			}
		}
		return false;
	}
}
