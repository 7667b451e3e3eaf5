/*
 * Logs a user in with email and password. It posts them to the login service with request code
 * 108, and result() handles the reply. When the reply has a "User Details" array, the first
 * entry's uid is stored through RegisterJsonParser. If a profile already exists, it is overwritten
 * and the "fbid" preference is set. On success, "reg" is saved as true, LoadingActivity opens and
 * this screen closes; otherwise the error text is toasted. The forgot link switches to
 * ForgotPassWord, and back goes to LoginActivity.
 */
package com.selvonix.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvonix.LoadingActivity;
import com.selvonix.LoginActivity;
import com.selvonix.LoginBean;
import com.selvonix.R;
import com.selvonix.gifimage.GifMovieView;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.jsonparser.LoginJsonParser;
import com.selvonix.jsonparser.RegisterJsonParser;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithEmail extends Activity implements View.OnClickListener,IHTTPCallBack{

	TextView login,forgot;
	EditText emailID,pwd;
	private GifMovieView gif1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		emailID = (EditText)findViewById(R.id.email_edittext);
		pwd=(EditText)findViewById(R.id.pwd_edittext);
		login=(TextView)findViewById(R.id.login_textview);

		forgot=(TextView)findViewById(R.id.login_forgot);
		login.setOnClickListener(this);
		
		forgot.setOnClickListener(this);
		gif1 = (GifMovieView) findViewById(R.id.gif1);
		gif1.setMovieResource(R.drawable.splash);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		case R.id.login_textview:
			String email=emailID.getText().toString();
			String pwds=pwd.getText().toString();
			// If either field is an exactly empty string, login stops here and no request is made.
			if((email!=null && email.equals("")) ||
					(pwds!=null && pwds.equals(""))){
				Utils.showToast(getApplicationContext(), "All fields are mandatory");
				break;
			}
			if(Utils.isNetworkAvailable(this)){
				LoginBean objLoginBean=new LoginBean();
				objLoginBean.setUserId(email);
				objLoginBean.setPassWord(pwds);
				String jsonString=LoginJsonParser.getUserValidatingJsonObj(objLoginBean);
				ServiceHandler.callService(LoginWithEmail.this,
						"https://203.0.113.10/selvonix/webservices2/index.php/userregistration/login", jsonString,
						"Validating user...", 108);
			}else{
				Utils.showToast(this, "Network is not available");
			}
			break;

			
		case R.id.login_forgot:
			startActivity(new Intent(getAppContext(), ForgotPassWord.class));
			finish();
			break;

		default:
			break;


		}
	}
	@Override
	public void result(String response, int code) {
		String error_code = null;
		String error_des = null;
		try {
			boolean isValidUser=false;
			if(response!=null){
				try{
					JSONObject jsonObj = new JSONObject(response);

					if (response != null && response.contains("error_code")) {
						if (!jsonObj.isNull("error_code"))
							error_code = jsonObj.getString("error_code");
						if (!jsonObj.isNull("error_des"))
							error_des = jsonObj.getString("error_des");
					}

					// User data is handled only when the "User Details" key is present, and only
					// element 0 is used. An empty array throws a JSONException that lands in the
					// catch below.
					if(!jsonObj.isNull("User Details")){
						JSONArray registerJsonArray=jsonObj.getJSONArray("User Details");
						JSONObject userJsonObj=registerJsonArray.getJSONObject(0);
						RegisterJsonParser.setUid(userJsonObj, this);
						// The profile is saved only when one already exists, filled from the reply
						// plus fixed values. It then writes the "fbid" key that
						// PendingPartnerRequest reads with the same "0" default.
						if(Constants.getUserProfile(this)!=null){
							Constants.saveUserProfile(this, userJsonObj.getString("name"), userJsonObj.getString("email"), 
									userJsonObj.getString("age"),userJsonObj.getString("sex") , userJsonObj.getString("weight"),
									"", "1", false, "0",true);
							SharedPreferences.Editor edit = Utils.getSharedPreferences(this).edit();
							// fbid falls back to "0" when normal_user_fbid is missing or JSON
							// null.
							if(!userJsonObj.isNull("normal_user_fbid")){
								if(userJsonObj.getString("normal_user_fbid")!=null)
									edit.putString("fbid", userJsonObj.getString("normal_user_fbid"));
								else
									edit.putString("fbid", "0");
							}else{
								edit.putString("fbid", "0");
							}
							edit.commit();
						}
					}
				}catch(JSONException e){
					// When parsing fails, the success check below still runs with any error fields
					// read before the failure.
					if (response != null && response.contains("ConnectionTimeout"))
						Utils.showToast(this, response);
					else
						Utils.showToast(this, ""+getText(R.string.server_error));
				}

				// Because && binds tighter than ||, either test alone succeeds. For example,
				// error_code equal to Constants.SUCCESS_CODE with error_des "x" still logs in.
				if(error_des!=null && error_des.contains("Successfully Loged in")||
						(error_code!=null && error_code.equals(Constants.SUCCESS_CODE))){
					isValidUser=true;
				}else{
					isValidUser=false;

				}
			}
			// isValidUser stays false when the response is null or when neither success test
			// holds.
			if(isValidUser){
				startActivity(new Intent(this, LoadingActivity.class));
				// commit() writes "reg" synchronously, before finish() closes this activity.
				SharedPreferences.Editor edit = Utils.getSharedPreferences(this).edit();
				edit.putBoolean("reg", true);
				edit.commit();

				finish();
			}else{
				if(error_des!=null){
					Utils.showToast(this, error_des);
				}else{
					// With no error_des, the raw response text is what the user sees.
					Utils.showToast(this, response);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

}
