/*
 * Static information screen for the daily challenge, opened from the sixth row of the selection
 * screen. It reuses the about-us layout. It swaps in the registration background, the daily
 * challenge text in white and the header title, with the Impact font on the header and Book
 * Antiqua on the body.
 */
package com.pritara.daily;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvonix.R;
import com.selvonix.utils.Utils;

public class AboutDailyChallenge extends Activity{
	private TextView about,header;
	private Typeface headerFont,buttonFont;
	private LinearLayout layout_main;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		about=(TextView)findViewById(R.id.about_us);
		header=(TextView)findViewById(R.id.header);
		layout_main=(LinearLayout)findViewById(R.id.layout_main);
		layout_main.setBackgroundResource(R.drawable.registration);
		about.setText(R.string.about_daily);
		about.setTextColor(getResources().getColor(R.color.white));
		headerFont=Utils.getImpact(this);
		buttonFont=Utils.getBookAntiqua(this);
		header.setTypeface(headerFont);
		header.setText("DAILY CHALLENGE");
		about.setTypeface(buttonFont);

	}
}
