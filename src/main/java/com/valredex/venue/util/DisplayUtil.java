/*
 * Caches the screen width and density from one activity. If init has not run, dip2px uses density
 * 1.
 */
package com.valredex.venue.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtil {
	public static int width;
	private static float density = 1;

	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		density = dm.density;
	}

	public static int getSreenWidth() {
		return width;
	}

	public static int dip2px(float dip) {
		// Rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}
}
