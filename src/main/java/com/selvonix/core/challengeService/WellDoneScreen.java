/*
 * Shows the step count from the launching intent's "step" extra on the well-done layout, then
 * closes itself after five seconds by posting finish() to a Handler.
 */
package com.selvonix.core.challengeService;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.selvonix.R;

public class WellDoneScreen extends Activity {

	private String completed_steps;

	private static final long SPLASH_DISPLAY_LENGTH = 5000;
	private TextView total_steps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welldone);

		Bundle extras = new Bundle();
		extras = getIntent().getExtras();
		completed_steps = "";
		int steps = extras.getInt("step");
		// Appending the int to a string makes setText show the number as text instead of treating
		// it as a resource id.
		completed_steps = completed_steps + steps;

		total_steps = (TextView) findViewById(R.id.steps);
		total_steps.setText(completed_steps);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, SPLASH_DISPLAY_LENGTH);

	}
}
