/*
 * Robolectric tests for the challenge win and loss screens, the history tab online and offline,
 * and sharing a result as a photo. setUp drops the database instance SelvoNixDB holds statically,
 * resets accounts and the login session, and restarts the server with one user whose uid and
 * country are stored in preferences. The played helper records a finished challenge on the server
 * through the accept and update calls. Tests then drive Challengewin2, ChallengeLost,
 * WellDoneScreen, the AppmainActivity tiles, History lists and Historylist details, reading
 * started screens through Screens.next and started, and preferences through reg and ch.
 * Screens.offline switches History to rows kept in the local database.
 */
package com.selvonix;

import static com.selvonix.testsupport.Screens.ch;
import static com.selvonix.testsupport.Screens.next;
import static com.selvonix.testsupport.Screens.offline;
import static com.selvonix.testsupport.Screens.reg;
import static com.selvonix.testsupport.Screens.started;
import static com.selvonix.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.StandInAccounts;
import com.pritara.challenges.ChallengeAcceptanceActivity;
import com.pritara.daily.AboutDailyChallenge;
import com.pritara.wonloss.Challengewin2;
import com.selvonix.core.challengeService.WellDoneScreen;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.fragment.History;
import com.selvonix.history.HistoryBean;
import com.selvonix.server.ReplacementServer;
import com.selvonix.stepbank.StepBank;
import com.selvonix.testsupport.TestServer;
import com.selvonix.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Win and loss screens, the history tab online and offline, sharing a result (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class ResultsHistoryTest {

	/**
	 * The 1000L literal makes the arithmetic long: 25 * DAY + HOUR is 2,163,600,000 ms, more than
	 * the int maximum of 2,147,483,647.
	 */
	private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;
	/**
	 * This is the server's timestamp layout, used both to parse start_time and to build
	 * hurdle_end_time.
	 */
	private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Application app;
	private ReplacementServer server;
	private String uid;

	@Before
	public void setUp() {
		// Clearing the static field keeps this test from reusing a database instance opened by an
		// earlier test.
		ReflectionHelpers.setStaticField(SelvoNixDB.class, "selvoNixDatabase", null);
		StandInAccounts.reset();
		LoginActivity.mSession = null;
		app = RuntimeEnvironment.getApplication();
		server = TestServer.start();
		server.reset();
		uid = server.addUser("Ann", "ann@example.com", "secret");
		// A stored uid and country make the screens act for the user just added on the server.
		reg().edit().putString("uid", uid).putString("country_id", "1").commit();
	}

	@Test
	public void winScreenButtonsLeadWhereTheCodeSays() {
		// Running challenge 2 with the win flag set is the state the win screen reads.
		reg().edit().putInt(Constants.CURRENT_RUNNING_CHALLENGE, 2).putBoolean("isUserWinChallenge", true).commit();
		int[] buttons = { R.id.replay, R.id.next_challenge, R.id.stepbank, R.id.challengewin_next_2 };
		Class<?>[] screens = { ChallengesDisplay.class, ChallengesDisplay.class, StepBank.class, AppmainActivity.class };
		// The expected user_ctype per button: replay keeps 2, next challenge moves to 3, and the
		// other two leave 0, whether written or unset.
		int[] types = { 2, 3, 0, 0 };
		for (int i = 0; i < 4; i++) {
			// A fresh win screen is built each time because every click finishes the previous one.
			Activity win = Robolectric.buildActivity(Challengewin2.class).setup().get();
			win.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), next());
			assertTrue(win.isFinishing());
			assertFalse(reg().getBoolean("isUserWinChallenge", true));
			assertEquals(types[i], ch().getInt("user_ctype", 0));
		}
		// the last period wraps round to the first
		reg().edit().putInt(Constants.CURRENT_RUNNING_CHALLENGE, 4).commit();
		Robolectric.buildActivity(Challengewin2.class).setup().get().findViewById(R.id.next_challenge).performClick();
		assertEquals(1, ch().getInt("user_ctype", 0));
		assertEquals(ChallengesDisplay.class.getName(), next());
		// a free challenge on offer: every button opens its acceptance and nothing else
		reg().edit().putBoolean("isFreeChallengeEnabled", true).commit();
		for (int button : buttons) {
			Activity win = Robolectric.buildActivity(Challengewin2.class).setup().get();
			win.findViewById(button).performClick();
			assertEquals(ChallengeAcceptanceActivity.class.getName(), next());
			// With a free challenge enabled, the acceptance screen must be the only one started.
			assertNull(next());
			assertTrue(win.isFinishing());
		}

		Activity wellDone = Robolectric.buildActivity(WellDoneScreen.class,
				new Intent(app, WellDoneScreen.class).putExtra("step", 2000)).setup().get();
		assertEquals("2000", text(wellDone.findViewById(R.id.steps)));
		// The well-done screen is expected to finish itself within five seconds of main-looper
		// time.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(wellDone.isFinishing());
	}

	@Test
	public void lossScreenShowsTheStoredResultAndReplayClearsIt() {
		reg().edit().putInt(Constants.CURRENT_RUNNING_CHALLENGE, 3).putBoolean("isUserLossChallenge", true)
				.putString("Loss_targetSteps", "90000").putString("Loss_currentSteps", "1234")
				.putString("Loss_startTime", "3725").commit();
		Activity lost = Robolectric.buildActivity(ChallengeLost.class).setup().get();
		assertEquals("90000", text(lost.findViewById(R.id.step_count)));
		assertEquals("1234", text(lost.findViewById(R.id.current_step_count)));
		// A Loss_startTime of 3725 seconds is shown as 01:02:05 (1 h, 2 min, 5 s), in both
		// duration fields.
		assertEquals("01:02:05", text(lost.findViewById(R.id.step_dur)));
		assertEquals("01:02:05", text(lost.findViewById(R.id.current_step_dur)));

		lost.findViewById(R.id.normal_mode).performClick();
		assertEquals(ChallengesDisplay.class.getName(), next());
		assertTrue(lost.isFinishing());
		// Replay after a loss keeps the lost period, 3, as the challenge type.
		assertEquals(3, ch().getInt("user_ctype", 0));
		assertFalse(reg().getBoolean("isUserLossChallenge", true));
		// Replay writes "0" into each stored loss value rather than removing the key.
		for (String key : new String[] { "Loss_targetSteps", "Loss_currentSteps", "Loss_startTime" })
			assertEquals("0", reg().getString(key, null));
	}

	@Test
	public void historyTabFetchesAPeriodAndARowOpensItsDetails() throws Exception {
		// 25 days and an hour in milliseconds no longer fit an int
		String start = played(3, "301", 90000, 25 * DAY + HOUR);
		AppmainActivity main = Robolectric.buildActivity(AppmainActivity.class).setup().get();
		main.findViewById(R.id.history).performClick();
		// The history tab's tiles exist only after the tab's pending work runs on the main looper.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.monthly).performClick();
		Intent list = started(History.class);
		assertTrue(list.getBooleanExtra("isFromServer", false));
		// Fetching a period online also stores its rows locally under that period's name.
		assertEquals(1, SelvoNixDB.getDbInstance(app).getHistory("monthly").size());

		History history = Robolectric.buildActivity(History.class, list).setup().get();
		ListView rows = history.findViewById(R.id.lv_history_list);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("90000", text(row.findViewById(R.id.steps)));
		// The row is laid out at the list's width so the date and step fields can be checked for
		// overlap.
		row.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, rows.getWidth(), row.getMeasuredHeight());
		View date = row.findViewById(R.id.date), steps = row.findViewById(R.id.steps);
		assertTrue("room between date and steps",
				steps.getLeft() + steps.getPaddingLeft() > date.getRight() - date.getPaddingRight());
		// The duration is shown in hours that do not wrap at 24: 25 days and an hour is 601 hours.
		assertEquals("601:00:00", text(row.findViewById(R.id.time)));

		shadowOf(rows).performItemClick(0);
		Activity details = Robolectric.buildActivity(Historylist.class, started(Historylist.class)).setup().get();
		assertEquals("90000", text(details.findViewById(R.id.stepscount_textview)));
		// Calories and velocity echo the values played sends in its update call.
		assertEquals("100.5", text(details.findViewById(R.id.calcount_textview)));
		assertEquals("1.25", text(details.findViewById(R.id.velocitycount_textview)));
		assertEquals("win", text(details.findViewById(R.id.chronometer_challenge_status)));
		assertEquals("Monthly Challenge", text(details.findViewById(R.id.chronometer_challenge_type)));
		assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(STAMP.parse(start)),
				text(details.findViewById(R.id.date)));
	}

	@Test
	public void anEntryWithoutItsDateIsListedOnlineAndLeftOutOffline() throws Exception {
		played(1, "101", 2000, HOUR);
		// The history reply is fetched directly from the server, and its date is removed before it
		// reaches the screen.
		JSONObject reply = new JSONObject(TestServer.call("user_challenges_history",
				"{\"user_challenge_history\":{\"uid\":\"" + uid + "\",\"challenge_type_id\":\"1\"}}"));
		reply.getJSONArray("History").getJSONObject(0).remove("participation_date");
		// The altered reply is passed to AppmainActivity.result as if the server had sent it, with
		// code 111.
		Robolectric.buildActivity(AppmainActivity.class).setup().get().result(reply.toString(), 111);
		History history = Robolectric.buildActivity(History.class, started(History.class)).setup().get();
		ListView rows = history.findViewById(R.id.lv_history_list);
		assertEquals("2000", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.steps)));

		offline();
		History stored = Robolectric.buildActivity(History.class,
				new Intent(app, History.class).putExtra("type", "daily")).setup().get();
		// Offline, the same entry is missing from the daily table, so a row without a date is not
		// stored.
		assertEquals(0, ((ListView) stored.findViewById(R.id.lv_history_list)).getAdapter().getCount());
	}

	@Test
	public void offlineTilesShowEachPeriodsTableAndItsRows() throws Exception {
		// The four arrays are indexed together by tile.
		int[] tiles = { R.id.daily, R.id.weekly, R.id.monthly, R.id.four_monthly };
		String[] types = { "daily", "weekly", "monthly", "3monthly" };
		String[] steps = { "2000", "20000", "90000", "160000" };
		played(1, "101", 2000, HOUR);
		// This daily entry is lost, as it took more than a day.
		played(1, "102", 1000, DAY + HOUR); // lost
		played(2, "201", 20000, HOUR);
		played(3, "301", 90000, HOUR);
		played(4, "401", 160000, HOUR);
		AppmainActivity main = Robolectric.buildActivity(AppmainActivity.class).setup().get();
		main.findViewById(R.id.history).performClick();
		ShadowLooper.idleMainLooper();
		// One online pass over every tile stores each period's rows locally before going offline.
		for (int tile : tiles) {
			main.findViewById(tile).performClick();
			started(History.class);
		}

		// offline, each tile shows its own table: the three-monthly entry is not filed as monthly
		offline();
		for (int i = 0; i < 4; i++) {
			main.findViewById(tiles[i]).performClick();
			Intent in = started(History.class);
			assertEquals(types[i], in.getStringExtra("type"));
			History history = Robolectric.buildActivity(History.class, in).setup().get();
			ListView rows = history.findViewById(R.id.lv_history_list);
			assertEquals(i == 0 ? 2 : 1, rows.getAdapter().getCount());
			// Daily has two rows, and the 2000-step win is expected at index 1. The other periods
			// have a single row at index 0.
			assertEquals(steps[i], text(rows.getAdapter().getView(i == 0 ? 1 : 0, null, rows).findViewById(R.id.steps)));
		}

		// daily: the second row opens its own details, and deleting it leaves the first
		History daily = Robolectric.buildActivity(History.class,
				new Intent(app, History.class).putExtra("type", "daily")).setup().get();
		ListView rows = daily.findViewById(R.id.lv_history_list);
		String first = text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.steps));
		shadowOf(rows).performItemClick(1);
		Activity details = Robolectric.buildActivity(Historylist.class, started(Historylist.class)).setup().get();
		assertEquals("2000", text(details.findViewById(R.id.stepscount_textview)));
		assertEquals("Day Challenge", text(details.findViewById(R.id.chronometer_challenge_type)));

		// The delete action reads its row from the menu info, so the menu item returns info for
		// position 1 with id 1.
		final View pressed = rows.getAdapter().getView(1, null, rows);
		daily.onContextItemSelected(new RoboMenuItem(R.id.delete_item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(pressed, 1, 1);
			}
		});
		assertEquals(1, rows.getAdapter().getCount());
		// The row that was first before the delete is still first after it.
		assertEquals(first, text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.steps)));
	}

	@Test
	public void emptyOfflineTableAsksForTheNetwork() {
		offline();
		History history = Robolectric.buildActivity(History.class,
				new Intent(app, History.class).putExtra("type", "weekly")).setup().get();
		// Offline with no stored weekly rows, the screen shows an error dialog and an empty list.
		assertEquals("Please connect to internet", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvError)));
		assertEquals(0, ((ListView) history.findViewById(R.id.lv_history_list)).getAdapter().getCount());
	}

	@Test
	public void anUpgradeDropsAndRecreatesTheTables() {
		SelvoNixDB store = SelvoNixDB.getDbInstance(app);
		HistoryBean row = new HistoryBean();
		row.setFinishedSteps("2000");
		store.insertOrUpdateHistory(row, "daily");
		SQLiteOpenHelper helper = ReflectionHelpers.getStaticField(SelvoNixDB.class, "selvoNixDbHelper");
		// The upgrade is called directly on the helper held in a static field, and afterwards the
		// stored daily row must be gone.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(0, store.getHistory("daily").size());
	}

	@Test
	public void aResultIsSharedAsAPhotoAfterTheFbidCheck() throws Exception {
		// No fbid is stored yet, so the first share checks the account with the server and then
		// saves its id.
		played(1, "101", 2000, HOUR);
		StandInAccounts.setAccount("7001", "Ann", "female", "ann@example.com", null);
		Historylist details = openOnlineDetails();
		share(details);
		assertTrue(TestServer.await(() -> StandInAccounts.postedPhotos().size() == 1));
		assertEquals("7001", reg().getString("fbid", null));
		assertEquals("Successfully posted", ShadowToast.getTextOfLatestToast());

		// with the id stored, the next post goes straight to the upload
		share(details);
		assertTrue(TestServer.await(() -> StandInAccounts.postedPhotos().size() == 2));
	}

	@Test
	public void anotherFacebookAccountIsRefused() throws Exception {
		played(1, "101", 2000, HOUR);
		StandInAccounts.setAccount("7001", "Ann", "female", "ann@example.com", null);
		// A stored fbid that differs from the current account's id must stop the share, and the
		// screen stays open.
		reg().edit().putString("fbid", "7002").commit();
		Historylist details = openOnlineDetails();
		share(details);
		assertTrue(TestServer.await(() -> "Login with old Facebook Id".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(details.isFinishing());

		// an account the server knows for another user
		String other = server.addUser("Bob", "bob@example.com", "secret");
		// The server now gives id 7001 to another user, and a stored "0" sends the share through
		// the server check, which ends the screen without posting or saving an fbid.
		TestServer.call("userregistration/userfbidupdate", "{\"update_fbid\":{\"user_id\":\"" + other + "\",\"fbid\":\"7001\"}}");
		reg().edit().putString("fbid", "0").commit();
		share(details);
		assertTrue(TestServer.await(details::isFinishing));
		assertEquals("Facebook Id Already Exists,please login with another facebook account",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, StandInAccounts.postedPhotos().size());
		assertEquals("0", reg().getString("fbid", null));
	}

	@Test
	public void aFailedProfileRequestLetsGoOfTheScreen() throws Exception {
		played(1, "101", 2000, HOUR);
		StandInAccounts.setAccount("7001", "Ann", "female", "ann@example.com", null);
		Historylist details = openOnlineDetails();
		// The session is opened and then closed, so the profile request fails; the loading dialog
		// must still be dismissed.
		LoginActivity.mSession = Session.openActiveSession(details, false, null);
		ShadowLooper.idleMainLooper();
		LoginActivity.mSession.closeAndClearTokenInformation(); // signed out since the login
		share(details);
		assertTrue(TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void aboutTabAndDailyAboutShowTheirTexts() {
		AppmainActivity main = Robolectric.buildActivity(AppmainActivity.class).setup().get();
		main.findViewById(R.id.about).performClick();
		ShadowLooper.idleMainLooper();
		// The about tab and the daily about screen show their texts from string resources.
		assertEquals(app.getString(R.string.about_data), text(main.findViewById(R.id.about_us)));
		Activity daily = Robolectric.buildActivity(AboutDailyChallenge.class).setup().get();
		assertEquals("DAILY CHALLENGE", text(daily.findViewById(R.id.header)));
		assertEquals(app.getString(R.string.about_daily), text(daily.findViewById(R.id.about_us)));
	}

	/** The history tab's daily tile online, then its first row. */
	private Historylist openOnlineDetails() {
		// The daily tile is used online, and its first row opens the details screen.
		AppmainActivity main = Robolectric.buildActivity(AppmainActivity.class).setup().get();
		main.findViewById(R.id.history).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.daily).performClick();
		History history = Robolectric.buildActivity(History.class, started(History.class)).setup().get();
		shadowOf((ListView) history.findViewById(R.id.lv_history_list)).performItemClick(0);
		return Robolectric.buildActivity(Historylist.class, started(Historylist.class)).setup().get();
	}

	private void share(Historylist details) {
		// The Facebook button first asks for confirmation in an alert, and its positive button
		// starts the share.
		details.findViewById(R.id.fb).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * A challenge accepted and its result uploaded as the running challenge does (102, then 103
	 * "taken" later); returns the participation time.
	 */
	private String played(int type, String rcId, int steps, long taken) throws Exception {
		// The accept call returns the server's start time, which later dates the history entry.
		String start = new JSONObject(TestServer.call("acceptchallenge", "{\"accept_challenge\":{\"user_id\":\"" + uid
				+ "\",\"rc_id\":\"" + rcId + "\",\"country_id\":\"1\",\"challenge_type_id\":\"" + type
				+ "\",\"sid\":\"" + rcId + "\",\"sponsor_code\":\"0\",\"gift_id\":\"0\",\"transaction_id\":\"0\"}}"))
				.getString("start_time");
		// Moving the server's clock by taken makes the update arrive as if that much time had
		// passed.
		server.advanceClock(taken);
		// The end time is the start time plus taken, formatted with STAMP, so the stored duration
		// equals taken.
		TestServer.call("acceptchallenge/updateChallenge", "{\"user_challenge\":{\"user_id\":\"" + uid
				+ "\",\"finished_steps\":\"" + steps + "\",\"velocity\":\"1.25\",\"calaries_burn\":\"100.5\","
				+ "\"heart_rate\":\"80\",\"status_tag\":\"Fantastic\",\"hurdle_end_time\":\""
				+ STAMP.format(new Date(STAMP.parse(start).getTime() + taken)) + "\"}}");
		return start;
	}
}
