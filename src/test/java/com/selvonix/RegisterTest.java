/*
 * Robolectric tests of the registration screen, started from the login screen or from a Facebook
 * login. Each test starts from a reset TestServer, clears the StandInAccounts class, the static
 * login session and the GCM device id, then builds LoginActivity or RegisterActivity. Fields are
 * filled with Screens.type and the pick helper below, and results are read back from toasts,
 * dialogs, the next started screen and the preferences returned by Screens.reg. The image a
 * sign-up uploads is fetched from the server as Base64 and decoded, so its size can be checked.
 */
package com.selvonix;

import static com.selvonix.testsupport.Screens.next;
import static com.selvonix.testsupport.Screens.reg;
import static com.selvonix.testsupport.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.StandInAccounts;
import com.google.android.gcm.GCMRegistrar;
import com.selvonix.registration.CropImage;
import com.selvonix.registration.LoginWithEmail;
import com.selvonix.registration.RegisterActivity;
import com.selvonix.server.ReplacementServer;
import com.selvonix.testsupport.TestServer;
import com.selvonix.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Issue 4: registration, from the login screen or from a Facebook login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private ReplacementServer server;
	private Application app;

	@Before
	public void setUp() {
		server = TestServer.start();
		// The server is reset after start so users and images added by another test do not carry
		// over.
		server.reset();
		StandInAccounts.reset();
		// mSession is static, so a Facebook session left by another test would otherwise still be
		// there.
		LoginActivity.mSession = null;
		// Emptying the static id lets the GCM test show that this test's service run set it.
		Constants.deviceID = "";
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens the picker of the field and picks an item; the country list comes from the server (99). */
	private static void pick(Activity screen, int id, String title, int item) {
		// Clicking the field opens an alert dialog. Because the country list arrives from the
		// server, the helper polls until the latest dialog is showing with the wanted title before
		// it clicks the item by index.
		screen.findViewById(id).performClick();
		assertTrue(TestServer.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		}));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Name, e-mail and sex are left to the caller, so a test can type them or take them prefilled
	 * from Facebook. The country is always the first item of the server's list.
	 */
	private static void fillAndSignUp(Activity reg) {
		type(reg, R.id.password_edittext, "secret");
		pick(reg, R.id.age_textview, "Select Age", 20);
		pick(reg, R.id.weight_textview, "Select Weight", 50);
		type(reg, R.id.hpnumber_edittext, "5550100");
		pick(reg, R.id.region_textview, "Select Country", 0);
		reg.findViewById(R.id.signup_textview).performClick();
	}

	private Bitmap sentImage(String email) {
		// The server keeps the uploaded picture as Base64 text under the user's e-mail. Decoding
		// it to a Bitmap lets tests compare its width and height.
		byte[] png = Base64.decode(server.userImage(email), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void signUpNamesTheFirstMissingField() {
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Runnable[] fill = { () -> type(reg, R.id.name_edittext, "Ann"),
				() -> type(reg, R.id.email_edittext, "ann@example"),
				() -> type(reg, R.id.email_edittext, "ann@example.com"),
				() -> type(reg, R.id.password_edittext, "secret"),
				() -> pick(reg, R.id.age_textview, "Select Age", 20),
				() -> ((RadioButton) reg.findViewById(R.id.rb_chk_male)).setChecked(true),
				() -> pick(reg, R.id.weight_textview, "Select Weight", 50),
				() -> type(reg, R.id.hpnumber_edittext, "5550100") };
		String[] texts = { "Please enter Username", "Please enter E-mail ID",
				"Please enter valid E-mail Id", "Please enter Password", "Please select Age",
				"Please select sex", "Please enter Weight", "Please enter HP Number",
				"Please select Country" };
		// Before press i, the first i-1 fill steps have run, so each toast must name the first
		// field still wrong. For example, at i = 2 only the name and the e-mail without a domain
		// dot are set, giving "Please enter valid E-mail Id". There are nine texts and eight fill
		// steps, so the last press, with country still unpicked, asks for the country.
		for (int i = 0; i < texts.length; i++) {
			if (i > 0)
				fill[i - 1].run();
			reg.findViewById(R.id.signup_textview).performClick();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
		}
		// Every press stopped at validation, so no screen was started.
		assertNull(next());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the photo is decoded from its files
	public void newUserRegistersWithACroppedGalleryPhotoAndTheGcmId() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.signup_textview).performClick();
		// The controller is kept so the screen can be destroyed at the end and its receiver
		// checked.
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(
				RegisterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		RegisterActivity reg = screen.get();

		// GCM: the id is kept at once, and GCMIntentService's word about it shows on this screen
		String regId = GCMRegistrar.getRegistrationId(app);
		// The registration id is stored in preferences as soon as the screen starts, before the
		// service reports it.
		assertEquals(regId, reg().getString("regid", null));
		// Running the service that registration started delivers the id, which sets
		// Constants.deviceID and makes the screen show the toast; the test waits for it because
		// delivery is not immediate.
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		assertTrue(TestServer.await(() -> ("New Message: Your device registred with GCM")
				.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(regId, Constants.deviceID);

		// A 60 by 40 green PNG in the cache directory stands as the photo picked from the gallery.
		File photo = new File(app.getCacheDir(), "photo.png");
		Bitmap wide = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		reg.findViewById(R.id.profile_pic).performClick();
		// The profile picture opens a chooser dialog, and its text001 entry leads to the gallery
		// pick.
		ShadowDialog.getLatestDialog().findViewById(R.id.text001).performClick();
		IntentForResult gallery = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// Receiving the picked file makes the screen start the cropper. CropImage built from that
		// intent ends with RESULT_OK during setup, and its result intent is handed back to the
		// screen.
		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		Activity cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK,
				shadowOf(cropper).getResultIntent());

		type(reg, R.id.name_edittext, "Ann");
		type(reg, R.id.email_edittext, "ann@example.com");
		((RadioButton) reg.findViewById(R.id.rb_chk_male)).setChecked(true);
		fillAndSignUp(reg);
		// Sign-up waits on the server, so the test polls until the screen finishes.
		assertTrue(TestServer.await(reg::isFinishing));
		assertEquals(LoadingActivity.class.getName(), next());
		assertTrue(reg().getBoolean("registered", false));
		// The first country in the server's list is expected to carry id "1".
		assertEquals("1", reg().getString("country_id", null));
		Bitmap sent = sentImage("ann@example.com");
		// The 60 by 40 photo is expected to reach the server as a 40 by 40 square.
		assertEquals(40, sent.getWidth());
		assertEquals(40, sent.getHeight());

		// After destroy, no receiver may remain for DISPLAY_MESSAGE_ACTION.
		screen.destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(
				CommonUtilities.DISPLAY_MESSAGE_ACTION)));
	}

	@Test
	public void registeredEmailOffersLoginWithEmail() {
		// The e-mail is already held by a user with another password, so sign-up must offer a
		// login instead.
		server.addUser("Ann", "ann@example.com", "other");
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.name_edittext, "Ann");
		type(reg, R.id.email_edittext, "ann@example.com");
		((RadioButton) reg.findViewById(R.id.rb_chk_female)).setChecked(true);
		fillAndSignUp(reg);
		assertTrue(TestServer.await(() -> "Alert".equals(String.valueOf(shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer is shown as the dialog's first list item, not as its message.
		assertEquals("Email Id Already Existed, Do you want to login?",
				String.valueOf(shadowOf(offer).getItems()[0]));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The start of LoginWithEmail is posted, so the main looper is idled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginWithEmail.class.getName(), next());
		assertFalse(reg().getBoolean("registered", false));
	}

	/** A plain picture behind a file URL (BMP, so the JVM hands its URL content over as a stream). */
	private File bluePicture(int size) throws Exception {
		// BMP rows are padded to a multiple of 4 bytes. At size 24 a row is 72 bytes and stays 72;
		// at size 10 it would be (30 + 3) & ~3 = 32.
		int row = (size * 3 + 3) & ~3;
		// 54 bytes cover the 14-byte file header and the 40-byte info header, both little-endian
		// in the BMP format.
		ByteBuffer bmp = ByteBuffer.allocate(54 + row * size).order(ByteOrder.LITTLE_ENDIAN);
		// The file header holds the signature, the total file size, the reserved field and the
		// offset of the pixels.
		bmp.put((byte) 'B').put((byte) 'M').putInt(54 + row * size).putInt(0).putInt(54);
		// Info header fields: header size, width, height, one plane, 24 bits per pixel, no
		// compression, pixel data size, horizontal and vertical resolution, then zero palette
		// colours.
		bmp.putInt(40).putInt(size).putInt(size).putShort((short) 1).putShort((short) 24)
				.putInt(0).putInt(row * size).putInt(2835).putInt(2835).putInt(0).putInt(0);
		// BMP stores pixels as blue, green, red, so setting the first byte of each pixel and
		// zeroing the rest and the padding makes the picture pure blue.
		for (int y = 0; y < size; y++)
			for (int x = 0; x < row; x++)
				bmp.put((byte) (x < size * 3 && x % 3 == 0 ? 255 : 0));
		// Each call overwrites the same file.
		File file = new File(app.getCacheDir(), "fbpicture");
		Files.write(file.toPath(), bmp.array());
		return file;
	}

	/**
	 * With an account set, the Facebook button finishes the login screen and starts
	 * RegisterActivity, which is built here from that intent.
	 */
	private RegisterActivity facebookLogin() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginfacebook_button).performClick();
		assertTrue(TestServer.await(login::isFinishing));
		return Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void facebookLoginPrefillsRegistrationWhoseFbidRegistersOnce() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginfacebook_button).performClick();
		// After setUp no account is set, so the login fails, the session ends as
		// CLOSED_LOGIN_FAILED and no screen starts.
		assertTrue(TestServer.await(() -> Session.getActiveSession().getState()
				== SessionState.CLOSED_LOGIN_FAILED));
		assertNull(next());

		StandInAccounts.setAccount("1001", "Ann Lee", "female", "ann@example.com",
				bluePicture(24).toURI().toString());
		RegisterActivity reg = facebookLogin();
		assertEquals("Ann Lee", ((TextView) reg.findViewById(R.id.name_edittext)).getText()
				.toString());
		assertEquals("ann@example.com", ((TextView) reg.findViewById(R.id.email_edittext))
				.getText().toString());
		assertTrue(((RadioButton) reg.findViewById(R.id.rb_chk_female)).isChecked());
		// the account's picture is loaded while "loading..." shows
		assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& "loading...".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog
						.getLatestDialog()).getMessage()))
				&& !ShadowDialog.getLatestDialog().isShowing()));
		fillAndSignUp(reg);
		assertTrue(TestServer.await(reg::isFinishing));
		assertEquals(LoadingActivity.class.getName(), next());
		assertEquals("1001", reg().getString("fbid", null));
		// No gallery photo was chosen, so the uploaded image is the 24-pixel account picture.
		assertEquals(24, sentImage("ann@example.com").getWidth());

		// the same Facebook account again, with another e-mail
		RegisterActivity again = facebookLogin();
		type(again, R.id.email_edittext, "ann.lee@example.com");
		fillAndSignUp(again);
		assertTrue(TestServer.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView text = d == null ? null : (TextView) d.findViewById(R.id.tvError);
			return text != null && d.isShowing() && text.getText().toString().equals(
					"Facebook account already exists. Login with another facebook id");
		}));
		// The refusal closes the Facebook session, and no image is stored for the new e-mail, so
		// that user was never created.
		assertEquals(SessionState.CLOSED, Session.getActiveSession().getState());
		assertNull(server.userImage("ann.lee@example.com"));
	}
}
