/*
 * Shows the result of a lost challenge from strings kept under Loss_ keys in the normal preference
 * store: target steps, reached steps and a duration. Leaving by the replay button or by back goes
 * through goToChallengesDisplay. That method resets the loss flag AppmainActivity checks, calls
 * Utils.clearSharedPreferences, and saves the current challenge type as user_ctype so that
 * ChallengesDisplay can reopen the same kind of challenge.
 */
package com.selvonix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;

public class ChallengeLost extends Activity {

	private String TAG = "ChallengeLost";

	private Typeface buttonFont;

	/**
	 * Read in onCreate, before the store is cleared, so goToChallengesDisplay can still use it
	 * afterwards; it is 0 when the key is missing.
	 */
	private int currentChallenge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_lost);

			TextView targetSteps = (TextView) findViewById(R.id.step_count);
			TextView targetDuration = (TextView) findViewById(R.id.step_dur);
			TextView currentSteps = (TextView) findViewById(R.id.current_step_count);
			TextView currentDuration = (TextView) findViewById(R.id.current_step_dur);
			TextView replay = (TextView) findViewById(R.id.normal_mode);
			TextView currDur = (TextView) findViewById(R.id.curr_dur);
			TextView challenge_won_txt = (TextView) findViewById(R.id.challenge_won_txt);
			TextView steps1 = (TextView) findViewById(R.id.steps1);
			TextView textView3 = (TextView) findViewById(R.id.textView3);
			TextView steps = (TextView) findViewById(R.id.steps);
			TextView durations = (TextView) findViewById(R.id.duration);
			TextView textView5 = (TextView) findViewById(R.id.textView5);
			TextView textView4 = (TextView) findViewById(R.id.textView4);
			TextView curr_dur = (TextView) findViewById(R.id.curr_dur);
			buttonFont = Utils.getBookAntiqua(this);

			targetSteps.setTypeface(buttonFont);
			targetDuration.setTypeface(buttonFont);
			currentSteps.setTypeface(buttonFont);
			currentDuration.setTypeface(buttonFont);
			replay.setTypeface(buttonFont);
			currDur.setTypeface(buttonFont);
			challenge_won_txt.setTypeface(buttonFont);
			steps1.setTypeface(buttonFont);
			textView3.setTypeface(buttonFont);
			steps.setTypeface(buttonFont);
			durations.setTypeface(buttonFont);
			textView5.setTypeface(buttonFont);
			textView4.setTypeface(buttonFont);
			curr_dur.setTypeface(buttonFont);
			try {

				SharedPreferences pref = Utils.getSharedPreferences(this);
				String target = pref.getString("Loss_targetSteps", "0");
				String current = pref.getString("Loss_currentSteps",
						"0");
				currentChallenge = pref.getInt(
						Constants.CURRENT_RUNNING_CHALLENGE, 0);
				targetSteps.setText(target);
				currentSteps.setText(current);
				// Loss_startTime must hold an integer string. A non-number throws here and skips
				// the duration text, while the step counts above are already shown.
				int duration = Integer.parseInt(pref.getString(
						"Loss_startTime", "0"));
				// The same formatted time fills both duration fields.
				String time = Utils.getTimerTime(duration);
				targetDuration.setText(time);
				try {
					// When reached steps equal the target, the current duration is hidden.
					// Non-numeric counts fall to the inner catch and leave the current duration
					// text unset.
					if (Integer.parseInt(target) == Integer.parseInt(current)) {
						currDur.setVisibility(View.INVISIBLE);
						currentDuration.setVisibility(View.INVISIBLE);
					} else {
						currentDuration.setText(time);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			replay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences pref = Utils
							.getSharedPreferences(ChallengeLost.this);
					SharedPreferences.Editor edit = pref.edit();
					// Resets the three Loss_ values to "0" before leaving. Back skips this reset
					// but still runs goToChallengesDisplay.
					edit.putString("Loss_targetSteps", "0");
					edit.putString("Loss_currentSteps", "0");
					edit.putString("Loss_startTime", "0");
					edit.commit();
					goToChallengesDisplay();
				}
			});

		} catch (Exception e) {
			Log.e(TAG, "onCreate()", e);
		}
	}

	@Override
	public void onBackPressed() {
		goToChallengesDisplay();
	}

	private void goToChallengesDisplay() {
		try {
			SharedPreferences pref = Utils
					.getSharedPreferences(ChallengeLost.this);
			SharedPreferences.Editor edit = pref.edit();
			// Setting this to false first stops AppmainActivity from routing the current tab here
			// again.
			edit.putBoolean("isUserLossChallenge", false);
			edit.commit();

			Utils.clearSharedPreferences(this);
			SharedPreferences spref = Utils
					.getChallengeSharedPreferences(ChallengeLost.this);
			edit = spref.edit();
			// Only the values 1 to 4 are written. Any other value, including the default 0, leaves
			// user_ctype as it was.
			if (currentChallenge == 1) {
				edit.putInt("user_ctype", 1);
			} else if (currentChallenge == 2) {
				edit.putInt("user_ctype", 2);
			} else if (currentChallenge == 3) {
				edit.putInt("user_ctype", 3);
			} else if (currentChallenge == 4) {
				edit.putInt("user_ctype", 4);
			}
			edit.commit();
			Intent replayIn = new Intent(getApplicationContext(),
					ChallengesDisplay.class);
			// CLEAR_TOP closes any activities above an existing ChallengesDisplay instead of
			// stacking another one on top.
			replayIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(replayIn);
			finish();
		} catch (Exception e) {
			Log.e(TAG, "goToChallengesDisplay()", e);
		}
	}
}
