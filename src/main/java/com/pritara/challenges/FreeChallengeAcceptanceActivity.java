/*
 * Shows the offer screen for a free challenge and, right after building it, sends an eligibility
 * request with arguments "1" and "0". The button sends an acceptance request, and result tells the
 * two replies apart by their code. For code 101, a success or free-success code stores user_cid 1
 * and shows the target and day count from the reply; any other code shows the error and finishes.
 * For code 102, a non-success code shows the reason and returns to the main screen, while success
 * saves times, steps and timer resets and opens MiniChallengeActivity.
 */
package com.pritara.challenges;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceJsonParsers;

import org.json.JSONObject;

/**
 * This activity is for showing challenge acceptance.
 *
 */
public class FreeChallengeAcceptanceActivity extends Activity implements
		IHTTPCallBack {

	private String TAG = "GiftacceptanceActivity";

	private Button accept_challenge;

	private TextView gift_duration, gift_price, immediate_target,
			immediate_duration, gift_target, sponcer_name;

	private SmartImageView gift_image, sponsor_logo_image;

	private LinearLayout linear_layout;

	private SharedPreferences challengePref;
	SharedPreferences.Editor challengeEdit;

	ChallengeDetailsBean objChallengeDetailsBean;

	int type;
	/**
	 * Set only from a code 101 reply; the accepted challenge later saves whatever values that
	 * reply gave.
	 */
	String noOfSteps, noOfDays;


	private SharedPreferences challengePlayPref;
	SharedPreferences.Editor challengePlayEdit, normalEdit;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		challengePref = Utils.getChallengeSharedPreferences(this);
		// The type only picks the layout here; every layout fills giftsteps.
		type = challengePref.getInt("user_ctype", 0);
		if (type == 2) {
			setContentView(R.layout.acitivity_gift_acceptance_weekly_paid);
		} else if (type == 3) {
			setContentView(R.layout.activity_giftacceptance_monthly_paid);
		} else if (type == 4) {
			setContentView(R.layout.activity_giftacceptance_fourmonthly_paid);
		} else {
			setContentView(R.layout.acitivity_gift_acceptance);
		}

		findviews();
		// Sent once per creation; its reply is handled by the code 101 branch of result, which
		// reads target and no_of_days.
		ServiceJsonParsers.checkUserEligibility(this,
				"1",
				"0");

		accept_challenge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (Utils.isNetworkAvailable(FreeChallengeAcceptanceActivity.this)) {
						ServiceJsonParsers
								.selectChallengeAcceptance(FreeChallengeAcceptanceActivity.this);
						MiniChallengeActivity.isChallengeRunning = false;
					} else {
						Utils.showToast(FreeChallengeAcceptanceActivity.this,
								"Network is not available");
					}
				} catch (Exception e) {
					Log.e(TAG, "at accept_challenge ", e);
				}

			}
		});
	}

	/**
	 * Empty, so back does nothing; the screen is left only through the paths in result.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		setGiftAcceptanceScreenState(true);
	}

	/**
	 * This method is used to find the views.
	 */
	private void findviews() {
		gift_image = (SmartImageView) findViewById(R.id.gift_image);
		sponsor_logo_image = (SmartImageView) findViewById(R.id.sponsor_logo);
		gift_target = (TextView) findViewById(R.id.giftsteps);
		sponcer_name = (TextView) findViewById(R.id.sponcer_name);
		gift_price = (TextView) findViewById(R.id.giftprice);
		accept_challenge = (Button) findViewById(R.id.accept_challenge);
		linear_layout = (LinearLayout) findViewById(R.id.linear_layout);
	}

	/**
	 * Handles the web service response.
	 */
	@Override
	public void result(String response, int code) {
		try {
			String error_code = null;
			String error_des = null;

			JSONObject jsonObj = new JSONObject(response);
			// The error fields are read only when the raw text mentions error_code; otherwise both
			// stay null.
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
			// The callback code decides which branch handles the reply; a code other than 101 or
			// 102 is ignored.
			if (response != null && code == 101) {
				if (error_code != null && (error_code.equals(Constants.SUCCESS_CODE)
										|| error_code.equals(Constants.SUCCESS_FREE_CODE))) {
					SharedPreferences.Editor edit = challengePref.edit();
					// Stores the challenge id 1 for the free challenge once eligibility succeeds.
					edit.putInt("user_cid", 1);
					edit.commit();
					noOfSteps = jsonObj.getString("target");
					noOfDays = jsonObj.getString("no_of_days");
					// With target "6000" and no_of_days "5" the view reads "6000 in 5 days".
					gift_target.setText(noOfSteps + " in " + noOfDays + " days");
				} else {
					Utils.showToast(getApplicationContext(), error_des);
					// Ineligible: the reason is shown and this screen closes without opening the
					// main screen.
					finish();
				}

			} else if (response != null && code == 102
					&& !Constants.SUCCESS_CODE.equals(error_code)) {
				// A refused acceptance starts no challenge: its reason is shown, then the main
				// screen opens.
				Utils.showToast(getApplicationContext(), error_des);
				setGiftAcceptanceScreenState(false);
				goToAppMainActivity();
			} else if (response != null && code == 102) {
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
				// Steps and days come from the earlier eligibility reply.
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
				// Step count and timer values are zeroed so the new challenge starts counting from
				// nothing.
				edit.putInt("stepcount", 0);
				edit.putBoolean("timerstate",false);
				edit.putLong("swaptime",0L);
				edit.putLong("starttime", 0L);
				edit.putString("pausetime", "");
				edit.commit();

				MiniChallengeActivity.mStepValue = 0;
				MiniChallengeActivity.timeInSec = 0;
				Intent in = new Intent(getApplicationContext(),
						MiniChallengeActivity.class);
				in.putExtra("accept_challenge", "accept");
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				// The flag is cleared before finish, so other screens do not see this one as still
				// open.
				setGiftAcceptanceScreenState(false);
				finish();
				// The free challenge option is turned off once it has been accepted.
				if (prefs.getBoolean("isFreeChallengeEnabled",  false)) {
					SharedPreferences.Editor edit1 = prefs.edit();
					edit1.putBoolean("isFreeChallengeEnabled",  false);
					edit1.commit();
				}
			}
		} catch (Exception e) {
			// Any parse or runtime error lands here: a timeout response is shown as is, otherwise
			// the server_error string is shown, and the main screen opens in both cases.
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
		return this;
	}

	/**
	 * Opens the main screen with CLEAR_TOP without finishing this activity; exceptions are only
	 * logged.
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
		SharedPreferences prefs = Utils
				.getSharedPreferences(getApplicationContext());
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putBoolean("is_in_gift_acceptance_screen", state);
		prefEdit.commit();
	}
}
