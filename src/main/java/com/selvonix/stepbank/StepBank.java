/*
 * Shows the step bank entry screen, styling its header with one typeface and its text and buttons
 * with another. Taps on three labels are routed by view id in onClick: one opens StepBankQuiz and
 * keeps this screen open, one opens StepBankRedeem and then closes this screen, and one only
 * closes it.
 */
package com.selvonix.stepbank;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvonix.R;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;

public class StepBank extends Activity implements View.OnClickListener{
	
	
	private SharedPreferences challengepref;
	private TextView header;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView yes;
	private TextView redeem;
	private TextView no_thanks;
	/**
	 * Set in onCreate from the CURRENT_RUNNING_CHALLENGE preference, falling back to 0 when
	 * nothing is stored.
	 */
	private int ctype;
	private Typeface headerFont;
	private Typeface buttonFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stepbank);
		challengepref = Utils.getSharedPreferences(this);
		ctype=challengepref.getInt(Constants.CURRENT_RUNNING_CHALLENGE, 0);
		
		text1=(TextView)findViewById(R.id.text1);
		text2=(TextView)findViewById(R.id.text2);
		text3=(TextView)findViewById(R.id.text3);
		yes=(TextView)findViewById(R.id.yes_textview);
		redeem=(TextView)findViewById(R.id.redeem_textview);
		no_thanks=(TextView)findViewById(R.id.no_thanks);
		header=(TextView)findViewById(R.id.header);
		// The fonts are loaded through the application context.
		headerFont=Utils.getImpact(getApplicationContext());
		buttonFont=Utils.getBookAntiqua(getApplicationContext());
		header.setTypeface(headerFont);
		text1.setTypeface(buttonFont);
		text2.setTypeface(buttonFont);
		text3.setTypeface(buttonFont);
		yes.setTypeface(buttonFont);
		redeem.setTypeface(buttonFont);
		no_thanks.setTypeface(buttonFont);
		// Each of the three labels reports to this activity, so onClick has to tell them apart by
		// view id.
		yes.setOnClickListener(this);
		redeem.setOnClickListener(this);
		no_thanks.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This case breaks instead of finishing, so this screen stays beneath the quiz and back
		// returns to it.
		case R.id.yes_textview:
			Intent in=new Intent(getApplicationContext(),StepBankQuiz.class);
			startActivity(in);
			break;
			
		case R.id.redeem_textview:
			Intent in1=new Intent(getApplicationContext(),StepBankRedeem.class);
			startActivity(in1);
			// falls through: this screen closes once the redeem screen opens
			
		case R.id.no_thanks:
			// The redeem case falls through to this call, so both the redeem and no-thanks labels
			// close this screen.
			finish();
		}
	}
}
