/*
 * Runs the app's main screen, where three tabs swap fragments into one frame. The
 * current-challenge tab first checks saved flags and sends the user on to whichever challenge
 * screen matches their progress. The activity is also the HTTP callback: it turns a history
 * response into HistoryBean objects, stores the win and loss entries in the database, and builds
 * Track records in the static list before opening History. onCreate must run before clicks or
 * responses are handled, because findviews sets the preference stores and the static database
 * handle that those paths use.
 */
package com.selvonix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.fragment.AboutFragment;
import com.selvonix.fragment.ChallengeFragment;
import com.selvonix.fragment.History;
import com.selvonix.fragment.TotalHistoryFragment;
import com.selvonix.history.HistoryBean;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Track;
import com.selvonix.utils.Utils;
import com.pritara.challenges.ChallengeAcceptanceActivity;
import com.pritara.wonloss.Challengewin2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppmainActivity extends FragmentActivity implements
		View.OnClickListener, IHTTPCallBack {

	private String TAG = "AppmainActivity";

	private TextView current, about, history;
	private Typeface buttonFont;
	/**
	 * Static, so the handle set in findviews is shared by every instance; result() writes through
	 * it for each win or loss entry, so it must be set first.
	 */
	private static SelvoNixDB db;
	private SharedPreferences normalpref;
	private SharedPreferences challengepref;
	/**
	 * Track records built from the last successful history response. The field is public and
	 * static, so it outlives this activity, and it is emptied on each onCreate.
	 */
	public static List<Track> list;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		try {
			setContentView(R.layout.activity_appmain);
			// The list stays null until a successful response first builds it, hence the check.
			if (null != list)
				list.clear();
			findviews();
		} catch (Exception e) {
			Log.e(TAG, "onCreate()", e);
		}
	}

	/**
	 * this method id used to bindViews
	 */
	private void findviews() {
		try {
			current = (TextView) findViewById(R.id.current);
			about = (TextView) findViewById(R.id.about);
			history = (TextView) findViewById(R.id.history);

			normalpref = Utils.getSharedPreferences(this);
			challengepref = Utils.getChallengeSharedPreferences(this);

			about.setOnClickListener(this);
			current.setOnClickListener(this);
			history.setOnClickListener(this);

			current.setSelected(true);

			openFragment(new ChallengeFragment(), "challenge");

			// getAppContext returns this activity, so the font is loaded with the activity as its
			// context.
			buttonFont = Utils.getBookAntiqua(getAppContext());

			current.setTypeface(buttonFont);
			about.setTypeface(buttonFont);
			history.setTypeface(buttonFont);

			db = SelvoNixDB.getDbInstance(this);

		} catch (Exception e) {
			Log.e(TAG, "findviews()", e);
		}
	}

	/**
	 * this method isused to open fragment
	 * 
	 * @param fragment
	 * @param tag
	 */
	private void openFragment(Fragment fragment, String tag) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.main_frame, fragment, tag);
			fragmentTransaction.commit();
		} catch (Exception e) {
			Log.e(TAG, "openFragment()", e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The flags are checked in a fixed order and only the first true one acts. A pending gift
		// outranks a server-updated challenge, which outranks the free, win, loss and
		// accepted-challenge states; with none set, ChallengeFragment is shown again.
		case R.id.current:
			current.setSelected(true);
			about.setSelected(false);
			history.setSelected(false);

			// the user has already selected a gift
			if (normalpref.getBoolean("is_in_gift_acceptance_screen", false)) {
				// Only the gift branch needs the network; without it the user stays here and sees
				// a toast.
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					Utils.showToast(getApplicationContext(), "You already selected one gift");

					Intent in = new Intent(getApplicationContext(), ChallengeAcceptanceActivity.class);
					startActivity(in);
				} else {
					Utils.showToast(getApplicationContext(), "internet connection not available");
				}

			} else if (normalpref.getBoolean("is_challenge_updated_to_server",
					false)) {

				Intent in = new Intent(getApplicationContext(),
						MiniChallengeActivity.class);
				in.putExtra("is_challenge_updated_to_server",
						"is_challenge_updated_to_server");
				startActivity(in);

			} else if (normalpref.getBoolean(
					"isFreeChallengeEnabled", false)) {
				
				// Unlike the win, loss and accepted-challenge branches, this one does not call
				// finish(), so this activity stays beneath Challengewin2.
				Intent i = new Intent(getApplicationContext(), Challengewin2.class);
				
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				
				
			} else if (normalpref.getBoolean("isUserWinChallenge",
					false)) {

				// The win state opens the same screen as the free-challenge state, but here this
				// activity is also finished.
				Intent i = new Intent(getApplicationContext(), Challengewin2.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else if (normalpref.getBoolean(
					"isUserLossChallenge", false)) {

				// ChallengeLost resets isUserLossChallenge when it leaves, so after that this
				// branch no longer fires.
				Intent i = new Intent(getApplicationContext(), ChallengeLost.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else if (challengepref.getBoolean(
					"accept_challenge", false)) {

				// This flag comes from the challenge preference store; every earlier flag comes
				// from the normal store.
				Intent in = new Intent(getApplicationContext(),
						MiniChallengeActivity.class);
				startActivity(in);
				finish();

			} else {
				openFragment(new ChallengeFragment(), "challenge");
			}
			break;

		case R.id.history:
			history.setSelected(true);
			about.setSelected(false);
			current.setSelected(false);

			// A new fragment is created on every tap, so tab state is not kept between switches.
			openFragment(new TotalHistoryFragment(), "history");
			break;
		case R.id.about:
			about.setSelected(true);
			current.setSelected(false);
			history.setSelected(false);
			openFragment(new AboutFragment(), "about");
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void result(String response, int requestCode) {
		try {
			ArrayList<HistoryBean> listHistoryBeans = new ArrayList<HistoryBean>();
			String errorCode = null, errorDes = null;
			if (response != null) {

				JSONObject jsonObj = null;

				try {
					jsonObj = new JSONObject(response);
					// The substring test comes before isNull, so a response without the key leaves
					// errorCode null and falls through to the error toast.
					if (response.contains("error_code")) {
						if (!jsonObj.isNull("error_code")) {
							errorCode = jsonObj.getString("error_code");
						}
						if (!jsonObj.isNull("error_des")) {
							errorDes = jsonObj.getString("error_des");
						}
					}

					if (!jsonObj.isNull("History")) {
						JSONArray objJsonArray = jsonObj
								.getJSONArray("History");

						for (int i = 0; i < objJsonArray.length(); i++) {
							HistoryBean objHistoryBean = new HistoryBean();
							// Both strings start empty. An entry without challenge_status is
							// neither win nor loss and is skipped, and one without challenge_type
							// is stored with an empty type key.
							String challenge_statusTag = "";
							// if challenge_status == win or loss ->add to
							// database(totalchallenges)
							String challengeType = "";
							JSONObject historyJsonObj = objJsonArray
									.getJSONObject(i);
							// status_tag is read for every entry, but the bean is dropped unless
							// its status is win or loss.
							if (!historyJsonObj.isNull("status_tag")) {
								historyJsonObj.getString("status_tag");
								objHistoryBean
										.setStatusTag(historyJsonObj
												.getString("status_tag"));

							}
							if (!historyJsonObj.isNull("challenge_status")) {
								challenge_statusTag = historyJsonObj
										.getString("challenge_status");
							}
							// equals is case-sensitive, so a status such as "Win" is skipped.
							if (challenge_statusTag.equals("win")
									|| challenge_statusTag.equals("loss")) {

								if (!historyJsonObj.isNull("challenge_type")) {
									challengeType = historyJsonObj
											.getString("challenge_type");
									objHistoryBean
											.setChallengeType(challengeType);

								}
								if (!historyJsonObj.isNull("challenge")) {
									objHistoryBean.setChallenge(historyJsonObj
											.getString("challenge"));
								}
								if (!historyJsonObj.isNull("target")) {
									objHistoryBean.setTarget(historyJsonObj
											.getString("target"));
								}
								if (!historyJsonObj.isNull("finished_steps")) {
									objHistoryBean
											.setFinishedSteps(historyJsonObj
													.getString("finished_steps"));
								}
								if (!historyJsonObj.isNull("pending")) {
									objHistoryBean.setPending(historyJsonObj
											.getString("pending"));
								}
								if (!historyJsonObj.isNull("velocity")) {
									objHistoryBean.setVelocity(historyJsonObj
											.getString("velocity"));
								}
								if (!historyJsonObj.isNull("heart_rate")) {
									objHistoryBean
											.setHeartRate(historyJsonObj
													.getString("heart_rate"));
								}
								if (!historyJsonObj.isNull("calaries_burn")) {
									objHistoryBean
											.setCalariesBurn(historyJsonObj
													.getString("calaries_burn"));
								}
								if (!historyJsonObj.isNull("redused_steps")) {
									objHistoryBean
											.setRedusedSteps(historyJsonObj
													.getString("redused_steps"));
								}
								if (!historyJsonObj.isNull("remaining_days")) {
									objHistoryBean
											.setRemainingDays(historyJsonObj
													.getString("remaining_days"));
								}

								if (!historyJsonObj.isNull("participation_date")) {
									objHistoryBean
											.setParticipationDate(historyJsonObj
													.getString("participation_date"));
								}

								if (!historyJsonObj.isNull("end_date")) {
									objHistoryBean.setEndDate(historyJsonObj
											.getString("end_date"));
								}

								if (!historyJsonObj.isNull("challenge_status")) {
									objHistoryBean
											.setChallengeStatus(historyJsonObj
													.getString("challenge_status"));
								}

								if (!historyJsonObj.isNull("hurdle_end_time")) {
									objHistoryBean
											.setHurdleEndTime(historyJsonObj
													.getString("hurdle_end_time"));
								}

								listHistoryBeans.add(objHistoryBean);
								// Maps the server's type text to the database key. The first match
								// wins, so "Three" is checked before "Monthly". Unmatched text is
								// passed on unchanged. The bean keeps the raw text.
								if (challengeType.contains("Day")) {
									challengeType = "daily";
								} else if (challengeType.contains("Weekly")) {
									challengeType = "weekly";
								} else if (challengeType.contains("Three")) {
									challengeType = "3monthly";
								} else if (challengeType.contains("Monthly")) {
									challengeType = "monthly";
								}
								db.insertOrUpdateHistory(objHistoryBean,
										challengeType);
							}

						}
					}

				} catch (JSONException e) {
					// A body that is not valid JSON lands here. A timeout text is shown as it is
					// and anything else as a generic error; return then skips the success check.
					if (null != response && response.contains("ConnectionTimeout")) {
						Utils.showToast(this, response);
					} else {
						Utils.showToast(this, "internal servererror");
					}
					Log.e(TAG, "result()", e);
					return;
				}

				// A fresh list replaces the previous one, so the static field holds only this
				// response's entries.
				if (null != errorCode && errorCode.equals(Constants.SUCCESS_CODE)) {
					list = new ArrayList<Track>();

					for (HistoryBean objHistoryBean : listHistoryBeans) {
						String userId = Constants.UserId;
						long steps = 0;
						// An empty value leaves steps at 0. A non-numeric value throws, and the
						// outer catch ends the whole method with an error toast, not opening History.
						if (!objHistoryBean.getFinishedSteps().isEmpty())
							steps = Long.parseLong(objHistoryBean
									.getFinishedSteps());

						// for getting timer
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date startDate = null;
						long time = 0;
						// Both timestamps use one pattern, and time is the hurdle end minus
						// participation in milliseconds; for example, 10:00:00 to 10:30:00 on the
						// same day gives 1,800,000. If only the second parse fails, startDate is
						// already set, so the date still appears while time stays 0.
						try {
							startDate = format.parse(objHistoryBean
									.getParticipationDate());
							time = format.parse(
									objHistoryBean.getHurdleEndTime())
									.getTime()
									- startDate.getTime();

						} catch (Exception e) {
							Log.e(TAG, "at getdate()", e);
						}
						double calories = 0;
						double hr = 0;
						double velocity = 0;
						String challengeIdentifier = "";
						String status = "";
						// mode stays empty, because nothing in the response sets it.
						String mode = "";
						if (!objHistoryBean.getCalariesBurn().isEmpty())
							calories = Double.parseDouble(objHistoryBean
									.getCalariesBurn());
						if (!objHistoryBean.getHeartRate().isEmpty())
							hr = Double.parseDouble(objHistoryBean
									.getHeartRate());
						if (!objHistoryBean.getVelocity().isEmpty())
							velocity = Double.parseDouble(objHistoryBean
									.getVelocity());
						if (!objHistoryBean.getChallengeStatus().isEmpty())
							status = objHistoryBean.getChallengeStatus();
						if (!objHistoryBean.getChallengeType().isEmpty())
							challengeIdentifier = objHistoryBean
									.getChallengeType();
						SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat(
								"MMMM dd, yyyy");
						// With startDate null (no readable participation date) the date is left empty. The
						// pattern gives a full month name, a two-digit day and a four-digit year.
						String date = startDate == null ? "" : objSimpleDateFormat.format(startDate);
						// The id is always 0L, and userId is the same global value for every
						// entry.
						Track track = new Track(0L, steps, time, calories,
								hr, userId, velocity, mode,
								date, status, challengeIdentifier);
						list.add(track);
					}
					// History is opened only after the list is fully built, with isFromServer set
					// to true.
					Intent in = new Intent(this, History.class);
					in.putExtra("isFromServer", true);
					startActivity(in);
				} else {
					// errorDes is null when the response had no error_des value.
					Utils.showToast(this, errorDes);
				}
			}
		} catch (Exception e) {
			// This catch also covers number-format and database errors from the loops, which stop
			// the whole method.
			Utils.showToast(this, "internal servererror");
			e.printStackTrace();
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}

}
