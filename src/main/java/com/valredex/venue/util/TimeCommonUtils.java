package com.valredex.venue.util;

public class TimeCommonUtils {
	private static long lastClickTime;

	// true for a second tap within 500 ms of the last one
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}
}
