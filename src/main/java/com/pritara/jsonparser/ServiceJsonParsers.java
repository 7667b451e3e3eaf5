/*
 * Builds the JSON request bodies for the challenge web service and starts each call with
 * ServiceHandler.callService. That call runs the request in the background and passes the reply to
 * the given context, cast to IHTTPCallBack, together with a fixed integer code for each endpoint,
 * so one result method can tell the replies apart. Most public methods take their body from a
 * private builder that reads the user, country and challenge type from the two preference stores
 * and wraps the fields in one outer object named after the request. updateUserID copies stored
 * values into the statics Constants.UserId and Constants.countryId, which many builders then read,
 * so those statics are shared state that each call overwrites. Exceptions are logged and
 * swallowed. A failed builder still returns whatever it had filled, possibly just "{}", while a
 * failed start sends nothing.
 */
package com.pritara.jsonparser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selvonix.challengemode.UserChallengeBean;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceJsonParsers {

	/**
	 * Log tag for every method below; some messages name a different method than the one that logs
	 * them.
	 */
	private static String TAG = "ServiceJsonParsers";

	/**
	 * this method is used to request the challenges from server
	 * 
	 * @param context
	 *            parent activity
	 * @param user_ctype
	 *            challenge type; 0 uses the stored type, 5 requests gifts
	 */

	public static void getRewardChallenges(Activity context, int user_ctype)
			{
		// If the context does not implement IHTTPCallBack, the cast below throws; the catch logs
		// it and no request is made.
		try {
			String jsonGiftString = getRewardChallengesJsonObj(context,
					user_ctype);
			Log.i("request to server", jsonGiftString);

			String loadingText;
			// Type 5 only changes the progress text; the body still carries 5 as
			// challenge_type_id.
			if (user_ctype == 5) {
				loadingText = "fetching gifts...";
			} else {
				loadingText = "fetching challenges...";
			}
			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/rewardchallenges",
							jsonGiftString,
							loadingText,
							100);
		} catch (Exception e) {
			Log.e(TAG, "at getRewardChallenges()", e);
		}
	}
	/**
	 * Sends an empty body under code 99 with a blocking progress dialog; no builder is involved.
	 */
	public static void getCountries(Context context) {
		try {
			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/getcountries",
							"",
							"fetching countries list...",
							99);
		} catch (Exception e) {
			Log.e(TAG, "at getCountries()", e);
		}
	}

	/**
	 * Returns the body as text; on a JSONException it returns only as much as was filled, at worst
	 * "{}".
	 */
	private static String getRewardChallengesJsonObj(Activity context,
			int user_ctype) {
		JSONObject objJsonObject = new JSONObject();

		try {
			JSONObject registerJsonObject = new JSONObject();
			try {
				SharedPreferences spf = Utils.getSharedPreferences(context);
				SharedPreferences challenge_pref = Utils
						.getChallengeSharedPreferences(context);
				int challenge_type_id;
				// A non-zero type is sent as given. Zero means the stored type. Example: with no
				// challenge running and user_ctype stored as 3, "3" is sent; with no key stored,
				// the default gives "99".
				if (user_ctype == 0) {
					// a running challenge keeps its type in the duplicate key
					if (Utils.isChallengeRunning(context)) {
						challenge_type_id = challenge_pref.getInt(
								"dub_user_ctype", 99);
					} else {
						challenge_type_id = challenge_pref.getInt(
								"user_ctype", 99);
					}
				} else {
					challenge_type_id = user_ctype;
				}

				// Read directly with the default "", so this body can carry an empty country while
				// updateUserID stores "0" in the static for the same missing key.
				String regionId = spf.getString("country_id", "");

				// Must run before Constants.UserId is read below, otherwise the id left by an
				// earlier call would be sent.
				updateUserID(context);
				System.out.println(Constants.UserId + " USERID");
				registerJsonObject.put("user_id", Constants.UserId);
				registerJsonObject.put("country_id", regionId);
				// Numbers are sent as JSON strings through concatenation.
				registerJsonObject.put("challenge_type_id",
						challenge_type_id + "");
				objJsonObject.put(Constants.TAG_REWARDCHALLENGES,
						registerJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e(TAG, "at getRewardChallengesJsonObj()", e);
		}
		return objJsonObject.toString();
	}

	
	/**
	 * THis method is used to check if user is eligible for the Gift or not.
	 * 
	 * @param context
	 *            parent activity
	 * @param rcId
	 *            rcId of challenge
	 * @param giftID
	 *            user selected giftId
	 */
	public static void checkUserEligibility(Context context, String rcId,
			String giftID) {
		// The reply returns with code 101, which ChallengePagerActivity handles to decide whether
		// the challenge can be taken.
		try {
			String jsonUserEligibilityRequest = getUserEligibilityRequest(
					context, rcId, giftID);
			Log.i("request to server", jsonUserEligibilityRequest);
			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/checkusereligibility",
							jsonUserEligibilityRequest,
							"Loading...",
							101);
		} catch (Exception e) {
			Log.e(TAG, "at updateFbid()", e);
		}

	}

	private static String getUserEligibilityRequest(Context context,
			String rcId, String giftID) {
		JSONObject objJsonObject = new JSONObject();
		try {
			SharedPreferences pref = Utils
					.getChallengeSharedPreferences(context);
			// A missing stored type gives 0, so such a user gets sid "1" below.
			int challengeTypeId = pref.getInt("user_ctype", 0);
			// updateUserID below then sets Constants.countryId to the stored country_id, or "0",
			// and that is the value placed in the body.
			if (Constants.countryId != null && Constants.countryId.equals("")) {
				Constants.countryId = Utils.getSharedPreferences(context)
						.getString("country_id", "");
			}

			JSONObject userEligibilityReq = new JSONObject();
			updateUserID(context);
			System.out.println(Constants.UserId + " USERID");
			userEligibilityReq.put("user_id", Constants.UserId);
			userEligibilityReq.put("challenge_type_id",
					challengeTypeId + "");
			// Only types 3 and 4 send the stored user_cid, defaulting to 1. Example: type 4 with
			// user_cid 2 sends sid "2"; type 1 always sends "1".
			if (challengeTypeId == 3 || challengeTypeId == 4) {
				userEligibilityReq.put("sid",
						pref.getInt("user_cid", 1) + "");
			} else {
				userEligibilityReq.put("sid", "1");
			}
			userEligibilityReq.put("rc_id", rcId);
			userEligibilityReq.put("country_id", Constants.countryId);
			userEligibilityReq.put("gift_id", giftID);
			objJsonObject.put("user_eligibility", userEligibilityReq);

		} catch (Exception e) {
			Log.e(TAG, "at getUpdateFbidRequest()", e);
		}
		return objJsonObject.toString();

	}

	/**
	 * Defaults are "0" for both keys, so a user with nothing stored is sent as id "0".
	 */
	private static void updateUserID(Context context) {
		SharedPreferences sharedPreferences = Utils
				.getSharedPreferences(context);
		Constants.UserId = sharedPreferences.getString("uid", "0");
		Constants.countryId = sharedPreferences.getString("country_id",
				"0");
	}

	/**
	 * this methos is used to send the challenge acceptance to server.
	 * 
	 * @param context
	 *            parent activity
	 */
	public static void selectChallengeAcceptance(Activity context) {
		// Code 102; the body depends on rc_id and the choice keys that the eligibility step saved
		// earlier.
		try {
			String jsonGiftString = getChallengeSelectionRequest(context);
			Log.i("request to server", jsonGiftString);
			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/acceptchallenge",
							jsonGiftString,
							"Loading...",
							102);
		} catch (Exception e) {
			Log.e(TAG, "at getGiftJsonObj()", e);
		}

	}

	/**
	 * Reads the user id straight from preferences and never calls updateUserID, so the Constants
	 * statics are left as they are.
	 */
	private static String getChallengeSelectionRequest(Context context) {
		JSONObject objJsonObject = new JSONObject();
		try {
			JSONObject registerJsonObject = new JSONObject();
			try {
				SharedPreferences pref = Utils
						.getChallengeSharedPreferences(context);
				// Defaults to 0 here, whereas the eligibility builder defaults the same key to 1.
				int challengeId = pref.getInt("user_cid", 0);

				int challengeTypeId = pref.getInt("user_ctype", 0);
				String sponsorId = pref
						.getString("sponsor_code", "0");
				String giftId = pref.getString("gift_id", "0");

				SharedPreferences signUpPref = Utils
						.getSharedPreferences(context);
				String regionId = signUpPref.getString("country_id",
						"0");
				String Uid = signUpPref.getString("uid", "");
				String rcId = signUpPref.getString("rc_id", "");

				registerJsonObject.put("user_id", Uid);
				registerJsonObject.put("rc_id", rcId);
				registerJsonObject.put("country_id", regionId);
				registerJsonObject.put("challenge_type_id",
						challengeTypeId + "");
				registerJsonObject.put("sid", challengeId + "");
				registerJsonObject.put("sponsor_code", sponsorId);

				// The stored gift id is sent only for type 4; every other type sends "0".
				if (challengeTypeId == 4) {
					registerJsonObject.put("gift_id", giftId);
				} else {
					registerJsonObject.put("gift_id", "0");
				}
				// Only a challenge id of 2 sends the fixed transaction value; any other id sends
				// "0".
				if (challengeId == 2) {
					registerJsonObject
							.put("transaction_id", "12345678912");
				} else {
					registerJsonObject.put("transaction_id", "0");
				}

				objJsonObject.put("accept_challenge",
						registerJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e(TAG, "at getGiftSelectionRequest()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * This method is used to send the challenge details to Server.
	 * 
	 * @param context
	 *            parent activity
	 * @param objUserChallenge
	 *            object of UserChallengeBean
	 * @param type
	 *            "final" for the last update of a challenge
	 */

	public static void sendChallengeDetails(Activity context,
			UserChallengeBean objUserChallenge, String type) {
		// Both branches use the same endpoint and code 103. Only the text differs: "updating to
		// server" produces no progress dialog, while the "final" call blocks the screen. A null
		// type takes the non-blocking branch.
		try {
			String jsonChallengeDetails = getUserChallengeRequest(objUserChallenge);
			Log.i("request to server", jsonChallengeDetails);
			if(type != null && type.equals("final")) {
				ServiceHandler
						.callService(
								(IHTTPCallBack) context,
								"https://203.0.113.10/selvonix/webservices2/index.php/acceptchallenge/updateChallenge",
								jsonChallengeDetails,
								"Synchronizing to server...",
								103);
			}else {
				ServiceHandler
				.callService(
						(IHTTPCallBack) context,
						"https://203.0.113.10/selvonix/webservices2/index.php/acceptchallenge/updateChallenge",
						jsonChallengeDetails,
						"updating to server",
						103);
			}

		} catch (Exception e) {
			Log.e(TAG, "at sendChallengeDetails()", e);
		}

	}
	
	/**
	 * this method is used to get user previous history request
	 * 
	 * @param context
	 *            parent activity
	 * @param challenge_type_id 
	 */

	public static void getHistory(Activity context, String challenge_type_id) {
		// Code 111; the type is passed through as the caller's string.
		try {
			String jsonHistoryRequest = getHistoryRequest(context, challenge_type_id);
			Log.i("request to server", jsonHistoryRequest);

			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/user_challenges_history",
							jsonHistoryRequest,
							"Fetching history...",
							111);

		} catch (Exception e) {
			Log.e(TAG, "at getHistory()", e);
		}
	}
	
	/**
	 * The user field is named "uid" here, not "user_id" as in most other bodies.
	 */
	private static String getHistoryRequest(Context context, String challenge_type_id) {
		JSONObject objJsonObject = new JSONObject();
		try {

			JSONObject userHistoryObj = new JSONObject();
			updateUserID(context);
			userHistoryObj.put("uid", Constants.UserId);
			userHistoryObj.put("challenge_type_id",
					challenge_type_id);
			objJsonObject.put("user_challenge_history", userHistoryObj);

		} catch (Exception e) {
			Log.e(TAG, "at getHistoryRequest()", e);
		}
		return objJsonObject.toString();
	}


	/**
	 * Copies the bean's fields unchanged and reads no preferences. A null bean throws an exception
	 * that the outer catch handles, so "{}" is sent.
	 */
	private static String getUserChallengeRequest(UserChallengeBean objUserChallenge) {
		JSONObject objJsonObject = new JSONObject();
		try {
			JSONObject registerJsonObject = new JSONObject();
			try {
				registerJsonObject.put("user_id", objUserChallenge.getUserId());
				registerJsonObject.put("country_id", objUserChallenge.getCountryId());
				registerJsonObject.put("challenge_type_id", objUserChallenge.getChallengeTypeId());
				registerJsonObject.put("sid", objUserChallenge.getChallengeId());
				registerJsonObject.put("finished_steps", objUserChallenge.getFinishedSteps());
				registerJsonObject.put("velocity", objUserChallenge.getVelocity());
				registerJsonObject.put("heart_rate", objUserChallenge.getHeartRate());
				registerJsonObject.put("calaries_burn", objUserChallenge.getCalariesBurn());
				registerJsonObject.put("session_duration", objUserChallenge.getSessionDuration());
				registerJsonObject.put("status_tag", objUserChallenge.getStatus());
				registerJsonObject.put("hurdle_end_time", objUserChallenge.getHurdleTime());
				registerJsonObject.put("sponsor_code", objUserChallenge.getSponsorCode());
				registerJsonObject.put("rc_id", objUserChallenge.getRcID());
				registerJsonObject.put("participation_date", objUserChallenge.getParticipationDate());
				registerJsonObject.put("end_date", objUserChallenge.getEndDate());
				registerJsonObject.put("gift_id", objUserChallenge.getGiftId());
				registerJsonObject.put("transaction_id", objUserChallenge.getTransactionId());
				objJsonObject.put("user_challenge", registerJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e(TAG, "at getUserChallengeRequest()", e);
		}
		return objJsonObject.toString();
	}

	
	/**
	 * Code 104; on success ChallengePagerActivity re-runs the eligibility check.
	 */
	public static void disqualifyChallenges(Activity context) {
		try {
			String jsonDisqualifyRequest = getUserDisqualifyRequest(context);
			Log.i("request to server", jsonDisqualifyRequest);
			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/disqualify",
							jsonDisqualifyRequest,
							"Loading...",
							104);

		} catch (Exception e) {
			Log.e(TAG, "at disqualifyChallenges()", e);
		}
	}

	private static String getUserDisqualifyRequest(Activity context) {
		JSONObject objJsonObject = new JSONObject();
		try {
			JSONObject registerJsonObject = new JSONObject();
			try {
				updateUserID(context);
				if (Constants.countryId != null && Constants.countryId.equals("")) {
					Constants.countryId = Utils.getSharedPreferences(context)
							.getString("country_id", "");
				}
				SharedPreferences pref = Utils
						.getChallengeSharedPreferences(context);
				int challengeTypeId = pref.getInt("user_ctype", 0);
				
				registerJsonObject.put("user_id", Constants.UserId);
				registerJsonObject.put("country_id",
						Constants.countryId);
				// Put as a JSON number here, whereas the reward and eligibility bodies send the
				// type as a string.
				registerJsonObject.put("challenge_type_id",
						challengeTypeId);
				objJsonObject.put(Constants.TAG_DISQUALIFY, registerJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e(TAG, "at getUserDisqualifyRequest()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * The hint becomes the progress text, so passing "updating to server" makes the reset run
	 * without a dialog; code 105.
	 */
	public static void resetChallenge(Context context, String hint) {
		try {
			String jsonResetRequest = getResetRequest(context);
			Log.i("request to server", jsonResetRequest);

			ServiceHandler.callService((IHTTPCallBack) context,
					"https://203.0.113.10/selvonix/webservices2/index.php/reset", jsonResetRequest, hint,
					105);

		} catch (Exception e) {
			Log.e(TAG, "at resetChallenge()", e);
		}
	}

	private static String getResetRequest(Context context) {
		JSONObject objJsonObject = new JSONObject();
		try {

			SharedPreferences pref = Utils
					.getChallengeSharedPreferences(context);
			// user_cid defaults to 0 here; sid and type go into the body as numbers.
			int challengeId = pref.getInt("user_cid", 0);
			int challengeTypeId = pref.getInt("user_ctype", 0);
			JSONObject userChallengeResetReq = new JSONObject();
			updateUserID(context);
			SharedPreferences preference = Utils.getSharedPreferences(context);
			userChallengeResetReq.put("user_id", Constants.UserId);
			userChallengeResetReq.put("challenge_type_id",
					challengeTypeId);
			userChallengeResetReq.put("rc_id", preference.getString(
					"rc_id", ""));
			userChallengeResetReq.put("sid", challengeId);
			userChallengeResetReq.put("country_id", Constants.countryId);
			objJsonObject.put("reset", userChallengeResetReq);

		} catch (Exception e) {
			Log.e(TAG, "at getResetRequest()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * Code 122; the body holds only the user and country, with no type, sid or rc id.
	 */
	public static void resetAllChallenge(Context context, String hint) {
		try {
			String jsonResetRequest = getResetAllRequest(context);
			Log.i("request to server", jsonResetRequest);

			ServiceHandler.callService((IHTTPCallBack) context,
					"https://203.0.113.10/selvonix/webservices2/index.php/resetall", jsonResetRequest, hint,
					122);

		} catch (Exception e) {
			Log.e(TAG, "at resetChallenge()", e);
		}
	}
	private static String getResetAllRequest(Context context) {
		JSONObject objJsonObject = new JSONObject();
		try {


			JSONObject userChallengeResetReq = new JSONObject();
			updateUserID(context);
			userChallengeResetReq.put("user_id", Constants.UserId);
			userChallengeResetReq.put("country_id", Constants.countryId);
			objJsonObject.put("resetall", userChallengeResetReq);

		} catch (Exception e) {
			Log.e(TAG, "at getResetRequest()", e);
		}
		return objJsonObject.toString();
	}
	/**
	 * API to update fbid
	 * 
	 * @param context
	 *            parent activity
	 * @param fbid
	 *            facebook id of the user
	 */
	public static void updateFbid(Context context, String fbid) {
		// Code 106 with "updating to server", so it runs without a progress dialog.
		try {
			String jsonUpdateFbidRequest = getUpdateFbidRequest(context, fbid);
			Log.i("request to server", jsonUpdateFbidRequest);
			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/userregistration/userfbidupdate",
							jsonUpdateFbidRequest,
							"updating to server",
							106);

		} catch (Exception e) {
			Log.e(TAG, "at updateFbid()", e);
		}

	}

	private static String getUpdateFbidRequest(Context context, String fbid) {
		JSONObject objJsonObject = new JSONObject();
		try {

			JSONObject userUpdateFbidReq = new JSONObject();
			updateUserID(context);
			userUpdateFbidReq.put("user_id", Constants.UserId);
			userUpdateFbidReq.put("fbid", fbid);
			// The email comes from the static Constants.emailId as it stands; this class never
			// sets it.
			userUpdateFbidReq.put("email", Constants.emailId);

			objJsonObject.put("update_fbid", userUpdateFbidReq);

		} catch (Exception e) {
			Log.e(TAG, "at getUpdateFbidRequest()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * API to redeem points
	 * 
	 * @param context
	 *            parent activity
	 * @param giftId
	 *            gift to redeem the points for
	 */
	public static void redeemPoints(Context context, String giftId) {
		// Code 107 with a blocking "Loading..." dialog.
		try {
			String jsonRedeemPointsRequest = getRedeemPointsRequest(context,
					giftId);
			Log.i("request to server", jsonRedeemPointsRequest);
			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/redeemPoints",
							jsonRedeemPointsRequest,
							"Loading...",
							107);

		} catch (Exception e) {
			Log.e(TAG, "at redeemPoints()", e);
		}

	}

	private static String getRedeemPointsRequest(Context context, String giftId) {
		JSONObject objJsonObject = new JSONObject();
		try {

			JSONObject userRedeemPointsReq = new JSONObject();
			updateUserID(context);
			// Read directly with the default "0"; Constants.countryId, set by updateUserID, is not
			// used here.
			String regionId = Utils.getSharedPreferences(context).getString(
					"country_id", "0");
			userRedeemPointsReq.put("user_id", Constants.UserId);
			userRedeemPointsReq.put("gift_id", giftId);
			userRedeemPointsReq.put("country_id", regionId);
			objJsonObject.put("redeemPoints", userRedeemPointsReq);

		} catch (Exception e) {
			Log.e(TAG, "at getRedeemPointsRequest()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * API to verify sponsor code
	 * 
	 * @param context
	 *            parent activity
	 */
	public static void checkSponsorCode(Activity context,
			String sponsorCode) {
		// Code 110; the reply's handling belongs to the calling activity.
		try {
			String jsonSponsorCodeRequest = getSponsorCodeRequest(context, sponsorCode); 
			Log.i("request to server", jsonSponsorCodeRequest);

			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/checkSponsorCode",
							jsonSponsorCodeRequest,
							"Verifying...",
							110);

		} catch (Exception e) {
			Log.e(TAG, "at checkSponsorCode()", e);
		}

	}

	private static String getSponsorCodeRequest(Context context,
			String sponsorCode) {
		JSONObject objJsonObject = new JSONObject();
		try {
			JSONObject sponsorCodeObj = new JSONObject();
			// The statics are refreshed only when UserId is the empty string. If it is null or
			// already set, the value left by an earlier call is sent.
			if (Constants.UserId != null && Constants.UserId.equals("")) {
				updateUserID(context);
			}
			sponsorCodeObj.put("user_id", Constants.UserId);
			sponsorCodeObj.put("sponsor_code", sponsorCode);
			objJsonObject.put("code", sponsorCodeObj);

		} catch (Exception e) {
			Log.e(TAG, "at getSponsorCodeRequest()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * API to get the server's current time
	 * 
	 * @param context
	 *            parent activity
	 */
	public static void getServerCurrentTime(Activity context) {
		// Code 112; "updating to server" means no progress dialog is shown.
		try {
			String jsonServerTimeRequest = getServerTimeRequest(context); 
			Log.i("request to server", jsonServerTimeRequest);

			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/currentTime",
							jsonServerTimeRequest,
							"updating to server",
							112);

		} catch (Exception e) {
			Log.e(TAG, "at getServerCurrentTime()", e);
		}

	}

	private static String getServerTimeRequest(Context context) {
		JSONObject objJsonObject = new JSONObject();
		try {
			JSONObject serverCurrentTimeObj = new JSONObject();
			String regionId = Utils.getSharedPreferences(context).getString(
					"country_id", "0");
			serverCurrentTimeObj.put("country_id", regionId);
			// The outer key and the inner field are both "country_id".
			objJsonObject.put("country_id", serverCurrentTimeObj);

		} catch (Exception e) {
			Log.e(TAG, "at getServerTimeRequest()", e);
		}
		return objJsonObject.toString();
	}
	/**
	 * API to fetch ads
	 * 
	 * @param context
	 *            parent activity
	 */
	public static void getAdds(Context context) {
		// Code 114, sent without a progress dialog.
		try {
			String jsonAdsRequest = getAdsRequest(context); 
			Log.i("request to server", jsonAdsRequest);

			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/getAds",
							jsonAdsRequest,
							"updating to server",
							114);

		} catch (Exception e) {
			Log.e(TAG, "at getAdds()", e);
		}

	}

	private static String getAdsRequest(Context context) {
		JSONObject objJsonObject = new JSONObject();
		try {
			JSONObject adsObj = new JSONObject();
			updateUserID(context);
			adsObj.put("user_id", Constants.UserId);
			adsObj.put("country_id", Constants.countryId);
			objJsonObject.put("getAds", adsObj);

		} catch (Exception e) {
			Log.e(TAG, "at getServerTimeRequest()", e);
		}
		return objJsonObject.toString();
	}

	public static void getStepBankQues(Context context, String qid,
			String correct, String wrong, String setNo, String next) {
		try {
			// Concatenating with "" leaves strings unchanged except null, which becomes the text
			// "null".
			String jsonUserQuestionRequest = getUserQuestionRequest(context, qid, correct+"", wrong+"", setNo, next);
			Log.i("request to server", jsonUserQuestionRequest);
			// A null next throws here, the catch logs it, and no request is made. "0" shows the
			// submit text and any other value shows the fetch text; both use code 115.
			if(next.equals("0")) {
				ServiceHandler
				.callService(
						(IHTTPCallBack) context,
						"https://203.0.113.10/selvonix/webservices2/index.php/getQuestions",
						jsonUserQuestionRequest,
						"Submitting questions...",
						115);
			}else {
				ServiceHandler
				.callService(
						(IHTTPCallBack) context,
						"https://203.0.113.10/selvonix/webservices2/index.php/getQuestions",
						jsonUserQuestionRequest,
						"Fetching questions...",
						115);
		}
		} catch (Exception e) {
			Log.e(TAG, "at getQuestions()", e);
		}
	}

	private static String getUserQuestionRequest(Context context, String qid, String correct,
			String wrong, String setNo, String next) {
		JSONObject objJsonObject = new JSONObject();
		try {

			JSONObject stepBankQuesObj = new JSONObject();
			updateUserID(context);
			stepBankQuesObj.put("user_id", Constants.UserId);
			stepBankQuesObj
					.put("country_id", Constants.countryId);
			stepBankQuesObj.put("q_id", qid);
			stepBankQuesObj.put("no_of_currect_answers", correct);
			stepBankQuesObj.put("no_of_wrong_answers", wrong);
			stepBankQuesObj.put("set_no", setNo);
			stepBankQuesObj.put("next", next);
			objJsonObject.put("questions", stepBankQuesObj);

		} catch (Exception e) {
			Log.e(TAG, "at stepBankQuesObj()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * Code 116; steps are sent as the caller's string.
	 */
	public static void redeemSteps(Context context, String steps) {
		try {
			String redeemJsonObj = getRedeemStepsRequest(context, steps);
			Log.i("request to server", redeemJsonObj);
			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/redeemSteps",
							redeemJsonObj,
							"Loading...",
							116);

		} catch (Exception e) {
			Log.e(TAG, "at redeemSteps()", e);
		}
	}

	private static String getRedeemStepsRequest(Context context, String steps) {
		JSONObject objJsonObject = new JSONObject();
		try {

			JSONObject redeemStepReq = new JSONObject();
			updateUserID(context);
			redeemStepReq.put("user_id", Constants.UserId);
			redeemStepReq.put("country_id", Constants.countryId);
			redeemStepReq.put("redeem_steps", steps);
			objJsonObject.put("user_redeem_steps", redeemStepReq);

		} catch (Exception e) {
			Log.e(TAG, "at getRedeemStepsRequest()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * Code 117; receiverIds goes into the body as a single string.
	 */
	public static void sendPartnerRequests(Context context, String senderId,
			String receiverIds) {
		try {
			String jsonPartnerRequest = getPartnerJsonRequest(context, senderId,
					receiverIds);
			Log.i("request to server", jsonPartnerRequest);
			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/sendPartnerRequests",
							jsonPartnerRequest,
							"Loading...",
							117);

		} catch (Exception e) {
			Log.e(TAG, "at redeemSteps()", e);
		}
	}

	private static String getPartnerJsonRequest(Context context,
			String senderId, String receiverIds) {
		JSONObject objJsonObject = new JSONObject();
		try {

			JSONObject partnerReq = new JSONObject();
			// Builds the body without a user id and without calling updateUserID; sid defaults to
			// 1 and the type to 0.
			SharedPreferences pref = Utils.getChallengeSharedPreferences(context);
			int challengeTypeId = pref.getInt("user_ctype", 0);
			partnerReq.put("sender_fb_id", senderId);
			partnerReq.put("receiver_fb_id", receiverIds);
			partnerReq.put("sid", pref.getInt("user_cid", 1)+"");
			partnerReq.put("challenge_type_id", challengeTypeId);
			objJsonObject.put("send_partner_request", partnerReq);

		} catch (Exception e) {
			Log.e(TAG, "at getRedeemStepsRequest()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * Code 118; the body holds only the user and country.
	 */
	public static void userstepbank(Context context) {
		try {
			String userstepbankJsonObj = getuserstepbankRequest(context);
			Log.i("request to server", userstepbankJsonObj);
			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/userStepsBank",
							userstepbankJsonObj,
							"Loading...",
							118);

		} catch (Exception e) {
			Log.e(TAG, "at userstepbank()", e);
		}
	}

	private static String getuserstepbankRequest(Context context) {
		JSONObject objJsonObject = new JSONObject();
		try {

			JSONObject userstepbankReq = new JSONObject();
			updateUserID(context);
			userstepbankReq.put("user_id", Constants.UserId);
			userstepbankReq.put("country_id", Constants.countryId);
			objJsonObject.put("user_steps_bank", userstepbankReq);

		} catch (Exception e) {
			Log.e(TAG, "at userstepbank()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * Code 119; accepts a partner request on behalf of the current user.
	 */
	public static void getPartnerSchema(Context context, String sender,
			String receiver) {
		try {
			String jsonPartnerSchemaRequest = getPartnerSchemaRequest(context,
					sender, receiver);
			Log.i("request to server", jsonPartnerSchemaRequest);

			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/acceptPartnerRequest",
							jsonPartnerSchemaRequest,
							"Loading...",
							119);

		} catch (Exception e) {
			Log.e(TAG, "at getPartnerSchema()", e);
		}
	}

	private static String getPartnerSchemaRequest(Context context,
			String sender, String receiver) {
		JSONObject objJsonObject = new JSONObject();
		try {

			JSONObject userPartnerSchemaReq = new JSONObject();
			updateUserID(context);
			// The stored user becomes receiver_id, while both ids passed in are sent as they are,
			// together with the fixed platform text.
			userPartnerSchemaReq.put("receiver_id", Constants.UserId);
			userPartnerSchemaReq.put("sender_fb_id", sender);
			userPartnerSchemaReq.put("receiver_fb_id", receiver);
			userPartnerSchemaReq.put("plot_form",
					"android");
			objJsonObject.put("accept_partner_request",
					userPartnerSchemaReq);

		} catch (Exception e) {
			Log.e(TAG, "at getPartnerSchemaRequest()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * Code 120; the body has the same fields as the accept request but sits under
	 * reject_partner_request.
	 */
	public static void getPartnerSchemaReject(Context context, String sender,
			String receiver) {
		try {
			String jsonPartnerSchemaRequest = getPartnerSchemaRejectRequest(
					context, sender, receiver);
			Log.i("request to server", jsonPartnerSchemaRequest);

			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/rejectPartnerRequest",
							jsonPartnerSchemaRequest,
							"Loading...",
							120);

		} catch (Exception e) {
			Log.e(TAG, "at getPartnerSchema()", e);
		}
	}

	private static String getPartnerSchemaRejectRequest(Context context,
			String sender, String receiver) {
		JSONObject objJsonObject = new JSONObject();
		try {

			JSONObject userPartnerSchemaReq = new JSONObject();
			updateUserID(context);
			userPartnerSchemaReq.put("receiver_id", Constants.UserId);
			userPartnerSchemaReq.put("sender_fb_id", sender);
			userPartnerSchemaReq.put("receiver_fb_id", receiver);
			userPartnerSchemaReq.put("plot_form",
					"android");
			objJsonObject.put("reject_partner_request",
					userPartnerSchemaReq);

		} catch (Exception e) {
			Log.e(TAG, "at getPartnerSchemaRequest()", e);
		}
		return objJsonObject.toString();
	}

	/**
	 * Code 121; type is passed through to the changes_in_records body.
	 */
	public static void getChanges(Context context, String type) {
		try {
			String jsonChangesRequest = getChangesRequest(
					context, type);
			Log.i("request to server", jsonChangesRequest);

			ServiceHandler
					.callService(
							(IHTTPCallBack) context,
							"https://203.0.113.10/selvonix/webservices2/index.php/changes",
							jsonChangesRequest,
							"Loading...",
							121);

		} catch (Exception e) {
			Log.e(TAG, "at getChanges()", e);
		}
	}

	/**
	 * updateUserID runs first so that country and user come from the stored values and not from
	 * whatever the statics held before.
	 */
	private static String getChangesRequest(Context context, String type) {
		JSONObject objJsonObject = new JSONObject();
		try {

			JSONObject changes = new JSONObject();
			updateUserID(context);
			changes.put("type", type);
			changes.put("country_id", Constants.countryId);
			changes.put("user_id", Constants.UserId);
			objJsonObject.put("changes_in_records",
					changes);

		} catch (Exception e) {
			Log.e(TAG, "at getPartnerSchemaRequest()", e);
		}
		return objJsonObject.toString();
	}
}
