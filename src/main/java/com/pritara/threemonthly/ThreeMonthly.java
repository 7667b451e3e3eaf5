/*
 * Shows twelve month-long step challenges and routes the user into one of them. On start it either
 * asks the server for fresh data, if the network is up, or reads the local database. Server
 * replies come back through result(), where the method code picks the step. A 121 reply decides
 * between the cache and a full refetch. A 100 reply fills the static challenge and gift lists and
 * the database. A 101 reply starts the chosen challenge. displayChallenges() makes rows with
 * status "1" clickable, and each click goes through checkThreeMonthly(), which checks preference
 * flags before opening the gift screen.
 */
package com.pritara.threemonthly;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvonix.ChallengeLost;
import com.selvonix.R;
import com.selvonix.SelectChallenge;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.challenges.ChallengeAcceptanceActivity;
import com.pritara.daily.DailyChallengeSelection;
import com.pritara.jsonparser.ServiceJsonParsers;
import com.pritara.wonloss.Challengewin2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the twelve rows and as the HTTP callback, so every server
 * reply for this screen arrives in result().
 */
public class ThreeMonthly extends Activity implements View.OnClickListener, IHTTPCallBack{

	/**
	 * Static, so other screens can read it after this activity has filled it. Index i holds the
	 * challenge for row i+1, and displayChallenges() needs at least twelve entries.
	 */
	public static ArrayList<ThreeMonthlyChallengeBean> listThreeMonthlyChallengeBeans = new ArrayList<ThreeMonthlyChallengeBean>();
	/**
	 * Filled from the "gifts" array of a 100 reply, or from the database when offline. Like the
	 * challenge list, it outlives this activity.
	 */
	public static  ArrayList<GiftBean> listGiftBeans = new ArrayList<GiftBean>();
	/**
	 * Never assigned in this class. The 101 branch of result() only reads its id and step count,
	 * so another screen must set it before that reply arrives.
	 */
	public static ThreeMonthlyChallengeBean objThreeMonthlyChallenge = new ThreeMonthlyChallengeBean();

	/**
	 * Row containers numbered by month. onClick() maps layout_1 to index 0 up to layout_12 to
	 * index 11.
	 */
	RelativeLayout layout_1,layout_2,layout_3,layout_4,layout_5,layout_6,layout_7,layout_8,layout_9,layout_10,layout_11,layout_12;
	/**
	 * Filled by displayChallenges() with each challenge's step target.
	 */
	TextView start1,start2,start3,start4,start5,start6,start7,start8,start9,start10,start11,start12;
	/**
	 * Fixed month-range labels set once in findViews().
	 */
	TextView step1,step2,step3,step4,step5,step6,step7,step8,step9,step10,step11,step12;

	TextView header;
	private Typeface headerFont,buttonFont;
	/**
	 * Zero-length animations that only hold an opacity: alpha dims a row to half, noAlpha restores
	 * it to full.
	 */
	AlphaAnimation alpha,noAlpha;
	
	private  SharedPreferences spref;

	private SharedPreferences normalpref;
	/**
	 * Static and reassigned on every onCreate(). All instances share the last handle.
	 */
	private static SelvoNixDB db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.threemonthly_challenge_challenges);

		// Two separate stores: spref keeps challenge settings such as steps and days, and
		// normalpref keeps the user-state flags read in checkThreeMonthly().
		spref = Utils.getChallengeSharedPreferences(this);
		normalpref = Utils.getSharedPreferences(this);
		db = SelvoNixDB.getDbInstance(this);

		findViews();

		// Online, the lists are refilled from the server. Offline, the last saved database copy is
		// shown, or an alert if none exists.
		if (Utils.isNetworkAvailable(getAppContext())) {

			
			// Both static lists are cleared first, because the 100 reply appends to them and would
			// otherwise duplicate rows left from an earlier visit.
			listGiftBeans.clear();
			listThreeMonthlyChallengeBeans.clear();
			
			ServiceJsonParsers.getRewardChallenges(this,0);
		} else {
			get3MonthlyChallengesFromDB();
		}
	}

	/**
	 * Looks up every view, sets fonts and month labels, and dims all twelve rows. It must run
	 * before displayChallenges(), which writes to these fields.
	 */
	private void findViews()
	{
		start1 = (TextView) findViewById(R.id.start1);
		start2 = (TextView) findViewById(R.id.start2);
		start3 = (TextView) findViewById(R.id.start3);
		start4 = (TextView) findViewById(R.id.start4);
		start5 = (TextView) findViewById(R.id.start5);
		start6 = (TextView) findViewById(R.id.start6);
		start7 = (TextView) findViewById(R.id.start7);
		start8 = (TextView) findViewById(R.id.start8);
		start9 = (TextView) findViewById(R.id.start9);
		start10 = (TextView) findViewById(R.id.start10);
		start11 = (TextView) findViewById(R.id.start11);
		start12 = (TextView) findViewById(R.id.start12);

		step1 = (TextView) findViewById(R.id.steps1);

		step2 = (TextView) findViewById(R.id.steps2);

		step3 = (TextView) findViewById(R.id.steps3);

		step4 = (TextView) findViewById(R.id.steps4);

		step5 =(TextView) findViewById(R.id.steps5);

		step6 =(TextView) findViewById(R.id.steps6);

		step7 =(TextView) findViewById(R.id.steps7);

		step8 = (TextView) findViewById(R.id.steps8);

		step9 = (TextView) findViewById(R.id.steps9);

		step10 = (TextView) findViewById(R.id.steps10);

		step11 = (TextView) findViewById(R.id.steps11);

		step12 = (TextView) findViewById(R.id.steps12);

		header = (TextView) findViewById(R.id.textView1);
		headerFont = Utils.getImpact(getAppContext());
		buttonFont = Utils.getBookAntiqua(getAppContext());

		header.setTypeface(headerFont);
		step1.setTypeface(buttonFont);
		// Html.fromHtml renders the <sup> tags, so "1<sup>st</sup>" shows the suffix as
		// superscript.
		step1.setText(Html.fromHtml("Jan 1<sup>st</sup> -  31<sup>st</sup>"));
		step2.setTypeface(buttonFont);
		step2.setText(Html.fromHtml("Feb 1<sup>st</sup> -  29<sup>th</sup>"));
		step3.setTypeface(buttonFont);
		step3.setText(Html.fromHtml("Mar 1<sup>st</sup> -  31<sup>st</sup>"));
		step4.setTypeface(buttonFont);
		step4.setText(Html.fromHtml("Apr 1<sup>st</sup> -  30<sup>th</sup>"));
		step5.setTypeface(buttonFont);
		step5.setText(Html.fromHtml("May 1<sup>st</sup> -  31<sup>st</sup>"));
		step6.setTypeface(buttonFont);
		step6.setText(Html.fromHtml("Jun 1<sup>st</sup> -  30<sup>th</sup>"));
		step7.setTypeface(buttonFont);
		step7.setText(Html.fromHtml("Jul 1<sup>st</sup> -  31<sup>st</sup>"));
		step8.setTypeface(buttonFont);
		step8.setText(Html.fromHtml("Aug 1<sup>st</sup> -  31<sup>st</sup>"));
		step9.setTypeface(buttonFont);
		step9.setText(Html.fromHtml("Sep 1<sup>st</sup> -  30<sup>th</sup>"));
		step10.setTypeface(buttonFont);
		step10.setText(Html.fromHtml("Oct 1<sup>st</sup> -  31<sup>st</sup>"));
		step11.setTypeface(buttonFont);
		step11.setText(Html.fromHtml("Nov 1<sup>st</sup> -  30<sup>th</sup>"));
		step12.setTypeface(buttonFont);
		step12.setText(Html.fromHtml("Dec 1<sup>st</sup> -  31<sup>st</sup>"));
		start1.setTypeface(buttonFont);
		start2.setTypeface(buttonFont);
		start3.setTypeface(buttonFont);
		start4.setTypeface(buttonFont);
		start5.setTypeface(buttonFont);
		start6.setTypeface(buttonFont);
		start7.setTypeface(buttonFont);
		start8.setTypeface(buttonFont);
		start9.setTypeface(buttonFont);
		start10.setTypeface(buttonFont);
		start11.setTypeface(buttonFont);
		start12.setTypeface(buttonFont);

		layout_1 = (RelativeLayout) findViewById(R.id.first_layoutsteps);
		layout_2 = (RelativeLayout) findViewById(R.id.second_layoutsteps);
		layout_3 = (RelativeLayout) findViewById(R.id.third_layoutsteps);
		layout_4 = (RelativeLayout) findViewById(R.id.four_layoutsteps);
		layout_5 = (RelativeLayout) findViewById(R.id.five_layoutsteps);
		layout_6 = (RelativeLayout) findViewById(R.id.six_layoutsteps);
		layout_7 = (RelativeLayout) findViewById(R.id.seven_layoutsteps);
		layout_8 = (RelativeLayout) findViewById(R.id.eight_layoutsteps);
		layout_9 = (RelativeLayout) findViewById(R.id.nine_layoutsteps);
		layout_10 = (RelativeLayout) findViewById(R.id.ten_layoutsteps);
		layout_11 = (RelativeLayout) findViewById(R.id.eleven_layoutsteps);
		layout_12 = (RelativeLayout) findViewById(R.id.twel_layoutsteps);


		// setFillAfter(true) with zero duration keeps the end opacity applied after the animation
		// finishes. Without it the row would snap back to full opacity at once.
		alpha=new AlphaAnimation(0.5F, 0.5F);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true);
		noAlpha=new AlphaAnimation(1F, 1F);
		noAlpha.setDuration(0); // Make animation instant
		noAlpha.setFillAfter(true);

		// Every row starts at half opacity with no click listener. Only displayChallenges() can
		// enable a row, so a failed load leaves all rows inert.
		layout_1.startAnimation(alpha);
		layout_2.startAnimation(alpha);
		layout_3.startAnimation(alpha);
		layout_4.startAnimation(alpha);
		layout_5.startAnimation(alpha);
		layout_6.startAnimation(alpha);
		layout_7.startAnimation(alpha);
		layout_8.startAnimation(alpha);
		layout_9.startAnimation(alpha);
		layout_10.startAnimation(alpha);
		layout_11.startAnimation(alpha);
		layout_12.startAnimation(alpha);

	}

	@Override
	public void result(String response, int methodcode) {
		try {
			// Version check. The server's random_number is compared with the id saved after the
			// last full load, to decide whether the cached database is current.
			if (response != null && methodcode == 121) {
				String error_code = null;
				JSONObject jsonObj = new JSONObject(response);
				if (response.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						error_code = jsonObj.getString("error_code");
					if(!jsonObj.isNull("error_des"))
						jsonObj.getString("error_des");

				}
				// A missing or failed error_code skips the check, and nothing is loaded or shown.
				if (error_code != null && error_code.equals(Constants.SUCCESS_CODE)) {
					if(!jsonObj.isNull("random_number"))
						Constants.RANDOM_NUMBER_3M_GIFTS=jsonObj.getString("random_number");
					
					String id = Utils.get3MGiftsId(getAppContext());
					// Example: saved id "7" and server "7" with cached rows means the cache is
					// used. Server "8", or a saved id of "0", clears the cache and refetches.
					if(!id.equals("0") && id.equals(Constants.RANDOM_NUMBER_3M_GIFTS))
					{
						// A matching id with an empty table still forces a refetch, because there
						// is nothing to show.
						if(db.getThreemonthly().size()==0)
						get3MonthlyChallenges();
						else
						{
							// Sets a static flag on another class before showing the cached rows.
							DailyChallengeSelection.isNetworkAvailable = true;
							get3MonthlyChallengesFromDB();
						}
					}
					else
						get3MonthlyChallenges();
				}	
				
			}
			// Full data reply. Challenges and gifts are parsed and saved even when error_code is
			// not a success, but the screen is only updated on success.
			if (response != null && methodcode == 100) {
				String error_code = null;
				JSONObject jsonObj = new JSONObject(response);
				if (response.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						error_code = jsonObj.getString("error_code");
					jsonObj.isNull("error_des");

				}
				
				JSONArray objJsonArray = null;
				// Each field is copied only when present and non-null, so missing keys leave the
				// bean's defaults in place.
				if (!jsonObj.isNull("details")) {
					objJsonArray = jsonObj.getJSONArray("details");
					for (int i = 0; i < objJsonArray.length(); i++) {
						ThreeMonthlyChallengeBean objThreeMonthlyChallengeBean = new ThreeMonthlyChallengeBean();

						JSONObject ThreeMonthlyChallengeJsonObj = objJsonArray
								.getJSONObject(i);

						if (!ThreeMonthlyChallengeJsonObj.isNull("id")) {
							String id = ThreeMonthlyChallengeJsonObj
									.getString("id");
							objThreeMonthlyChallengeBean.setId(id);
						}

						if (!ThreeMonthlyChallengeJsonObj
								.isNull("start_date")) {
							String start_date = ThreeMonthlyChallengeJsonObj
									.getString("start_date");
							objThreeMonthlyChallengeBean
							.setStart_date(start_date);
						}

						if (!ThreeMonthlyChallengeJsonObj.isNull("end_date")) {
							String end_date = ThreeMonthlyChallengeJsonObj
									.getString("end_date");
							objThreeMonthlyChallengeBean.setEnd_date(end_date);
						}

						if (!ThreeMonthlyChallengeJsonObj
								.isNull("no_of_winners")) {
							String no_of_winners = ThreeMonthlyChallengeJsonObj
									.getString("no_of_winners");
							objThreeMonthlyChallengeBean
							.setWinners(no_of_winners);
						}
						
						if (!ThreeMonthlyChallengeJsonObj.isNull(Constants.TAG_NO_OF_STEPS))
						{
							String no_of_steps =ThreeMonthlyChallengeJsonObj.getString(Constants.TAG_NO_OF_STEPS);
							objThreeMonthlyChallengeBean.setNo_of_steps(no_of_steps);
						}
						
						if (!ThreeMonthlyChallengeJsonObj.isNull("status")) {
							String status = ThreeMonthlyChallengeJsonObj
									.getString("status");
							objThreeMonthlyChallengeBean.setStatus(status);
						}
						// Each bean goes both into the static list, in server order, which fixes
						// its row index, and into the database for offline use.
						listThreeMonthlyChallengeBeans.add(objThreeMonthlyChallengeBean);
					    db.insertOrUpdateThreemonthly(objThreeMonthlyChallengeBean);
					}
				}

				// Gifts are parsed the same way, into listGiftBeans and the database. This screen
				// does not display them.
				if (!jsonObj.isNull("gifts")) {
					objJsonArray = jsonObj.getJSONArray("gifts");
					for (int i = 0; i < objJsonArray.length(); i++) {
						GiftBean objThreeMonthlyGiftBean = new GiftBean();

						JSONObject ThreeMonthlyGiftBeanJsonObj = objJsonArray
								.getJSONObject(i);

                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("id")) {
							String id = ThreeMonthlyGiftBeanJsonObj
									.getString("id");
							objThreeMonthlyGiftBean.setGiftId(id);
						}

                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("gift_name")) {
							String gift_name = ThreeMonthlyGiftBeanJsonObj
									.getString("gift_name");
							objThreeMonthlyGiftBean.setGiftName(gift_name);
						}

                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("challenge_type_id")) {
							String gift_challenge_type_id = ThreeMonthlyGiftBeanJsonObj
									.getString("challenge_type_id");
							objThreeMonthlyGiftBean.setChallengeTypeId(gift_challenge_type_id);
						}
                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("image_name")) {
							String image_name = ThreeMonthlyGiftBeanJsonObj
									.getString("image_name");
							objThreeMonthlyGiftBean.setImageName(image_name);
						}
                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("price")) {
							String price = ThreeMonthlyGiftBeanJsonObj
									.getString("price");
							objThreeMonthlyGiftBean.setPrice(price);
						}
                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("added_date")) {
							String added_date = ThreeMonthlyGiftBeanJsonObj
									.getString("added_date");
							objThreeMonthlyGiftBean.setAddedDate(added_date);
						}
                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("updated_date")) {
							String updated_date = ThreeMonthlyGiftBeanJsonObj
									.getString("updated_date");
							objThreeMonthlyGiftBean.setUpdatedDate(updated_date);
						}
                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("status")) {
							String giftstatus = ThreeMonthlyGiftBeanJsonObj
									.getString("status");
							objThreeMonthlyGiftBean.setGiftStats(giftstatus);
						} 
                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("gift_count")) {
							String gift_count = ThreeMonthlyGiftBeanJsonObj
									.getString("gift_count");
							objThreeMonthlyGiftBean.setGiftCount(gift_count);
						}
                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("participants_count")) {
							String participants_count = ThreeMonthlyGiftBeanJsonObj
									.getString("participants_count");
							objThreeMonthlyGiftBean.setParticipantsCount(participants_count);
						}
                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("sponsor_name")) {
							String sponsor_name = ThreeMonthlyGiftBeanJsonObj
									.getString("sponsor_name");
							objThreeMonthlyGiftBean.setSponsorName(sponsor_name);
						}
                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("sponsor_logo")) {
							String sponsor_logo = ThreeMonthlyGiftBeanJsonObj
									.getString("sponsor_logo");
							objThreeMonthlyGiftBean.setSponsorLogo(sponsor_logo);
						}
                        
                        if (!ThreeMonthlyGiftBeanJsonObj.isNull("tag")) {
							String tag = ThreeMonthlyGiftBeanJsonObj
									.getString("tag");
							objThreeMonthlyGiftBean.setTag(tag);
						}
						listGiftBeans.add(objThreeMonthlyGiftBean);
						db.insertOrUpdateGiftbean(objThreeMonthlyGiftBean);
					}
				}

				// Saving the random number makes the next 121 reply with the same value read from
				// the database instead of downloading again.
				if (error_code != null && error_code.equals(Constants.SUCCESS_CODE)) {
                        Utils.set3MGiftsId(getAppContext(), Constants.RANDOM_NUMBER_3M_GIFTS);
                        displayChallenges(listThreeMonthlyChallengeBeans);
					}

			} 

			else if (response != null && methodcode == 101) {
				// Start reply for the challenge held in objThreeMonthlyChallenge.
				String error_code = null, error_message = null;
				JSONObject jsonObj = new JSONObject(response);
				if (response.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						error_code = jsonObj.getString("error_code");
					if (!jsonObj.isNull("error_des"))
						error_message = jsonObj.getString("error_des");

				}
				if (error_code != null && error_code.equals(Constants.SUCCESS_CODE)) {
					SharedPreferences pref =Utils.getChallengeSharedPreferences(getApplicationContext());
					// A user_ctype of 1 or 2 goes to the acceptance screen and records user_cid 1.
					// Any other value, including the default 0, goes to challenge selection with
					// user_cid 0.
					int ctype = pref.getInt("user_ctype", 0);
					Intent in =null;
					SharedPreferences.Editor edit; 

					if(ctype==1 || ctype==2){
						in = new Intent(getApplicationContext(),
								ChallengeAcceptanceActivity.class);
						edit=pref.edit();
						edit.putInt("user_cid", 1);
						edit.commit();

					}else{
						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("user_cid", 0);
						editor.commit();
						in = new Intent(getApplicationContext(), SelectChallenge.class);
					}
					
					// The challenge id is written to the general preferences, while days and steps
					// go to the challenge preferences, so later screens read each from its own
					// store.
					SharedPreferences.Editor editor = Utils.getSharedPreferences(getApplicationContext()).edit();
					editor.putString("rc_id",objThreeMonthlyChallenge.getId());
					editor.commit();
					
					edit = spref.edit();
					// The challenge length is stored as a fixed "30" days, whatever the month.
					edit.putString(Constants.TAG_NO_OF_DAYS, "30");
					edit.putString(Constants.TAG_NO_OF_STEPS, objThreeMonthlyChallenge.getNo_of_steps());
					edit.commit();
					
					// finish() removes this screen, so Back from the next activity does not return
					// here.
					startActivity(in);
					finish();
				}else{
					// A specific server error message opens a confirm dialog. OK asks the server
					// to disqualify the active challenges, and its reply also comes back through
					// result().
					if (error_message!=null && error_message.contains(Constants.ResetUpperChallenge)) 
					{
						final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
						dialog.setContentView(R.layout.dialog_alert);
						TextView tvError = (TextView) dialog.findViewById(R.id.tvError);
						tvError.setText("Your next level challenges are activated.If you play Monthly challenge again all of your activated challenges will be lost . Do you want to play again ?");
						final Button btnOK = (Button) dialog.findViewById(R.id.btnOk);
						final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
						btnCancel.setVisibility(View.VISIBLE);
						btnOK.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.cancel();
								ServiceJsonParsers.disqualifyChallenges(ThreeMonthly.this);
							}
						});
						btnCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.cancel();
								// Hiding Cancel after dismissal has no visible effect, since each
								// failure builds a new dialog.
								btnCancel.setVisibility(View.GONE);
							}
						});

						// Back can still close the dialog, but a tap outside it cannot.
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else {
						// Any other failure just shows the server's message.
						Utils.showAlert(this, error_message, false);
					}
				}

			} 
		} catch (Exception e) {
			// Parse or network errors close the screen after the alert, so the user never sees
			// half-built rows.
			e.printStackTrace();
			Utils.showAlert(this, "connection time out", true);
			finish();
		}
	}

	@Override
	public Context getAppContext() {
		// Returns the activity itself, so alerts and preferences tied to this callback use the
		// activity context.
		return this;
	}

	/**
	 * Needs twelve beans. With fewer, get() throws partway through, the earlier rows keep their
	 * text, and the catch shows an alert. A null steps value shows as "null steps", and a null
	 * status also lands in the catch.
	 */
	private void displayChallenges(
			ArrayList<ThreeMonthlyChallengeBean> listThreeMonthlyChallengeBeans) {

		try
		{
			start1.setText(listThreeMonthlyChallengeBeans.get(0).getNo_of_steps()+" steps");
			start2.setText(listThreeMonthlyChallengeBeans.get(1).getNo_of_steps()+" steps");
			start3.setText(listThreeMonthlyChallengeBeans.get(2).getNo_of_steps()+" steps");
			start4.setText(listThreeMonthlyChallengeBeans.get(3).getNo_of_steps()+" steps");
			start5.setText(listThreeMonthlyChallengeBeans.get(4).getNo_of_steps()+" steps");
			start6.setText(listThreeMonthlyChallengeBeans.get(5).getNo_of_steps()+" steps");
			start7.setText(listThreeMonthlyChallengeBeans.get(6).getNo_of_steps()+" steps");
			start8.setText(listThreeMonthlyChallengeBeans.get(7).getNo_of_steps()+" steps");
			start9.setText(listThreeMonthlyChallengeBeans.get(8).getNo_of_steps()+" steps");
			start10.setText(listThreeMonthlyChallengeBeans.get(9).getNo_of_steps()+" steps");
			start11.setText(listThreeMonthlyChallengeBeans.get(10).getNo_of_steps()+" steps");
			start12.setText(listThreeMonthlyChallengeBeans.get(11).getNo_of_steps()+" steps");

			// Only status "1" makes a row clickable and fully opaque. Every other value leaves it
			// dimmed and without a listener.
			if(listThreeMonthlyChallengeBeans.get(0).getStatus().equals("1"))
			{
				layout_1.setOnClickListener(this);
				layout_1.startAnimation(noAlpha);
			}

			if(listThreeMonthlyChallengeBeans.get(1).getStatus().equals("1"))
			{
				layout_2.setOnClickListener(this);
				layout_2.startAnimation(noAlpha);
			}

			if(listThreeMonthlyChallengeBeans.get(2).getStatus().equals("1"))
			{
				layout_3.setOnClickListener(this);
				layout_3.startAnimation(noAlpha);
			}

			if(listThreeMonthlyChallengeBeans.get(3).getStatus().equals("1"))
			{
				layout_4.setOnClickListener(this);
				layout_4.startAnimation(noAlpha);
			}

			if(listThreeMonthlyChallengeBeans.get(4).getStatus().equals("1"))
			{
				layout_5.setOnClickListener(this);
				layout_5.startAnimation(noAlpha);
			}

			if(listThreeMonthlyChallengeBeans.get(5).getStatus().equals("1"))
			{
				layout_6.setOnClickListener(this);
				layout_6.startAnimation(noAlpha);
			}

			if(listThreeMonthlyChallengeBeans.get(6).getStatus().equals("1"))
			{
				layout_7.setOnClickListener(this);
				layout_7.startAnimation(noAlpha);
			}
			if(listThreeMonthlyChallengeBeans.get(7).getStatus().equals("1"))
			{
				layout_8.setOnClickListener(this);
				layout_8.startAnimation(noAlpha);
			}
			if(listThreeMonthlyChallengeBeans.get(8).getStatus().equals("1"))
			{
				layout_9.setOnClickListener(this);
				layout_9.startAnimation(noAlpha);
			}
			if(listThreeMonthlyChallengeBeans.get(9).getStatus().equals("1"))
			{
				layout_10.setOnClickListener(this);
				layout_10.startAnimation(noAlpha);
			}
			if(listThreeMonthlyChallengeBeans.get(10).getStatus().equals("1"))
			{
				layout_11.setOnClickListener(this);
				layout_11.startAnimation(noAlpha);
			}
			if(listThreeMonthlyChallengeBeans.get(11).getStatus().equals("1"))
			{
				layout_12.setOnClickListener(this);
				layout_12.startAnimation(noAlpha);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Utils.showAlert(this, "Unable fetch data,please try again", true);
		}

	}
	
	@Override
	public void onClick(View v) 
	{
		// Turns the clicked row into its list index: first_layoutsteps is 0 and twel_layoutsteps
		// is 11.
		switch (v.getId()) 
		{
		case R.id.first_layoutsteps:
		{
			checkThreeMonthly(0);
			break;
		}

		case R.id.second_layoutsteps: 
		{
			checkThreeMonthly(1);		    	
			break;
		}
		case R.id.third_layoutsteps: 
		{
			checkThreeMonthly(2);

			break;
		}
		case R.id.four_layoutsteps: 
		{
			checkThreeMonthly(3);
			break;
		}
		case R.id.five_layoutsteps: 
		{
			checkThreeMonthly(4);
			break;
		}
		case R.id.six_layoutsteps: 
		{
			checkThreeMonthly(5);
			break;
		}
		case R.id.seven_layoutsteps: 
		{
			checkThreeMonthly(6);
			break;
		}
		case R.id.eight_layoutsteps: 
		{
			checkThreeMonthly(7);

			break;
		}
		case R.id.nine_layoutsteps: 
		{
			checkThreeMonthly(8);
			break;
		}
		case R.id.ten_layoutsteps: 
		{
			checkThreeMonthly(9);
			break;
		}
		case R.id.eleven_layoutsteps: 
		{
			checkThreeMonthly(10);
			break;
		}
		case R.id.twel_layoutsteps: 
		{
			checkThreeMonthly(11);
			break;
		}
		default:
			break;
		} 
	}
	
	/**
	 * Flags are checked in a fixed order, and the first true one wins. A pending server update
	 * beats a free or won challenge, which beats a lost one. Only when all are false does the
	 * chosen row open the gift screen.
	 */
	public void checkThreeMonthly(int pos)
	{
		if (normalpref.getBoolean("is_challenge_updated_to_server", false)) 
		{
			Intent in = new Intent(ThreeMonthly.this,MiniChallengeActivity.class); 
			in.putExtra("is_challenge_updated_to_server", "is_challenge_updated_to_server");
			startActivity(in);
		}else if (normalpref.getBoolean("isFreeChallengeEnabled", false)) 
		{
			// A free challenge and a won challenge both lead to the same win screen.
			// FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing instance of it.
			Intent i= new Intent(ThreeMonthly.this, Challengewin2.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} 
		else if (normalpref.getBoolean("isUserWinChallenge", false)) 
		{
			Intent i= new Intent(ThreeMonthly.this, Challengewin2.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} 
		else if(normalpref.getBoolean("isUserLossChallenge", false))
		{
			Intent i= new Intent(ThreeMonthly.this,ChallengeLost.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
			startActivity(i);
		}
		else
		{
			try
			{
				// Passes the row's challenge id and step target. An index beyond the list is
				// caught and reported.
				Intent intent = new Intent(ThreeMonthly.this, ThreeMonthlyGiftsDisplay.class);
				intent.putExtra("rc_id", listThreeMonthlyChallengeBeans.get(pos).getId());
				intent.putExtra("no_of_steps", listThreeMonthlyChallengeBeans.get(pos).getNo_of_steps());
				startActivity(intent);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Utils.showAlert(this, "Unable fetch data,please try again", true);
			}
		}
	}
	
	/**
	 * Clears the cache, then asks the server again, so the data that comes back replaces the old
	 * rows.
	 */
	private void get3MonthlyChallenges()
	{
		try
		{
			
			ArrayList<ThreeMonthlyChallengeBean> cachedThreeMonthlyChallengeBeans =db.getThreemonthly();

			// Deletes each cached challenge and gift by its id. After this the database holds none
			// until the next data reply is saved.
			for(int i=0;i<cachedThreeMonthlyChallengeBeans.size();i++)
			{
				db.deleteThreeMonthly(cachedThreeMonthlyChallengeBeans.get(i).getId());
			}

			ArrayList<GiftBean> listGiftBean =db.getGifts();

			for(int i=0;i<listGiftBean.size();i++)
			{
				db.deleteGifts(listGiftBean.get(i).getGiftId());
			}

			// Sends the same request as onCreate(). The static lists are not cleared here.
			ServiceJsonParsers.getRewardChallenges(this,0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Offline and cache path: shows whatever the database holds.
	 */
	private void get3MonthlyChallengesFromDB()
	{
		try
		{
			// Replaces the static list with a new list from the database instead of clearing the
			// old one, so references other code holds to the previous list go stale.
			listThreeMonthlyChallengeBeans = db.getThreemonthly();
			// An empty table means nothing has ever been saved, so the user is asked to connect.
			// The rows stay dimmed and unclickable.
			if(listThreeMonthlyChallengeBeans.size()==0){
				Utils.showAlert(getAppContext(), "Please connect to internet", true);
			}else{
				listGiftBeans =db.getGifts();
				displayChallenges(listThreeMonthlyChallengeBeans);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
