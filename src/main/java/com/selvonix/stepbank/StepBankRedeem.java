/*
 * Shows the user's step bank totals (questions, attempted, correct, wrong answers and steps) and
 * sends requests to redeem steps. With a network connection, onCreate calls
 * Constants.clearStepsRedeem and asks ServiceJsonParsers.userstepbank for the details. Without
 * one, it fills the screen from the step redeem preferences. Server replies arrive in result(),
 * keyed by a request code. Code 118 fills the screen and passes each record to
 * Constants.stepsRedeem. Code 116 confirms a redeem, after which the balance is lowered on screen
 * and in preferences. Back always starts a new StepBank screen.
 */
package com.selvonix.stepbank;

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

import com.selvonix.R;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceJsonParsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepBankRedeem extends Activity implements View.OnClickListener, IHTTPCallBack {
	
	private TextView header;
	private EditText edit_redeem;
	private Button button_redeem;
	private Typeface headerFont;
	private Typeface buttonFont;
	private TextView total;
	private TextView attempted, wrong, currect;
	private TextView steps;
	/**
	 * Holds the amount last sent for redeeming. result() subtracts it from the shown balance on
	 * code 116, so it must not change between the request and the reply.
	 */
	private String edit_steps;
	private TextView txt_total;
	private TextView txt_attempted, txt_wrong, txt_currect;
	private TextView txt_steps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem_steps);
		
		
		header=(TextView)findViewById(R.id.header);
		headerFont=Utils.getImpact(getAppContext());
		buttonFont=Utils.getBookAntiqua(getAppContext());
		header.setTypeface(headerFont);
		button_redeem=(Button)findViewById(R.id.button_redeem);
		edit_redeem=(EditText)findViewById(R.id.edit_redeem);
		total=(TextView)findViewById(R.id.total);
		attempted=(TextView)findViewById(R.id.attempt);
		currect=(TextView)findViewById(R.id.currect);
		wrong=(TextView)findViewById(R.id.wrong);
		steps=(TextView)findViewById(R.id.steps);
		total=(TextView)findViewById(R.id.total);
		txt_total = (TextView)findViewById(R.id.textView_ques);
		txt_attempted = (TextView)findViewById(R.id.textView_attempt);
		txt_currect  = (TextView)findViewById(R.id.textView_currect);
		txt_wrong  = (TextView)findViewById(R.id.textView_wrong);
		txt_steps  = (TextView)findViewById(R.id.textView_steps);
		
		txt_attempted.setTypeface(buttonFont);
		txt_wrong.setTypeface(buttonFont);
		txt_currect.setTypeface(buttonFont);
		txt_steps.setTypeface(buttonFont);
		txt_total.setTypeface(buttonFont);
		button_redeem.setTypeface(buttonFont);
		edit_redeem.setTypeface(buttonFont);
		button_redeem.setOnClickListener(this);
		
		// Online path: the totals appear only when result() receives code 118.
		if(Utils.isNetworkAvailable(StepBankRedeem.this))
		{
			Constants.clearStepsRedeem(StepBankRedeem.this);
			ServiceJsonParsers.userstepbank(StepBankRedeem.this);
		}
		else
		{
			// Offline path: each key defaults to "0". An id of "0" is taken to mean that no record
			// was stored, so an alert asks for a connection instead of showing zeros.
			UserStepBankBean  stepbankbean=new UserStepBankBean();
			SharedPreferences prefs=Utils.getStepRedeemPreferences(StepBankRedeem.this);
			stepbankbean.setId(prefs.getString("id", "0"));
			stepbankbean.setSteps(prefs.getString("steps", "0"));
			stepbankbean.setNo_of_attempted_question(prefs.getString("no_of_attempted_question", "0"));
			stepbankbean.setNo_of_currect_answers(prefs.getString("no_of_currect_answers", "0"));
			stepbankbean.setNo_of_wrong_answers(prefs.getString("no_of_wrong_answers", "0"));
			stepbankbean.setTotal_questions(prefs.getString("total_questions", "0"));
			if(!(stepbankbean.getId().equals("0")))
				setRedeem(stepbankbean);
			else
				Utils.showAlert(StepBankRedeem.this, "Please connect to internet", true);
				
		}
	}
	
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_redeem:
				// The network is checked before the input, so offline taps get the alert even when
				// the amount is valid.
				if(Utils.isNetworkAvailable(StepBankRedeem.this))
				{
					edit_steps=edit_redeem.getText().toString();
					// Only nonzero multiples of 100 pass: "300" passes, while "250" and "0" do
					// not. Text that is not a whole number in int range gets the same toast.
					try {
						if(edit_steps != null && !edit_steps.equals("") && !edit_steps.equals("0") && Integer.parseInt(edit_steps) % 100 == 0)
						{
							ServiceJsonParsers.redeemSteps(StepBankRedeem.this, edit_steps);
						}else
							Utils.showToast(getAppContext(), "Enter multiples of hundred");
					} catch (NumberFormatException e) {
						Utils.showToast(getAppContext(), "Enter multiples of hundred");
					}
					
				}else
					Utils.showAlert(StepBankRedeem.this, "Please connect to internet", true);
				
				break;

			default:
				break;
			}
	}

	@Override
	public void result(String response, int code) {

	 // Both values stay null when the reply has no such keys.
	 String errorCode = null;
	 String errorDes = null;
		try {
			// A reply that isn't a JSON object throws here and reaches the outer catch. That catch
			// shows a timeout toast and closes the screen, whatever the request code.
			JSONObject jsonObj = new JSONObject(response);
			if (response.contains("error_code")) {
				if (!jsonObj.isNull("error_code")) {
					errorCode = jsonObj.getString("error_code");
				}
				if (!jsonObj.isNull("error_des")) {
					errorDes = jsonObj.getString("error_des");
				}
			}
			
			
			// 116: redeem steps response
			if(response != null && 116 == code)
			{
				try {
					if (!jsonObj.isNull("error_code")) {
						errorCode = jsonObj.getString("error_code");
					}
		
					if (!jsonObj.isNull("error_des")) {
						errorDes = jsonObj.getString("error_des");
					}
					if(errorCode.equals(Constants.SUCCESS_CODE))
					{
						if (!jsonObj.isNull("error_des")) {
							// new_target goes to Utils.reduceSteps, and the input box is cleared
							// before the balance is recomputed from the shown steps text.
							String target = jsonObj.getString("new_target");
							Utils.reduceSteps(StepBankRedeem.this, target);
							edit_redeem.setText("");
							// The shown balance minus the redeemed amount, e.g. 1500 - 300 = 1200.
							// It is also kept under "steps" in the step redeem preferences for the offline view.
							int current_steps = Integer.parseInt(steps.getText().toString()) - Integer.parseInt(edit_steps);
							steps.setText(""+current_steps);
							
							SharedPreferences sp = Utils.getStepRedeemPreferences(StepBankRedeem.this);
							SharedPreferences.Editor edit = sp.edit();
							// commit writes synchronously, so the new balance is stored before the
							// next offline open reads it.
							edit.putString("steps", ""+current_steps);
							edit.commit();
						}
					}
					else
					{
						// Any code other than SUCCESS_CODE shows the server's error_des in an
						// alert, and the balance is left unchanged.
						Utils.showAlert(StepBankRedeem.this, errorDes, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// 118: step bank details response
			else if(response != null && 118 == code)
			{
				try {
					
					// Missing or null keys leave the matching bean fields null. setRedeem runs for
					// every element, so the screen ends up showing the last element of details.
					JSONArray objJsonArray = jsonObj.getJSONArray("details");
					
					for (int i=0;i<objJsonArray.length();i++)
						{
						UserStepBankBean  stepbankbean=new UserStepBankBean();
						JSONObject UserStepBankJsonObj = objJsonArray.getJSONObject(i);
						if (!UserStepBankJsonObj.isNull("id")) {
							stepbankbean.setId(UserStepBankJsonObj.getString("id"));
						}
						if (!UserStepBankJsonObj.isNull("no_of_wrong_answers")) {
							stepbankbean.setNo_of_wrong_answers(UserStepBankJsonObj.getString("no_of_wrong_answers"));
						}
						if (!UserStepBankJsonObj.isNull("no_of_attempted_question")) {
							stepbankbean.setNo_of_attempted_question(UserStepBankJsonObj.getString("no_of_attempted_question"));
						}
						if (!UserStepBankJsonObj.isNull("no_of_currect_answers")) {
							stepbankbean.setNo_of_currect_answers(UserStepBankJsonObj.getString("no_of_currect_answers"));
						}
						
						if (!UserStepBankJsonObj.isNull("steps")) {
							stepbankbean.setSteps(UserStepBankJsonObj.getString("steps"));
						}
						
						if (!UserStepBankJsonObj.isNull("total_questions")) {
							stepbankbean.setTotal_questions(UserStepBankJsonObj.getString("total_questions"));
						}
						
						setRedeem(stepbankbean);
						// Each record is handed on after it is displayed, so a later offline open
						// can show it.
						Constants.stepsRedeem(StepBankRedeem.this,stepbankbean);
						}
						
							
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			e1.printStackTrace();
			Utils.showToast(StepBankRedeem.this, "Connection time out,Please try again later");
			finish();
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}
	
	@Override
	public void onBackPressed() {
		Intent in=new Intent(StepBankRedeem.this,StepBank.class);
		startActivity(in);
		finish();
	}
	
	
	/**
	 * Copies the five counts into their views as given. Any exception is caught and only printed,
	 * so the screen may keep its earlier values.
	 */
	private void setRedeem(UserStepBankBean  stepbankbean) {
		try {
			
			total.setText(stepbankbean.getTotal_questions());
			attempted.setText(stepbankbean.getNo_of_attempted_question());
			currect.setText(stepbankbean.getNo_of_currect_answers());
			wrong.setText(stepbankbean.getNo_of_wrong_answers());
			steps.setText(stepbankbean.getSteps());
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	
}
