// Stand-in for the GCM client's GCMRegistrar (not served; Google's push service is not here): a plain
// stand-in written from this app's callers. It keeps the registration id a registration delivered.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	static final String PREFS = "gcm_standin";
	static final String REG_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** The host has no push service to check: nothing to do. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is not checked here. */
	public static void checkManifest(Context context) {
	}

	/** The id the last registration delivered, else "". */
	public static String getRegistrationId(Context context) {
		// Unlike the GCM client, an app version change never clears this id.
		return prefs(context).getString(REG_ID, "");
	}

	/** No service answers the request here (a test delivers the registration). */
	public static void register(Context context, String... senderIds) {
	}

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
