package com.selvonix.testsupport;

import android.os.Looper;

import com.selvonix.httpconnections.WBSHandler;
import com.selvonix.server.ReplacementServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once per JVM (per Robolectric sandbox) on a free loopback port and points the app
 * at it through the system property selvonix.server.
 */
public final class TestServer {

	private static ReplacementServer server;

	private TestServer() {
	}

	public static synchronized ReplacementServer start() {
		if (server == null) {
			try {
				server = ReplacementServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException("replacement server did not start", e);
			}
		}
		System.setProperty("selvonix.server", server.baseUrl());
		return server;
	}

	/**
	 * Idles the main looper (where AsyncTask.onPostExecute runs) until done is true or about 15 s passed;
	 * returns done's last answer.
	 */
	public static boolean await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** POSTs json to a path of the app's web service, as the app does, and returns the reply. */
	public static String call(String path, String json) throws IOException {
		return new WBSHandler(json).makeServiceCall("http://203.0.113.10/selvonix/webservices2/index.php/" + path, WBSHandler.POST);
	}
}
