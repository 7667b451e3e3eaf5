/*
 * Shows the result of a won challenge and sends the user on through one of four buttons. onCreate
 * reads CURRENT_RUNNING_CHALLENGE from the general preferences into the static currentChallenge.
 * Replay writes that same value as user_ctype in the challenge preferences, next_challenge writes
 * the following one in the cycle 1→2→3→4→1, and both then open ChallengesDisplay. Stepbank opens
 * StepBank, and back or next opens AppmainActivity. result() handles an HTTP callback reply: on a
 * success code it clears the win state and shows a toast.
 */
package com.pritara.wonloss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.selvonix.AppmainActivity;
import com.selvonix.ChallengesDisplay;
import com.selvonix.R;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.stepbank.StepBank;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.challenges.ChallengeAcceptanceActivity;

import org.json.JSONObject;

/**
 * Win screen. Every button runs next() first, which either starts free-challenge acceptance and
 * closes this screen (the button then does nothing more) or clears the win flag and calls
 * Utils.clearSharedPreferences.
 */
public class Challengewin2 extends Activity implements IHTTPCallBack, OnClickListener {
	private TextView next;
	private TextView next_challenge;
	private TextView stepbank;
	private TextView replay;
	private SharedPreferences spref;
	private Typeface buttonFont;
	/**
	 * Defaults to 0 when the preference is missing. Any value outside 1 to 4 leaves user_ctype
	 * unchanged on replay and next_challenge, although the editor is still committed.
	 */
	public static int  currentChallenge;
	SharedPreferences.Editor edit;
	SharedPreferences pref;
	private String TAG="Challengewin";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_win_2);
			next = (TextView) findViewById(R.id.challengewin_next_2);
			next_challenge = (TextView) findViewById(R.id.next_challenge);
			stepbank = (TextView) findViewById(R.id.stepbank);
			replay = (TextView) findViewById(R.id.replay);
			// spref is the challenge store that receives user_cid and user_ctype, while pref holds
			// the flags that checkWeekly also reads.
			spref = Utils.getChallengeSharedPreferences(this);
			pref= Utils.getSharedPreferences(Challengewin2.this);
			currentChallenge = pref.getInt(Constants.CURRENT_RUNNING_CHALLENGE, 0);
			stepbank.setOnClickListener(this); 
			replay.setOnClickListener(this);
			next_challenge.setOnClickListener(this);
			
			buttonFont=Utils.getBookAntiqua(getAppContext());
			next_challenge.setTypeface(buttonFont);
			replay.setTypeface(buttonFont);
			stepbank.setTypeface(buttonFont);
			// Click Listeners
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The main screen opens unless next() started ChallengeAcceptanceActivity
					// and closed this screen.
					next();
					if (!isFinishing())
						goToAppMainActivity();
				}
			});	
		}catch (Exception e) {
			Log.e(TAG, "onCreate()", e);
		}
	}

	public void next()
	{
		// Only this flag is checked here. The free branch writes user_cid and leaves the win flag
		// and the other preferences untouched.
		if(pref.getBoolean("isFreeChallengeEnabled", false))
		{
			SharedPreferences sharedpref=Utils.getChallengeSharedPreferences(Challengewin2.this);
			SharedPreferences.Editor edit=sharedpref.edit();
			edit.putInt("user_cid", 2);
			// commit writes synchronously and returns only after the value is stored, before the
			// acceptance screen starts.
			edit.commit();
			Intent intent=new Intent(getApplicationContext(), ChallengeAcceptanceActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			
			// Clearing isUserWinChallenge first stops WeeklyPageTwoFragment.checkWeekly from
			// routing the user back to this screen.
			updateWinnerPref();
			Utils.clearSharedPreferences(this);
		}
	}

	@Override
	public void onBackPressed() {
		try
		{
			goToAppMainActivity();
		}catch (Exception e) {
			Log.e(TAG, "onBackPressed()", e);
		}
	}

	private void goToAppMainActivity()
	{
		try
		{
			Intent challenge=new Intent(this,AppmainActivity.class);
			// CLEAR_TOP reuses an AppmainActivity already in the task and removes everything above
			// it, including this screen.
			challenge.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(challenge);

			finish();
		}catch (Exception e) {
			Log.e(TAG, "goToAppMainActivity()", e);
		}
	}

	/**
	 * Opens its own preferences handle rather than the pref field; the result is the same store,
	 * because both come from Utils.getSharedPreferences.
	 */
	private void updateWinnerPref()
	{
		SharedPreferences pref=Utils.getSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isUserWinChallenge",false);
		edit.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The JSON parse runs before the text check, so a reply that is not JSON throws and ends in
	 * the "internal server error" toast. A null response leaves errorCode null, and the toast then
	 * receives a null errorDes.
	 */
	@Override
	public void result(String response, int code) {
		try
		{
			String errorCode=null;
			String errorDes=null;
			if(response!=null)
			{
				JSONObject jsonObj1 = new JSONObject(response);

				// error_code and error_des are read only when the raw text contains "error_code".
				// A reply without that key goes to the else branch with a null description.
				if(response.contains("error_code"))
				{
					if(!jsonObj1.isNull("error_code")){
						errorCode = jsonObj1.getString("error_code");
					}
					if(!jsonObj1.isNull("error_des")){
						errorDes = jsonObj1.getString("error_des");
					}
				}
			}
			if(errorCode!=null&&errorCode.equals(Constants.SUCCESS_CODE))
			{
				updateWinnerPref();
				Utils.clearSharedPreferences(this);
				Utils.showToast(this, "Email sent successfully to your email id");
			}else{
				Utils.showToast(this,errorDes);
			}
		}catch (Exception e) {
			Log.e(TAG, "result()", e);
			Utils.showToast(this,"internal server error");
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.replay:
			next();
			// next() may have started free-challenge acceptance and finished this screen; breaking
			// here keeps user_ctype from being written and ChallengesDisplay from starting.
			if (isFinishing())
				break;
			edit=spref.edit();


			// Replay keeps the same type; for example, currentChallenge 3 writes user_ctype 3.
			if(currentChallenge==1)
			{
				edit.putInt("user_ctype", 1);
			}
			else if(currentChallenge==2)
			{
				edit.putInt("user_ctype", 2);
			}
			else if(currentChallenge==3)
			{
				edit.putInt("user_ctype", 3);
			}
			else if(currentChallenge==4)
			{
				edit.putInt("user_ctype", 4);
			}
			edit.commit();
			Intent replayIn=new Intent(getApplicationContext(), ChallengesDisplay.class);
			startActivity(replayIn);
			finish();
			break;
		case R.id.next_challenge:
			next();
			if (isFinishing())
				break;
			edit=spref.edit();

			// The type advances by one and wraps around: 1 gives 2, and 4 gives 1.
			if(currentChallenge==1)
			{
				edit.putInt("user_ctype", 2);
			}
			else if(currentChallenge==2)
			{
				edit.putInt("user_ctype", 3);
			}
			else if(currentChallenge==3)
			{
				edit.putInt("user_ctype", 4);
			}
			else if(currentChallenge==4)
			{
				edit.putInt("user_ctype", 1);
			}
			edit.commit();
			Intent In=new Intent(getApplicationContext(), ChallengesDisplay.class);
			startActivity(In);
			finish();
			break;
		case R.id.stepbank:
			next();
			if (isFinishing())
				break;
			Intent challenge=new Intent(this,StepBank.class);
			challenge.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(challenge);
			finish();
			break;
		default:
			break;
		}
	}

}
