/*
 * Checks that screens reach the replacement server through the selvonix.server setting. The step
 * bank screen stores and shows the reply. A login against a closed port closes its progress dialog
 * without crashing or opening another screen.
 */
package com.selvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.selvonix.registration.LoginWithEmail;
import com.selvonix.server.ReplacementServer;
import com.selvonix.stepbank.StepBankRedeem;
import com.selvonix.testsupport.TestServer;
import com.selvonix.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** Server calls of the screens through ServiceJsonParsers / ServiceHandler and the selvonix.server setting. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		// Clears the server state that an earlier test left behind.
		server.reset();
	}

	@Test
	public void stepBankScreenShowsTheServersReply() {
		String uid = server.addUser("Ann", "ann@example.com", "secret");
		Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("uid", uid)
				.putString("country_id", "1").commit();

		StepBankRedeem screen = Robolectric.buildActivity(StepBankRedeem.class).setup().get();
		final SharedPreferences redeem = Utils.getStepRedeemPreferences(screen);
		// The reply is written to the redeem prefs from a background call. The "id" key appearing
		// shows that it has arrived.
		assertTrue(TestServer.await(() -> redeem.contains("id")));

		assertEquals(uid, redeem.getString("id", null));
		// The server's total is both stored and shown unchanged.
		assertEquals("60", redeem.getString("total_questions", null));
		assertEquals("60", ((TextView) screen.findViewById(R.id.total)).getText().toString());
	}

	@Test
	public void deadServerGivesTheScreenNoReplyInsteadOfACrash() throws Exception {
		int port;
		// Binding port 0 takes a free port. Closing the socket leaves nothing listening there, so
		// connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		System.setProperty("selvonix.server", "http://127.0.0.1:" + port);
		try {
			server.addUser("Ann", "ann@example.com", "secret");
			LoginWithEmail screen = Robolectric.buildActivity(LoginWithEmail.class).setup().get();
			((EditText) screen.findViewById(R.id.email_edittext)).setText("ann@example.com");
			((EditText) screen.findViewById(R.id.pwd_edittext)).setText("secret");
			screen.findViewById(R.id.login_textview).performClick();

			final Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// the progress dialog closes once result() has had the (null) reply
			assertTrue(TestServer.await(() -> !progress.isShowing()));
			// With no reply the login does not happen: the screen stays open and starts nothing.
			assertFalse(screen.isFinishing());
			assertNull(shadowOf(screen).getNextStartedActivity());
		} finally {
			// Puts the address back so that later tests reach the replacement server.
			System.setProperty("selvonix.server", server.baseUrl());
		}
	}
}
