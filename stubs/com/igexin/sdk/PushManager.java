// Stand-in for the push SDK's PushManager (com.igexin.sdk): initialize only keeps the application
// context; no push service or push server is run here.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static PushManager instance;
	private Context context;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
	}
}
