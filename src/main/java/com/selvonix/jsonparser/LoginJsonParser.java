/*
 * Both methods nest the given fields in an inner object under one top-level key and return the
 * JSON text. The inner object is attached last, so a JSONException before that point prints a
 * stack trace and returns "{}".
 */
package com.selvonix.jsonparser;

import com.selvonix.LoginBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON request strings for login and forgotten password
 */
public class LoginJsonParser {
	
	private static String TAG="LoginJsonParser";

	public static String getUserValidatingJsonObj(LoginBean objLoginBean) {
		JSONObject objJsonObject = new JSONObject();
		JSONObject registerJsonObject = new JSONObject();

		try {
			registerJsonObject.put("email",objLoginBean.getUserId());
			registerJsonObject.put("password",objLoginBean.getPassWord());

			objJsonObject.put("login", registerJsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objJsonObject.toString();
	}
	public static String getForgotPWDJsonObj(String emailID) {
		JSONObject objJsonObject = new JSONObject();
		JSONObject registerJsonObject = new JSONObject();

		try {
			registerJsonObject.put("email",emailID);

			// The server key here is "forgetPassword", spelled exactly this way.
			objJsonObject.put("forgetPassword", registerJsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objJsonObject.toString();
	}
	
}
