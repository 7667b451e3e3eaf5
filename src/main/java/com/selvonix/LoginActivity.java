/*
 * Login screen with three actions, each gated on a network check: app login, Facebook login and
 * sign-up. App login validates the fields, sends them to the server through WBSHandler, and
 * result() decides whether to continue to LoadingActivity. Facebook login opens a session, keeps
 * it in the static mSession for later posting, fetches the Graph user and saves its profile before
 * opening RegisterActivity. Sign-up goes to the main screen when the "reg" flag is set, or to
 * registration otherwise.
 */
package com.selvonix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.selvonix.gifimage.GifMovieView;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.httpconnections.WBSHandler;
import com.selvonix.jsonparser.LoginJsonParser;
import com.selvonix.jsonparser.RegisterJsonParser;
import com.selvonix.registration.RegisterActivity;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
		IHTTPCallBack {

	private EditText etName = null;
	private EditText etPassword = null;
	private String mUserName = null;
	private String mPassword = null;
	private SharedPreferences sharedpref;
	private TextView login;
	Context context;
	private Typeface buttonFont;
	/**
	 * Set once a Facebook session opens; Historylist reads it to post without logging in again,
	 * and it lasts as long as the process.
	 */
	public static Session mSession;
	private GifMovieView gif1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		etName = (EditText) findViewById(R.id.name_edittext);
		etPassword = (EditText) findViewById(R.id.password_edittext);
		Button loginwithfb = (Button) findViewById(R.id.loginfacebook_button);
		loginwithfb.setOnClickListener(this);
		sharedpref = Utils.getSharedPreferences(this);
		login = (TextView) findViewById(R.id.login_textview);
		TextView signup = (TextView) findViewById(R.id.signup_textview);
		signup.setOnClickListener(this);
		login.setOnClickListener(this);
		buttonFont = Utils.getBookAntiqua(getAppContext());
		loginwithfb.setTypeface(buttonFont);
		login.setTypeface(buttonFont);
		signup.setTypeface(buttonFont);
		gif1 = (GifMovieView) findViewById(R.id.gif1);		
		gif1.setMovieResource(R.drawable.splash);
	}

	/**
	 * Writes fbid, username, gender and email to the "user_registration" preferences, then opens
	 * RegisterActivity with a "pwd" extra and closes this screen. A missing gender is stored as
	 * the text "null", while a missing email is stored as "".
	 */
	protected void saveUserDetails(GraphUser user) {
		try {
			SharedPreferences prefs = getSharedPreferences(
					"user_registration", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("fbid", user.getId());
			edit.putString("username", user.getName());	
			edit.putString("gender", user.getProperty("gender") + "");

			if (user.getProperty("email") != null)
				edit.putString("email", user.getProperty("email").toString());
			else
				edit.putString("email", "");
			edit.commit();
			Intent in = new Intent(getApplicationContext(),RegisterActivity.class);
			in.putExtra("pwd", "pwd");
			startActivity(in);			
			finish();			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes the Facebook login result to the active session so that it can complete the open.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginfacebook_button:
			if (Utils.isNetworkAvailable(context)) {
				doFBLogin();
			} else {
				Utils.showToast(context, "Network is not available");
			}
			break;
		case R.id.login_textview:
			if (Utils.isNetworkAvailable(context)) {
				doAppLogin();
			} else {
				Utils.showToast(context, "Network is not available");
			}
			break;
		case R.id.signup_textview:

			if (Utils.isNetworkAvailable(context)) {
				// "reg" is set by result() after a successful login. When it is set, the main
				// screen opens over this one; otherwise registration opens and this screen
				// finishes.
				if (Utils.getSharedPreferences(this).getBoolean("reg", false)) {
					startActivity(new Intent(getApplicationContext(),
							AppmainActivity.class));
				}
				else
				{
					startActivity(new Intent(getApplicationContext(),RegisterActivity.class));
					finish();	
				}
			} else {
				Utils.showToast(context, "Network is not available");
			}
			break;
		default:
			break;
		}
	}

	private void readData() {
		mUserName = etName.getText().toString();
		mPassword = etPassword.getText().toString();
	}

	/**
	 * Reads and validates the fields, turns them into JSON through a LoginBean, and hands that
	 * JSON to WBSHandler with this activity as the callback target and a progress message.
	 */
	private void doAppLogin() {
		readData();
		if (validate()) {
			LoginBean objLoginBean = new LoginBean();
			objLoginBean.setUserId(mUserName);
			objLoginBean.setPassWord(mPassword);

			String jsonString = LoginJsonParser
					.getUserValidatingJsonObj(objLoginBean);
			WBSHandler.callService(this,
					"https://203.0.113.10/selvonix/webservices2/index.php/userregistration/login",
					jsonString, "Validating user...");
		}
	}


	/**
	 * Opens the Facebook session with login UI allowed; once the session is open, it fetches the
	 * user and records the session in mSession.
	 */
	private void doFBLogin() {
		try {
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(final Session session, SessionState state,
						Exception exception) {
					if (session.isOpened()) {

						LoginWithFB(session);
						LoginActivity.mSession=session;
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();}}
	private void LoginWithFB(final Session session) {
		// Asks for the basic_info and email read permissions, then sends the me request without
		// waiting for that grant.
		session.requestNewReadPermissions(new Session.NewPermissionsRequest(
				this, Arrays.asList("basic_info", "email")));
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {

						Utils.debugOut("result" + user);
						// The profile is saved only if this session is still the active one and a
						// user came back. An error response shows a toast on its own.
						if (session == Session.getActiveSession()) {
							if (user != null) {
								saveUserDetails(user);
							}
						}

						if (response.getError() != null) {
							Utils.showToast(LoginActivity.this,
									"Sorry unable to login");
						}
					}
				});
		request.executeAsync();
	}

	/**
	 * Checks the email before the password, so only the first empty field is reported; with both
	 * empty, only "Please enter E-mail ID" appears.
	 */
	private boolean validate() {
		boolean isSuccess = true;
		if (mUserName == null || mUserName.equals("")) {
			Utils.showToast(context, "Please enter E-mail ID");
			isSuccess = false;
		} else if (mPassword == null || mPassword.equals("")) {
			Utils.showToast(context, "Please enter Password");
			isSuccess = false;
		}
		return isSuccess;

	}

	/**
	 * Parses the login reply and, when a "User Details" array is present, stores the uid and
	 * profile from its first element. The login counts as valid if error_des contains
	 * "Successfully Loged in" or error_code equals the success code. On success it opens
	 * LoadingActivity, sets "reg" and finishes; otherwise it shows error_des or, failing that, the
	 * raw response.
	 */
	@Override
	public void result(String response, int code) {

		try {
			String errorCode = null;
			String errorDes = null;
			boolean isValidUser = false;
			if (response != null) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					if (response.contains("error_code")) {
						if (!jsonObj.isNull("error_code"))
							errorCode = jsonObj.getString("error_code");
						if (!jsonObj.isNull("error_des"))
							errorDes = jsonObj.getString("error_des");
					}
					if (!jsonObj.isNull("User Details")) {
						JSONObject userJsonObj = jsonObj.getJSONArray(
								"User Details").getJSONObject(0);
						RegisterJsonParser.setUid(userJsonObj, context);
						if (Constants.getUserProfile(context) != null) {							
							Constants.saveUserProfile(context,
									userJsonObj.getString("name"),
									userJsonObj.getString("email"),
									userJsonObj.getString("age"),
									userJsonObj.getString("sex"),
									userJsonObj.getString("weight"), "", "1",false,"0", true);
						}
					}

				} catch (JSONException e) {
					// After a parse failure the error fields stay null, so the check below also
					// fails and the raw response is shown as a second toast.
					if (response != null
							&& response.contains("ConnectionTimeout")) {
						Utils.showToast(context, response);
						e.printStackTrace();
					} else {
						Utils.showToast(this, "" + getText(R.string.server_error));
						e.printStackTrace();
					}
				}
				if ((errorDes != null && errorDes
						.contains("Successfully Loged in"))
						|| (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE))) {
					isValidUser = true;
				} else {
					isValidUser = false;

				}

			}
			// A null response also ends here with isValidUser false.
			if (isValidUser) {
				startActivity(new Intent(context, LoadingActivity.class));
				SharedPreferences.Editor edit = sharedpref.edit();
				edit.putBoolean("reg", true);
				edit.commit();
				finish();
			} else {
				if (errorDes != null)
					Utils.showToast(this, errorDes);
				else
					Utils.showToast(this, response);

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}

}
