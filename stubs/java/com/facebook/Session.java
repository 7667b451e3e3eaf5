// Stand-in for the Facebook SDK 3.x, not the real library: a session that opens only for the account put into StandInAccounts.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * No login UI: opening logs in at once as StandInAccounts' account, with its read permissions
 * "basic_info" and "email", or ends in CLOSED_LOGIN_FAILED when no account is set. State changes
 * reach the callbacks later on the main thread, as with the real SDK.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;
	/** Callbacks of resumed UiLifecycleHelpers: they follow whichever session is active. */
	static final List<StatusCallback> helperCallbacks = new ArrayList<StatusCallback>();

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;

	Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		final Session session = new Session();
		if (callback != null)
			session.callbacks.add(callback);
		session.state = SessionState.OPENING;
		setActiveSession(session);
		post(new Runnable() {
			public void run() {
				if (StandInAccounts.accountId() != null) {
					session.permissions.addAll(Arrays.asList("basic_info", "email"));
					session.changeState(SessionState.OPENED, null);
				} else {
					session.changeState(SessionState.CLOSED_LOGIN_FAILED,
							new FacebookException("Log in attempt failed: no account"));
				}
			}
		});
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	/** Granted at once; the callbacks hear OPENED_TOKEN_UPDATED only when a permission was added. */
	private void requestNewPermissions(NewPermissionsRequest request) {
		if (!isOpened())
			throw new UnsupportedOperationException(
					"Session: an attempt was made to request new permissions for a session that is not currently open.");
		final List<String> added = new ArrayList<String>(request.permissions);
		added.removeAll(permissions);
		if (added.isEmpty())
			return;
		post(new Runnable() {
			public void run() {
				if (!isOpened())
					return;
				permissions.addAll(added);
				changeState(SessionState.OPENED_TOKEN_UPDATED, null);
			}
		});
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		state = SessionState.CLOSED;
		post(new Runnable() {
			public void run() {
				changeState(SessionState.CLOSED, null);
			}
		});
	}

	/** The stand-in shows no login activity, so no result is ever its own. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	private void changeState(SessionState newState, Exception exception) {
		state = newState;
		Set<StatusCallback> all = new LinkedHashSet<StatusCallback>(callbacks);
		if (this == activeSession)
			all.addAll(helperCallbacks);
		for (StatusCallback callback : all)
			callback.call(this, newState, exception);
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", permissions:" + permissions + "}";
	}
}
