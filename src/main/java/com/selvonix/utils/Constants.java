package com.selvonix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvonix.stepbank.UserStepBankBean;

/**
 * Values shared by the screens and the service calls: request values of the current user, JSON
 * keys and reply texts of the web service, and the stored user profile.
 */
public class Constants {

	// request values, refreshed from "user_registration" by ServiceJsonParsers
	public static String UserId = "";
	public static String countryId = "";
	public static String emailId;
	public static String deviceID = "";

	// JSON keys; the TAG_NO_OF_* keys are also "user_challenge" keys
	public static final String TAG_REWARDCHALLENGES = "reward_challenges";
	public static final String TAG_DISQUALIFY = "disqualify";
	public static final String TAG_NO_OF_STEPS = "no_of_steps";
	public static final String TAG_NO_OF_DAYS = "no_of_days";
	public static final String TAG_REWARD_POINTS = "reward_points";
	public static final String TAG_DISCOUNT_ITEM = "discount_item";
	public static final String TAG_DATE = "date";
	public static final String TAG_POINTS = "points";
	public static final String CURRENT_RUNNING_CHALLENGE = "current_running_challenge";

	// reply codes and texts
	public static final String SUCCESS_CODE = "409";
	public static final String SUCCESS_FREE_CODE = "411";
	public static final String ResetUpperChallenge = "next level challenges are activated";
	public static final String STEP_BANK_STEPS_SUCCESS = "Steps added successfully";
	public static final String STEP_BANK_QUES_COMPLETED = "completed all the question sets";

	// "random_number" of the last 121 reply per record type
	public static String RANDOM_NUMBER_REWARD_CHALLENGES = "0";
	public static String RANDOM_NUMBER_REWARD_GALLERY = "0";
	public static String RANDOM_NUMBER_3M_GIFTS = "0";

	// state of the running challenge, used by ChallengeStepService
	public static boolean isChallengeDone;
	public static boolean isFirstTimeToTakeChallenge;
	public static boolean isRinging;

	/**
	 * Keeps the user's details in "user_registration"; the sex ("m"/"f") is kept apart from the
	 * Facebook gender.
	 */
	public static void saveUserProfile(Context context, String name, String email, String age,
			String sex, String weight, String hp, String countryId, boolean isFromFb, String fbId,
			boolean isRegistered) {
		SharedPreferences.Editor edit = Utils.getSharedPreferences(context).edit();
		edit.putString("username", name);
		edit.putString("email", email);
		edit.putString("age", age);
		edit.putString("sex", sex);
		edit.putString("weight", weight);
		edit.putString("hp", hp);
		edit.putString("country_id", countryId);
		edit.putBoolean("isFromFb", isFromFb);
		edit.putString("fbid", fbId);
		edit.putBoolean("registered", isRegistered);
		edit.commit();
	}

	/**
	 * The stored profile; on a fresh install its name and e-mail are empty.
	 */
	public static UserProfile getUserProfile(Context context) {
		SharedPreferences prefs = Utils.getSharedPreferences(context);
		UserProfile profile = new UserProfile();
		profile.setName(prefs.getString("username", ""));
		profile.setEmailId(prefs.getString("email", ""));
		profile.setGender(prefs.getString("gender", null));
		profile.setFbId(prefs.getString("fbid", null));
		return profile;
	}

	/**
	 * Keeps the user's step bank (118 reply) for StepBankRedeem to show offline.
	 */
	public static void stepsRedeem(Context context, UserStepBankBean bean) {
		SharedPreferences.Editor edit = Utils.getStepRedeemPreferences(context).edit();
		edit.putString("id", bean.getId());
		edit.putString("steps", bean.getSteps());
		edit.putString("no_of_attempted_question", bean.getNo_of_attempted_question());
		edit.putString("no_of_currect_answers", bean.getNo_of_currect_answers());
		edit.putString("no_of_wrong_answers", bean.getNo_of_wrong_answers());
		edit.putString("total_questions", bean.getTotal_questions());
		edit.commit();
	}

	public static void clearStepsRedeem(Context context) {
		Utils.getStepRedeemPreferences(context).edit().clear().commit();
	}
}
