// Stand-in for the GCM client's GCMBaseIntentService (not served): a plain IntentService written from
// this app's callers, passing REGISTRATION and RECEIVE intents to the subclass's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService() {
		super("GCMBaseIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/** Public so a test can hand an intent straight to the service. */
	@Override
	public void onHandleIntent(Intent intent) {
		if (REGISTRATION.equals(intent.getAction())) {
			String id = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			if (id != null) {
				GCMRegistrar.prefs(this).edit().putString(GCMRegistrar.REG_ID, id).commit();
				onRegistered(this, id);
			} else if (unregistered != null) {
				GCMRegistrar.prefs(this).edit().remove(GCMRegistrar.REG_ID).commit();
				onUnregistered(this, unregistered);
			} else if (error != null) {
				// Unlike the GCM client, an error is never retried and onRecoverableError is never
				// called.
				onError(this, error);
			}
		} else if (RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
