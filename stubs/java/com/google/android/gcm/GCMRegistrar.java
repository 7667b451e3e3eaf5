// Stand-in for the GCM client library (gcm.jar), not the real library: registration ids are made on this device, no push service is asked.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device has the stand-in service. */
	public static void checkDevice(Context context) {
	}

	/** Throws IllegalStateException unless the manifest declares the receiver for the app's category. */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty())
			throw new IllegalStateException("No receiver allowed to receive "
					+ GCMBaseIntentService.ACTION_RECEIVE);
	}

	/**
	 * Keeps a registration id (a new one if there is none) and hands it to the app's
	 * GCMIntentService with a REGISTRATION intent.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.equals("")) {
			regId = "standin-" + UUID.randomUUID();
			setRegistrationId(context, regId);
		}
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), GCMBroadcastReceiver.serviceClassName(context));
		intent.putExtra("registration_id", regId);
		context.startService(intent);
	}

	/** The id kept by register, "" before. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
