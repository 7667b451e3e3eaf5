// Stand-in for the GCM client library (gcm.jar), not the real library: turns REGISTRATION and RECEIVE intents into the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** A RECEIVE intent with message_type "deleted_messages" and the count in "total_deleted". */
	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * REGISTRATION: "registration_id" -> onRegistered, "unregistered" -> onUnregistered, "error"
	 * -> onError (SERVICE_NOT_AVAILABLE -> onRecoverableError). RECEIVE -> onMessage.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// Unlike gcm.jar, which schedules a registration retry with backoff when
				// onRecoverableError returns true, this stub ignores the returned value, so no
				// retry follows.
				onRecoverableError(context, error);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			String total = intent.getStringExtra("total_deleted");
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			else
				onMessage(context, intent);
		}
	}
}
