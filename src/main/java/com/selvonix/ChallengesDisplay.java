/*
 * Shows a splash layout for one challenge type (daily, weekly, monthly or three-monthly, numbered
 * 1 to 4). The type comes from the "type" extra, or from the saved user_ctype when the extra is
 * absent or 0. Tapping text_1 opens that type's selection screen and closes this one, while setup
 * failures and the back key both return to AppmainActivity.
 */
package com.selvonix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selvonix.rewardgallery.RewardGallery;
import com.selvonix.utils.Utils;
import com.pritara.daily.DailyChallengeSelection;
import com.pritara.monthly.MonthlyPagerFragmentActivity;
import com.pritara.threemonthly.ThreeMonthly;
import com.pritara.weekly.WeeklyPagerFragmentActivity;

public class ChallengesDisplay extends Activity {

	int challenge_type;
	int type;
	SharedPreferences.Editor edit;
	private SharedPreferences challengepref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			challengepref = Utils.getChallengeSharedPreferences(getApplicationContext());
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// getInt returns 0 for a missing key, so 0 means no type was passed.
				challenge_type = extras.getInt("type");
			}
			if (challenge_type != 0) {
				type = challenge_type;
				edit = challengepref.edit();
				// A passed type is saved as dub_user_ctype, not user_ctype, so it leaves the value
				// ChallengeLost stores untouched.
				edit.putInt("dub_user_ctype", challenge_type);
				edit.commit();
			} else {
				type = challengepref.getInt("user_ctype", 0);
			}
			if (type == 1) {
				setContentView(R.layout.activity_daily_flash);
			} else if (type == 2) {
				setContentView(R.layout.activity_weekly_flash);
			} else if (type == 3) {
				setContentView(R.layout.activity_monthly_flash);
			} else if (type == 4) {
				setContentView(R.layout.activity_three_monthly_flash);
			}
			TextView tv = (TextView) findViewById(R.id.text_1);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (type == 1) {
						Intent in = new Intent(getApplicationContext(),
								DailyChallengeSelection.class);
						startActivity(in);
						finish();
					} else if (type == 2) {
						Intent in = new Intent(getApplicationContext(),
								WeeklyPagerFragmentActivity.class);
						startActivity(in);
						finish();
					} else if (type == 3) {
						Intent in = new Intent(getApplicationContext(),
								MonthlyPagerFragmentActivity.class);
						startActivity(in);
						finish();
					} else if (type == 4) {
						Intent in = new Intent(getApplicationContext(),
								ThreeMonthly.class);
						startActivity(in);
						finish();
					} else if (type == 5) {

						Intent in = new Intent(getApplicationContext(),
								RewardGallery.class);

						startActivity(in);
					}
				}
			});
		} catch (Exception e) {
			// Any exception during setup, such as a type with no layout that leaves text_1
			// unfound, ends here and sends the user to AppmainActivity.
			Log.e("at CHallenge display","at CHallenge display");
			Intent in = new Intent(ChallengesDisplay.this,
					AppmainActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// Back always leads to AppmainActivity, closing the activities above it, rather than to
		// the previous screen.
		Intent in = new Intent(ChallengesDisplay.this, AppmainActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
	}
}
