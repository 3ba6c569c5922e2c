/*
 * Opens the phone dialer with a number already filled in, and the user still places the call.
 */
package com.valredex.venue.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer on the service number.
 */
public class ContactUs {
	private Context context;

	private ContactUs(Context context) {
		this.context = context;
	}

	public static ContactUs getInstance(Context context) {
		return new ContactUs(context);
	}

	public void call(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// Needed because the context may not be an activity, and such a context needs this flag to
		// start one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
