/*
 * Shows five daily step challenges with their reward points and lets the user pick one. Online,
 * onCreate first asks whether the challenge set changed; offline, it loads the cached rows from
 * the database. result() then branches on the response code: it compares the server's random
 * number with the stored id and either shows the cache or deletes it and downloads a fresh set.
 * Tapping a row goes through checkdaily, which may route to a pending result screen instead. The
 * popup's Select stores the chosen bean in objDailyChallenge before the eligibility request, and
 * the 101 and 104 branches read that field. The static isNetworkAvailable flag gates selection and
 * is reset in onDestroy.
 */
package com.pritara.daily;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.pritara.jsonparser.ServiceJsonParsers;
import com.pritara.wonloss.Challengewin2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyChallengeSelection extends Activity implements OnClickListener,IHTTPCallBack{
	TextView step1,step2,step3,step4,step5,reward1,reward2,reward3,reward4,reward5,info,header;
	/**
	 * Static, so it is shared by every instance; onCreate assigns it, and result() and the cache
	 * helpers use it through this field.
	 */
	private static SelvoNixDB db;
	/**
	 * Rows in server order: indexes 0 to 4 match the five step rows, and both displayChallenges
	 * and checkdaily rely on that order.
	 */
	ArrayList<DailyChallengesBean> listDailyChallengeBeans=new ArrayList<DailyChallengesBean>();
	/**
	 * The challenge picked in the popup. The 101 and 104 branches read its id, sid, days, steps
	 * and points, so it must be set before the eligibility request goes out; until then it is an
	 * empty bean.
	 */
	DailyChallengesBean objDailyChallenge=new DailyChallengesBean();
	private SharedPreferences spref;
	private SharedPreferences normalpref;
	private Typeface headerFont;
	LinearLayout layout_1,layout_2,layout_3,layout_4,layout_5,layout_6;
	/**
	 * Static, so it is shared by every instance. It becomes true only after a fresh download
	 * starts or the server confirms the cache is current, and it is false offline. Select refuses
	 * while it is false, and onDestroy clears it.
	 */
	public static  boolean isNetworkAvailable = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_challenge_selection);
		db=SelvoNixDB.getDbInstance(this);
		header=(TextView)findViewById(R.id.header);
		step1=(TextView)findViewById(R.id.steps1);
		step2=(TextView)findViewById(R.id.steps2);
		step3=(TextView)findViewById(R.id.steps3);
		step4=(TextView)findViewById(R.id.steps4);
		step5=(TextView)findViewById(R.id.steps5);
		reward1=(TextView)findViewById(R.id.rewards1);
		reward2=(TextView)findViewById(R.id.rewards2);
		reward3=(TextView)findViewById(R.id.rewards3);
		reward4=(TextView)findViewById(R.id.rewards4);
		reward5=(TextView)findViewById(R.id.rewards5);
		layout_1=(LinearLayout)findViewById(R.id.first_layoutsteps);
		layout_2=(LinearLayout)findViewById(R.id.second_layoutsteps);
		layout_3=(LinearLayout)findViewById(R.id.third_layoutsteps);
		layout_4=(LinearLayout)findViewById(R.id.fourth_layoutsteps);
		layout_5=(LinearLayout)findViewById(R.id.fifth_layoutsteps);
		layout_6=(LinearLayout)findViewById(R.id.sixth_layoutsteps);
		info=(TextView)findViewById(R.id.info);
		setFonts();
		spref=Utils.getChallengeSharedPreferences(this);
		normalpref=Utils.getSharedPreferences(this);
		listDailyChallengeBeans.clear();
		// Online, the change check comes first and its reply decides between cache and download.
		// Offline, the cache is shown but the flag stays false, so rows can be viewed but not
		// selected.
		if(Utils.isNetworkAvailable(getAppContext())){
			ServiceJsonParsers.getChanges(this, "reward_challenges");
		}else{
			isNetworkAvailable = false;
			setChallengesFromDB();
		}
		layout_1.setOnClickListener(this);
		layout_2.setOnClickListener(this);
		layout_3.setOnClickListener(this);
		layout_4.setOnClickListener(this);
		layout_5.setOnClickListener(this);
		layout_6.setOnClickListener(this);

	}
	
	/**
	 * One row of a challenge list reply (100); the weekly and monthly pagers read their rows
	 * through it too.
	 */
	public static DailyChallengesBean getDailyChallengeBean(JSONObject DailyChallengeJsonObj) throws JSONException {
		// A field is copied only when its key exists and is not JSON null, so a missing key leaves
		// that bean field null. getString returns numeric values as text, so a steps value of 5000
		// becomes "5000".
		DailyChallengesBean objDailyChallengeBean=new DailyChallengesBean();
		if (!DailyChallengeJsonObj.isNull("id"))
			objDailyChallengeBean.setId(DailyChallengeJsonObj.getString("id"));
		if (!DailyChallengeJsonObj.isNull("country_id"))
			objDailyChallengeBean.setCountryId(DailyChallengeJsonObj.getString("country_id"));
		if (!DailyChallengeJsonObj.isNull("sid"))
			objDailyChallengeBean.setSid(DailyChallengeJsonObj.getString("sid"));
		if (!DailyChallengeJsonObj.isNull("challenge_type_id"))
			objDailyChallengeBean.setChallenge_type_id(DailyChallengeJsonObj.getString("challenge_type_id"));
		if (!DailyChallengeJsonObj.isNull(Constants.TAG_NO_OF_STEPS))
			objDailyChallengeBean.setNo_of_steps(DailyChallengeJsonObj.getString(Constants.TAG_NO_OF_STEPS));
		if (!DailyChallengeJsonObj.isNull(Constants.TAG_NO_OF_DAYS))
			objDailyChallengeBean.setNo_of_days(DailyChallengeJsonObj.getString(Constants.TAG_NO_OF_DAYS));
		if (!DailyChallengeJsonObj.isNull(Constants.TAG_REWARD_POINTS))
			objDailyChallengeBean.setReward_points(DailyChallengeJsonObj.getString(Constants.TAG_REWARD_POINTS));
		if (!DailyChallengeJsonObj.isNull(Constants.TAG_DISCOUNT_ITEM))
			objDailyChallengeBean.setDiscount_item(DailyChallengeJsonObj.getString(Constants.TAG_DISCOUNT_ITEM));
		if (!DailyChallengeJsonObj.isNull(Constants.TAG_DATE))
			objDailyChallengeBean.setDate(DailyChallengeJsonObj.getString(Constants.TAG_DATE));
		if (!DailyChallengeJsonObj.isNull("status"))
			objDailyChallengeBean.setStatus(DailyChallengeJsonObj.getString("status"));						
		return objDailyChallengeBean;
	}

	/**
	 * Asks before the activated upper level challenges are dropped; OK sends the disqualify request
	 * (104) for the screen, whose reply runs the eligibility check again. The weekly and monthly
	 * pagers ask the same.
	 */
	public static void showDisqualifyDialog(final Activity screen, String period) {
		// Back cancels this dialog but a touch outside does not. period is spliced into the
		// message, for example "weekly".
		final Dialog dialog = new Dialog(screen, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_alert);
		TextView tvError=(TextView)dialog.findViewById(R.id.tvError);
		tvError.setText("Your next level challenges are activated.If you play " + period + " challenge again all of your activated challenges will be lost . Do you want to play again ?");
		Button btnOK=(Button)dialog.findViewById(R.id.btnOk);
		final Button btnCancel=(Button)dialog.findViewById(R.id.btnCancel);
		btnCancel.setVisibility(View.VISIBLE);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				ServiceJsonParsers.disqualifyChallenges(screen);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				btnCancel.setVisibility(View.GONE);
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void result(String result ,int responseCode) {
		try{
			// A null result, another code, or an error code other than success does nothing in
			// this branch, and the labels stay blank.
			if (result != null && responseCode == 121) {
				String errorCode = null, errorDes = null;
				JSONObject jsonObj = new JSONObject(result);

				if (result.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						errorCode = jsonObj.getString("error_code");
					if (!jsonObj.isNull("error_des"))
						errorDes = jsonObj.getString("error_des");
				}
				if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE)) {
					// When random_number is missing, the static value left by an earlier reply
					// stays in place and is used for the comparison below.
					if(!jsonObj.isNull("random_number")){
						Constants.RANDOM_NUMBER_REWARD_CHALLENGES = jsonObj.getString("random_number");
						 
					}
					String id = Utils.getRewardChallengesId(getAppContext());
					// Equal values that are not "0" mean the cache matches the server's current
					// set. A stored "57" with a reply of "57" shows the cached rows, while a reply
					// of "58", or a stored "0", triggers a fresh download.
					if(!id.equals("0") && id.equals(Constants.RANDOM_NUMBER_REWARD_CHALLENGES)){
						isNetworkAvailable = true;
						setChallengesFromDB();
					}else{
						callChallengesService();
					}
					
				}

			}
			
			if (result != null && responseCode == 100){
				String errorCode = null, errorDes = null;
				JSONObject jsonObj = new JSONObject(result);
				
				if (result.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						errorCode = jsonObj.getString("error_code");
					if (!jsonObj.isNull("error_des"))
						errorDes = jsonObj.getString("error_des");
				}
				
				// Rows are appended and written to the database before the error code is checked,
				// so a reply that reports failure can still leave its rows cached.
				if (!jsonObj.isNull("details")) {
					JSONArray objJsonArray = jsonObj.getJSONArray("details");
					for (int i = 0; i < objJsonArray.length(); i++) {
						DailyChallengesBean objDailyChallengeBean = getDailyChallengeBean(objJsonArray.getJSONObject(i));
						listDailyChallengeBeans.add(objDailyChallengeBean);
						db.insertOrUpdateDaily(objDailyChallengeBean,"daily");
					}
				}

				if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE))
				{
					displayChallenges(listDailyChallengeBeans);
					// Stored only after the rows are shown, so the next change check can match
					// this download's number and reuse the cache.
					Utils.setRewardChallengesId(getAppContext(), Constants.RANDOM_NUMBER_REWARD_CHALLENGES);
				}
				 else{
					// On failure the server's description is shown and the screen closes, with
					// nothing displayed.
					Utils.showToast(getApplicationContext(),errorDes);
					finish();
				}
			}else if(result != null && responseCode == 101){
				String errorCode = null, errorDes = null;
				JSONObject jsonObj = new JSONObject(result);
				if (result.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						errorCode = jsonObj.getString("error_code");
					if (!jsonObj.isNull("error_des"))
						errorDes = jsonObj.getString("error_des");
				}

				if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE))
				{
					Intent in;
					SharedPreferences pref=Utils.getChallengeSharedPreferences(getApplicationContext());
					// user_ctype 1 or 2 sends the user to the acceptance screen and records the
					// challenge id as rc_id, with user_cid set to 1. Any other value, including
					// the default 0 when the key is unset, goes to SelectChallenge.
					int ctype=pref.getInt("user_ctype", 0);
					if(ctype==1||ctype==2)
					{
						in=new Intent(getApplicationContext(),ChallengeAcceptanceActivity.class);
						Editor edit=pref.edit();
						edit.putInt("user_cid",1);
						edit.commit();
						Editor edit1=Utils.getSharedPreferences(getApplicationContext()).edit();
						edit1.putString("rc_id",objDailyChallenge.getId());
						edit1.commit();
					}
					else
					{
						in=new Intent(getApplicationContext(), SelectChallenge.class); 

					}
					// store the selected challenge's days, steps and reward points
					Editor edit=spref.edit();
					edit.putString(Constants.TAG_NO_OF_DAYS, objDailyChallenge.getNo_of_days());
					edit.putString(Constants.TAG_NO_OF_STEPS, objDailyChallenge.getNo_of_steps());
					edit.putString(Constants.TAG_POINTS, objDailyChallenge.getReward_points());
					edit.commit();
					// The preferences are committed before the next screen starts, so that screen
					// can read the chosen days, steps and points.
					startActivity(in);
					finish();
				}
				else{
					// The null check runs first because errorDes stays null when the reply lacks
					// it. Only the reset message opens the disqualify prompt; any other error
					// shows a plain alert.
					if(errorDes != null && errorDes.contains(Constants.ResetUpperChallenge)){
						// ask before dropping the activated upper level challenges
						showDisqualifyDialog(this, "daily");
					}else{
						Utils.showAlert(this, errorDes, false);
					}
				}
			}else if(result != null && responseCode == 104){
				String errorCode = null, errorDes = null;
				JSONObject jsonObj = new JSONObject(result);
				
				if (result.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						errorCode = jsonObj.getString("error_code");
					if (!jsonObj.isNull("error_des"))
						errorDes = jsonObj.getString("error_des");
				}

				if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE))
				{
					// After a successful disqualify, eligibility for the same challenge is
					// requested again, so the 101 branch can continue with objDailyChallenge
					// unchanged.
					ServiceJsonParsers.checkUserEligibility(this, objDailyChallenge.getSid(), "0");
				}else{
					Utils.showAlert(this, errorDes, false);
				}
			}

		}catch(Exception e){
			// Any parse or runtime error from any branch ends here, and the screen closes.
			e.printStackTrace();
			Utils.showToast(getApplicationContext(),"connection time out");
			finish();
		}
	}

	@Override
	public Context getAppContext() {
		// The activity itself is the context handed to the HTTP helpers and to Utils.
		return this;
	}
	
	

	private void displayChallenges(ArrayList<DailyChallengesBean> listDailyChallengeBeans){
		try{
		// Exactly five rows are expected. With only three, get(3) throws after steps 1 to 3 are
		// filled, and the catch leaves step 4, step 5 and every reward label untouched.
		step1.setText(listDailyChallengeBeans.get(0).getNo_of_steps()+" steps");
		step2.setText(listDailyChallengeBeans.get(1).getNo_of_steps()+" steps");
		step3.setText(listDailyChallengeBeans.get(2).getNo_of_steps()+" steps");
		step4.setText(listDailyChallengeBeans.get(3).getNo_of_steps()+" steps");
		step5.setText(listDailyChallengeBeans.get(4).getNo_of_steps()+" steps");
		reward1.setText(listDailyChallengeBeans.get(0).getReward_points()+" reward points");
		reward2.setText(listDailyChallengeBeans.get(1).getReward_points()+" reward points");
		reward3.setText(listDailyChallengeBeans.get(2).getReward_points()+" reward points");
		reward4.setText(listDailyChallengeBeans.get(3).getReward_points()+" reward points");
		reward5.setText(listDailyChallengeBeans.get(4).getReward_points()+" reward points");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent in;
		// The five step rows pass indexes 0 to 4; the sixth row opens the about screen instead of
		// a challenge.
		switch(v.getId()){
		case R.id.first_layoutsteps:
			checkdaily(0);
			break;
		case R.id.second_layoutsteps:
			checkdaily(1);
			break;
		case R.id.third_layoutsteps:
			checkdaily(2);
			break;
		case R.id.fourth_layoutsteps:
			checkdaily(3);
			break;
		case R.id.fifth_layoutsteps:
			checkdaily(4);
			break;
		case R.id.sixth_layoutsteps:
			in = new Intent(getAppContext(), AboutDailyChallenge.class);
			startActivity(in);
			break;
		
		}	
		
	}
	public void showOptPopup(final DailyChallengesBean dailyChallengeBean) {

		final Dialog dialog = new Dialog(DailyChallengeSelection.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alertdialogue);
		// The width is set after setContentView. The transparent window background leaves only the
		// popup's own drawable visible.
		dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.show();
		RelativeLayout layout_dialog=(RelativeLayout)dialog.findViewById(R.id.popup_dialog);
		layout_dialog.setBackgroundResource(R.drawable.daily_gift_pop);
		TextView popup_steps=(TextView)dialog.findViewById(R.id.steps);
		TextView popup_rewards=(TextView)dialog.findViewById(R.id.reward_points);
		final Button cancel=(Button)dialog.findViewById(R.id.cancel);
		final Button select=(Button)dialog.findViewById(R.id.select);

		headerFont=Utils.getBookAntiqua(getAppContext());
		cancel.setTypeface(headerFont);
		select.setTypeface(headerFont);
		popup_steps.setTypeface(headerFont);
		popup_rewards.setTypeface(headerFont);
		// A null bean gets a generic title with no rewards line and no Select button, so nothing
		// can be chosen from it.
		if(dailyChallengeBean == null){
			popup_steps.setText("Daily challenge");
			popup_steps.setTypeface(headerFont);
			popup_rewards.setVisibility(View.GONE);
			select.setVisibility(View.GONE);
		}else{
			popup_steps.setText(dailyChallengeBean.getNo_of_steps()+" steps");
			popup_rewards.setText(dailyChallengeBean.getReward_points()+" reward points");
		}
		

		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				// The checks run in order: first the connection flag, then whether a challenge is
				// already running. Only after both pass is the bean kept and eligibility
				// requested.
				if (isNetworkAvailable) {
					if (Utils.isChallengeRunning(DailyChallengeSelection.this)) {
						Utils.showAlert(DailyChallengeSelection.this, "Your current challenge is running...", true);
					}else{
						// Kept in the field because the eligibility reply arrives in result() with
						// no other record of which row was picked.
						objDailyChallenge=dailyChallengeBean;
						ServiceJsonParsers.checkUserEligibility(DailyChallengeSelection.this, dailyChallengeBean.getSid(), "0");	
					}
				} else {
					Utils.showAlert(DailyChallengeSelection.this, "Please connect internet to select challenge", true);
				}	

			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
	/**
	 * Pending states take priority in this order: unsynced result, free challenge, win, loss. The
	 * popup opens only when none is set. pos indexes listDailyChallengeBeans; a row the list does
	 * not reach (none loaded yet, or an empty cache offline) gets the generic popup.
	 */
	public void checkdaily(int pos){
		if(normalpref.getBoolean("is_challenge_updated_to_server", false)){
			Intent in = new Intent(getAppContext(), MiniChallengeActivity.class);
			in.putExtra("is_challenge_updated_to_server", "is_challenge_updated_to_server");
			startActivity(in);
		}else if(normalpref.getBoolean("isFreeChallengeEnabled", false)){
			Intent i = new Intent(getAppContext(), Challengewin2.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}else if(normalpref.getBoolean("isUserWinChallenge", false)){
			Intent i = new Intent(getAppContext(), Challengewin2.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}else if(normalpref.getBoolean("isUserLossChallenge", false)){
			Intent i = new Intent(getAppContext(), ChallengeLost.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}else{
			if(pos == 5 || pos >= listDailyChallengeBeans.size()){
				showOptPopup(null);
			}else{
				showOptPopup(listDailyChallengeBeans.get(pos));	
			}	
		}
		
	}

	/**
	 * headerFont holds Impact only long enough to set the header, then holds Book Antiqua for the
	 * other labels; showOptPopup sets it again.
	 */
	private void setFonts() {

		headerFont=Utils.getImpact(getAppContext());
		header.setTypeface(headerFont);
		headerFont=Utils.getBookAntiqua(getAppContext());
		step1.setTypeface(headerFont);
		step2.setTypeface(headerFont);
		step3.setTypeface(headerFont);
		step4.setTypeface(headerFont);
		step5.setTypeface(headerFont);
		reward1.setTypeface(headerFont);
		reward2.setTypeface(headerFont);
		reward3.setTypeface(headerFont);
		reward4.setTypeface(headerFont);
		reward5.setTypeface(headerFont);
		info.setTypeface(headerFont);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a later instance cannot select until its own data check succeeds.
		isNetworkAvailable = false;
	}

	private void callChallengesService() {
		try {
			// Each cached daily row is deleted by id before the download, so the inserts in the
			// 100 branch rebuild the daily rows from the new set only.
			ArrayList<DailyChallengesBean> cachedDailyChallengeBeans = db.getDailyChallengeDetails("daily");
			for (int i = 0; i < cachedDailyChallengeBeans.size(); i++) {
				db.deleteDaily(cachedDailyChallengeBeans.get(i).getId(), "daily");
			}
			// Set when the request is sent, without waiting for the reply.
			isNetworkAvailable = true;
			ServiceJsonParsers.getRewardChallenges(this,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void setChallengesFromDB() {
		try {
			// This replaces the list object, so any rows collected earlier in this instance are
			// dropped.
			listDailyChallengeBeans = db.getDailyChallengeDetails("daily");
			if(listDailyChallengeBeans.size() == 0){
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					// Resetting the id to "0" makes the next 121 comparison fail, which forces a
					// download instead of returning to the empty cache.
					Utils.setRewardChallengesId(getApplicationContext(), "0");
					ServiceJsonParsers.getChanges(this, "reward_challenges");
				}else{
					Utils.showAlert(getAppContext(), "Please connect to internet", true);
				}
			}else{
				displayChallenges(listDailyChallengeBeans);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
