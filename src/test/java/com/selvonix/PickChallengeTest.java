/*
 * Walks from the main screen's challenge tiles through the daily, weekly, monthly and
 * three-monthly pickers to an accepted, running challenge, under Robolectric. It runs against a
 * TestServer reset before each test to hold one registered user. The picked challenge moves
 * between screens through two preference stores, reg() and ch(), which the tests both seed and
 * check; setType chooses the period through user_ctype. Helpers pop recorded activity starts,
 * click inside the latest dialog, read the showing alert and wait for pager fragments. The offline
 * test checks that pickers show the tables cached in SelvoNixDB and refuse a selection.
 */
package com.selvonix;

import static com.selvonix.testsupport.Screens.ch;
import static com.selvonix.testsupport.Screens.offline;
import static com.selvonix.testsupport.Screens.reg;
import static com.selvonix.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pritara.challenges.ChallengeAcceptanceActivity;
import com.pritara.challenges.FreeChallengeAcceptanceActivity;
import com.pritara.daily.AboutDailyChallenge;
import com.pritara.daily.DailyChallengeSelection;
import com.pritara.monthly.MonthlyPagerFragmentActivity;
import com.pritara.threemonthly.GiftBean;
import com.pritara.threemonthly.ThreeMonthly;
import com.pritara.threemonthly.ThreeMonthlyGiftsDisplay;
import com.pritara.weekly.WeeklyPagerFragmentActivity;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.rewardgallery.RewardGallery;
import com.selvonix.server.ReplacementServer;
import com.selvonix.stepbank.StepBank;
import com.selvonix.testsupport.TestServer;
import com.pritara.wonloss.Challengewin2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From the challenge tab to a running challenge (issue 6), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PickChallengeTest {

	private ReplacementServer server;
	private Application app;
	private String uid;

	@Before
	public void setUp() {
		server = TestServer.start();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		uid = server.addUser("Ann", "ann@example.com", "secret");
		reg().edit().putString("uid", uid).putString("country_id", "1").commit();
	}

	private void setType(int type) {
		// The tile test shows the daily, weekly, monthly and three-monthly tiles setting this to
		// 1, 2, 3 and 4 in that order.
		ch().edit().putInt("user_ctype", type).commit();
	}

	private static <T extends Activity> T open(Class<T> type, Intent in) {
		// setup runs create, start, post-create, resume and visible, so the screen returned is
		// fully on show.
		return Robolectric.buildActivity(type, in).setup().get();
	}

	private <T extends Activity> T open(Class<T> type) {
		// The default intent names only the activity itself and carries no extras.
		return open(type, new Intent(app, type));
	}

	/** Pops every started activity and returns the last one (null if none). */
	private Intent started() {
		Intent last = null;
		// Every earlier start is dropped, so a check against the result sees only the newest one.
		for (Intent in; (in = shadowOf(app).getNextStartedActivity()) != null;)
			last = in;
		return last;
	}

	private Intent awaitStarted(Class<?> type) {
		// A one-slot array lets the lambda keep a match across polls, since a local variable it
		// captures must be effectively final.
		final Intent[] found = new Intent[1];
		// Each poll pops every start, so a match is kept once seen even if a later poll finds
		// nothing. The check fails, naming the class, if no start of that type turns up.
		assertTrue(type.getSimpleName(), TestServer.await(() -> {
			Intent in = started();
			if (in != null && in.getComponent().getClassName().equals(type.getName()))
				found[0] = in;
			return found[0] != null;
		}));
		return found[0];
	}

	private static void assertStarted(Class<?> type, Intent in) {
		assertNotNull(type.getSimpleName(), in);
		assertEquals(type.getName(), in.getComponent().getClassName());
	}

	/** The popup's Select (or the alert's OK) on the latest dialog. */
	private static void press(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails with a NullPointerException if no dialog has shown or if the latest dialog has no
		// view with this id.
		dialog.findViewById(id).performClick();
	}

	/** Text of the showing dialog_alert dialog, or null while none (or only a progress dialog) shows. */
	private static String alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A progress dialog has no tvError view, so it yields null just as no dialog does. A
		// dismissed alert also yields null.
		TextView error = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvError);
		return error == null || !dialog.isShowing() ? null : error.getText().toString();
	}

	/** Waits for the pager's pages and returns the view of page 0 or 1. */
	private static View page(FragmentActivity pager, int position) {
		// FragmentPagerAdapter tags its page fragments with android:switcher, the pager's view id
		// and the position.
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		// Pages are attached only after the pager lays them out, so the test waits for the
		// fragment to exist.
		assertTrue(TestServer.await(() -> pager.getSupportFragmentManager().findFragmentByTag(tag) != null));
		return pager.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Clicks a row; returns the steps line of the popup it opened, or null when it opened none. */
	private static String popupOf(View row) {
		Dialog before = ShadowDialog.getLatestDialog();
		row.performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// A click that opens nothing leaves the same latest dialog in place, which is read as no
		// popup.
		return popup == before ? null : text(popup.findViewById(R.id.steps));
	}

	/** Starts a running challenge on the server behind the app's back. */
	private void serverRunsWeeklyChallenge() throws Exception {
		// Accepts rc_id 201 with challenge type 2 and transaction 0 for this uid directly on the
		// server, leaving the app's preferences as they were.
		TestServer.call("acceptchallenge", "{\"accept_challenge\":{\"user_id\":\"" + uid
				+ "\",\"rc_id\":\"201\",\"challenge_type_id\":\"2\",\"transaction_id\":\"0\"}}");
	}

	@Test
	public void periodTilesOpenChallengesDisplayAndThenThePeriodScreen() {
		Class<?>[] screens = { DailyChallengeSelection.class, WeeklyPagerFragmentActivity.class,
				MonthlyPagerFragmentActivity.class, ThreeMonthly.class };
		// Matched by index: tile i leads to screen i and sets user_ctype to i + 1, so daily gives
		// 1 and four_monthly gives 4.
		int[] tiles = { R.id.daily, R.id.weekly, R.id.monthly, R.id.four_monthly };
		AppmainActivity main = open(AppmainActivity.class);
		for (int i = 0; i < 4; i++) {
			main.findViewById(tiles[i]).performClick();
			// Each tile first opens ChallengesDisplay, whose text_1 then opens the period's own
			// screen.
			Intent display = started();
			assertStarted(ChallengesDisplay.class, display);
			assertEquals(i + 1, ch().getInt("user_ctype", 0));
			open(ChallengesDisplay.class, display).findViewById(R.id.text_1).performClick();
			assertStarted(screens[i], started());
		}
		// The reward gallery and step bank tiles open their screens directly, with no
		// ChallengesDisplay in between.
		main.findViewById(R.id.reward_gallary).performClick();
		assertStarted(RewardGallery.class, started());
		main.findViewById(R.id.step_bank).performClick();
		assertStarted(StepBank.class, started());
	}

	@Test
	public void periodTilesFollowTheStoredFlags() {
		AppmainActivity main = open(AppmainActivity.class);
		View weekly = main.findViewById(R.id.weekly);

		// With a weekly challenge (type 2) accepted, the weekly tile resumes
		// MiniChallengeActivity, while the monthly tile still goes to ChallengesDisplay with type
		// 3.
		ch().edit().putBoolean("accept_challenge", true).putInt("user_ctype", 2).commit();
		weekly.performClick();
		Intent resume = started();
		assertStarted(MiniChallengeActivity.class, resume);
		assertNull(resume.getStringExtra("is_challenge_updated_to_server"));
		main.findViewById(R.id.monthly).performClick();
		Intent other = started();
		assertStarted(ChallengesDisplay.class, other);
		assertEquals(3, other.getIntExtra("type", 0));

		// The flags are added one at a time and never cleared, so each click shows which flag
		// wins. A loss alone gives ChallengeLost, and a win set on top of it gives Challengewin2.
		reg().edit().putBoolean("isUserLossChallenge", true).commit();
		weekly.performClick();
		assertStarted(ChallengeLost.class, started());
		reg().edit().putBoolean("isUserWinChallenge", true).commit();
		weekly.performClick();
		assertStarted(Challengewin2.class, started());
		reg().edit().putBoolean("is_challenge_updated_to_server", true).commit();
		weekly.performClick();
		// With is_challenge_updated_to_server also set, the started screen carries an extra of
		// that name whose value is the name itself.
		assertEquals("is_challenge_updated_to_server", started().getStringExtra("is_challenge_updated_to_server"));

		// is_in_gift_acceptance_screen wins over every earlier flag and reopens
		// ChallengeAcceptanceActivity.
		reg().edit().putBoolean("is_in_gift_acceptance_screen", true).commit();
		weekly.performClick();
		assertStarted(ChallengeAcceptanceActivity.class, started());
		offline();
		weekly.performClick();
		// Offline, the tile starts nothing and only shows a toast.
		assertNull(started());
		assertEquals("internet connection not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dailyListIsPickedCheckedAndAcceptedIntoARunningChallenge() {
		setType(1);
		DailyChallengeSelection daily = open(DailyChallengeSelection.class);
		// Daily rows arrive from the server, so the wait ends when the first row's text appears.
		assertTrue(TestServer.await(() -> text(daily, R.id.steps1).equals("2000 steps")));
		assertEquals("25 reward points", text(daily, R.id.rewards5));
		// The sixth row opens AboutDailyChallenge instead of a popup.
		daily.findViewById(R.id.sixth_layoutsteps).performClick();
		assertStarted(AboutDailyChallenge.class, started());

		daily.findViewById(R.id.second_layoutsteps).performClick();
		// The second row's popup Select stores user_cid 1, rc_id 102 and 4000 steps before the
		// acceptance screen opens.
		press(R.id.select);
		Intent accept = awaitStarted(ChallengeAcceptanceActivity.class);
		assertEquals(1, ch().getInt("user_cid", 0));
		assertEquals("102", reg().getString("rc_id", null));
		assertEquals("4000", ch().getString("no_of_steps", null));

		ChallengeAcceptanceActivity screen = open(ChallengeAcceptanceActivity.class, accept);
		assertEquals("4000 STEPS A DAY", text(screen, R.id.giftsteps));
		// Accepting sets accept_challenge, copies 4000 into user_giftSteps and clears the
		// gift-acceptance flag.
		screen.findViewById(R.id.accept_challenge).performClick();
		assertEquals("accept", awaitStarted(MiniChallengeActivity.class).getStringExtra("accept_challenge"));
		assertTrue(ch().getBoolean("accept_challenge", false));
		assertEquals("4000", ch().getString("user_giftSteps", null));
		assertFalse(reg().getBoolean("is_in_gift_acceptance_screen", true));
	}

	@Test
	public void weeklyPagesComeFromTheServerAndKeepThePercentage() {
		setType(2);
		WeeklyPagerFragmentActivity pager = open(WeeklyPagerFragmentActivity.class);
		View one = page(pager, 0);
		assertEquals("20000 steps in 7 days", text(one, R.id.steps1));
		assertEquals("45000 steps in 7 days", text(page(pager, 1), R.id.steps4));
		// The weekly rows from the server are cached locally, thirteen of them.
		assertEquals(13, SelvoNixDB.getDbInstance(app).getDailyChallengeDetails("weekly").size());

		// The seventh row of page 0 stores rc_id 207 and its discount percentage, 10. The
		// acceptance screen shows both in upper case.
		one.findViewById(R.id.seventh_layoutsteps).performClick();
		press(R.id.select);
		Intent accept = awaitStarted(ChallengeAcceptanceActivity.class);
		assertEquals("207", reg().getString("rc_id", null));
		assertEquals("10", ch().getString("percentage", null));
		ChallengeAcceptanceActivity screen = open(ChallengeAcceptanceActivity.class, accept);
		assertEquals("10 % DISCOUNT ITEM", text(screen, R.id.weekly_percentage));
		assertEquals("45000 STEPS IN 7 DAYS", text(screen, R.id.weekly_steps));
	}

	@Test
	public void monthlyPickOpensSelectChallenge() {
		setType(3);
		MonthlyPagerFragmentActivity pager = open(MonthlyPagerFragmentActivity.class);
		// Page 1's fifth row leads to SelectChallenge instead of acceptance. It carries no
		// isFromThreeMonthly extra, unlike the three-monthly path.
		View two = page(pager, 1);
		assertEquals("150000 steps in 30 days", text(two, R.id.steps1));
		assertEquals("120000 steps in 30 days", text(page(pager, 0), R.id.steps5));

		two.findViewById(R.id.fifth_layoutsteps).performClick();
		press(R.id.select);
		assertNull(awaitStarted(SelectChallenge.class).getStringExtra("isFromThreeMonthly"));
		assertEquals("310", reg().getString("rc_id", null));
		assertEquals("170000", ch().getString("no_of_steps", null));
		assertEquals("30", ch().getString("no_of_days", null));
	}

	@Test
	public void paidAttemptIsRefusedUntilPaidAndKeepsTheAcceptedSponsorCode() {
		setType(3);
		// rc_id 302 is set directly, so SelectChallenge works on it without a list pick.
		reg().edit().putString("rc_id", "302").commit();
		SelectChallenge select = open(SelectChallenge.class);
		EditText code = (EditText) select.findViewById(R.id.sponsor_code);
		code.setText("NOPE");
		select.findViewById(R.id.sponsor_check).performClick();
		assertTrue(TestServer.await(() -> alert() != null));
		// A refused code shows an alert and stores nothing. Only an accepted code is stored as
		// sponsor_code.
		assertFalse(ch().contains("sponsor_code"));
		code.setText("WALK10");
		select.findViewById(R.id.sponsor_check).performClick();
		assertTrue(TestServer.await(() -> "WALK10".equals(ch().getString("sponsor_code", null))));

		// The paid attempt sets user_cid 2, finishes the screen and starts acceptance.
		select.findViewById(R.id.paid_attempt).performClick();
		assertEquals(2, ch().getInt("user_cid", 0));
		assertTrue(select.isFinishing());
		ChallengeAcceptanceActivity screen = open(ChallengeAcceptanceActivity.class, started());
		screen.findViewById(R.id.accept_challenge).performClick();
		awaitStarted(AppmainActivity.class);
		// Before payment, accepting returns to AppmainActivity with a payment toast, clears the
		// gift-acceptance flag and leaves no accepted challenge.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry Your payment"));
		assertFalse(reg().getBoolean("is_in_gift_acceptance_screen", true));
		assertFalse(ch().getBoolean("accept_challenge", false));

		// Once the server marks this transaction as paid, a second accept on the same screen goes
		// through.
		server.markPaid("12345678912");
		screen.findViewById(R.id.accept_challenge).performClick();
		awaitStarted(MiniChallengeActivity.class);
		assertTrue(ch().getBoolean("accept_challenge", false));
	}

	@Test
	public void freeAttemptGetsTheServersFreeChallenge() throws Exception {
		setType(3);
		reg().edit().putString("rc_id", "311").commit(); // picked 190000 steps, then Free attempt
		// The free attempt's acceptance screen shows the server's free challenge, not the 190000
		// picked here.
		open(SelectChallenge.class).findViewById(R.id.free_attempt).performClick();
		Intent free = started();
		assertStarted(FreeChallengeAcceptanceActivity.class, free);
		FreeChallengeAcceptanceActivity screen = open(FreeChallengeAcceptanceActivity.class, free);
		assertTrue(TestServer.await(() -> text(screen, R.id.giftsteps).equals("90000 in 30 days")));
		// A free attempt sets user_cid 1.
		assertEquals(1, ch().getInt("user_cid", 0));
		screen.findViewById(R.id.accept_challenge).performClick();
		awaitStarted(MiniChallengeActivity.class);
		assertEquals("90000", ch().getString("user_giftSteps", null));
		assertEquals("30", ch().getString("user_giftDuration", null));
		// the server runs the same 90000 steps: reaching them is a win there too
		assertTrue(TestServer.call("acceptchallenge/updateChallenge", "{\"user_challenge\":{\"user_id\":\"" + uid
				+ "\",\"finished_steps\":\"90000\"}}").contains("\"challenge_status\":\"win\""));
	}

	@Test
	public void freeChallengeRefusalsStartNothing() throws Exception {
		setType(3);
		// Opened directly, with no pick before it.
		FreeChallengeAcceptanceActivity screen = open(FreeChallengeAcceptanceActivity.class);
		assertTrue(TestServer.await(() -> text(screen, R.id.giftsteps).equals("90000 in 30 days")));
		// Once the server runs a weekly challenge, accepting the free one is refused with a toast,
		// and no challenge is kept as accepted.
		serverRunsWeeklyChallenge();
		screen.findViewById(R.id.accept_challenge).performClick();
		awaitStarted(AppmainActivity.class);
		assertEquals("Sorry you have a running challenge", ShadowToast.getTextOfLatestToast());
		assertFalse(ch().getBoolean("accept_challenge", false));
		assertFalse(reg().getBoolean("is_in_gift_acceptance_screen", true));

		// an eligibility reply without a code is a refusal too: the screen closes where it is
		screen.result("{}", 101);
		// After result handles the empty reply, the screen is finishing and no new activity start
		// was recorded.
		assertTrue(screen.isFinishing());
		assertNull(started());
	}

	@Test
	public void threeMonthlyGiftIsCheckedAndItsFirstAttemptTakenFree() {
		setType(4);
		ThreeMonthly months = open(ThreeMonthly.class);
		// The wait ends when the twelfth row's text arrives. That row must also have a click
		// listener, not only the first rows.
		assertTrue(TestServer.await(() -> text(months, R.id.start12).equals("150000 steps")));
		assertTrue(months.findViewById(R.id.twel_layoutsteps).hasOnClickListeners());
		// A row opens the gift grid for its own rc_id, here 402 for the second row, without a
		// popup.
		months.findViewById(R.id.second_layoutsteps).performClick();
		Intent giftsIntent = started();
		assertEquals("402", giftsIntent.getStringExtra("rc_id"));

		ThreeMonthlyGiftsDisplay gifts = open(ThreeMonthlyGiftsDisplay.class, giftsIntent);
		GridView grid = (GridView) gifts.findViewById(R.id.gridView1);
		// Cell 1 is the second gift. Its relative layout opens the popup showing the gift's steps.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("Walking shoes", text(cell, R.id.reward_points));
		cell.findViewById(R.id.relative).performClick();
		assertEquals("170000 steps", text(ShadowDialog.getLatestDialog().findViewById(R.id.steps)));
		// Select opens SelectChallenge marked isFromThreeMonthly and stores the gift's id and
		// sponsor logo in ch().
		press(R.id.select);
		Intent select = awaitStarted(SelectChallenge.class);
		assertEquals("isFromThreeMonthly", select.getStringExtra("isFromThreeMonthly"));
		assertEquals("452", ch().getString("gift_id", null));
		assertEquals("sponsor_2.png", ch().getString("sponsor_logo", null));

		// The free attempt sets user_cid 1. The acceptance screen then shows the sponsor, and
		// accepting stores the gift's 170000 steps.
		open(SelectChallenge.class, select).findViewById(R.id.free_attempt).performClick();
		assertEquals(1, ch().getInt("user_cid", 0));
		ChallengeAcceptanceActivity screen = open(ChallengeAcceptanceActivity.class, started());
		assertEquals("Sponsor 2", text(screen, R.id.sponcer_name));
		screen.findViewById(R.id.accept_challenge).performClick();
		awaitStarted(MiniChallengeActivity.class);
		assertEquals("170000", ch().getString("user_giftSteps", null));
	}

	@Test
	public void offlineScreensShowTheTablesAndBlockSelection() {
		// Opening each picker online first fills the local tables that the offline half reads. The
		// three-monthly picker waits for its first row.
		setType(2);
		page(open(WeeklyPagerFragmentActivity.class), 0);
		setType(3);
		page(open(MonthlyPagerFragmentActivity.class), 0);
		setType(4);
		ThreeMonthly online = open(ThreeMonthly.class);
		assertTrue(TestServer.await(() -> text(online, R.id.start1).equals("160000 steps")));
		offline();

		setType(2);
		View weekly = page(open(WeeklyPagerFragmentActivity.class), 0);
		// Weekly page 0 still shows its cached rows, but Select is refused with an alert.
		assertEquals("25% discount item", text(weekly, R.id.dis5));
		weekly.findViewById(R.id.first_layoutsteps).performClick();
		press(R.id.select);
		assertEquals("Please connect internet to select challenge", alert());
		setType(3);
		assertEquals("190000 steps in 30 days", text(page(open(MonthlyPagerFragmentActivity.class), 1), R.id.steps3));

		setType(4);
		ThreeMonthly months = open(ThreeMonthly.class);
		assertEquals("170000 steps", text(months, R.id.start2));
		assertTrue(months.findViewById(R.id.first_layoutsteps).hasOnClickListeners());
		// The gift grid for rc_id 401 comes from the cache as well, image name included.
		ThreeMonthlyGiftsDisplay gifts = open(ThreeMonthlyGiftsDisplay.class,
				new Intent(app, ThreeMonthlyGiftsDisplay.class).putExtra("rc_id", "401"));
		GridView grid = (GridView) gifts.findViewById(R.id.gridView1);
		assertEquals("Fitness band", text(grid.getAdapter().getView(0, null, grid), R.id.reward_points));
		assertEquals("gift_451.png", ((GiftBean) grid.getAdapter().getItem(0)).getImageName());

		// short tables: rows past their end open the generic popup (monthly pages: none), others their own
		SelvoNixDB db = SelvoNixDB.getDbInstance(app);
		// Removes three weekly rows and two monthly rows by rc_id, shortening both tables for the
		// popup checks below.
		for (String id : new String[] { "205", "208", "213" })
			db.deleteDaily(id, "weekly");
		for (String id : new String[] { "304", "311" })
			db.deleteDaily(id, "monthly");

		setType(1); // nothing cached
		assertEquals("Daily challenge", popupOf(open(DailyChallengeSelection.class).findViewById(R.id.first_layoutsteps)));
		setType(2);
		WeeklyPagerFragmentActivity weekPager = open(WeeklyPagerFragmentActivity.class);
		View one = page(weekPager, 0), two = page(weekPager, 1);
		assertEquals("20000 steps in 7 days", popupOf(one.findViewById(R.id.first_layoutsteps)));
		assertEquals("Daily challenge", popupOf(one.findViewById(R.id.fifth_layoutsteps)));
		assertEquals("Daily challenge", popupOf(one.findViewById(R.id.eighth_layoutsteps)));
		assertEquals("30000 steps in 7 days", popupOf(two.findViewById(R.id.fourth_layoutsteps)));
		assertEquals("Daily challenge", popupOf(two.findViewById(R.id.eighth_layoutsteps)));
		setType(3);
		MonthlyPagerFragmentActivity monthPager = open(MonthlyPagerFragmentActivity.class);
		View first = page(monthPager, 0), second = page(monthPager, 1);
		assertEquals("120000 steps in 30 days", popupOf(first.findViewById(R.id.fifth_layoutsteps)));
		// popupOf returns null here because the latest dialog did not change.
		assertNull(popupOf(first.findViewById(R.id.fourth_layoutsteps)));
		assertEquals("150000 steps in 30 days", popupOf(second.findViewById(R.id.fourth_layoutsteps)));
		assertNull(popupOf(second.findViewById(R.id.sixth_layoutsteps)));
	}

	@Test
	public void runningServerChallengeRefusesAcceptanceAndIsDisqualifiedOnRequest() throws Exception {
		// The server now runs a weekly challenge that the app does not know about.
		serverRunsWeeklyChallenge();
		setType(1);
		reg().edit().putString("rc_id", "101").commit();
		ChallengeAcceptanceActivity screen = open(ChallengeAcceptanceActivity.class);
		screen.findViewById(R.id.accept_challenge).performClick();
		awaitStarted(AppmainActivity.class);
		// Unlike the payment refusal, this refusal leaves is_in_gift_acceptance_screen set, and no
		// challenge is kept as accepted.
		assertTrue(reg().getBoolean("is_in_gift_acceptance_screen", false));
		assertFalse(ch().getBoolean("accept_challenge", false));

		setType(2);
		WeeklyPagerFragmentActivity pager = open(WeeklyPagerFragmentActivity.class);
		// Selecting page 1's fourth row while the server runs a challenge shows an alert and
		// starts nothing until OK is pressed.
		page(pager, 1).findViewById(R.id.fourth_layoutsteps).performClick();
		press(R.id.select);
		assertTrue(TestServer.await(() -> alert() != null));
		assertTrue(alert().contains("next level challenges are activated"));
		assertNull(started());
		// OK then opens acceptance for that row, storing rc_id 209.
		press(R.id.btnOk);
		awaitStarted(ChallengeAcceptanceActivity.class);
		assertEquals("209", reg().getString("rc_id", null));
	}
}
