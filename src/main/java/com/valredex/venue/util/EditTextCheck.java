/*
 * Tells whether a password contains at least one character from the common CJK ideograph range.
 */
package com.valredex.venue.util;

import java.util.regex.Pattern;

public class EditTextCheck {
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	public static boolean checkPwdContainChinese(String pwd) {
		return CHINESE.matcher(pwd).find();
	}
}
