package com.valredex.venue.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: login, venue, guide version and the statistics date.
 */
public class SettingUtil {
	private SharedPreferences sp;

	private SettingUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("venue_setting",
				Context.MODE_PRIVATE);
	}

	// the platform keeps one SharedPreferences per name, so each instance sees the same values
	public static SettingUtil getInstance(Context context) {
		return new SettingUtil(context);
	}

	private void save(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getUserName() {
		return sp.getString("UserName", "");
	}

	public void saveUserName(String name) {
		save("UserName", name);
	}

	public String getLoginPwd() {
		return sp.getString("LoginPwd", "");
	}

	public void saveLoginPwd(String pwd) {
		save("LoginPwd", pwd);
	}

	public String getVenueID() {
		return sp.getString("VenueID", "");
	}

	public void saveVenueID(String id) {
		save("VenueID", id);
	}

	public String getVenueName() {
		return sp.getString("VenueName", "");
	}

	public void saveVenueName(String name) {
		save("VenueName", name);
	}

	// the version code whose guide was last shown
	public int isShowedUserGuide() {
		return sp.getInt("GuideVersion", 0);
	}

	public void saveShowedUserGuideState(int versionCode) {
		sp.edit().putInt("GuideVersion", versionCode).commit();
	}

	public String getDate() {
		return sp.getString("Date", "");
	}
}
