/*
 * Splash screen: a background thread advances a ProgressWheel one step every 15 ms and posts a
 * percentage label to the UI thread. Once the step count passes 360, it deletes temp.jpg from
 * external storage, starts AppmainActivity and finishes.
 */
package com.selvonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

public class LoadingActivity extends Activity {
	TextView loading;
	private ProgressWheel pw;
	String img_path;
	/**
	 * True while the stepping thread runs; onCreate starts a thread only when it is false.
	 */
	protected boolean running;
	int progress = 0,count=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_screen);

		pw = (ProgressWheel) findViewById(R.id.pw_spinner);
		loading = (TextView) findViewById(R.id.loading_per);

		pw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		Runnable runner = new Runnable() {
			public void run() {

				running = true;

				// 361 steps of 15 ms each; the wheel range is 0 to 360. Leaving the screen ends them.
				while (progress < 361 && !isFinishing()) {
					pw.incrementProgress();
					// Copying the counter into a final local lets the posted runnable test the
					// value of this iteration; step 361 triggers the hand-off.
					final int step = ++progress;
					try {				
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (step > 360) {
									pw.setProgress(360);									
									File file = new File(Environment
											.getExternalStorageDirectory(),
											"temp.jpg");
									if (file.exists()) {
										file.delete();
									}
									Intent in = new Intent(
											getApplicationContext(),
											AppmainActivity.class);
									startActivity(in);
									finish();
								}

								// Example: progress 180 gives 180/360 × 100 = 50%.
								loading.setText(""
										+ Math.round(((float) progress / 360) * 100)
										+ "%");
							}
						});
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				running = false;

			}
		};

		if (!running) {
			pw.resetCount();
			Thread thread = new Thread(runner);
			thread.start();
		}

	}

}
