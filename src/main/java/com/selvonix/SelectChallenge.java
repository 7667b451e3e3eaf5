/*
 * Each attempt button writes its choice into the challenge preferences, starts the next screen and
 * closes this one. The sponsor check instead stays on this screen and waits for the 110 reply in
 * result(). The user_cid value is committed before the acceptance screen starts, so that screen
 * can read it. An accepted sponsor code is stored as sponsor_code in the same preferences.
 */
package com.selvonix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.challenges.ChallengeAcceptanceActivity;
import com.pritara.challenges.FreeChallengeAcceptanceActivity;
import com.pritara.jsonparser.ServiceJsonParsers;

import org.json.JSONObject;

/**
 * Lets the user take the checked challenge as a free attempt or as a paid attempt (user_cid 2),
 * and verify a sponsor code that the acceptance request then sends. Coming from a three-monthly
 * gift ("isFromThreeMonthly"), the gift is already checked, so its free attempt (user_cid 1) goes
 * straight to the acceptance screen.
 */
public class SelectChallenge extends Activity implements View.OnClickListener, IHTTPCallBack {

	private Button free_attempt, paid_attempt, sponsor_check;
	private EditText sponsor_code;
	private String sponsorCode;
	private boolean isFromThreeMonthly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_challenge);
		free_attempt = (Button) findViewById(R.id.free_attempt);
		paid_attempt = (Button) findViewById(R.id.paid_attempt);
		sponsor_check = (Button) findViewById(R.id.sponsor_check);
		sponsor_code = (EditText) findViewById(R.id.sponsor_code);
		// Only the extra's presence counts; any value, even an empty string, sets the flag.
		isFromThreeMonthly = getIntent().getStringExtra("isFromThreeMonthly") != null;

		free_attempt.setOnClickListener(this);
		paid_attempt.setOnClickListener(this);
		sponsor_check.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent in;
		// The editor is opened on every click but committed only on the attempt paths.
		SharedPreferences.Editor edit = Utils.getChallengeSharedPreferences(this).edit();
		switch (v.getId()) {
		case R.id.free_attempt:
			if (isFromThreeMonthly) {
				// commit writes synchronously, so user_cid is stored before the acceptance screen
				// starts and reads it.
				edit.putInt("user_cid", 1);
				edit.commit();
				in = new Intent(getApplicationContext(), ChallengeAcceptanceActivity.class);
			} else {
				in = new Intent(getApplicationContext(), FreeChallengeAcceptanceActivity.class);
			}
			startActivity(in);
			// Finishing removes this screen from the back stack, so pressing back on the next
			// screen does not return here.
			finish();
			break;
		case R.id.paid_attempt:
			edit.putInt("user_cid", 2);
			edit.commit();
			in = new Intent(getApplicationContext(), ChallengeAcceptanceActivity.class);
			startActivity(in);
			finish();
			break;
		case R.id.sponsor_check:
			// Trimmed, so a code made only of spaces counts as empty and is never sent.
			sponsorCode = sponsor_code.getText().toString().trim();
			if (sponsorCode.length() == 0) {
				Utils.showToast(this, "Please enter sponsor code");
			} else if (Utils.isNetworkAvailable(this)) {
				// The reply arrives in result() with code 110, because this activity is passed as
				// the callback.
				ServiceJsonParsers.checkSponsorCode(this, sponsorCode);
			} else {
				Utils.showToast(this, "Network is not available");
			}
			break;
		}
	}

	/**
	 * 110 reply: an accepted code is kept as sponsor_code for the acceptance request.
	 */
	@Override
	public void result(String result, int responseCode) {
		try {
			// Null replies and replies with any other code are ignored.
			if (result != null && responseCode == 110) {
				String errorCode = null, errorDes = null;
				JSONObject jsonObj = new JSONObject(result);
				// error_code and error_des are read only when the raw text mentions error_code;
				// otherwise both stay null and the else branch runs.
				if (result.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						errorCode = jsonObj.getString("error_code");
					if (!jsonObj.isNull("error_des"))
						errorDes = jsonObj.getString("error_des");
				}
				// Only the success code stores the sponsor code; the server's description is shown
				// as a toast on success and as an alert otherwise.
				if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE)) {
					SharedPreferences.Editor edit = Utils.getChallengeSharedPreferences(this).edit();
					// sponsorCode is the field set by the click that sent this request, not the
					// text box's current content.
					edit.putString("sponsor_code", sponsorCode);
					edit.commit();
					Utils.showToast(this, errorDes);
				} else {
					Utils.showAlert(this, errorDes, false);
				}
			}
		} catch (Exception e) {
			// Any exception, including JSON that does not parse, ends in the connection time out
			// toast.
			e.printStackTrace();
			Utils.showToast(getApplicationContext(), "connection time out");
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}
}
