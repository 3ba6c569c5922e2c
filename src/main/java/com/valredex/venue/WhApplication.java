/*
 * Sets up the app on start: it registers CrashHandler with the application first, then reads the
 * version name through ConfigManager. The remaining static fields and accessors hold login,
 * version, channel, push id and UDID values shared across the app.
 */
package com.valredex.venue;

import android.app.Application;

import com.valredex.venue.config.ConfigManager;

public class WhApplication extends Application {
	public static boolean isLogin = false;

	public static String AppVer = "";// 版本
	public static String AppSource = "examplechannel";// 渠道

	public static String pushID = "";  //pushID
    public static String UDID = "";

	@Override
	public void onCreate() {
		super.onCreate();

		/**未捕捉的异常捕捉**/
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

		/**获得系统参数**/
		init();
	}

	private void init() {
		AppVer = ConfigManager
				.getVersionName(WhApplication.this);
		// Stores the value read above again, now with the "A" prefix.
		setAppVer(AppVer);
	}

	public static String getAppVer() {
		return AppVer;
	}

	/**
	 * Prefixes "A" on every call, so "1.2" becomes "A1.2"; passing "A1.2" back in gives "AA1.2".
	 */
	public static void setAppVer(String appver) {
		AppVer = "A" + appver;
	}

	public static String getPushID() {
		return pushID;
	}

	public static void setPushID(String pushID) {
		WhApplication.pushID = pushID;
	}

	public static String getUDID() {
		return UDID;
	}

	public static void setUDID(String uDID) {
		UDID = uDID;
	}

	/**
	 * 关闭所有存在的Activity,退出系统
	 */
	public void killActivities() {
		ActivityStack.finishActivity();
	}


}
