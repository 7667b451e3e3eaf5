/*
 * Covers the launcher's routing and the login and password-reset screens against the replacement
 * server. SplashScreen sends registered users through LoadingActivity to the main screen and new
 * users to LoginActivity. A registered user opened from a request link goes to PartnerScheme. The
 * login screens check their fields before any call; on success they store the user's id and flags
 * in the registry prefs and start LoadingActivity.
 */
package com.selvonix;

import static com.selvonix.testsupport.Screens.next;
import static com.selvonix.testsupport.Screens.reg;
import static com.selvonix.testsupport.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import com.facebook.StandInAccounts;
import com.selvonix.partnerscheme.PartnerScheme;
import com.selvonix.registration.ForgotPassWord;
import com.selvonix.registration.LoginWithEmail;
import com.selvonix.server.ReplacementServer;
import com.selvonix.testsupport.TestServer;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the launcher's routing, e-mail login, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	private ReplacementServer server;
	private Application app;

	@Before
	public void setUp() {
		server = TestServer.start();
		server.reset();
		// Static login state from an earlier test is cleared so that each test starts signed out.
		StandInAccounts.reset();
		LoginActivity.mSession = null;
		app = RuntimeEnvironment.getApplication();
	}

	private static boolean toasted(String text) {
		// Toasts that follow a server reply come from a background call, so the text is polled
		// rather than read once.
		return TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registeredUserStartsThroughTheLoadingWheelToTheMainScreen() throws Exception {
		// Stores a full profile so that the splash screen treats the user as registered.
		Constants.saveUserProfile(app, "Ann", "ann@example.com", "30", "f", "60", "", "1", false, "0", true);
		Robolectric.buildActivity(SplashScreen.class).setup();
		Intent loading = shadowOf(app).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		LoadingActivity wheel = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
		while (wheel.progress < 361) // a lagging UI thread: every update is still queued when the wheel is full
			Thread.sleep(20);
		// A short extra wait lets the queued updates reach the label before it is read.
		Thread.sleep(100);
		assertTrue(TestServer.await(wheel::isFinishing));
		assertEquals("100%", ((TextView) wheel.findViewById(R.id.loading_per)).getText().toString());
		assertEquals(AppmainActivity.class.getName(), next());
		// next() gives null once no further activity has been started.
		assertNull(next()); // once only
	}

	@Test
	public void launcherSendsNewUsersToLoginAndFacebookRequestsToPartnerScheme() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertEquals(LoginActivity.class.getName(), next());

		// Only the request_ids query value, 77,78, is passed on.
		Intent fromRequest = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://example.com/selvonix/?request_ids=77,78&ref=notif"));
		Robolectric.buildActivity(SplashScreen.class, fromRequest).setup();
		// A user who is not registered still goes to login, with or without a request.
		assertEquals(LoginActivity.class.getName(), next());

		// The registered flag alone is enough for the request to reach PartnerScheme.
		reg().edit().putBoolean("registered", true).commit();
		Robolectric.buildActivity(SplashScreen.class, fromRequest).setup();
		Intent partners = shadowOf(app).getNextStartedActivity();
		assertEquals(PartnerScheme.class.getName(), partners.getComponent().getClassName());
		assertEquals("77,78", partners.getStringExtra("requestId"));
	}

	@Test
	public void loginRefusesEmptyFieldsShowsTheServersTextAndStoresTheUser() {
		String uid = server.addUser("Ann", "ann@example.com", "secret");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_textview).performClick();
		// The e-mail check comes before the password check, and both refuse without calling the
		// server.
		assertEquals("Please enter E-mail ID", ShadowToast.getTextOfLatestToast());
		type(login, R.id.name_edittext, "ann@example.com");
		login.findViewById(R.id.login_textview).performClick();
		assertEquals("Please enter Password", ShadowToast.getTextOfLatestToast());

		type(login, R.id.password_edittext, "wrong");
		login.findViewById(R.id.login_textview).performClick();
		// A wrong password shows the server's text and starts nothing.
		assertTrue(toasted("Invalid email or password"));
		assertNull(next());

		type(login, R.id.password_edittext, "secret");
		login.findViewById(R.id.login_textview).performClick();
		assertTrue(TestServer.await(login::isFinishing));
		assertEquals(LoadingActivity.class.getName(), next());
		SharedPreferences reg = Utils.getSharedPreferences(app);
		// Success stores the id and the name and sets both the reg and registered flags.
		assertEquals(uid, reg.getString("uid", null));
		assertEquals("Ann", reg.getString("username", null));
		assertTrue(reg.getBoolean("reg", false));
		assertTrue(reg.getBoolean("registered", false));
	}

	@Test
	public void loginWithEmailRefusesEmptyFieldsAndStoresTheUser() {
		String uid = server.addUser("Ann", "ann@example.com", "secret");
		Activity login = Robolectric.buildActivity(LoginWithEmail.class).setup().get();
		type(login, R.id.email_edittext, "ann@example.com");
		login.findViewById(R.id.login_textview).performClick();
		// LoginWithEmail uses one message for any empty field.
		assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());

		type(login, R.id.pwd_edittext, "secret");
		login.findViewById(R.id.login_textview).performClick();
		assertTrue(TestServer.await(login::isFinishing));
		assertEquals(LoadingActivity.class.getName(), next());
		SharedPreferences reg = Utils.getSharedPreferences(app);
		assertEquals(uid, reg.getString("uid", null));
		// An e-mail login stores fbid as "0".
		assertEquals("0", reg.getString("fbid", null));
		assertTrue(reg.getBoolean("registered", false));
	}

	@Test
	public void forgotPasswordRefusesEmptyAndUnknownAndReturnsToLoginForAKnownEmail() {
		server.addUser("Ann", "ann@example.com", "secret");
		Activity forgot = Robolectric.buildActivity(ForgotPassWord.class).setup().get();
		forgot.findViewById(R.id.submit).performClick();
		// Empty input is refused before any call.
		assertEquals("Please enter email id", ShadowToast.getTextOfLatestToast());

		type(forgot, R.id.email, "bob@example.com");
		forgot.findViewById(R.id.submit).performClick();
		// An unknown address gets the server's refusal, and the screen stays open.
		assertTrue(toasted("This email is not registered"));
		assertNull(next());

		type(forgot, R.id.email, "ann@example.com");
		forgot.findViewById(R.id.submit).performClick();
		assertTrue(toasted("Details sent to your email"));
		// A known address finishes the screen and goes back to LoginWithEmail.
		assertTrue(forgot.isFinishing());
		assertEquals(LoginWithEmail.class.getName(), next());
	}
}
