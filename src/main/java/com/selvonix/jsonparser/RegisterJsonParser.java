/*
 * Builds the registration request and stores the user identity from the server's reply.
 * getRegisterJsonObject copies the bean's fields into an object under "user_registration" and
 * returns its text. setUid saves "uid" into shared preferences. It also sets the static
 * Constants.UserId and Constants.emailId that other code reads.
 */
package com.selvonix.jsonparser;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selvonix.registration.RegistrationBean;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterJsonParser {

	
	private static String TAG="RegisterJsonParser";

	/**
	 * All fields go under "user_registration". country_id is filled from getRegion and
	 * device_token from getDeviceToken. Any getter returning null leaves its key out of the
	 * request.
	 */
	public static String getRegisterJsonObject(RegistrationBean objRegistrationBean) {

		JSONObject objJsonObject = new JSONObject();
		JSONObject registerJsonObject = new JSONObject();
		try {
			registerJsonObject.put("name", objRegistrationBean.getName());
			registerJsonObject.put("password", objRegistrationBean.getPassWord());
			registerJsonObject.put("age", objRegistrationBean.getAge());
			registerJsonObject.put("sex", objRegistrationBean.getSex());
			registerJsonObject.put("weight", objRegistrationBean.getWeight());
			registerJsonObject.put("HP_Number", objRegistrationBean.getHpNumber());

			registerJsonObject.put("email", objRegistrationBean.getEmail());
			registerJsonObject.put("country_id", objRegistrationBean.getRegion());
			registerJsonObject.put("fbid", objRegistrationBean.getFbid());
			registerJsonObject.put("image", objRegistrationBean.getImage());
			registerJsonObject.put("fb_image", objRegistrationBean.getFbImage());
			registerJsonObject.put("device_token", objRegistrationBean.getDeviceToken());
			// Attached only after every field is set. A JSONException on any earlier put therefore
			// returns "{}" rather than a partial request.
			objJsonObject.put("user_registration", registerJsonObject);
			
		} catch (JSONException e) {
			Log.e(TAG,"at getRegisterJsonObject()",e);
		}
		return objJsonObject.toString();
	}
	
	/**
	 * The steps run in order, so a reply with "uid" but no "email" throws only after the
	 * preference is committed and UserId is set, which leaves emailId unchanged.
	 */
	public static void setUid(JSONObject userJsonObj, Context context){
		try {
			SharedPreferences prefs = Utils.getSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			// commit writes synchronously, so the uid is stored before the static fields are
			// updated.
			edit.putString("uid", userJsonObj.getString("uid"));
			edit.commit();
			Constants.UserId = userJsonObj.getString("uid");
			Constants.emailId = userJsonObj.getString("email");
		} catch (JSONException e) {
			Log.e(TAG,"at setUid()",e);
		}
	}

}
