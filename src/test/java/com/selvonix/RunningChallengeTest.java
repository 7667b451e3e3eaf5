/*
 * Runs a daily step challenge from acceptance to win or loss under Robolectric. The acceptance
 * screen calls the server, the step service is started and bound to the challenge screen, and
 * made-up accelerometer readings go through the shadow sensor manager to the shared step detector.
 * The win test lowers the target through the step bank and walks to it. The loss test lets the day
 * run out while the server gives no answer, then sends the result again. The step detector, the
 * service's count and the shared preferences outlive a test, so setUp clears them and feed()
 * stamps each reading with Robolectric's clock.
 */
package com.selvonix;

import static com.selvonix.testsupport.Screens.ch;
import static com.selvonix.testsupport.Screens.next;
import static com.selvonix.testsupport.Screens.reg;
import static com.selvonix.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.widget.EditText;

import com.pritara.challenges.ChallengeAcceptanceActivity;
import com.pritara.wonloss.Challengewin2;
import com.selvonix.core.challengeService.ChallengeStepService;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.core.challengeService.StepDetector;
import com.selvonix.core.challengeService.StepListener;
import com.selvonix.core.challengeService.WellDoneScreen;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.server.ReplacementServer;
import com.selvonix.stepbank.StepBankRedeem;
import com.selvonix.testsupport.TestServer;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * A daily challenge (row 101 of the server's catalogue: 2000 steps in 1 day; the win lowers it
 * through the step bank) accepted on ChallengeAcceptanceActivity and run by MiniChallengeActivity
 * and ChallengeStepService, with accelerometer readings fed through the sensor manager. The
 * service's package is instrumented so that its clock (the 600 ms between counted steps, the time
 * left) is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.selvonix.core.challengeService")
public class RunningChallengeTest {

	/**
	 * One day in milliseconds, 86,400,000, moved onto both the server's clock and the shadow clock
	 * so that the challenge ends on each side.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private Application app;
	private ReplacementServer server;
	private String uid;
	private SensorManager sensors;
	private Sensor accelerometer;
	/**
	 * Kept so that tearDown can destroy whichever service a test created.
	 */
	private ServiceController<ChallengeStepService> service;

	@Before
	public void setUp() {
		// the detector and the service's hold on it are static: drop those of an earlier test
		ReflectionHelpers.setStaticField(StepDetector.class, "instance", null);
		ReflectionHelpers.setStaticField(ChallengeStepService.class, "stepDetector", null);
		// Sensitivity is static as well. At 10 the 3 m/s² walk swing counts and the 0.6 m/s² sway
		// does not, as aWalkGivesStepsAndStillReadingsNone checks.
		StepDetector.setSensitivity(10);
		app = RuntimeEnvironment.getApplication();
		server = TestServer.start();
		server.reset();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// feed() sends its readings from this sensor to every listener registered on the shadow
		// manager.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	@After
	public void tearDown() {
		// TestServer.start() runs again, as the loss test runs it after pointing selvonix.server
		// at a port with no answer, so that the next test talks to the replacement server.
		TestServer.start();
		if (service != null)
			service.destroy();
	}

	@Test
	public void walkingToTheTargetWinsAndTheWinIsUploaded() throws Exception {
		ActivityController<MiniChallengeActivity> first = acceptDailyChallenge();
		walk(12); // the first swing only arms the detector; a challenge's first step is not counted
		// mSteps is static and is the count the screen shows. The 12 cycles give 11 detector
		// steps, because the first swing arms the detector, and the service drops the first of
		// those, leaving 10.
		assertEquals(10, ChallengeStepService.mSteps);
		assertEquals("10", text(first.get(), R.id.mini_steps));
		assertEquals("2000", text(first.get(), R.id.mini_target));
		// Ten steps show as 0.50 calories, 0.05 each. The loss test's 3 steps give
		// 0.15000000000000002 before formatting.
		assertEquals("0.50", text(first.get(), R.id.mini_calories));
		int timeLeft = reg().getInt("timeinsec", 0); // the day less the 9 s walked, to the server's second
		// The bounds leave about 20 s of slack for the walk, the second of standing before it and
		// the server's rounding.
		assertTrue("" + timeLeft, timeLeft > 86380 && timeLeft < 86400);
		// The label must match the stored seconds formatted by Utils.getTimerTime.
		assertEquals(Utils.getTimerTime(timeLeft), text(first.get(), R.id.mini_time_left));

		// left and opened again with no extras, the screen resumes the running challenge
		first.pause().stop().destroy();
		MiniChallengeActivity mini = Robolectric.buildActivity(MiniChallengeActivity.class,
				new Intent(app, MiniChallengeActivity.class)).setup().get();
		// Runs the new screen's posted work so that it picks up the count of the service that is
		// still running.
		ShadowLooper.idleMainLooper();
		assertEquals("10", text(mini, R.id.mini_steps));

		// 1900 steps earned in the step bank quiz and redeemed there: the target falls to 100
		StringBuilder answered = new StringBuilder("1");
		// Builds the ids 1,2,…,19 as answered correctly, worth 1900 steps at 100 each.
		for (int q = 2; q <= 19; q++)
			answered.append(",").append(q);
		TestServer.call("getQuestions", "{\"questions\":{\"user_id\":\"" + uid + "\",\"q_id\":\"" + answered
				+ "\",\"no_of_currect_answers\":\"19\",\"next\":\"0\"}}");
		StepBankRedeem bank = Robolectric.buildActivity(StepBankRedeem.class).setup().get();
		// The redeem screen fetches the balance on a background thread, so the text is polled.
		assertTrue(TestServer.await(() -> text(bank, R.id.steps).equals("1900")));
		((EditText) bank.findViewById(R.id.edit_redeem)).setText("1900");
		bank.findViewById(R.id.button_redeem).performClick();
		assertTrue(TestServer.await(() -> text(bank, R.id.steps).equals("0")));
		// Runs the challenge screen's queued work so that it shows the target lowered from 2000 by
		// the 1900 redeemed, to 100.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("100", text(mini, R.id.mini_target));
		// Each 700 ms cycle is longer than the 600 ms the service needs between steps, so 90
		// cycles take the count from 10 to exactly the new target of 100.
		walk(90);

		// The flag stays true while the result upload has no answer, so waiting for false waits
		// for the server's reply.
		assertTrue(TestServer.await(() -> !reg().getBoolean("is_challenge_updated_to_server", true)));
		assertTrue(mini.isFinishing());
		// A win stops the service, finishes the screen and starts WellDoneScreen with the final
		// count, then Challengewin2.
		assertEquals(ChallengeStepService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(reg().getBoolean("isUserWinChallenge", false));
		assertEquals(1, reg().getInt(Constants.CURRENT_RUNNING_CHALLENGE, 0));
		Intent wellDone = shadowOf(app).getNextStartedActivity();
		assertEquals(WellDoneScreen.class.getName(), wellDone.getComponent().getClassName());
		assertEquals(100, wellDone.getIntExtra("step", 0));
		assertEquals(Challengewin2.class.getName(),
				next());
		JSONObject won = history();
		assertEquals("win", won.getString("challenge_status"));
		assertEquals("100", won.getString("finished_steps"));
	}

	@Test
	public void runningOutOfTimeLosesAndAnUnansweredUploadIsResent() throws Exception {
		MiniChallengeActivity mini = acceptDailyChallenge().get();
		walk(5); // 3 steps: 0.15000000000000002 calories unformatted
		assertEquals("3", text(mini, R.id.mini_steps));

		System.setProperty("selvonix.server", "http://127.0.0.1:1"); // no answer this time
		// Both clocks move a day and a minute, so the end time has passed for the server and for
		// the service's instrumented clock.
		server.advanceClock(DAY + 60000);
		ShadowSystemClock.advanceBy(Duration.ofMillis(DAY + 60000));
		assertTrue(TestServer.await(mini::isFinishing));
		assertEquals("0.0", text(mini, R.id.mini_velocity)); // 3 steps in a day: 0.0000243 m/s, cut to 0.000
		assertTrue(reg().getBoolean("isUserLossChallenge", false));
		// The upload got no answer, so the flag stays true until the resend below.
		assertTrue(reg().getBoolean("is_challenge_updated_to_server", false));
		assertEquals(ChallengeLost.class.getName(),
				next());

		// the main screen's "current" tab sends it again
		TestServer.start();
		// This extra, whose value is its own name, makes the screen send the stored result again.
		Robolectric.buildActivity(MiniChallengeActivity.class, new Intent(app, MiniChallengeActivity.class)
				.putExtra("is_challenge_updated_to_server", "is_challenge_updated_to_server")).setup();
		assertTrue(TestServer.await(() -> !reg().getBoolean("is_challenge_updated_to_server", true)));
		Intent lost = shadowOf(app).getNextStartedActivity();
		// The lost screen is built from the intent the resend started. It shows the 2000 target,
		// the 3 steps and the one-day length as 24:00:00.
		Activity lostScreen = Robolectric.buildActivity(ChallengeLost.class, lost).setup().get();
		assertEquals("2000", text(lostScreen, R.id.step_count));
		assertEquals("3", text(lostScreen, R.id.current_step_count));
		assertEquals("24:00:00", text(lostScreen, R.id.step_dur));
		JSONObject loss = history();
		assertEquals("loss", loss.getString("challenge_status"));
		assertEquals("3", loss.getString("finished_steps"));
		// The uploaded calories hold two decimals, not the raw double noted at the walk.
		assertEquals("0.15", loss.getString("calaries_burn"));
		assertEquals("0.0", loss.getString("velocity"));
	}

	@Test
	public void aWalkGivesStepsAndStillReadingsNone() {
		// The listener only counts onStep calls. The count is kept in a one-element array so that
		// the anonymous class can change it.
		service = Robolectric.buildService(ChallengeStepService.class).create();
		final int[] steps = { 0 };
		StepDetector.getInstance(app).addStepListener(new StepListener() {
			public void onStep() {
				steps[0]++;
			}

			public void registerSensors() {
			}

			public void unRegisterSensors() {
			}
		});
		// Readings within 0.05 of 9.81 make no step.
		stand();
		assertEquals(0, steps[0]);
		walk(10);
		// Ten cycles give 9 steps, because the first swing only arms the detector.
		assertEquals(9, steps[0]);
		// sway feeds every reading at one instant. At sensitivity 10 its 0.6 m/s² swings give
		// nothing.
		sway(10);
		assertEquals(9, steps[0]);
		// A larger sensitivity value accepts smaller swings. At 20 each of the 10 sways counts
		// even with no time between them, so the detector itself keeps no minimum gap.
		StepDetector.setSensitivity(20);
		sway(10);
		assertEquals(19, steps[0]);
	}

	@Test
	public void aServiceCreatedAgainStoresTheNewChallengesMilestones() {
		// A fresh database instance means getChallengeTrack holds only what the second service
		// stores.
		ReflectionHelpers.setStaticField(SelvoNixDB.class, "selvoNixDatabase", null);
		ch().edit().putInt("user_ctype", 1).putInt("user_cid", 1).putString("user_giftSteps", "8").commit();
		Utils.getChallengePlaySharedPreferences(app).edit().putString("start_time", "2025-01-01 00:00:00")
				.putString("end_time", "2025-01-02 00:00:00").commit();
		// the first challenge's service ends with its time: later milestones are stored
		Robolectric.buildService(ChallengeStepService.class).create().destroy();
		// Only the challenge type changes before the second service, so the identifier below
		// depends on the service reading the prefs again in onCreate.
		ch().edit().putInt("user_ctype", 2).commit();
		service = Robolectric.buildService(ChallengeStepService.class).create();
		stand();
		walk(6);
		// The first stored track row must carry the identifier for the new challenge type.
		assertEquals("1D2", SelvoNixDB.getDbInstance(app).getChallengeTrack().get(0).getChallengeIdentifier());
	}

	/**
	 * Accepts the challenge as DailyChallengeSelection leaves it for ChallengeAcceptanceActivity and
	 * opens the MiniChallengeActivity it starts, with the step service it starts and binds.
	 */
	private ActivityController<MiniChallengeActivity> acceptDailyChallenge() {
		// The server's new user id goes into the registry prefs with rc_id 101. The challenge
		// prefs carry the 2000-step, one-day target for the acceptance screen.
		uid = server.addUser("Ann", "ann@example.com", "secret");
		reg().edit().putString("uid", uid).putString("country_id", "1").putString("rc_id", "101").commit();
		ch().edit().putInt("user_ctype", 1).putInt("user_cid", 1)
				.putString(Constants.TAG_NO_OF_STEPS, "2000").putString(Constants.TAG_NO_OF_DAYS, "1")
				.commit();
		Activity acceptance = Robolectric.buildActivity(ChallengeAcceptanceActivity.class).setup().get();
		acceptance.findViewById(R.id.accept_challenge).performClick();
		// The acceptance call runs on a background thread. The screen finishes when the reply
		// comes and leaves the challenge screen's intent queued.
		assertTrue(TestServer.await(acceptance::isFinishing));
		Intent mini = shadowOf(app).getNextStartedActivity();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock is the server's

		Intent intent = new Intent(app, ChallengeStepService.class);
		// startCommand(0, 1) passes no flags and start id 1.
		service = Robolectric.buildService(ChallengeStepService.class, intent).create().startCommand(0, 1);
		// Registering this binder makes the activity's bindService connect to this service rather
		// than to a newly built one.
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
				service.get().onBind(intent));
		ActivityController<MiniChallengeActivity> controller = Robolectric
				.buildActivity(MiniChallengeActivity.class, mini).setup();
		// The challenge screen starts the service itself too, and the shadow records that start.
		assertEquals(intent.getComponent(), shadowOf(app).getNextStartedService().getComponent());
		// One second of still readings comes before any walking.
		stand();
		return controller;
	}

	private void stand() {
		// Fifty readings 20 ms apart give one second of z values cycling through 9.76, 9.81 and
		// 9.86, a swing too small to count.
		for (int i = 0; i < 50; i++)
			feed(9.81f + 0.05f * (i % 3 - 1), 20);
	}

	/** Steps of 0.7 s: the vertical acceleration swings 3 m/s² up and down. */
	private void walk(int cycles) {
		for (int i = 0; i < cycles; i++) {
			// The four readings share one timestamp. Only the 700 ms idle afterwards moves the
			// clock, so the cycles sit 700 ms apart.
			for (float z : new float[] { 12.81f, 9.81f, 6.81f, 9.81f })
				feed(z, 0);
			ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		}
	}

	/** A swing of 0.6 m/s², below the default sensitivity. */
	private void sway(int cycles) {
		// No idle between cycles, so every reading arrives at the same instant.
		for (int i = 0; i < cycles; i++)
			for (float z : new float[] { 10.41f, 9.81f, 9.21f, 9.81f })
				feed(z, 0);
	}

	private void feed(float z, long millis) {
		// x and y stay fixed and only z varies. The timestamps come from Robolectric's clock and
		// advance only when the looper is idled.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0.1f, 0.2f, z })
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		// A millis value of 0 feeds the reading without moving the clock.
		if (millis > 0)
			ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** The user's one finished daily challenge, as the server's history (111) gives it. */
	private JSONObject history() throws Exception {
		// Filters on challenge type 1 and takes the first History entry, since each test finishes
		// only one challenge.
		return new JSONObject(TestServer.call("user_challenges_history", "{\"user_challenge_history\":{\"uid\":\""
				+ uid + "\",\"challenge_type_id\":\"1\"}}")).getJSONArray("History").getJSONObject(0);
	}
}
