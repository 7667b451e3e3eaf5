/*
 * Drives the partner features end to end under Robolectric: inviting Facebook friends and phone
 * contacts, and answering partner requests that arrive by push or as Facebook app requests through
 * the launcher. Before each test, the TestServer is reset to hold one user, and that user's uid
 * and country are stored in the reg() preferences. StandInAccounts then logs that user in as
 * Facebook account 7001. running() brings up a running daily challenge whose screen holds the
 * invite buttons and keeps its step service for tearDown to destroy. push() feeds a payload
 * through the GCM receiver and service, call() sends partner requests to the server as the other
 * party, and Contacts serves fixed phone-book rows.
 */
package com.selvonix;

import static com.selvonix.testsupport.Screens.alert;
import static com.selvonix.testsupport.Screens.ch;
import static com.selvonix.testsupport.Screens.offline;
import static com.selvonix.testsupport.Screens.reg;
import static com.selvonix.testsupport.Screens.started;
import static com.selvonix.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.StandInAccounts;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.pritara.challenges.ChallengeAcceptanceActivity;
import com.selvonix.core.challengeService.ChallengeStepService;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.partnerscheme.PartnerScheme;
import com.selvonix.partnerscheme.PendingPartnerRequest;
import com.selvonix.server.ReplacementServer;
import com.selvonix.testsupport.TestServer;
import com.selvonix.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Facebook and SMS invites, partner requests by push and from Facebook (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

	/**
	 * The picture given to every account and friend. The invite test waits for a row's image to
	 * become a bitmap other than the placeholder, so this picture has to load.
	 */
	private static final String PIC = "http://203.0.113.10/selvonix/webservices2/sponsers_logo/reward_501.png";

	private Application app;
	private ReplacementServer server;
	private String uid;
	/**
	 * Set only by running(). tearDown destroys it so that one test's step service does not outlive
	 * that test.
	 */
	private ServiceController<ChallengeStepService> service;

	@Before
	public void setUp() {
		// Clears the StandInAccounts state an earlier test left behind before the account is set
		// again below.
		StandInAccounts.reset();
		app = RuntimeEnvironment.getApplication();
		server = TestServer.start();
		// reset empties the server that start returns, so each test begins with only the user
		// added on the next line.
		server.reset();
		uid = server.addUser("Ann", "ann@example.com", "secret");
		// commit writes synchronously, so screens built right after this already read the uid and
		// the country.
		reg().edit().putString("uid", uid).putString("country_id", "1").commit();
		// 7001 is the logged-in Facebook id. Tests store it as fbid to match, and it receives the
		// partner requests that call() sends.
		StandInAccounts.setAccount("7001", "Ann", "female", "ann@example.com", PIC);
	}

	@After
	public void tearDown() {
		// Only tests that went through running() have a service to destroy.
		if (service != null)
			service.destroy();
	}

	@Test
	public void facebookFriendsAreInvitedAsPartners() throws Exception {
		// Friends are added as 7003 and then 7002, yet row 0 is later checked to be 7002's name,
		// so the screen does not keep insertion order.
		StandInAccounts.addFriend("7003", "Cy", PIC);
		StandInAccounts.addFriend("7002", "Bob", PIC);
		// The challenge screen from running() has the Facebook button, which starts
		// SocialMediaFbInvite. started() pops that intent so the screen can be built from it.
		running().findViewById(R.id.invite_facebook).performClick();
		SocialMediaFbInvite invite = Robolectric.buildActivity(SocialMediaFbInvite.class,
				started(SocialMediaFbInvite.class)).setup().get();
		ListView friends = invite.findViewById(R.id.social_media_expandableview);
		// The friend list fills in the background, so await polls until both rows are present.
		assertTrue(TestServer.await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2));
		// The invite screen writes the logged-in account's id to fbid once its id check passes.
		assertEquals("7001", reg().getString("fbid", null)); // after the fbid check (106)
		View bob = friends.getAdapter().getView(0, null, friends);
		assertEquals("Bob", text(bob.findViewById(android.R.id.text1)));
		ImageView picture = bob.findViewById(R.id.user_img);
		// Row pictures load in the background. The wait ends when the drawable is a bitmap not
		// created from the no_user_image_not placeholder.
		assertTrue(TestServer.await(() -> picture.getDrawable() instanceof BitmapDrawable
				&& shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.no_user_image_not));

		invite.findViewById(R.id.invite_to_send).performClick();
		// Sending with no friend ticked shows an alert instead of sending a request.
		assertEquals("Please select any one contact from list", alert());
		((EditText) invite.findViewById(R.id.search)).setText("c");
		// The filter ignores case: lower-case c still matches the one friend, 7003, whose name
		// starts with a capital C.
		assertEquals(1, friends.getAdapter().getCount());
		// Clicking the only remaining row ticks friend 7003 for sending.
		friends.getAdapter().getView(0, null, friends).performClick(); // Cy
		invite.findViewById(R.id.invite_to_send).performClick();
		// The request is sent in the background. StandInAccounts records the receiving ids in the
		// order they were sent.
		assertTrue(TestServer.await(() -> StandInAccounts.sentRequests().size() == 1));
		assertEquals("7003", StandInAccounts.sentRequests().get(0));
		assertEquals("Request Sent", ShadowToast.getTextOfLatestToast());
		// After a send, the screen starts MiniChallengeActivity again and finishes.
		started(MiniChallengeActivity.class);
		assertTrue(invite.isFinishing());
		// the server keeps the request (117) for Cy to answer
		assertTrue(call("rejectPartnerRequest", "7001", "7003").contains("409"));
	}

	@Test
	public void anotherFacebookAccountCannotInvite() throws Exception {
		// A stored fbid of 7009 differs from the logged-in 7001. The screen refuses with a toast
		// and hides the friend list.
		reg().edit().putString("fbid", "7009").commit();
		SocialMediaFbInvite invite = Robolectric.buildActivity(SocialMediaFbInvite.class).setup().get();
		assertTrue(TestServer.await(() -> "Login with old Facebook Id".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, invite.findViewById(R.id.social_media_expandableview).getVisibility());

		// an account the server keeps for another user
		String other = server.addUser("Bob", "bob@example.com", "secret");
		// Ties Facebook id 7001 on the server to the second user, so the logged-in account now
		// belongs to someone else.
		TestServer.call("userregistration/userfbidupdate", "{\"update_fbid\":{\"user_id\":\"" + other + "\",\"fbid\":\"7001\"}}");
		// With fbid 0 stored and account 7001 set again, the refusal comes from the server's
		// record. The screen returns with a showpop extra, finishes, and leaves fbid at 0.
		reg().edit().putString("fbid", "0").commit();
		StandInAccounts.reset();
		StandInAccounts.setAccount("7001", "Ann", "female", "ann@example.com", PIC);
		SocialMediaFbInvite refused = Robolectric.buildActivity(SocialMediaFbInvite.class).setup().get();
		Intent back = started(MiniChallengeActivity.class);
		assertEquals("showpop", back.getStringExtra("showpop"));
		assertTrue(refused.isFinishing());
		// The refused id is never written to the stored fbid.
		assertEquals("0", reg().getString("fbid", null));
	}

	@Test
	public void theInviteScreenKeepsItsFriendsOnReturnAndBearsBeingPutAwayOffline() {
		// The stored fbid matches the logged-in 7001, so the friend list loads.
		reg().edit().putString("fbid", "7001").commit();
		StandInAccounts.addFriend("7003", "Cy", PIC);
		StandInAccounts.addFriend("7002", "Bob", PIC);
		ActivityController<SocialMediaFbInvite> screen = Robolectric.buildActivity(SocialMediaFbInvite.class).setup();
		ListView friends = screen.get().findViewById(R.id.social_media_expandableview);
		assertTrue(TestServer.await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2));
		// A pause and resume must keep both friends. After the looper idles, filtering still works
		// on the same list.
		screen.pause().resume();
		ShadowLooper.idleMainLooper();
		EditText search = screen.get().findViewById(R.id.search);
		search.setText("c");
		assertEquals(1, friends.getAdapter().getCount());
		// Clearing the search brings every friend back.
		search.setText("");
		assertEquals(2, friends.getAdapter().getCount());

		// opened without network, then put away, and a login's result coming back
		offline();
		ActivityController<SocialMediaFbInvite> away = Robolectric.buildActivity(SocialMediaFbInvite.class).setup();
		// The screen is paused, has its state saved and is stopped before the login result
		// arrives. This is how a stopped activity receives a result from the system.
		away.pause().saveInstanceState(new Bundle()).stop();
		// A cancelled result with no intent sends the user back to MiniChallengeActivity and
		// finishes the screen.
		away.get().onActivityResult(1, Activity.RESULT_CANCELED, null);
		started(MiniChallengeActivity.class);
		assertTrue(away.get().isFinishing());
	}

	@Test
	public void phoneContactsAreTextedAfterTheConfirm() {
		// Registers Contacts under the contacts authority so that the screen's contact queries
		// reach it.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		// The challenge screen's contacts button starts ContactsdisplayActivity. That screen is
		// then built from the popped intent.
		running().findViewById(R.id.invite_contacts).performClick();
		ContactsdisplayActivity contacts = Robolectric.buildActivity(ContactsdisplayActivity.class,
				started(ContactsdisplayActivity.class)).setup().get();
		ListView list = contacts.findViewById(R.id.social_media_expandableview);
		// There is one row per phone row Contacts returns, four in all. The contact with two
		// numbers shows twice, and the contact with a null number still shows.
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Anna", text(second.findViewById(R.id.tv_user_name)));
		assertEquals("555-0102", text(second.findViewById(R.id.tv_user_number)));

		EditText search = contacts.findViewById(R.id.search);
		// Ticking the single match for bob in the filtered list must survive clearing the filter.
		search.setText("bob");
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.itemCheckBox).performClick();
		search.setText("");
		assertEquals(4, list.getAdapter().getCount());
		View anna = list.getAdapter().getView(0, null, list).findViewById(R.id.itemCheckBox);
		// Row 0 is clicked twice, so it ends unticked and must not be texted.
		anna.performClick();
		anna.performClick(); // ticked and unticked again

		contacts.findViewById(R.id.invite_to_send).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the sending posted by the dialog's positive button.
		ShadowLooper.idleMainLooper();
		// The last text goes to 555-0200, the number whose box was ticked while the list was
		// filtered.
		assertEquals("555-0200", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Hey! Check out selvoNix application",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(contacts.isFinishing());
	}

	@Test
	public void contactPhotosAreLookedUpPastAnUnknownNumberAndATappedRowIsTexted() {
		// The provider is kept so that its lookup cursors can be inspected after the photos load.
		Contacts provider = Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts").get();
		// Built directly, without running(), since no challenge screen is needed here.
		ContactsdisplayActivity contacts = Robolectric.buildActivity(ContactsdisplayActivity.class).setup().get();
		ListView list = contacts.findViewById(R.id.social_media_expandableview);
		// Cy's number is unknown to the lookup; Bob, after Cy, still gets his photo
		assertTrue(TestServer.await(() -> list.getAdapter() != null
				&& ((ContactsBean) list.getAdapter().getItem(3)).getContactPic() != null));
		// lookups holds only the number and photo cursors, so every one of them must be closed
		// once the photos are in.
		for (Cursor lookup : provider.lookups) // the phone list's own cursor stays open until onDestroy
			assertTrue(lookup.isClosed());

		// Forgets earlier texts so that the check at the end sees only this send.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Clicking the row through the list's item click ticks its box, the same as clicking the
		// box itself.
		shadowOf(list).performItemClick(3); // Bob's row, not its box
		assertTrue(((CheckBox) list.getChildAt(3).findViewById(R.id.itemCheckBox)).isChecked());
		contacts.findViewById(R.id.invite_to_send).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("555-0200", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void partnerPushesNotifyAndTheRequestIsAcceptedOrRejected() throws Exception {
		// Starts a running challenge first. Its step service start is the one push() drains before
		// reading the GCM service's start.
		running();
		reg().edit().putString("fbid", "7001").commit();
		StandInAccounts.addFriend("7002", "Bob", PIC);
		// On the server, the other user, 7002, sends a request to 7001 before the push announces
		// it.
		call("sendPartnerRequests", "7002", "7001");
		Notification request = push("{\"sender_fbid\":\"7002\",\"user_name\":\"Bob\"}");
		assertEquals("Bob sends partener request", request.tickerText.toString());
		// The notification's content intent opens PendingPartnerRequest. Its saved intent is
		// reused to build that screen.
		Intent opens = shadowOf(request.contentIntent).getSavedIntent();
		assertEquals(PendingPartnerRequest.class.getName(), opens.getComponent().getClassName());

		Activity pending = Robolectric.buildActivity(PendingPartnerRequest.class, opens).setup().get();
		// The sender's name shows up in the background, so the test waits for it.
		assertTrue(TestServer.await(() -> text(pending.findViewById(R.id.sender)).equals("Bob")));
		pending.findViewById(R.id.accept).performClick();
		started(AppmainActivity.class);
		assertEquals("Partner request accepted successfully", ShadowToast.getTextOfLatestToast());
		// The running challenge targets 2000 steps, so ten percent off leaves 1800 as the new
		// user_giftSteps.
		assertEquals("1800", ch().getString("user_giftSteps", null)); // the server's target less 10 %

		// a reject, and a reject of a request that is no longer there
		call("sendPartnerRequests", "7002", "7001");
		// Both screens are built from the same intent. The first reject finds the new request, and
		// the second finds none because the first one removed it.
		for (String reply : new String[] { "Partner request rejected", "There is no partner request" }) {
			Robolectric.buildActivity(PendingPartnerRequest.class, opens).setup().get().findViewById(R.id.reject)
					.performClick();
			started(AppmainActivity.class);
			assertEquals(reply, ShadowToast.getTextOfLatestToast());
		}

		// An acceptance push stores its target as user_giftSteps: 1800 less the 180 reduced steps
		// gives 1620.
		Notification accepted = push("{\"reciever_name\":\"Cy\",\"redused_steps\":\"180\",\"target\":\"1620\"}");
		assertEquals("Cy accepted your request", accepted.tickerText.toString());
		// An acceptance opens SplashScreen, not a request screen.
		assertEquals(SplashScreen.class.getName(),
				shadowOf(accepted.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("1620", ch().getString("user_giftSteps", null));

		// a later request's notification opens that request, not the first one
		Notification second = push("{\"sender_fbid\":\"7003\",\"user_name\":\"Cy\"}");
		// The content intent carries the payload's sender_fbid, so each notification opens its own
		// sender's request.
		assertEquals("7003", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("sender_fbid"));
	}

	@Test
	public void aFacebookErrorEndsTheRequestScreensProgress() {
		// From here on, StandInAccounts fails requests with this error.
		StandInAccounts.failRequests("(#2) Service temporarily unavailable");
		Robolectric.buildActivity(PendingPartnerRequest.class, new Intent().putExtra("sender_fbid", "7002")).setup();
		ShadowLooper.idleMainLooper();
		// The progress dialog shown while loading must be dismissed once the request fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The same applies to PartnerScheme when it loads an app request by id.
		Robolectric.buildActivity(PartnerScheme.class, new Intent().putExtra("requestId", "1001")).setup();
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void facebookAppRequestsAreAcceptedOrRejectedFromTheLauncher() throws Exception {
		// Marks the user as registered with fbid 7001 before the launcher is opened with request
		// ids.
		reg().edit().putBoolean("registered", true).putString("fbid", "7001").commit();
		StandInAccounts.addAppRequest("1001", "7002", "Bob", PIC);
		StandInAccounts.addAppRequest("1002", "7003", "Cy", PIC);
		// Each Facebook app request has a matching request on the server, so that accepting or
		// rejecting it finds one there.
		call("sendPartnerRequests", "7002", "7001");
		call("sendPartnerRequests", "7003", "7001");
		// The link's request_ids value is URL-encoded, and %2C is a comma. The launcher passes it
		// on to PartnerScheme decoded, as requestId.
		Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/app?request_ids=1001%2C1002"))).setup();
		Intent opens = started(PartnerScheme.class);
		assertEquals("1001,1002", opens.getStringExtra("requestId"));

		String[] buttons = { "accept", "reject" };
		String[] replies = { "Partner request accepted successfully", "Partner request rejected" };
		// Round 0 accepts the first listed request and round 1 rejects the one left. Each round
		// builds PartnerScheme again from the same intent.
		for (int i = 0; i < 2; i++) {
			PartnerScheme scheme = Robolectric.buildActivity(PartnerScheme.class, opens).setup().get();
			ListView senders = scheme.findViewById(R.id.partner_list);
			// i = 0 expects 2 rows now and 1 app request afterwards. i = 1 expects 1 row now and 0
			// afterwards.
			int left = 2 - i;
			assertTrue(TestServer.await(() -> senders.getAdapter() != null && senders.getAdapter().getCount() == left));
			ShadowLooper.idleMainLooper();
			View first = senders.getAdapter().getView(0, null, senders);
			assertEquals(i == 0 ? "Bob" : "Cy", text(first.findViewById(android.R.id.text1)));
			first.findViewById(i == 0 ? R.id.accept : R.id.reject).performClick();
			started(AppmainActivity.class);
			// The button name is the assertion message, so a failure names the round that broke.
			assertEquals(buttons[i], replies[i], ShadowToast.getTextOfLatestToast());
			// Answering also removes the app request from StandInAccounts, which happens in the
			// background.
			assertTrue(TestServer.await(() -> StandInAccounts.appRequestIds().size() == left - 1));
		}
	}

	/** A daily challenge (2000 steps) accepted as the acceptance screen does, on its running screen. */
	private MiniChallengeActivity running() {
		// The acceptance screen reads the picked challenge from these stores: rc_id in reg(), and
		// the type, cid, steps and days in ch().
		reg().edit().putString("rc_id", "101").commit();
		// Type 1 with 2000 steps over 1 day. The 1800 and 1620 targets in the push test derive
		// from this 2000.
		ch().edit().putInt("user_ctype", 1).putInt("user_cid", 1).putString(Constants.TAG_NO_OF_STEPS, "2000")
				.putString(Constants.TAG_NO_OF_DAYS, "1").commit();
		Activity acceptance = Robolectric.buildActivity(ChallengeAcceptanceActivity.class).setup().get();
		acceptance.findViewById(R.id.accept_challenge).performClick();
		// Accepting starts MiniChallengeActivity. Its intent is kept so the running screen can be
		// built from it at the end.
		Intent mini = started(MiniChallengeActivity.class);
		Intent intent = new Intent(app, ChallengeStepService.class);
		// Robolectric only records a service start, so the step service is created and started
		// here by hand.
		service = Robolectric.buildService(ChallengeStepService.class, intent).create().startCommand(0, 1);
		// After this, binding to ChallengeStepService from the screen delivers this service's
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
		return Robolectric.buildActivity(MiniChallengeActivity.class, mini).setup().get();
	}

	/** Delivers a push as the GCM stand-in does and returns the notification it leaves. */
	private Notification push(String payload) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing every notification first lets the wait below count only the one this push
		// leaves.
		manager.cancelAll();
		// Drains the recorded service starts so that the next start read after onReceive is
		// GCMIntentService's.
		while (shadowOf(app).getNextStartedService() != null)
			; // the step service's start
		// The payload travels as text in the intent's price extra.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", payload);
		new GCMBroadcastReceiver().onReceive(app, push);
		// onReceive only records a start of GCMIntentService. The service is then built from that
		// recorded intent and started by hand.
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		// The service posts the notification in the background, so the test polls until exactly
		// one is present.
		assertTrue(TestServer.await(() -> shadowOf(manager).getAllNotifications().size() == 1));
		return shadowOf(manager).getAllNotifications().get(0);
	}

	/** A partner request between two Facebook ids sent (117) or answered, as the other user's app does. */
	private static String call(String path, String sender, String receiver) throws Exception {
		// The JSON body is built by string concatenation, so ids containing quotes or backslashes
		// would break it.
		return TestServer.call(path, "{\"partner_request\":{\"sender_fb_id\":\"" + sender + "\",\"receiver_fb_id\":\""
				+ receiver + "\"}}");
	}

	/** The phone's contacts: one row per number, Anna with two, Cy with none; only Bob has a photo. */
	public static class Contacts extends ContentProvider {
		/** The cursors of the number and photo lookups. */
		final List<Cursor> lookups = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = uri.getPath();
			MatrixCursor rows = new MatrixCursor(new String[] { "_id", "display_name", "data1" });
			// Rows come in the order the tests index them: rows 0 and 1 share _id 1, row 2 has a
			// null number, and row 3 is _id 2 with 555-0200.
			if (path.startsWith("/data/phones")) {
				rows.addRow(new Object[] { 1, "Anna", "555-0101" });
				rows.addRow(new Object[] { 1, "Anna", "555-0102" });
				rows.addRow(new Object[] { 3, "Cy", null });
				rows.addRow(new Object[] { 2, "Bob", "555-0200" });
				// Returned before lookups.add, so this cursor is not among those checked for being
				// closed.
				return rows;
			}
			// A number lookup gets one row unless its path ends in Unknown: a number ending in
			// 0200 maps to contact 2, and any other to contact 1. A /data query whose selection
			// starts with contact_id=2 gets Bob's row, and every other query gets an empty cursor.
			if (path.startsWith("/phone_lookup/") && !path.endsWith("Unknown"))
				rows.addRow(new Object[] { path.endsWith("0200") ? 2 : 1, "", "" });
			else if (path.startsWith("/data") && selection.startsWith("contact_id=2 "))
				rows.addRow(new Object[] { 2, "Bob", "" });
			// Every cursor except the phone list's is recorded, empty ones included, so the test
			// can check that each was closed.
			lookups.add(rows);
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing here: insert returns null, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
