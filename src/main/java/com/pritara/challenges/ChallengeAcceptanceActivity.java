/*
 * Shows a challenge offer screen whose layout is picked from the stored challenge type, and fills
 * it from values already saved in the challenge preferences. Pressing the button sends an
 * acceptance request if the network is up, and the reply comes back through result as this
 * activity's HTTP callback. On a success code without challenge_details, result saves the start
 * and end times and resets the step and timer preferences and MiniChallengeActivity's static
 * counters, then opens MiniChallengeActivity and finishes. Other error replies return to
 * AppmainActivity. The "is_in_gift_acceptance_screen" flag is set on every resume and cleared when
 * this screen is left through success or refusal.
 */
package com.pritara.challenges;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.selvonix.AppmainActivity;
import com.selvonix.R;
import com.selvonix.challengemode.ChallengeDetailsBean;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Track;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceJsonParsers;

import java.util.List;

import org.json.JSONObject;

/**
 * This activity is for showing challenge acceptance.
 */
public class ChallengeAcceptanceActivity extends Activity implements
		IHTTPCallBack {

	/**
	 * Tag for this activity's log lines.
	 */
	private String TAG = "GiftacceptanceActivity";

	private Button accept_challenge;

	private Typeface headerFont, buttonFont;
	
	private TextView headerTxt, sponcer_name, giftPoints;
	
	private TextView gift_duration, gift_price, immediate_target, immediate_duration, gift_target;

	private SmartImageView gift_image, sponsor_logo_image;

	private LinearLayout linear_layout;

	ChallengeDetailsBean objChallengeDetailsBean;

	/**
	 * Challenge type read from "user_ctype" (0 when absent); values 2, 3 and 4 each get their own
	 * layout and view set, and any other value gets the default ones.
	 */
	int type;
	/**
	 * Read from the challenge preferences in findviews, "" when absent; noOfSteps and noOfDays are
	 * later saved as the accepted challenge's steps and duration.
	 */
	String noOfSteps, noOfDays, points, percentage;
	
	private SharedPreferences challengePlayPref, challengePref, normalpref;
	SharedPreferences.Editor challengePlayEdit, challengeEdit, normalEdit;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type must be known before setContentView, since it decides the layout.
		challengePref = Utils.getChallengeSharedPreferences(this);
		normalpref = Utils.getSharedPreferences(this);
		type = challengePref.getInt("user_ctype", 0);
		// Fonts are loaded before findviews, which applies buttonFont to the views it finds.
		headerFont = Utils.getImpact(getAppContext());
		buttonFont = Utils.getBookAntiqua(getAppContext());
		if (type == 2) {
			setContentView(R.layout.acitivity_gift_acceptance_weekly_paid);
		} else if (type == 3) {
			setContentView(R.layout.activity_giftacceptance_monthly_paid);
		} else if (type == 4) {
			setContentView(R.layout.activity_giftacceptance_fourmonthly_paid);
		} else {
			setContentView(R.layout.acitivity_gift_acceptance);
		}

		// This must run after setContentView, and before the listener below, because it assigns
		// accept_challenge.
		findviews();

		accept_challenge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// When offline, only a toast is shown and no request is sent.
					if (Utils.isNetworkAvailable(ChallengeAcceptanceActivity.this)) {
						ServiceJsonParsers
								.selectChallengeAcceptance(ChallengeAcceptanceActivity.this);
						// Cleared as soon as the request is sent, before the server has replied.
						MiniChallengeActivity.isChallengeRunning = false;
					} else {
						Utils.showToast(ChallengeAcceptanceActivity.this,
								"Network is not available");
					}
				} catch (Exception e) {
					Log.e(TAG, "at accept_challenge ", e);
				}

			}
		});
	}

	/**
	 * Empty, so the back key does nothing; the screen is left only through the paths in result.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the first, so the flag is true whenever the screen is
		// visible.
		setGiftAcceptanceScreenState(true);
	}

	/**
	 * This method is used to find the views and to assign font style to the it.
	 */
	private void findviews() {
		// Ids are looked up in whichever layout onCreate set; views that only some layouts have
		// are looked up inside the type branches below.
		gift_image = (SmartImageView) findViewById(R.id.gift_image);
		sponsor_logo_image = (SmartImageView) findViewById(R.id.sponsor_logo);
		gift_target = (TextView) findViewById(R.id.weekly_steps);
		sponcer_name = (TextView) findViewById(R.id.sponcer_name);
		gift_price = (TextView) findViewById(R.id.giftprice);
		accept_challenge = (Button) findViewById(R.id.accept_challenge);
		linear_layout = (LinearLayout) findViewById(R.id.linear_layout);

		challengePref = Utils.getChallengeSharedPreferences(this);
		noOfSteps = challengePref.getString(Constants.TAG_NO_OF_STEPS, "");
		noOfDays = challengePref.getString(Constants.TAG_NO_OF_DAYS, "");
		points = challengePref.getString(Constants.TAG_POINTS, "");
		percentage = challengePref.getString("percentage", "");

		headerTxt = (TextView) this.findViewById(R.id.steps1);
		headerTxt.setTypeface(buttonFont);
		accept_challenge.setTypeface(buttonFont);

		// Weekly layout: with noOfSteps "5000" and noOfDays "7" the target reads "5000 STEPS IN 7
		// DAYS".
		if (type == 2) {
			TextView percentageTxt = (TextView) findViewById(R.id.weekly_percentage);
			TextView weeklypoints = (TextView) findViewById(R.id.weekly_points);
			TextView textView4 = (TextView) findViewById(R.id.textView4);

			gift_target.setText(noOfSteps + " STEPS IN " + noOfDays + " DAYS");
			percentageTxt.setText(percentage + " % DISCOUNT ITEM");
			weeklypoints.setText("WIN " + points +" REWARD POINTS");

			textView4.setTypeface(buttonFont);
			percentageTxt.setTypeface(buttonFont);
			weeklypoints.setTypeface(buttonFont);
			gift_target.setTypeface(buttonFont);

		} else if (type == 3) {
			TextView weeklypoints = (TextView) findViewById(R.id.weekly_points);
			TextView textView4 = (TextView) findViewById(R.id.textView4);

			textView4.setTypeface(buttonFont);
			gift_target.setText(noOfSteps + " STEPS IN " + noOfDays + " DAYS");
			weeklypoints.setText("WIN " + points +" REWARD POINTS");

			gift_target.setTypeface(buttonFont);
			weeklypoints.setTypeface(buttonFont);
		} else if (type == 4) {
			// Type 4 and the default layout show the target in giftsteps, replacing the
			// weekly_steps view found above.
			gift_target = (TextView) findViewById(R.id.giftsteps);
			TextView textView4 = (TextView) findViewById(R.id.textView4);
			textView4.setTypeface(buttonFont);
			TextView textView5 = (TextView) findViewById(R.id.textView5);
			textView5.setTypeface(buttonFont);
			TextView rewards1 = (TextView) findViewById(R.id.rewards1);
			rewards1.setTypeface(buttonFont);


			// Image addresses are a fixed base path plus the stored file name, with an empty name
			// when none is stored.
			gift_image.setImageUrl("http://203.0.113.10/selvonix/webservices2/sponsers_logo/"
					+ challengePref.getString("image_name", ""));
			sponsor_logo_image.setImageUrl("http://203.0.113.10/selvonix/webservices2/sponsers_logo/"
					+ challengePref.getString("sponsor_logo", ""));
			// Here only the step count is shown, without the number of days.
			gift_target.setText(noOfSteps);
			sponcer_name.setText(challengePref.getString(
					"sponsor_name", ""));
			gift_price.setTypeface(buttonFont);
			gift_target.setTypeface(buttonFont);
			sponcer_name.setTypeface(buttonFont);

		} else {

			gift_target = (TextView) findViewById(R.id.giftsteps);
			giftPoints = (TextView) findViewById(R.id.giftPoints);
			giftPoints.setText("WIN " + points +" REWARD POINTS");
			// With noOfSteps "8000" this reads "8000 STEPS A DAY".
			gift_target.setText(noOfSteps + " STEPS A DAY");

			TextView textView4 = (TextView) findViewById(R.id.textView4);
			textView4.setTypeface(buttonFont);
			gift_target.setTypeface(buttonFont);
			giftPoints.setTypeface(buttonFont);
		}
	}

	/**
	 * Handles the web service response.
	 */
	@Override
	public void result(String response, int code) {
		try {
			// A null response is ignored, so the user stays on this screen.
			if (response != null) {
				String error_code = null;
				String error_des = null;

				JSONObject jsonObj = new JSONObject(response);
				// Only replies without challenge_details are acted on; any reply that has them
				// changes nothing.
				if (jsonObj.isNull("challenge_details")) {
					if(response.contains("error_code"))
					{
						if (!jsonObj.isNull("error_code")) {
							error_code = jsonObj
									.getString("error_code");
						}
						if (!jsonObj.isNull("error_des")) {
							error_des = jsonObj
									.getString("error_des");
						}
					}
					// The description is checked before the code, so a reset or no-challenge text
					// leads to the main screen even if the code is a success code.
					if (error_des != null && (error_des.contains("Reset Successfully") || error_des.contains("There is no challenges"))) {
						goToAppMainActivity();
					} else if (error_code != null
							&& error_code.equals(Constants.SUCCESS_CODE)) {
						// Success path: the server's start and end times are saved only when
						// present.
						challengePlayPref = Utils.getChallengePlaySharedPreferences(this);
						challengePlayEdit = challengePlayPref.edit();
						if (!jsonObj.isNull("start_time")) {
							challengePlayEdit
									.putString(
											"start_time",
											jsonObj.getString("start_time"));
						}
						if (!jsonObj.isNull("end_time")) {
							challengePlayEdit
									.putString(
											"end_time",
											jsonObj.getString("end_time"));
						}
						challengePlayEdit.commit();
						challengePref = Utils.getChallengeSharedPreferences(this);
						challengeEdit = challengePref.edit();
						// Clears RESTRICTED_STEPS and stamps today's date for the new challenge.
						challengeEdit.putInt("RESTRICTED_STEPS", 0);
						challengeEdit.putString("CURRENT_DATE", Utils.getcurrentDate());
						challengeEdit
						.putString(
								"user_giftDuration",
								noOfDays);
						challengeEdit.putString(
								"user_giftSteps",
								noOfSteps);
						challengeEdit.putBoolean(
								"accept_challenge", true);
						challengeEdit.commit();

						SharedPreferences prefs = Utils
								.getSharedPreferences(getApplicationContext());
						SharedPreferences.Editor edit = prefs.edit();
						// Step count and timer values are zeroed so the new challenge starts
						// counting from nothing.
						edit.putInt("stepcount", 0);
						edit.putBoolean("timerstate",false);
						edit.putLong("swaptime",0L);
						edit.putLong("starttime", 0L);
						edit.putString("pausetime", "");
						edit.commit();

						MiniChallengeActivity.mStepValue = 0;
						MiniChallengeActivity.timeInSec = 0;
						SharedPreferences.Editor normalpref_edit = normalpref.edit();
						// Marks the step service as running before MiniChallengeActivity is
						// opened.
						normalpref_edit.putBoolean("is_step_service_running", true);
						normalpref_edit.commit();
						Intent in = new Intent(getApplicationContext(),
								MiniChallengeActivity.class);
						in.putExtra("accept_challenge", "accept");
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						// The flag is cleared before finish, so the next resume of another screen
						// does not see this one as open.
						setGiftAcceptanceScreenState(false);
						finish();
						// The free challenge option is turned off once any challenge is accepted
						// here.
						if (prefs.getBoolean("isFreeChallengeEnabled",  false)) {
							SharedPreferences.Editor edit1 = prefs.edit();
							edit1.putBoolean("isFreeChallengeEnabled",  false);
							edit1.commit();
						}

						// Mark all stored challenge tracks as updated.
						try {
							// Every stored challenge track is marked "Y" and written back one by
							// one; an empty or null list skips the loop.
							SelvoNixDB db = SelvoNixDB.getDbInstance(this);
							List<Track> lstUpdateTrack = db.getChallengeTrack();
							if (lstUpdateTrack != null
									&& lstUpdateTrack.size() != 0) {
								for (int i = 0; i < lstUpdateTrack.size(); i++) {
									lstUpdateTrack.get(i).setIsUpdated("Y");
									db.insertOrUpdateUserChallenge(lstUpdateTrack
											.get(i));
								}
							}
						} catch (Exception e) {
							// A database error is only printed; navigation to
							// MiniChallengeActivity has already been started.
							e.printStackTrace();
						}
					} else if (error_des != null
							&& (error_des
									.contains("Sorry you cannot attempt this challenge more than twice") ||
									error_des.contains("Sorry Your")))
					{
						// Refusal texts are shown to the user, and the screen flag is cleared
						// before returning to the main screen.
						Utils.showToast(this, error_des);
						SharedPreferences pref = Utils.getSharedPreferences(this);
						SharedPreferences.Editor edit = pref.edit();
						edit.putBoolean("is_in_gift_acceptance_screen", false);
						edit.commit();
						goToAppMainActivity();
					}
					else {
						goToAppMainActivity();
					}
				}
			}
		} catch (Exception e) {
			// Any parse or runtime error lands here: a response containing "ConnectionTimeout" is
			// shown as is, otherwise the server_error string is shown, and either way the main
			// screen opens.
			if(response != null && response.contains("ConnectionTimeout")){
				Utils.showToast(this, response);
				Log.e(TAG, "result()", e);
			}
			else {
				Utils.showToast(this, getText(R.string.server_error) + "");
				Log.e(TAG, "result()", e);
			}
			goToAppMainActivity();
		}
	}

	@Override
	public Context getAppContext() {
		// The activity itself serves as the context required by IHTTPCallBack and is also used for
		// loading fonts.
		return this;
	}

	/**
	 * Opens the main screen with CLEAR_TOP but does not call finish; exceptions are only logged.
	 */
	private void goToAppMainActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					AppmainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "goToAppMainActivity()", e);
		}
	}

	/**
	 * set gift acceptance screen state details.
	 */
	private void setGiftAcceptanceScreenState(boolean state)
	{
		// Saved with commit, so the flag is written before this method returns.
		SharedPreferences prefs = Utils
				.getSharedPreferences(getApplicationContext());
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putBoolean("is_in_gift_acceptance_screen", state);
		prefEdit.commit();
	}
}
