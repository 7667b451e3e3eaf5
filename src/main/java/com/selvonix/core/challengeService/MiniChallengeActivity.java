/*
 * Step counts come from the bound ChallengeStepService through the AIDL callback, are passed to
 * the UI thread by mHandler and drawn by showProgress. mCountDownTimer drives the time left and is
 * stored in the service's static field, so a later instance of this screen can cancel it.
 * endChallenge is the single way a running challenge ends: it records the result in preferences,
 * stops the service and uploads the result, after which result() opens the win or loss screen. A
 * screen opened with the is_challenge_updated_to_server extra skips counting and only sends the
 * upload again. Static fields carry the steps, seconds and target across instances.
 */
package com.selvonix.core.challengeService;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritara.jsonparser.ServiceJsonParsers;
import com.pritara.wonloss.Challengewin2;
import com.selvonix.ChallengeLost;
import com.selvonix.ContactsdisplayActivity;
import com.selvonix.R;
import com.selvonix.SocialMediaFbInvite;
import com.selvonix.challengemode.UserChallengeBean;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs an accepted challenge: keeps ChallengeStepService counting steps, counts down to the
 * challenge's end_time and shows the steps against the target. Reaching the target wins, running
 * out of time loses; the result is then sent to the server (103) and the win or loss screen shown.
 */
public class MiniChallengeActivity extends Activity implements IHTTPCallBack {

	public static boolean isChallengeRunning = false;
	/**
	 * Steps counted so far.
	 */
	public static int mStepValue = 0;
	/**
	 * Seconds left until the challenge's end_time.
	 */
	public static int timeInSec = 0;
	/**
	 * Steps to reach; setIntervals lowers it while the challenge runs.
	 */
	private static int targetSteps = 0;

	/**
	 * The what code of step messages in mHandler; arg1 carries the count.
	 */
	private static final int STEPS_MSG = 1;

	private String TAG = "MiniChallengeActivity";

	private TextView stepsTxt, targetTxt, timeLeftTxt, caloriesTxt, velocityTxt,
			heartRateTxt;

	/**
	 * pref holds user data and running-challenge state (uid, weight, stepcount, loss values),
	 * challengePref the accepted challenge (user_ctype, user_cid, user_giftSteps, sponsor_code),
	 * and challengePlayPref its start_time and end_time.
	 */
	private SharedPreferences pref, challengePref, challengePlayPref;

	private IStepServiceChallenge mService;

	/**
	 * True only when bindService succeeded, so unbindService is never called for a bind that
	 * failed.
	 */
	private boolean isBound = false;

	/**
	 * Set once the challenge is won or lost, so it ends only once.
	 */
	private boolean isFinished = false;

	/**
	 * Read by result() to pick the next screen; on a re-send it comes from isUserWinChallenge.
	 */
	private boolean isWin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mini_challenge);
		stepsTxt = (TextView) findViewById(R.id.mini_steps);
		targetTxt = (TextView) findViewById(R.id.mini_target);
		timeLeftTxt = (TextView) findViewById(R.id.mini_time_left);
		caloriesTxt = (TextView) findViewById(R.id.mini_calories);
		velocityTxt = (TextView) findViewById(R.id.mini_velocity);
		heartRateTxt = (TextView) findViewById(R.id.mini_heart_rate);
		Button inviteFacebook = (Button) findViewById(R.id.invite_facebook);
		Button inviteContacts = (Button) findViewById(R.id.invite_contacts);

		// SocialMediaFbInvite comes back by starting this screen again, ContactsdisplayActivity
		// by finishing.
		inviteFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MiniChallengeActivity.this,
						SocialMediaFbInvite.class));
				finish();
			}
		});
		inviteContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MiniChallengeActivity.this,
						ContactsdisplayActivity.class));
			}
		});

		pref = Utils.getSharedPreferences(this);
		challengePref = Utils.getChallengeSharedPreferences(this);
		challengePlayPref = Utils.getChallengePlaySharedPreferences(this);
		// A missing or unparsable user_giftSteps gives 0, and with a target of 0 neither the
		// handler nor the timer can declare a win.
		targetSteps = getInt(challengePref.getString("user_giftSteps", "0"));

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("is_challenge_updated_to_server")) {
			// The challenge has ended but its result has not reached the server yet.
			isFinished = true;
			isWin = pref.getBoolean("isUserWinChallenge", false);
			// A win reports at least the target, e.g. 480 counted against 500 gives 500; a loss
			// reports the steps stored when it was lost.
			int steps = isWin ? Math.max(mStepValue, targetSteps) : getInt(pref
					.getString("Loss_currentSteps", "0"));
			showProgress();
			ServiceJsonParsers.sendChallengeDetails(this,
					getChallengeBean(isWin, steps), "final");
			// Returning here skips the service, the binding and the timer, so this screen only
			// waits for result().
			return;
		}
		if (extras != null && extras.containsKey("accept_challenge")) {
			Constants.isFirstTimeToTakeChallenge = true;
			SharedPreferences.Editor edit = pref.edit();
			// uptimeMillis counts from boot, so this value can only be compared with others taken
			// during the same boot.
			edit.putLong("starttime", SystemClock.uptimeMillis());
			edit.commit();
		} else if (Utils.isChallengeRunning(this)) {
			// Resuming: the last stored count, or the current static value when none is stored.
			mStepValue = pref.getInt("stepcount", mStepValue);
		} else {
			// nothing to resume: the challenge has ended
			finish();
			return;
		}
		if (extras != null && extras.containsKey("showpop")) {
			Utils.showAlert(this,
					"Another Facebook account is logged in on this phone. Log in with your own account to invite friends.",
					false);
		}

		// Starting the service before binding keeps it running after this screen unbinds; a
		// service that is only bound stops when its last client unbinds.
		Intent service = new Intent(this, ChallengeStepService.class);
		startService(service);
		isBound = bindService(service, mConnection, Context.BIND_AUTO_CREATE);

		// A missing or bad end_time parses as 0, so the difference is negative, is clamped to 0
		// and the timer finishes at once.
		long timeLeft = getTime(challengePlayPref.getString("end_time", ""))
				- System.currentTimeMillis();
		// e.g. 90,500 ms left gives 90 seconds.
		timeInSec = (int) (Math.max(timeLeft, 0) / 1000);
		showProgress();
		// An earlier instance's timer is cancelled first, so two timers never update the same
		// static fields.
		if (ChallengeStepService.countDownTimer != null) {
			ChallengeStepService.countDownTimer.cancel();
		}
		ChallengeStepService.countDownTimer = new mCountDownTimer(
				Math.max(timeLeft, 0), 1000);
		ChallengeStepService.countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		// After an ending, endChallenge has already cancelled the timer; otherwise leaving the
		// screen stops the countdown, and the next onCreate builds a new one from end_time.
		if (!isFinished && ChallengeStepService.countDownTimer != null) {
			ChallengeStepService.countDownTimer.cancel();
			ChallengeStepService.countDownTimer = null;
		}
		unbindStepService();
		super.onDestroy();
	}

	/**
	 * Updates the target the screen counts to; the service's own intervals are set by its
	 * setIntervals.
	 */
	public static void setIntervals(String newTargetSteps) {
		try {
			// Null or non-numeric text leaves the old target unchanged and is only logged.
			targetSteps = Integer.parseInt(newTargetSteps.trim());
		} catch (Exception e) {
			Log.e("MiniChallengeActivity", "at setIntervals()", e);
		}
	}

	/**
	 * Counts down to the challenge's end_time, storing the seconds left as "timeinsec"; at the end
	 * the challenge is lost unless the target was reached.
	 */
	public class mCountDownTimer extends CountDownTimer {

		public mCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// e.g. 59,999 ms left gives 59 seconds.
			timeInSec = (int) (millisUntilFinished / 1000);
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("timeinsec", timeInSec);
			edit.commit();
			showProgress();
		}

		@Override
		public void onFinish() {
			timeInSec = 0;
			showProgress();
			// Time is up: this is a win only when the target is positive and reached, e.g. 500
			// steps against 500 wins and 499 loses.
			endChallenge(targetSteps > 0 && mStepValue >= targetSteps);
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Registering mCallback makes the service push each new step count to this screen.
			mService = IStepServiceChallenge.Stub.asInterface(binder);
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				Log.e(TAG, "at onServiceConnected()", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	private IStepServiceCallbackChallenge.Stub mCallback = new IStepServiceCallbackChallenge.Stub() {

		@Override
		public void stepsChanged(int value) throws RemoteException {
			// The callback runs on a binder thread, so the count is posted to mHandler, which was
			// created on the UI thread and can safely touch the views.
			mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, value, 0));
		}

		/**
		 * The time left is counted by mCountDownTimer.
		 */
		@Override
		public void timeChanged(long value) throws RemoteException {
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Counts that arrive after the ending are dropped, so the steps on screen match those
			// endChallenge sent.
			if (msg.what == STEPS_MSG && !isFinished) {
				mStepValue = msg.arg1;
				showProgress();
				if (targetSteps > 0 && mStepValue >= targetSteps) {
					endChallenge(true);
				}
			}
		}
	};

	private void showProgress() {
		double calories = Utils.caloriesCount(mStepValue);
		stepsTxt.setText("" + mStepValue);
		targetTxt.setText("" + targetSteps);
		timeLeftTxt.setText(Utils.getTimerTime(timeInSec));
		// Locale.US keeps a dot as the decimal separator whatever the phone's language.
		caloriesTxt.setText(String.format(Locale.US, "%.2f", calories));
		velocityTxt.setText("" + getVelocity(mStepValue));
		heartRateTxt.setText(String.format(Locale.US, "%.0f",
				getHeartRate(calories)));
	}

	/**
	 * Stores the result the win and loss screens and the service read, stops the service and sends
	 * the result; result() then shows the win or loss screen.
	 */
	private void endChallenge(boolean win) {
		// Both the handler and the timer can call this, so only the first call records and sends a
		// result.
		if (isFinished) {
			return;
		}
		isFinished = true;
		isWin = win;
		if (ChallengeStepService.countDownTimer != null) {
			ChallengeStepService.countDownTimer.cancel();
		}
		// Built while timeInSec still holds the seconds left, which getElapsedSeconds subtracts
		// from the challenge's length.
		UserChallengeBean bean = getChallengeBean(win, mStepValue);

		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("timeinsec", 0);
		edit.putBoolean("is_step_service_running", false);
		edit.putInt(Constants.CURRENT_RUNNING_CHALLENGE,
				challengePref.getInt("user_ctype", 0));
		// Set before the upload; only a successful reply in result() clears it again.
		edit.putBoolean("is_challenge_updated_to_server", true);
		if (win) {
			edit.putBoolean("isUserWinChallenge", true);
		} else {
			edit.putBoolean("isUserLossChallenge", true);
			// The loss values are stored as text; on a re-send, Loss_currentSteps becomes the
			// reported step count.
			edit.putString("Loss_targetSteps", "" + targetSteps);
			edit.putString("Loss_currentSteps", "" + mStepValue);
			edit.putString("Loss_startTime", "" + getElapsedSeconds());
		}
		edit.commit();

		// Unbinding first lets stopService stop the service now, because a service stays alive
		// while a client is still bound to it.
		unbindStepService();
		stopService(new Intent(this, ChallengeStepService.class));
		ServiceJsonParsers.sendChallengeDetails(this, bean, "final");
	}

	private void unbindStepService() {
		// Each part is cleared after it is undone, so a second call, such as onDestroy after
		// endChallenge, does nothing.
		if (mService != null) {
			try {
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				Log.e(TAG, "at unregisterCallback()", e);
			}
			mService = null;
		}
		if (isBound) {
			unbindService(mConnection);
			isBound = false;
		}
	}

	/**
	 * Handles the reply to the result upload (103): only success clears
	 * is_challenge_updated_to_server, so any other reply leaves the upload to be sent again.
	 */
	@Override
	public void result(String response, int code) {
		try {
			String errorCode = null;
			String errorDes = null;
			// A reply without error_code leaves both values null and falls through to the
			// remaining branches.
			if (response != null && response.contains("error_code")) {
				JSONObject jsonObj = new JSONObject(response);
				if (!jsonObj.isNull("error_code")) {
					errorCode = jsonObj.getString("error_code");
				}
				if (!jsonObj.isNull("error_des")) {
					errorDes = jsonObj.getString("error_des");
				}
			}
			if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE)) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("is_challenge_updated_to_server", false);
				edit.commit();
			} else if (errorDes != null) {
				Utils.showToast(this, errorDes);
			} else if (response != null && response.contains("ConnectionTimeout")) {
				Utils.showToast(this, response);
			} else {
				Utils.showToast(this, getText(R.string.server_error) + "");
			}
		} catch (Exception e) {
			Log.e(TAG, "result()", e);
			Utils.showToast(this, getText(R.string.server_error) + "");
		}

		// This runs whatever the reply was, so the result screen opens even when the upload
		// failed; a win starts Challengewin2 and then WellDoneScreen on top of it.
		if (isWin) {
			startActivity(new Intent(this, Challengewin2.class));
			Intent wellDone = new Intent(this, WellDoneScreen.class);
			// At least the target, matching the step count a win uploads.
			wellDone.putExtra("step", Math.max(mStepValue, targetSteps));
			startActivity(wellDone);
		} else {
			startActivity(new Intent(this, ChallengeLost.class));
		}
		finish();
	}

	@Override
	public Context getAppContext() {
		return this;
	}

	/**
	 * The result of the challenge as the server takes it (103), built from the running challenge
	 * and the values the acceptance stored.
	 */
	private UserChallengeBean getChallengeBean(boolean win, int steps) {
		UserChallengeBean bean = new UserChallengeBean();
		int ctype = challengePref.getInt("user_ctype", 0);
		int cid = challengePref.getInt("user_cid", 0);
		int elapsed = getElapsedSeconds();
		double calories = Utils.caloriesCount(steps);
		String startTime = challengePlayPref.getString("start_time", "");

		bean.setUserId(pref.getString("uid", ""));
		bean.setCountryId(pref.getString("country_id", "0"));
		bean.setChallengeTypeId("" + ctype);
		bean.setChallengeId("" + cid);
		bean.setFinishedSteps("" + steps);
		bean.setVelocity("" + getVelocity(steps));
		// Two decimals with a dot, the same format as the calories.
		bean.setHeartRate(String.format(Locale.US, "%.2f", getHeartRate(calories)));
		bean.setCalariesBurn(String.format(Locale.US, "%.2f", calories));
		bean.setSessionDuration("" + elapsed);
		bean.setStatus(win ? "Fantastic" : "Not reached");
		// e.g. a start of 10:00:00 plus 1,800 seconds walked gives 10:30:00 on the same day; a
		// start that does not parse counts from time 0.
		bean.setHurdleTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(getTime(startTime) + elapsed * 1000L)));
		bean.setSponsorCode(challengePref.getString("sponsor_code", "0"));
		bean.setRcID(pref.getString("rc_id", ""));
		bean.setParticipationDate(startTime);
		bean.setEndDate(challengePlayPref.getString("end_time", ""));
		// Only type 4 sends a stored gift id.
		bean.setGiftId(ctype == 4 ? challengePref.getString("gift_id", "0") : "0");
		bean.setTransactionId(cid == 2 ? "12345678912" : "0");
		return bean;
	}

	/**
	 * Seconds walked: the challenge's length less the time left.
	 */
	private int getElapsedSeconds() {
		long length = getTime(challengePlayPref.getString("end_time", ""))
				- getTime(challengePlayPref.getString("start_time", ""));
		// e.g. a 3,600 s challenge with 1,200 s left gives 2,400; missing dates give a length of 0
		// and a result of 0.
		return Math.max((int) (length / 1000) - timeInSec, 0);
	}

	private double getVelocity(int steps) {
		int elapsed = getElapsedSeconds();
		// With no elapsed time the velocity is 0 and Utils.velocityCount is not called.
		return elapsed > 0 ? Utils.velocityCount(steps, elapsed) : 0;
	}

	private double getHeartRate(double calories) {
		// A missing or non-numeric weight or age becomes 0, and a missing sex becomes empty text.
		return Utils.HRCount(calories, getInt(pref.getString("weight", "0")),
				getInt(pref.getString("age", "0")), pref.getString("sex", ""));
	}

	/**
	 * A "yyyy-MM-dd HH:mm:ss" date in ms; 0 when it does not parse.
	 */
	private static long getTime(String date) {
		try {
			// Parsed in the phone's default time zone; a null or malformed date throws and returns
			// 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date.trim())
					.getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * e.g. " 42 " gives 42; null or non-numeric text gives 0.
	 */
	private static int getInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
