/*
 * Exercises the step bank: its menu, the quiz that gives steps for right answers, the redeem
 * screen that turns banked steps into a lower target for a running challenge, and the reward
 * gallery that spends points won in challenges. Quiz questions and gifts are kept in SelvoNixDB,
 * so setUp drops its static instance. Server answers, balances and the server's day clock are
 * prepared through TestServer calls before a screen opens. Helpers read the right answer from the
 * stored questions so that a test can pick a right or a wrong option on purpose.
 */
package com.selvonix;

import static com.selvonix.testsupport.Screens.alert;
import static com.selvonix.testsupport.Screens.ch;
import static com.selvonix.testsupport.Screens.next;
import static com.selvonix.testsupport.Screens.offline;
import static com.selvonix.testsupport.Screens.reg;
import static com.selvonix.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.selvonix.db.SelvoNixDB;
import com.selvonix.rewardgallery.RewardGallery;
import com.selvonix.server.ReplacementServer;
import com.selvonix.stepbank.StepBank;
import com.selvonix.stepbank.StepBankQues;
import com.selvonix.stepbank.StepBankQuiz;
import com.selvonix.stepbank.StepBankRedeem;
import com.selvonix.testsupport.TestServer;
import com.selvonix.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Step bank quiz and redemption, reward gallery (issue 9), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StepBankTest {

	private Application app;
	private ReplacementServer server;
	private String uid;

	@Before
	public void setUp() {
		// Robolectric's own spinner calls its listener on every setSelection, and the quiz's listener
		// selects again: a loop that a device does not have
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// A new database for each test, so questions and gifts stored by earlier tests are gone.
		ReflectionHelpers.setStaticField(SelvoNixDB.class, "selvoNixDatabase", null);
		app = RuntimeEnvironment.getApplication();
		server = TestServer.start();
		server.reset();
		uid = server.addUser("Ann", "ann@example.com", "secret");
		// Every screen here reads the user id from the registry prefs.
		reg().edit().putString("uid", uid).putString("country_id", "1").commit();
	}

	@After
	public void tearDown() {
		// Cleared so that tests in other classes keep Robolectric's own spinner.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void menuOpensTheQuizAndTheRedeemScreenOrCloses() {
		Activity menu = Robolectric.buildActivity(StepBank.class).setup().get();
		menu.findViewById(R.id.yes_textview).performClick();
		// The quiz button leaves the menu open. Redeem finishes it, and no_thanks only finishes
		// it.
		assertEquals(StepBankQuiz.class.getName(), next());
		assertFalse(menu.isFinishing());
		menu.findViewById(R.id.redeem_textview).performClick();
		assertEquals(StepBankRedeem.class.getName(), next());
		assertTrue(menu.isFinishing());
		Activity other = Robolectric.buildActivity(StepBank.class).setup().get();
		other.findViewById(R.id.no_thanks).performClick();
		assertTrue(other.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void quizScoresEachAnswerFetchesTheNextSetAndSendsTheAnswers() throws Exception {
		StepBankQuiz quiz = openQuiz();
		assertTrue(TestServer.await(() -> answerOf(quiz) != null));
		// The first set holds five questions, stored before the first one shows.
		assertEquals(5, SelvoNixDB.getDbInstance(app).getStepBankQuestions().size());
		// The 90 s countdown shows as 00:01: followed by the seconds.
		assertTrue(text(quiz, R.id.timer).startsWith("00:01:"));

		// the 90 s run out with A chosen
		int right = answerOf(quiz).equals("A") ? 1 : 0;
		ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
		assertEquals(right == 1 ? "CORRECT ANSWER" : "WRONG ANSWER", text(quiz, R.id.ans_status));
		// One more second brings the next question.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		answer(quiz, true, 1);
		// Each right answer adds 100 steps.
		assertEquals(100 * (right + 1) + "", text(quiz, R.id.step_gain));
		answer(quiz, true, 1);
		// A wrong answer adds nothing, so the total stays at right + 2 going into the fifth
		// question.
		answer(quiz, false, 1);
		// the last answer plays the GIF
		String last = text(quiz, R.id.question);
		// The fifth answer gets no idle, so the GIF is still showing. The two seconds after it
		// bring the next set, with the total at right + 3.
		answer(quiz, true, 0);
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.gif1).getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(100 * (right + 3) + "", text(quiz, R.id.step_gain));
		// a finished set fetches the next one
		assertTrue(TestServer.await(() -> answerOf(quiz) != null && !text(quiz, R.id.question).equals(last)
				&& !SelvoNixDB.getDbInstance(app).getStepBankQuestions().get(0).getSETNo().equals("1")));

		// One more right answer makes right + 4.
		answer(quiz, true, 1);
		quiz.findViewById(R.id.submit).performClick();
		assertTrue(TestServer.await(quiz::isFinishing));
		assertEquals(100 * (right + 4) + "", bank().getString("steps"));
		// Six attempted: the five of the first set and one of the second.
		assertEquals("6", bank().getString("no_of_attempted_question"));

		// back sends the question on screen after its confirm
		StepBankQuiz again = openQuiz();
		again.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(TestServer.await(again::isFinishing));
		// The question sent on back counts as attempted, making 7.
		assertEquals("7", bank().getString("no_of_attempted_question"));
	}

	@Test
	public void theDaysLimitAndAllSetsDoneEndTheQuiz() throws Exception {
		// Fifty questions answered today reach the daily limit.
		answered(1, 50);
		StepBankQuiz quiz = openQuiz();
		assertTrue(TestServer.await(() -> alert().contains("not attempt more than 50 Questions")));
		quiz.onBackPressed();
		assertTrue(quiz.isFinishing());

		// A day later the limit starts again, and 51 to 60 make all sets answered.
		server.advanceClock(24 * 3600 * 1000L);
		answered(51, 60);
		reg().edit().putInt("steps", 700).commit();
		StepBankQuiz done = openQuiz();
		assertTrue(TestServer.await(() -> alert().equals("You have completed all the question sets")));
		// The stored gain of 700 is set to 0 once every set is done.
		assertEquals(0, reg().getInt("steps", -1));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(done.isFinishing());
	}

	@Test
	public void redeemingStepsLowersTheRunningTargetAndTheKeptBalance() throws Exception {
		// Three right answers bank 300 steps.
		answered(1, 3);
		// Accepts challenge 101 on the server and marks it accepted locally with a 2000-step
		// target, so that redeeming has a running target to lower.
		TestServer.call("acceptchallenge", "{\"accept_challenge\":{\"user_id\":\"" + uid + "\",\"rc_id\":\"101\","
				+ "\"challenge_type_id\":\"1\",\"transaction_id\":\"0\"}}");
		ch().edit().putInt("user_ctype", 1).putString("user_giftSteps", "2000")
				.putBoolean("accept_challenge", true).commit();
		StepBankRedeem redeem = Robolectric.buildActivity(StepBankRedeem.class).setup().get();
		assertTrue(TestServer.await(() -> text(redeem, R.id.steps).equals("300")));
		assertEquals("3", text(redeem, R.id.attempt));
		assertEquals("3", text(redeem, R.id.currect));
		assertEquals("0", text(redeem, R.id.wrong));
		assertEquals("300", redeemPrefs().getString("steps", null));

		// 250 is not a multiple of 100 and 0 is refused. 3000000000 is a multiple but lies beyond
		// int's maximum of 2,147,483,647. All three get the same toast.
		for (String amount : new String[] { "250", "0", "3000000000" }) {
			redeem(redeem, amount);
			assertEquals("Enter multiples of hundred", ShadowToast.getTextOfLatestToast());
		}
		redeem(redeem, "200");
		assertTrue(TestServer.await(() -> text(redeem, R.id.steps).equals("100")));
		// 2000 less the 200 redeemed leaves a target of 1800, and the bank's 300 less 200 leaves
		// 100.
		assertEquals("1800", ch().getString("user_giftSteps", null));
		assertEquals("100", redeemPrefs().getString("steps", null));
		assertFalse(reg().contains("steps")); // the quiz's gain is left alone
		redeem(redeem, "200");
		// Asking for 200 with 100 left is refused by the server, and the balance is unchanged.
		assertTrue(TestServer.await(() -> alert().equals("Sorry you do not have enough steps in your step bank")));
		assertEquals("100", text(redeem, R.id.steps));

		// After offline() the screen shows the balance kept in the redeem prefs. Once those are
		// cleared it has nothing to show and asks for a connection.
		offline();
		Activity kept = Robolectric.buildActivity(StepBankRedeem.class).setup().get();
		assertEquals("100", text(kept, R.id.steps));
		redeemPrefs().edit().clear().commit();
		Robolectric.buildActivity(StepBankRedeem.class).setup();
		assertEquals("Please connect to internet", alert());
	}

	@Test
	public void rewardGalleryRedeemsAGiftWithTheWonPoints() throws Exception {
		// Challenge 303 of type 3 with 130000 finished steps gives 60 reward points by the
		// server's rule.
		TestServer.call("acceptchallenge", "{\"accept_challenge\":{\"user_id\":\"" + uid + "\",\"rc_id\":\"303\","
				+ "\"challenge_type_id\":\"3\",\"transaction_id\":\"0\"}}");
		TestServer.call("acceptchallenge/updateChallenge", "{\"user_challenge\":{\"user_id\":\"" + uid
				+ "\",\"finished_steps\":\"130000\"}}");
		RewardGallery gallery = Robolectric.buildActivity(RewardGallery.class).setup().get();
		GridView grid = gallery.findViewById(R.id.gridView1);
		assertTrue(TestServer.await(() -> grid.getAdapter() != null));
		// The server lists six gifts.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("60 REWARD POINTS", text(gallery, R.id.total_reward_points));
		View water = grid.getAdapter().getView(0, null, grid);
		assertEquals("Water bottle", text(water, R.id.gift_name));
		assertEquals("50 reward points", text(water, R.id.reward_points));

		// The 50-point gift leaves 60 − 50 = 10 points.
		redeemGift(grid, 0);
		assertTrue(TestServer.await(() -> text(gallery, R.id.total_reward_points).equals("10 REWARD POINTS")));
		assertEquals("Gift redeemed successfully", alert());
		redeemGift(grid, 2); // 100 points
		// 100 points against the 10 left is refused, and the total holds.
		assertTrue(TestServer.await(() -> alert().equals("Sorry you do not have enough reward points")));
		assertEquals("10 REWARD POINTS", text(gallery, R.id.total_reward_points));

		// an unchanged change number keeps the stored gifts, a moved one fetches them again
		SelvoNixDB.getDbInstance(app).deleteDaily("506", "reward");
		// Deleting one stored gift leaves five, which the gallery shows without fetching.
		assertEquals(5, openGallery().getAdapter().getCount());
		// A reward_gallery value that differs from the server's makes the gallery fetch all six
		// again.
		reg().edit().putString("reward_gallery", "1").commit();
		assertEquals(6, openGallery().getAdapter().getCount());

		// Offline, the gallery shows the stored points and gifts but refuses to redeem.
		offline();
		RewardGallery stored = Robolectric.buildActivity(RewardGallery.class).setup().get();
		assertEquals("10 REWARD POINTS", text(stored, R.id.total_reward_points));
		GridView storedGrid = stored.findViewById(R.id.gridView1);
		assertEquals(6, storedGrid.getAdapter().getCount());
		redeemGift(storedGrid, 0);
		assertEquals("Please connect internet to redeem gift", alert());
	}

	private static StepBankQuiz openQuiz() {
		return Robolectric.buildActivity(StepBankQuiz.class).setup().get();
	}

	private GridView openGallery() {
		RewardGallery gallery = Robolectric.buildActivity(RewardGallery.class).setup().get();
		GridView grid = gallery.findViewById(R.id.gridView1);
		assertTrue(TestServer.await(() -> grid.getAdapter() != null));
		return grid;
	}

	private static void redeemGift(GridView grid, int position) {
		// Tapping a gift's tile opens its dialog, and select confirms it.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.relative).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
	}

	/** Picks the right or a wrong option, presses OK and lets the next question come. */
	private void answer(StepBankQuiz quiz, boolean right, int seconds) {
		// Options A to C map to indexes 0 to 2. A wrong pick takes the next option, wrapping C
		// round to A.
		int option = "ABC".indexOf(answerOf(quiz).toUpperCase());
		((Spinner) quiz.findViewById(R.id.osversions)).setSelection(right ? option : (option + 1) % 3);
		quiz.findViewById(R.id.ok).performClick();
		// The status shows as soon as OK is pressed. The idle then lets the next question arrive.
		assertEquals(right ? "CORRECT ANSWER" : "WRONG ANSWER", text(quiz, R.id.ans_status));
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** The answer of the question on screen, as the Stepbank table keeps it (null before it shows). */
	private String answerOf(StepBankQuiz quiz) {
		// Matches by question text and returns null until a stored question is on screen.
		for (StepBankQues q : SelvoNixDB.getDbInstance(app).getStepBankQuestions())
			if (text(quiz, R.id.question).equals(q.getQUESTION()))
				return q.getANSWER();
		return null;
	}

	private static void redeem(Activity screen, String amount) {
		((EditText) screen.findViewById(R.id.edit_redeem)).setText(amount);
		screen.findViewById(R.id.button_redeem).performClick();
	}

	/** Questions first..last answered right, as a submitted quiz leaves them on the server. */
	private void answered(int first, int last) throws Exception {
		StringBuilder ids = new StringBuilder();
		// For example, 1 to 3 gives "1,2,3" with a correct count of 3.
		for (int q = first; q <= last; q++)
			ids.append(q == first ? "" : ",").append(q);
		TestServer.call("getQuestions", "{\"questions\":{\"user_id\":\"" + uid + "\",\"q_id\":\"" + ids
				+ "\",\"no_of_currect_answers\":\"" + (last - first + 1) + "\",\"next\":\"0\"}}");
	}

	private JSONObject bank() throws Exception {
		// The first details entry holds the user's banked steps and attempted count.
		return new JSONObject(TestServer.call("userStepsBank", "{\"user_steps_bank\":{\"user_id\":\"" + uid + "\"}}"))
				.getJSONArray("details").getJSONObject(0);
	}

	private SharedPreferences redeemPrefs() {
		// The redeem screen keeps its last balance here, and the offline checks read it.
		return Utils.getStepRedeemPreferences(app);
	}
}
