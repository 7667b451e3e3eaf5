/*
 * Collects an email address and posts it, as JSON built by LoginJsonParser, to the forget-password
 * service with request code 109. The reply arrives through result(). An error_des containing
 * "Email Existed" is treated as success: the user is told details were sent and is returned to
 * LoginWithEmail. Any other error_des is shown as it is. Back also returns to the login screen.
 */
package com.selvonix.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvonix.R;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.jsonparser.LoginJsonParser;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceHandler;

import org.json.JSONObject;

public class ForgotPassWord extends Activity implements IHTTPCallBack,View.OnClickListener{

	EditText emailId;
	Button submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		
		emailId = (EditText)findViewById(R.id.email);
		submit = (Button)findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			String email=emailId.getText().toString();
			// Only an exactly empty string is rejected, so input made of spaces still goes to the
			// service. The break leaves the switch without sending a request.
			if(email!=null && email.equals("")){
				Utils.showToast(getApplicationContext(), "Please enter email id");
				
				break;
			}
			if(Utils.isNetworkAvailable(this)){
				String jsonString=LoginJsonParser.getForgotPWDJsonObj(email);
				ServiceHandler.callService(ForgotPassWord.this,
						"https://203.0.113.10/selvonix/webservices2/index.php/userregistration/forgetPassword", jsonString,
						"Validating user...", 109);
			}else{
				Utils.showToast(this, "Network is not available");
			}
			break;


		default:
			break;


		}
	}
	@Override
	public void result(String response, int code) {
		String error_des = null;
		if(response!=null){
			try {

				JSONObject jsonObj = new JSONObject(response);
				// A reply without the text "error_code" produces no toast or navigation, and a
				// parse failure is only printed by the catch below.
				if (response != null && response.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						jsonObj.getString("error_code");
					if (!jsonObj.isNull("error_des"))
						error_des = jsonObj.getString("error_des");

					// The service signals a successful reset with an error_des containing "Email
					// Existed", and only that case moves the user back to LoginWithEmail.
					if(error_des!=null && error_des.contains("Email Existed")){
						Utils.showToast(this, "Details sent to your email");
						startActivity(new Intent(getAppContext(), LoginWithEmail.class));
						finish();

					}else{
						Utils.showToast(this, error_des);

					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, LoginWithEmail.class));
		finish();
	}
}
