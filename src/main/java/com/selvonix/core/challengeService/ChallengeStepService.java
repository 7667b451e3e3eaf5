/*
 * Runs a background service that counts a walking challenge's steps from the accelerometer, writes
 * milestone rows to the database and pushes step and time updates to bound clients. onCreate
 * restores the saved count and computes milestone intervals from the target. It also holds a
 * partial wake lock and attaches the service to the shared StepDetector, and to the TimeDetector
 * for challenges not yet accepted. Each detector step goes through onStep, which filters, counts,
 * persists, writes milestone rows through the insert methods and notifies callbacks registered via
 * the binder; timer ticks go through onTimeChanged the same way. Much of the state is static and
 * read by other classes, so onDestroy resets it and saves end-of-challenge flags.
 */
package com.selvonix.core.challengeService;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selvonix.AddsBean;
import com.selvonix.R;
import com.selvonix.SplashScreen;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Track;
import com.selvonix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/**
 * Implements StepListener for detector steps, TimeListener for timer ticks and OnInitListener for
 * the speech engine created in onCreate.
 */
public class ChallengeStepService extends Service implements StepListener,
		TimeListener, TextToSpeech.OnInitListener {

	/**
	 * Static handle on a timer type declared in MiniChallengeActivity; onDestroy sets it to null.
	 */
	public static MiniChallengeActivity.mCountDownTimer countDownTimer;

	/**
	 * Kept static so onDestroy can stop the call-state listener that onCreate registers.
	 */
	public static TelephonyManager mTelephonyMgr;
	private SharedPreferences spref;
	/**
	 * Challenge type read from user_ctype in onCreate; it picks the interval layout in
	 * setIntervals and the milestone rules in onStep, so it must be loaded before setIntervals
	 * runs.
	 */
	private static int ctype;
	private static SelvoNixDB db;
	private String challengeTypeId;
	private String challengeId;
	private String giftId;
	private String modeId;
	private String sponsorCode;

	/**
	 * A unique id to identify the notification.
	 **/
	private static int NOTIFY = 4097;
	private static AtomicBoolean updating = new AtomicBoolean(false);
	private static SensorManager sensorManager = null;
	private static StepDetector stepDetector = null;
	private static TimeDetector timeDetector = null;
	private static PowerManager powerManager = null;
	/**
	 * Partial wake lock acquired in onCreate so the CPU keeps handling sensor events while the
	 * screen is off; released in onDestroy.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	private static NotificationManager notificationManager = null;
	public static Notification notification = null;
	/**
	 * Last intent given to onStart; its int extra replaces NOTIFY.
	 */
	private static Intent passedIntent = null;
	private final static Logger logger = Logger
			.getLogger(ChallengeStepService.class.getSimpleName());
	/**
	 * Clients registered through the binder; onStep and onTimeChanged iterate it and drop any
	 * callback that throws RemoteException, and registerCallback skips duplicates.
	 */
	private static List<IStepServiceCallbackChallenge> mCallbacks = new ArrayList<IStepServiceCallbackChallenge>();

	/**
	 * Current total of all the steps registered by the step detector.
	 **/
	public static int mSteps = 0;
	/**
	 * is ServiceRunning
	 **/
	private static boolean running = false;

	public static int currentSteps;

	public static TextToSpeech tts;

	/**
	 * When true, onDestroy waits 900 ms before stopping text-to-speech; reset to false in
	 * onDestroy.
	 */
	public static boolean isFantastic = false;

	/**
	 * onDestroy sets this shared list to null instead of clearing it, so readers see null after
	 * the service stops.
	 */
	public static ArrayList<AddsBean> listOfAdds = new ArrayList<AddsBean>();
	/**
	 * Elapsed milliseconds computed in onTimeChanged and handed to each newly registered callback.
	 */
	private long finalTime = 0;
	/**
	 * Parsed from user_giftSteps in onCreate; a non-numeric value leaves it 0 and skips
	 * setIntervals.
	 */
	private int targetSteps = 0;
	public static int addInterval = 0;
	public static int addIntervalCount = 0;
	public static String addTxt = "";
	public static boolean isSetAdd = false;
	/**
	 * Step milestones filled by setIntervals: interval1 to interval4 for ctype 1 or 2, interval1
	 * to interval7 otherwise; onStep compares mSteps against them for exact equality.
	 */
	public static int interval1;
	public static int interval2;
	public static int interval3;
	public static int interval4;
	public static int interval5;
	public static int interval6;
	public static int interval7;

	private String TAG = "StepService";

	public void onCreate() {
		// Cleared first so onStep accepts steps again after a previous run's onDestroy set it.
		Constants.isChallengeDone = false;
		super.onCreate();
		logger.info("onCreate");
		// Passing this as the listener makes onInit run once the engine is ready.
		tts = new TextToSpeech(this, this);// TTS
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener updates Constants.isRinging, which onStep reads to ignore steps during
		// calls.
		mTelephonyMgr.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// Show the notification
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// mNM is assigned on the line above because showNotification posts through it.
		showNotification();

		SharedPreferences pref = Utils
				.getSharedPreferences(getApplicationContext());
		spref = Utils.getChallengeSharedPreferences(getApplicationContext());
		// Restores the count onStep persisted, so a restarted service continues from the last
		// saved total rather than 0.
		int count = pref.getInt("stepcount", 0);
		mSteps = count;
		db = SelvoNixDB.getDbInstance(getApplicationContext());
		// Loaded before setIntervals, whose layout branches on ctype.
		ctype = spref.getInt("user_ctype", 0);
		getPrefValues();
		// A missing key yields "0" and all-zero intervals; non-numeric text throws, and the
		// intervals keep whatever values they held.
		try {
			targetSteps = Integer.parseInt(spref.getString("user_giftSteps",
					"0"));
			setIntervals(targetSteps);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

		ChallengeStepService.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ChallengeStepService.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		ChallengeStepService.wakeLock = ChallengeStepService.powerManager
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StepService");
		// Wake locks are reference counted by default, so acquiring twice would need two releases;
		// the guard matches the single release in onDestroy.
		if (!ChallengeStepService.wakeLock.isHeld()) {
			ChallengeStepService.wakeLock.acquire();
		}
		// The detectors are static singletons. onDestroy detaches them, so a service created again
		// in the same process becomes their listener in place of the destroyed one.
		if (stepDetector == null) {
			stepDetector = StepDetector.getInstance(this);
			stepDetector.addStepListener(this);
		}

		// The timer is only attached while accept_challenge is false; onStart checks the same flag
		// before starting it.
		if (!spref.getBoolean("accept_challenge", false)) {
			if (timeDetector == null) {
				timeDetector = TimeDetector.getInstance(this);
				timeDetector.addTimeListener(this);
			}
		}

		ChallengeStepService.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The step detector, attached as listener above, is fed accelerometer readings at the game
		// rate.
		ChallengeStepService.sensorManager.registerListener(stepDetector,
				ChallengeStepService.sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		running = true;

	}

	@Override
	public void onDestroy() {
		// Raised first so onStep ignores any step still delivered while teardown runs.
		Constants.isChallengeDone = true;
		// All teardown shares one try block, so an exception in an early step skips every later
		// one and is only logged.
		try {
			super.onDestroy();
			interval1 = 0;
			interval2 = 0;
			interval3 = 0;
			interval4 = 0;
			targetSteps = 0;
			logger.info("onDestroy-ChallengeStepService");
			this.finalTime = 0;
			ChallengeStepService.running = false;
			ChallengeStepService.mSteps = 0;
			// Two ids are cancelled: the one showNotification posted under, and NOTIFY, which
			// onStart may have replaced.
			ChallengeStepService.mNM
					.cancel(R.string.app_name);
			ChallengeStepService.notificationManager
					.cancel(ChallengeStepService.NOTIFY);

			if (ChallengeStepService.wakeLock.isHeld()) {
				ChallengeStepService.wakeLock.release();
			}

			// Unregistering and nulling the static detector lets the next onCreate fetch it and
			// attach itself again.
			ChallengeStepService.sensorManager
					.unregisterListener(ChallengeStepService.stepDetector);
			ChallengeStepService.stepDetector.removeStepListener(this);
			ChallengeStepService.stepDetector = null;
			// Null when onCreate skipped the timer because the challenge had been accepted.
			if (ChallengeStepService.timeDetector != null) {
				ChallengeStepService.timeDetector.removeTimeListener(this);
				ChallengeStepService.timeDetector = null;
			}
			mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

			final SharedPreferences prefs = Utils
					.getSharedPreferences(getApplicationContext());
			if (prefs != null) {
				// A remaining time of at most one second counts as finished: the challenge is
				// marked not accepted, and the stored count and times are cleared so the next
				// onCreate starts from 0.
				int timeinsec = prefs.getInt("timeinsec", 0);
				if (timeinsec <= 1) {
					SharedPreferences.Editor edit = spref.edit();
					edit.putBoolean("user_challengetimer", true);
					edit.putBoolean("accept_challenge", false);
					edit.commit();

					SharedPreferences.Editor edit1 = prefs.edit();
					edit1.putBoolean("is_service_destroyed", true);
					edit1.putInt("stepcount", 0);
					edit1.putLong("swaptime", 0);
					edit1.putLong("starttime", 0);
					edit1.putString("pausetime", "");
					edit1.commit();
				}
			}

			// Gives speech in progress time to finish before stop and shutdown.
			if (isFantastic) {
				Thread.sleep(900);// wait before shutting down TTS
			}

			stopTTS();

			tts = null;
			ChallengeStepService.isFantastic = false;
			listOfAdds = null;
			addInterval = 0;
			addIntervalCount = 0;
			addTxt = "";
			isSetAdd = false;
			countDownTimer = null;
			currentSteps = 0;
		} catch (Exception e) {
			Log.e(TAG, "Exception at onDestroy()", e);
		}

	}

	/**
	 * Stops current speech and releases the engine; onDestroy then sets tts to null so the
	 * released engine is not used again.
	 */
	private void stopTTS() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	/**
	 * Called when the user removes the app's task. The flag set here enables milestone rows in
	 * onStep; if is_step_service_running is true, an alarm restarts this service about one second
	 * later.
	 */
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Log.v("service killed", "=========service killed======");
		SharedPreferences pref = Utils.getSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("is_service_destroyed", true);
		edit.commit();

		boolean ischallengeRunning = Utils.getSharedPreferences(
				getApplicationContext()).getBoolean("is_step_service_running",
				false);
		if (ischallengeRunning) {
			Intent restartServiceIntent = new Intent(getApplicationContext(),
					ChallengeStepService.class);
			restartServiceIntent
					.setPackage("com.selvonix.core.challengeService");
			// FLAG_ONE_SHOT lets the pending intent be sent only once.
			PendingIntent restartServicePendingIntent = PendingIntent
					.getService(getApplicationContext(), 1,
							restartServiceIntent,
							PendingIntent.FLAG_ONE_SHOT);

			AlarmManager alarmService = (AlarmManager) getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);

			// ELAPSED_REALTIME does not wake the device, so the restart can wait until the device
			// is next awake.
			alarmService.set(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + 1000,
					restartServicePendingIntent);
		}
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		logger.info("onStart");

		try {

			ChallengeStepService.passedIntent = intent;
			// Bundle.getInt returns 0 when the int extra is absent, so any intent that carries
			// extras replaces NOTIFY.
			if (ChallengeStepService.passedIntent != null
					&& ChallengeStepService.passedIntent.getExtras() != null) {
				ChallengeStepService.NOTIFY = ChallengeStepService.passedIntent
						.getExtras().getInt("int");
			}

			// timeDetector is only created when this flag is false in onCreate; if the flag
			// changed in between, the call on null throws and the catch logs it.
			if (!spref.getBoolean("accept_challenge", false)) {
				timeDetector.startTimer();
			}

		} catch (Exception e) {
			Log.e("StepService", "at onStart()", e);
		}

	}

	/**
	 * Each detector event passes several gates. The very first event after
	 * isFirstTimeToTakeChallenge is swallowed and only clears that flag. Events during a call
	 * (isRinging), after the challenge is done or past the day's step cap (Utils.isStepsCounting)
	 * are ignored.
	 */
	public void onStep() {

		if (!Constants.isFirstTimeToTakeChallenge) {

			if (!Constants.isRinging
					&& !Constants.isChallengeDone
					&& Utils.isStepsCounting(getApplicationContext())) {
				try {

					long previousTime;
					long start;
					SharedPreferences spf = Utils
							.getServicePreferences(getApplicationContext());
					// Time of the last counted step; 0 means none has been counted since the
					// preference was cleared.
					previousTime = spf.getLong("user_service_pref_time", 0);

					start = System.currentTimeMillis();

					if (previousTime != 0) {
						// Events within 600 ms of the last counted step are dropped, and only
						// counted steps refresh the stored time; events every 400 ms therefore
						// count every other one (0 counts, 400 dropped, 800 counts).
						if ((start - previousTime) > 600) {
							mSteps++;
							logger.info("onStep()");
							SharedPreferences.Editor edit = spf.edit();
							edit.putLong("user_service_pref_time",
									System.currentTimeMillis());
							edit.commit();

							SharedPreferences pref = Utils
									.getSharedPreferences(getApplicationContext());

							SharedPreferences.Editor edit1 = pref.edit();
							// Persisted on every counted step so onCreate can restore it.
							edit1.putInt("stepcount", mSteps);
							edit1.commit();
							boolean isServiceDestroyed = pref.getBoolean(
									"is_service_destroyed", false);

							// Milestone rows are written only while this flag is true. With ctype
							// 1 and a target of 1000 the intervals are 250, 500 and 750, giving
							// Sweet, Great and Lovely rows at exactly those counts.
							if (isServiceDestroyed) {

								if (ctype == 1 || ctype == 2) {
									if (interval1 == mSteps) {
										insertSweetDetails("N", "Sweet");
									} else if (interval2 == mSteps) {
										insertGreatDetails("N", "Great");
									} else if (interval3 == mSteps) {
										insertLovelyDetails("N", "Lovely");
									}
								} else if (ctype == 3 || ctype == 4) {
									// Eighths layout: a target of 800 gives 100 to 700, so 100 and
									// 200 write Sweet, 300 and 400 Great, and 500 to 700 Lovely.
									if (interval1 == mSteps
											|| interval2 == mSteps) {
										insertSweetDetails("N", "Sweet");
									} else if (interval3 == mSteps
											|| interval4 == mSteps) {
										insertGreatDetails("N", "Great");
									} else if (interval5 == mSteps
											|| interval6 == mSteps
											|| interval7 == mSteps) {
										insertLovelyDetails("N", "Lovely");
									}
								}
							}

						}

					} else {
						// The first step after the stored time was cleared is counted, but unlike
						// the branch above it neither persists stepcount nor checks milestones.
						mSteps++;
						logger.info("onStep()");

						SharedPreferences.Editor edit = spf.edit();
						edit.putLong("user_service_pref_time",
								System.currentTimeMillis());
						edit.commit();
					}

					// Runs for every event that passed the outer gates, even one dropped by the
					// 600 ms filter, so clients can receive an unchanged count.
					if (mCallbacks != null) {
						List<IStepServiceCallbackChallenge> callbacksToRemove = null;
						for (IStepServiceCallbackChallenge mCallback : mCallbacks) {
							try {
								SharedPreferences.Editor edit = spref.edit();
								// RESTRICTED_STEPS grows once per registered callback: by two per
								// event with two clients, and not at all with none.
								int restricted_steps = spref.getInt(
										"RESTRICTED_STEPS", 0);
								restricted_steps = restricted_steps + 1;
								edit.putInt("RESTRICTED_STEPS",
										restricted_steps);
								edit.commit();
								mCallback.stepsChanged(mSteps);

							} catch (RemoteException e) {
								// Failed callbacks are collected and removed after the loop,
								// because removing from mCallbacks while iterating it would throw
								// ConcurrentModificationException.
								if (callbacksToRemove == null) {
									callbacksToRemove = new ArrayList<IStepServiceCallbackChallenge>();
								}
								callbacksToRemove.add(mCallback);
								e.printStackTrace();
							}
						}
						if (callbacksToRemove != null) {
							for (IStepServiceCallbackChallenge mCallback : callbacksToRemove) {
								mCallbacks.remove(mCallback);
							}
						}
					}
					MiniChallengeActivity.isChallengeRunning = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Constants.isFirstTimeToTakeChallenge = false;
		}

	}

	/**
	 * Bound clients receive mBinder, the only path to register callbacks.
	 */
	public IBinder onBind(Intent intent) {
		logger.info("onBind()");
		return mBinder;
	}

	public void onTimeChanged() {

		try {

			SharedPreferences startTimePref = Utils
					.getSharedPreferences(getApplicationContext());

			long startTime = startTimePref.getLong("starttime", 0);
			// Uptime minus the stored start; the result is meaningful only if starttime was saved
			// with SystemClock.uptimeMillis, and with a 0 start it equals the whole uptime.
			finalTime = SystemClock.uptimeMillis() - startTime;

			if (mCallbacks != null) {
				List<IStepServiceCallbackChallenge> callbacksToRemove = null;
				for (IStepServiceCallbackChallenge mCallback : mCallbacks) {
					try {
						mCallback.timeChanged(finalTime);
					} catch (RemoteException e) {
						if (callbacksToRemove == null) {
							callbacksToRemove = new ArrayList<IStepServiceCallbackChallenge>();
						}
						callbacksToRemove.add(mCallback);
						e.printStackTrace();
					}
				}
				if (callbacksToRemove != null) {
					for (IStepServiceCallbackChallenge mCallback : callbacksToRemove) {
						mCallbacks.remove(mCallback);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "at onTimeChanged()", e);
		}
	}

	/**
	 * Binder handed out by onBind; its methods read and change the static state shared with the
	 * step and time handlers.
	 */
	private final IStepServiceChallenge.Stub mBinder = new IStepServiceChallenge.Stub() {

		public boolean isRunning() throws RemoteException {
			return ChallengeStepService.running;
		}

		public void setSensitivity(int sens) throws RemoteException {
			ChallengeStepService.logger.info("setSensitivity: " + sens);
			StepDetector.setSensitivity(sens);
		}

		public void registerCallback(IStepServiceCallbackChallenge cb)
				throws RemoteException {

			if (cb != null) {
				ChallengeStepService.logger
						.info("registerCallback: " + cb.toString());

				// A new client gets the current count and elapsed time at once; if either call
				// throws RemoteException, the client is not added.
				cb.stepsChanged(ChallengeStepService.mSteps);
				cb.timeChanged(finalTime);

				// contains uses equals, so registering the same callback again leaves a single
				// entry.
				if (!mCallbacks.contains(cb))
					mCallbacks.add(cb);
			}
		}

		public void unregisterCallback(IStepServiceCallbackChallenge cb)
				throws RemoteException {
			if (cb != null) {
				ChallengeStepService.logger.info("unregisterCallback: "
						+ cb.toString());
				if (mCallbacks.contains(cb))
					mCallbacks.remove(cb);

			}
		}
	};

	public static NotificationManager mNM;

	/**
	 * Posts an ongoing notification that the user cannot dismiss, using the app_name resource as
	 * id, built with the deprecated field-based Notification API.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification() {
		CharSequence text = getText(R.string.app_name);

		ChallengeStepService.notification = new Notification();

		ChallengeStepService.notification.icon = com.selvonix.R.drawable.app_logo;
		ChallengeStepService.notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;

		Intent pedometerIntent = new Intent();
		pedometerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		pedometerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pedometerIntent.setComponent(new ComponentName(this,
				SplashScreen.class));

		ComponentName cn = pedometerIntent.getComponent();
		// makeRestartActivityTask makes a tap start SplashScreen as the root of a fresh task,
		// clearing any existing one.
		Intent restartIntent = Intent.makeRestartActivityTask(cn);

		// FLAG_UPDATE_CURRENT updates an existing matching pending intent instead of making
		// another.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		ChallengeStepService.notification.setLatestEventInfo(this, text,
				getText(R.string.notification_subtitle), contentIntent);

		ChallengeStepService.mNM.notify(R.string.app_name,
				ChallengeStepService.notification);

	}

	@Override
	public void onInit(int status) {
		try {

			if (status == TextToSpeech.SUCCESS) {

				// US English is required; missing or unsupported data shows a dialog whose OK
				// button starts the platform's voice-data install action.
				int result = tts.setLanguage(Locale.US);
				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e("TTS", "This Language is not supported");
					final CharSequence[] items = { "Language is not supported,Do you want to download?" };
					Dialog d = new AlertDialog.Builder(
							getApplicationContext(), AlertDialog.THEME_HOLO_LIGHT)
							.setCancelable(false)
							.setTitle("Download TTS")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent installIntent = new Intent();
											installIntent
													.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
											startActivity(installIntent);
										}
									})
							.setNegativeButton("Cancel", null)
							.setItems(items, null).create();
					d.show();

				}
			} else {
				Log.e(TAG, "Initilization Failed!");
			}
		} catch (Exception e) {
			Log.e(TAG, "Initilization Failed!");
		}
	}

	/**
	 * Splits the target into equal gaps with integer division: ctype 1 or 2 uses quarters with
	 * interval4 at the exact target, and any other ctype uses eighths up to seven eighths. For
	 * example, 1003 with ctype 1 gives 250, 500, 750 and 1003, and 1000 with ctype 3 gives 125
	 * through 875. A target of 0 makes every interval 0.
	 */
	public static void setIntervals(int targetSteps) {
		int steps = targetSteps;
		try {
			if (ctype == 1 || ctype == 2) {
				interval1 = steps / 4;
				interval2 = interval1 * 2;
				interval3 = interval2 + interval1;
				interval4 = steps;

			} else {
				interval1 = steps / 8;
				interval2 = interval1 * 2;
				interval3 = interval2 + interval1;
				interval4 = interval3 + interval1;
				interval5 = interval4 + interval1;
				interval6 = interval5 + interval1;
				interval7 = interval6 + interval1;

			}
		} catch (Exception e) {
			Log.e("challengeStepService", "at onCreate()", e);
		}

	}

	/**
	 * Sets isFantastic only when mSteps equals interval4 and none of the first three intervals.
	 */
	private void playSounds() {
		try {
			if ((interval1 != mSteps) && (interval2 != mSteps)
					&& (interval3 != mSteps)) {
				if (interval4 == mSteps) {
					ChallengeStepService.isFantastic = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "playSounds", e);
		}
	}

	/**
	 * Keeps the ids as strings because the insert methods compare them against "1" to "4"; integer
	 * preferences become strings by concatenation, so a missing user_cid becomes "0" and matches
	 * no identifier.
	 */
	private void getPrefValues() {
		try {
			SharedPreferences pref = Utils
					.getChallengeSharedPreferences(getApplicationContext());
			giftId = pref.getString("user_giftid", "0");
			challengeId = "" + pref.getInt("user_cid", 0);
			challengeTypeId = "" + pref.getInt("user_ctype", 0);
			modeId = "" + pref.getInt("user_mode", 2);
			sponsorCode = pref.getString("sponsor_code", "0");
			userId = Utils.getSharedPreferences(getApplicationContext())
					.getString("uid", "");
		} catch (Exception e) {
			Log.e(TAG, "at getPrefValues()", e);
		}
	}

	/**
	 * Returns the steps since the last milestone among interval1 to interval4, or a full gap of
	 * interval1 when mSteps sits exactly on one. With 250, 500, 750 and 1000: 100 gives 100, 250
	 * gives 250, 260 gives 10 and 1100 gives 100. Only the first four intervals are used, for
	 * ctype 3 or 4 as well.
	 */
	public static int getIntervalsGaps() {
		int diffSteps = 0;
		try {
			if ((mSteps >= interval1) && (mSteps < interval2)) {
				if (mSteps == interval1) {
					diffSteps = interval1;
				} else {
					diffSteps = mSteps - interval1;
				}
			} else if ((mSteps >= interval2) && (mSteps < interval3)) {
				if (mSteps == interval2) {
					diffSteps = interval1;
				} else {
					diffSteps = mSteps - interval2;
				}
			} else if ((mSteps >= interval3) && (mSteps < interval4)) {
				if (mSteps == interval3) {
					diffSteps = interval1;
				} else {
					diffSteps = mSteps - interval3;
				}
			} else if ((mSteps >= interval4)) {
				if (mSteps == interval4) {
					diffSteps = interval1;
				} else {
					diffSteps = mSteps - interval4;
				}
			} else {
				diffSteps = mSteps;
			}
		} catch (Exception e) {
			Log.e("getIntervalsGaps", "at getIntervalsGaps()", e);
		}

		return diffSteps;

	}

	/**
	 * Builds a Track for one milestone and passes it to insertOrUpdateUserChallenge. Start and end
	 * times come from the play preferences in yyyy-MM-dd HH:mm:ss; if either is missing (default
	 * "0") or malformed, its Date stays null and getTime throws to the caller's catch, so no row
	 * is written.
	 */
	private void insertUserDetails(String isUpdated,
			String challengeIdentifier, String statusTag) {
		Track track = new Track();
		SharedPreferences challengePlay_pref = Utils
				.getChallengePlaySharedPreferences(this);

		String end_date = challengePlay_pref.getString("end_time", "0");
		String current_date = challengePlay_pref.getString("start_time", "0");

		Date d1 = null;
		Date d2 = null;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			d1 = format.parse(end_date);
			d2 = format.parse(current_date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		long time = d1.getTime();
		long time1 = d2.getTime();

		try {
			long l = time - time1;

			// The gap since the last milestone, from getIntervalsGaps; setSteps below stores the
			// running total instead.
			String CurrentSteps = getIntervalsGaps() + "";

			track.setChallengeIdentifier(challengeIdentifier);
			track.setCalories(0);
			track.setSteps(mSteps);
			track.setVelocity(0);
			track.setHr(0);
			track.setIsUpdated(isUpdated);
			track.setEndDate(Utils.getSessionEndDate());
			track.setCurrentSteps(CurrentSteps);
			// An empty tag is stored as "Not reached"; a null tag is stored as null.
			if (statusTag != null && statusTag.equals(""))
				track.setStatus("Not reached");
			else
				track.setStatus(statusTag);
			track.setUserId(userId);
		} catch (Exception e) {
			Log.e(TAG, "on " + statusTag + "....", e);
		}

		track.setRc_id(Utils.getSharedPreferences(getApplicationContext())
				.getString("rc_id", ""));
		track.setSid(challengeId);
		track.setParticipation_end_date(challengePlay_pref
				.getString("end_time", "0"));
		track.setParticipation_date(challengePlay_pref.getString("start_time",
				"0"));

		db.insertOrUpdateUserChallenge(track);
	}

	/**
	 * The identifier is built from a level digit (1 Sweet, 2 Great, 3 Lovely, 4 Fantastic), a
	 * letter code for challengeId 1 to 4 (D, W, M, MM) and challengeTypeId 1 to 3. Any other id or
	 * type writes nothing. The three methods below follow the same mapping with their own digit.
	 */
	private void insertSweetDetails(String status, String statusTag) {
		try {
			if ((challengeId != null) && challengeId.equals("1")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "1D1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "1D2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {

					insertUserDetails(status, "1D3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("2")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "1W1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "1W2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "1W3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("3")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "1M1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "1M2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "1M3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("4")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "1MM1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "1MM2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "1MM3", statusTag);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "on insertSweetDetails", e);
		}
	}

	/**
	 * Called from onStep at interval2 for ctype 1 or 2, and at interval3 or interval4 for ctype 3
	 * or 4.
	 */
	private void insertGreatDetails(String status, String statusTag) {
		try {
			if ((challengeId != null) && challengeId.equals("1")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "2D1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "2D2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "2D3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("2")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "2W1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "2W2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "2W3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("3")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "2M1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "2M2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "2M3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("4")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "2MM1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "2MM2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "2MM3", statusTag);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "on insertGreatDetails", e);
		}
	}

	/**
	 * Called from onStep at interval3 for ctype 1 or 2, and at interval5 to interval7 for ctype 3
	 * or 4.
	 */
	private void insertLovelyDetails(String status, String statusTag) {
		try {
			if ((challengeId != null) && challengeId.equals("1")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "3D1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "3D2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "3D3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("2")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "3W1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "3W2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "3W3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("3")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "3M1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "3M2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "3M3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("4")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "3MM1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "3MM2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "3MM3", statusTag);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "on insertLovelyDetails", e);
		}
	}

	private void insertFantasticDetails(String status, String statusTag) {
		try {
			if ((challengeId != null) && challengeId.equals("1")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "4D1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "4D2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "4D3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("2")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "4W1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "4W2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "4W3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("3")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "4M1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "4M2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "4M3", statusTag);
				}
			} else if ((challengeId != null) && challengeId.equals("4")) {
				if ((challengeTypeId != null) && challengeTypeId.equals("1")) {
					insertUserDetails(status, "4MM1", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("2")) {
					insertUserDetails(status, "4MM2", statusTag);
				} else if ((challengeTypeId != null)
						&& challengeTypeId.equals("3")) {
					insertUserDetails(status, "4MM3", statusTag);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "on insertFantasticDetails", e);
		}
	}

	/**
	 * Read from uid in getPrefValues, defaulting to empty, and stored on each Track.
	 */
	private String userId;

	/**
	 * Empty listener hooks; this service registers and unregisters the sensor directly in onCreate
	 * and onDestroy.
	 */
	@Override
	public void unRegisterSensors() {

	}

	@Override
	public void registerSensors() {

	}

	/**
	 * An active call and ringing both set Constants.isRinging, so onStep ignores steps until the
	 * line is idle again.
	 */
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Constants.isRinging = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Constants.isRinging = true;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Constants.isRinging = true;
				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}

	};

}
