/*
 * Gives Robolectric tests short helpers for checking which activity the app started, filling and
 * reading text views, reading the last alert's message, taking the network away and reaching the
 * app's two preference stores. Every helper works on the Robolectric application. Both next and
 * started take intents off that application's started-activity queue.
 */
package com.selvonix.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvonix.R;
import com.selvonix.utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Screen and preference helpers the tests share. */
public final class Screens {

	private Screens() {
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Class name of the next started activity, or null. */
	public static String next() {
		Intent next = shadowOf(app()).getNextStartedActivity();
		// Taking the intent removes it from the queue, so the next call returns whatever activity
		// was started after it.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The next started activity of that class (others started before it are passed over). */
	public static Intent started(Class<?> screen) {
		// A one-element array lets the lambda store its match, because the lambda can only capture
		// effectively final locals.
		final Intent[] found = new Intent[1];
		assertTrue(screen.getSimpleName(), TestServer.await(() -> {
			// Each pass drains the queue until an intent names the class, and it drops every
			// non-matching intent for good. TestServer.await idles the main looper and retries for
			// about 15 s before assertTrue fails with the class's simple name.
			for (Intent in; (in = shadowOf(app()).getNextStartedActivity()) != null;)
				if (in.getComponent().getClassName().equals(screen.getName())) {
					found[0] = in;
					return true;
				}
			return false;
		}));
		return found[0];
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	public static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	public static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	/** The text of the alert shown last ("" while a progress dialog is the last one). */
	public static String alert() {
		// A latest dialog without R.id.tvError, such as a progress dialog, gives "", and so does
		// having no dialog at all.
		View text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.tvError);
		return text == null ? "" : ((TextView) text).getText().toString();
	}

	public static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	public static SharedPreferences reg() {
		return Utils.getSharedPreferences(app());
	}

	public static SharedPreferences ch() {
		return Utils.getChallengeSharedPreferences(app());
	}
}
