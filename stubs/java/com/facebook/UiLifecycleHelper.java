// Stand-in for the Facebook SDK 3.x, not the real library: keeps a screen's callback on the active stand-in session while it is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** Like the real helper, leaves a new (CREATED) session active when there is none. */
	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null)
			Session.setActiveSession(new Session());
	}

	public void onResume() {
		if (callback != null && !Session.helperCallbacks.contains(callback))
			Session.helperCallbacks.add(callback);
	}

	public void onPause() {
		Session.helperCallbacks.remove(callback);
	}

	public void onDestroy() {
		Session.helperCallbacks.remove(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(activity, requestCode, resultCode, data);
	}
}
