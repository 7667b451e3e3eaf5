/*
 * Shows a period's challenges in a two-page pager and handles the service replies that drive
 * choosing one. On create, the subclass's static list is cleared and then filled either by a
 * download (reply code 100) or, offline, from the period's table, and the adapter is attached only
 * after that. An eligibility reply (code 101) either saves the chosen challenge into shared
 * preferences and opens the next screen, or leads to a disqualify dialog or an alert. A disqualify
 * reply (code 104) re-runs the eligibility check. The static flag
 * DailyChallengeSelection.isNetworkAvailable is set true only after a successful download, and set
 * false when starting offline and on destroy.
 */
package com.pritara.daily;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.selvonix.R;
import com.selvonix.SelectChallenge;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.challenges.ChallengeAcceptanceActivity;
import com.pritara.jsonparser.ServiceJsonParsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pager of the two pages of a period (weekly, monthly). The pages read the period's static list, so
 * the pager gets its adapter only after the list is filled from the server, or offline from the
 * period's table.
 */
public abstract class ChallengePagerActivity extends FragmentActivity implements IHTTPCallBack {

	/**
	 * Names the database table holding this period's cached rows; the online purge, the offline
	 * load and each downloaded row all use it.
	 */
	private final String table;
	private final int layout;
	private final String period;
	/**
	 * Static, so every instance shares one handle; each onCreate assigns it again before use.
	 */
	private static SelvoNixDB db;
	private ViewPager pager;

	protected ChallengePagerActivity(String table, int layout, String period) {
		this.table = table;
		this.layout = layout;
		this.period = period;
	}

	/** The period's static list that its pages read. */
	protected abstract ArrayList<DailyChallengesBean> challenges();

	/** The challenge the pages picked before the eligibility request. */
	protected abstract DailyChallengesBean chosen();

	/**
	 * Called by the adapter for positions 0 and 1 only, since its count is fixed at 2.
	 */
	protected abstract Fragment page(int position);

	/** Keeps what the acceptance screen of the period reads besides days, steps and points. */
	protected void keepChoice(Editor edit) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		db = SelvoNixDB.getDbInstance(this);
		pager = (ViewPager) findViewById(R.id.pager);
		// The list is static and can still hold rows from an earlier instance; clearing it first
		// keeps the rows added below from appearing twice.
		challenges().clear();
		// Online, the cached rows are dropped and the list is downloaded again. Offline, the
		// cached rows are shown but selection stays blocked.
		if (Utils.isNetworkAvailable(getAppContext())) {
			// Each cached row is deleted by id before the download; the reply writes fresh rows
			// back through insertOrUpdateDaily.
			ArrayList<DailyChallengesBean> cached = db.getDailyChallengeDetails(table);
			for (int i = 0; i < cached.size(); i++) {
				db.deleteDaily(cached.get(i).getId(), table);
			}
			// Passing 0 makes the request use the challenge type stored in preferences; the reply
			// arrives in result with code 100.
			ServiceJsonParsers.getRewardChallenges(this, 0);
		} else {
			DailyChallengeSelection.isNetworkAvailable = false;
			challenges().addAll(db.getDailyChallengeDetails(table));
			// With no cached rows there is nothing to page through, so the adapter is never set
			// and only the alert is shown.
			if (challenges().size() == 0) {
				Utils.showAlert(getAppContext(), "Please connect to internet", true);
			} else {
				setPages();
			}
		}
	}

	private void setPages() {
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return page(position);
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	@Override
	public void result(String result, int responseCode) {
		try {
			String errorCode = null, errorDes = null;
			JSONObject jsonObj = null;
			if (result != null) {
				jsonObj = new JSONObject(result);
				// error_code and error_des are read first for every code, because each branch
				// below decides success by comparing error_code with Constants.SUCCESS_CODE.
				if (result.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						errorCode = jsonObj.getString("error_code");
					if (!jsonObj.isNull("error_des"))
						errorDes = jsonObj.getString("error_des");
				}
			}
			if (result != null && responseCode == 100) {
				if (!jsonObj.isNull("details")) {
					JSONArray objJsonArray = jsonObj.getJSONArray("details");
					for (int i = 0; i < objJsonArray.length(); i++) {
						JSONObject beanJsonObj = objJsonArray.getJSONObject(i);
						// walker_type and percentage are copied only when present and non-null, so
						// beans built from older rows keep whatever the shared parser set.
						DailyChallengesBean bean = DailyChallengeSelection.getDailyChallengeBean(beanJsonObj);
						if (!beanJsonObj.isNull("walker_type"))
							bean.setWalker_type(beanJsonObj.getString("walker_type"));
						if (!beanJsonObj.isNull("percentage"))
							bean.setPercentage(beanJsonObj.getString("percentage"));
						challenges().add(bean);
						// Each row goes both to the static list the pages read and to the table,
						// so a later offline start can show it.
						db.insertOrUpdateDaily(bean, table);
					}
				}
				// On a non-success code the rows already added stay in the list and the table, but
				// the pages are not shown and the activity closes.
				if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE)) {
					DailyChallengeSelection.isNetworkAvailable = true;
					setPages();
				} else {
					Utils.showToast(getApplicationContext(), errorDes);
					finish();
				}
			} else if (result != null && responseCode == 101) {
				if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE)) {
					Intent in;
					SharedPreferences pref = Utils.getChallengeSharedPreferences(getApplicationContext());
					int ctype = pref.getInt("user_ctype", 0);
					// Types 1 and 2 go to the acceptance screen with user_cid forced to 1; any
					// other stored type, including the default 0, goes to SelectChallenge.
					if (ctype == 1 || ctype == 2) {
						in = new Intent(getApplicationContext(), ChallengeAcceptanceActivity.class);
						Editor edit = pref.edit();
						edit.putInt("user_cid", 1);
						edit.commit();
					} else {
						in = new Intent(getApplicationContext(), SelectChallenge.class);
					}
					// rc_id goes into the general preferences, where the accept_challenge request
					// builder reads it later.
					Editor edit1 = Utils.getSharedPreferences(getApplicationContext()).edit();
					edit1.putString("rc_id", chosen().getId());
					edit1.commit();
					Editor edit = pref.edit();
					edit.putString(Constants.TAG_NO_OF_DAYS, chosen().getNo_of_days());
					edit.putString(Constants.TAG_NO_OF_STEPS, chosen().getNo_of_steps());
					edit.putString(Constants.TAG_POINTS, chosen().getReward_points());
					// The subclass adds its keys before the single commit below, so all of the
					// choice is saved together.
					keepChoice(edit);
					edit.commit();
					startActivity(in);
					finish();
				} else if (errorDes != null && errorDes.contains(Constants.ResetUpperChallenge)) {
					// Only an error text containing Constants.ResetUpperChallenge leads to the
					// disqualify dialog; other failures show the text in an alert.
					DailyChallengeSelection.showDisqualifyDialog(this, period);
				} else {
					Utils.showAlert(this, errorDes, false);
				}
			} else if (result != null && responseCode == 104) {
				// After the upper challenges are dropped the eligibility check runs again.
				if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE)) {
					// The chosen challenge's sid is passed as the rc id, with gift "0", and the
					// reply comes back here as code 101.
					ServiceJsonParsers.checkUserEligibility(this, chosen().getSid(), "0");
				} else {
					Utils.showAlert(this, errorDes, false);
				}
			}
		} catch (Exception e) {
			// Any exception, such as reply text that is not JSON, shows a toast and closes the
			// activity.
			e.printStackTrace();
			Utils.showToast(getApplicationContext(), "connection time out");
			finish();
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared flag stops a later screen from seeing a download state left over
		// from this activity.
		DailyChallengeSelection.isNetworkAvailable = false;
	}
}
