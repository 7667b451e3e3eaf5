/*
 * Keeps at most one wake lock in a static field: acquire releases any earlier lock before taking a
 * new one, and release can be repeated, because it checks isHeld and then clears the field.
 */
package com.selvonix;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen while a push message is shown.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is taken.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
				"selvonix:WakeLocker");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
	}
}
