/*
 * Shows the weekly step goal kept in the challenge preferences and, when the accept button is
 * pressed, sends the acceptance request. The server's reply arrives in result(), which either
 * starts the challenge in MiniChallengeActivity or sends the user back to AppmainActivity.
 * noOfSteps and noOfDays are read in findviews() during onCreate and written back on acceptance,
 * so they hold the goal that was on screen. onResume sets the is_in_gift_acceptance_screen
 * preference to true, and the accepting path sets it to false.
 */
package com.pritara.weekly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvonix.AppmainActivity;
import com.selvonix.R;
import com.selvonix.challengemode.ChallengeDetailsBean;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceJsonParsers;

import org.json.JSONObject;

public class WeeklyGiftAcceptance extends Activity implements IHTTPCallBack {

	 private Button accept_challenge;
	 private TextView gift_target;
	 private SharedPreferences challengePref;
	 /**
	  * Read in findviews(). On acceptance it is copied into user_giftSteps, and noOfDays into
	  * user_giftDuration.
	  */
	 String noOfSteps;
	 String noOfDays;
	 private SharedPreferences challengePlayPref;
	 SharedPreferences.Editor challengePlayEdit;
		SharedPreferences.Editor normalEdit;
		private String TAG = "WeeklyGiftAcceptance";
		SharedPreferences.Editor challengeEdit;
		ChallengeDetailsBean objChallengeDetailsBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		challengePref = Utils.getChallengeSharedPreferences(this);	
		setContentView(R.layout.acitivity_gift_acceptance_weekly_paid);
		findviews();
		
		accept_challenge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				try{
					// The network test gates the request. With no network only a toast appears and
					// MiniChallengeActivity's running flag is left as it was.
					if (Utils.isNetworkAvailable(WeeklyGiftAcceptance.this)) {
						// The activity is passed in and implements IHTTPCallBack, so it supplies
						// both result() and getAppContext().
						ServiceJsonParsers
						.selectChallengeAcceptance(WeeklyGiftAcceptance.this);	
						// Cleared right after the request call returns, whatever the later reply
						// turns out to be.
						MiniChallengeActivity.isChallengeRunning = false;
					}else {
						Utils.showToast(WeeklyGiftAcceptance.this, "Network is not available");
					}			
						
				
				}catch(Exception e){
					Log.e(TAG,"at accept_challenge ",e);
				}
				
				
			}
		});
	
	}

	
	
	
	private void findviews() {
		
		gift_target = (TextView)findViewById(R.id.giftsteps);
		accept_challenge = (Button) findViewById(R.id.accept_challenge);
		
		challengePref = Utils.getChallengeSharedPreferences(this);
		// Missing keys give empty strings, so an unset goal displays as " STEPS IN A WEEK". A
		// stored 70000 displays as "70000 STEPS IN A WEEK". noOfDays is not shown and is only kept
		// for result().
		noOfSteps = challengePref.getString(Constants.TAG_NO_OF_STEPS, "");	
		noOfDays = challengePref.getString(Constants.TAG_NO_OF_DAYS, "");	
	
		String stepString = noOfSteps+" STEPS IN A WEEK";
		
		gift_target.setText(stepString);
		
	}




	@Override
	public void result(String result, int nHttpCode) {
		try {
			if (result != null) {
				String errorCode = null;
				String errorDes = null;
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.isNull("challenge_details")) {
					// The substring test on the raw text guards the key lookups. error_code and
					// error_des stay null when absent.
					if (result.contains("error_code")) {
						if (!jsonObj.isNull("error_code")) {
							errorCode = jsonObj
									.getString("error_code");
						}
						if (!jsonObj.isNull("error_des")) {
							errorDes = jsonObj.getString("error_des");
						}
					}
					// The descriptions are tested before the code. A reply with both the success
					// code and one of these texts therefore goes to AppmainActivity and does not
					// start the challenge.
					if (errorDes != null && (errorDes.contains("Reset Successfully") || errorDes.contains("There is no challenges") )) {
						goToAppMainActivity();
					}else
					if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE)) {
						// A 409 response starts the accepted challenge
						challengePlayPref = Utils.getChallengePlaySharedPreferences(this);
						challengePlayEdit = challengePlayPref.edit();
						
						// Times are copied only when present. An absent field leaves any earlier
						// stored value in place.
						if (!jsonObj.isNull("start_time")) {
							challengePlayEdit.putString("start_time",
									jsonObj.getString("start_time"));
						}
						if (!jsonObj.isNull("end_time")) {
							challengePlayEdit.putString("end_time",
									jsonObj.getString("end_time"));
						}
						// commit() writes synchronously, so the stored window is in place before
						// MiniChallengeActivity is started below.
						challengePlayEdit.commit();
						
						challengePref = Utils.getChallengeSharedPreferences(this);
						challengeEdit = challengePref.edit();
						
						challengeEdit.putString("user_giftDuration",noOfDays);
						challengeEdit.putString("user_giftSteps",noOfSteps);						
						// The goal values come from the fields filled in findviews(), not from the
						// reply.
						challengeEdit.putBoolean("accept_challenge",true);
						challengeEdit.commit();
						
						
						SharedPreferences pref;
						SharedPreferences.Editor prefEdit;
						pref = Utils.getSharedPreferences(getApplicationContext());
						prefEdit = pref.edit();
						// Step count, timer state and pause time are zeroed both in the shared
						// preferences and in MiniChallengeActivity's static fields, so the new
						// challenge counts from zero.
						prefEdit.putInt("stepcount", 0);
						prefEdit.putBoolean("timerstate", false);
						prefEdit.putLong("swaptime", 0);
						prefEdit.putLong("starttime", 0);
						prefEdit.putString("pausetime", "");
						prefEdit.commit();
						
						MiniChallengeActivity.mStepValue = 0;
						MiniChallengeActivity.timeInSec = 0;
						
						Intent in = new Intent(getApplicationContext(),
								MiniChallengeActivity.class);
						in.putExtra("accept_challenge", "accept");
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						// The flag goes false before finish(), undoing the true that onResume
						// wrote.
						setGiftAcceptanceScreenState(false);
						finish();
						
						// This runs after finish(), which only schedules the activity's end, so
						// the free-challenge flag is still cleared.
						boolean state =  pref.getBoolean("isFreeChallengeEnabled", false);
						if(state){
							
							SharedPreferences.Editor prefEdit2 = pref.edit();
							prefEdit2.putBoolean("isFreeChallengeEnabled", false);
							prefEdit2.commit();
						}
						
						
						
					}else if (errorDes != null && (errorDes.contains("Sorry you cannot attempt this challenge more than twice") || errorDes.contains("Sorry Your") ) ) {
						// For the attempt-limit messages the description is shown and the screen
						// flag is reset before leaving. The final else leaves the flag as onResume
						// set it.
						Utils.showToast(WeeklyGiftAcceptance.this, errorDes);
						SharedPreferences pref3;
						SharedPreferences.Editor prefEdit3;
						pref3 = Utils.getSharedPreferences(this);
						prefEdit3 = pref3.edit();
						prefEdit3.putBoolean("is_in_gift_acceptance_screen",false);
						prefEdit3.commit();
						goToAppMainActivity();						
					}else {
						goToAppMainActivity();						
					}
					
				}

			}
		} catch (Exception e) {
			// A timeout message in the raw result is shown as it is; any other failure shows the
			// server_error string.
			if (result != null && result.contains("ConnectionTimeout")){
				Utils.showToast(WeeklyGiftAcceptance.this, result);
				Log.e("PagerFragmentActivity", "at result()", e);
			}else {
				Utils.showToast(this, "" + getText(R.string.server_error));
				Log.e("PagerFragmentActivity", "at result()", e);
			}
			goToAppMainActivity();			
		}
	}




	@Override
	public Context getAppContext() {
		return this;
	}
	
	private void goToAppMainActivity(){
		try{
			Intent intent  = new Intent(getApplicationContext(),AppmainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing AppmainActivity in the
			// task, this screen included. The method itself never calls finish().
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}catch(Exception e){
			Log.e(TAG, "goToAppMainActivity()",e);
		}
	}
	private void setGiftAcceptanceScreenState(boolean state){
		SharedPreferences pref = Utils
				.getSharedPreferences(getApplicationContext());
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putBoolean("is_in_gift_acceptance_screen", state);
		prefEdit.commit();
	}
	/**
	 * The empty body keeps the back key from leaving this screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setGiftAcceptanceScreenState(true);
	}

}
