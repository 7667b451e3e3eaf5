/*
 * Runs a timed three-choice quiz over questions cached in the local database, where the user picks
 * A, B or C on a spinner and presses ok or lets the 90-second countdown expire. Progress is kept
 * in shared preferences and updated after every answer: comma-joined answered question ids,
 * correct and wrong counts, set number and accumulated steps. That progress is sent through
 * ServiceJsonParsers.getStepBankQues, and the server reply arrives in result(). The field count
 * indexes the shown question and temp_count marks the last one. displayQuestions either shows the
 * next question or, once the list is exhausted, deletes answered rows and requests a new set.
 */
package com.selvonix.stepbank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvonix.R;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.gifimage.GifAnimationDrawable;
import com.selvonix.gifimage.GifMovieView;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceJsonParsers;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing IHTTPCallBack lets ServiceJsonParsers deliver server replies to result() and obtain
 * a Context through getAppContext().
 */
public class StepBankQuiz extends Activity implements IHTTPCallBack,
		AdapterView.OnItemSelectedListener {

	private GifMovieView gif1;
	private ImageView img;
	Spinner optionSpinner;
	/**
	 * The selected letter is compared case-insensitively with each question's answer string in
	 * getResult and checkAnsweredQuestions.
	 */
	private String[] state = { "A", "B", "C" };
	private TextView textViewTime;
	private TextView ok;
	/**
	 * Built once in onCreate and restarted from the full 90 seconds by updateQuestions for every
	 * question shown.
	 */
	private CounterClass timer;
	private TextView ans_status;
	/**
	 * Set once a server alert has been shown, after which a back press closes the activity without
	 * offering to submit.
	 */
	private boolean isPopupVisible = false;
	/**
	 * Index into listQuestions of the question on screen; win and lose advance it, and
	 * displayQuestions resets it to 0 when the list runs out.
	 */
	private int count = 0;
	/**
	 * Index of the last question; when count equals it, a full-screen animation and a 2000 ms
	 * delay are used instead of 1000 ms.
	 */
	private int temp_count = 0;
	Random randomNumber;
	/**
	 * Chooses which of four win or loss animations plays; it is redrawn after every answer.
	 */
	int number = 0;
	public static ArrayList<StepBankQues> stepBankQuesBeans = new ArrayList<StepBankQues>();
	private ArrayList<StepBankQues> listQuestions = new ArrayList<StepBankQues>();
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor edit;
	/**
	 * qid_pref, currect_ans, wrong_ans and set_no_pref hold the preference values sent with each
	 * request and are refreshed by updatePref.
	 */
	private String qid_pref;
	private int currect_ans;
	private int wrong_ans;
	private String set_no_pref;
	private int ques_no = 0;
	private TextView ques_id;
	private TextView ques;
	private TextView txt_a;
	private TextView txt_b;
	private TextView txt_c;
	private TextView submit;
	private static SelvoNixDB db;
	private TextView steps_gained;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stepbank_ques);

		TextView header = (TextView) findViewById(R.id.textView1);
		Typeface headerFont = Utils.getImpact(getAppContext());
		header.setTypeface(headerFont);

		textViewTime = (TextView) findViewById(R.id.timer);
		ok = (TextView) findViewById(R.id.ok);
		ans_status = (TextView) findViewById(R.id.ans_status);
		ques = (TextView) findViewById(R.id.question);
		txt_a = (TextView) findViewById(R.id.textView_a);
		txt_b = (TextView) findViewById(R.id.textView_b);
		txt_c = (TextView) findViewById(R.id.textView_c);
		submit = (TextView) findViewById(R.id.submit);

		gif1 = (GifMovieView) findViewById(R.id.gif1);
		img = (ImageView) findViewById(R.id.imageView1);

		ques_id = (TextView) findViewById(R.id.qid);

		steps_gained = (TextView) findViewById(R.id.step_gain);

		randomNumber = new Random();
		// nextInt(4) yields 0 to 3, one value per case in the animation switches.
		number = randomNumber.nextInt(4);

		try {

			// Getting shared preffrrence
			sharedPreferences = Utils.getSharedPreferences(this);
			// Defaults apply when keys are absent; a q_id of "0" means no answered ids, which
			// updateStepBankPref treats the same as an empty string.
			ques_no = sharedPreferences.getInt("q_no", 1);
			qid_pref = sharedPreferences.getString("q_id", "0");
			currect_ans = sharedPreferences.getInt("no_of_currect_answers", 0);
			wrong_ans = sharedPreferences.getInt("no_of_wrong_answers", 0);
			set_no_pref = sharedPreferences.getString("set_no", "1");

			steps_gained.setText(sharedPreferences.getInt("steps", 0) + "");

		} catch (Exception e) {
			// If reading preferences throws, every progress key, including steps, is overwritten
			// with starting values.
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putInt("q_no", 1);
			edit.putString("q_id", "0");
			edit.putInt("no_of_currect_answers", 0);
			edit.putInt("no_of_wrong_answers", 0);
			edit.putString("set_no", "0");
			edit.putInt("steps", 0);
			edit.commit();
		}

		// Stops the clock, reloads the stored progress into the fields and sends it; result()
		// handles the reply, and on the success description it deletes answered rows and closes.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// End current question
				timer.cancel();
				updatePref();
				ServiceJsonParsers.getStepBankQues(StepBankQuiz.this,
						qid_pref, currect_ans + "", wrong_ans + "", set_no_pref,
						"0");
			}
		});

		textViewTime.setText("00:01:30");
		// 90000 ms with 1000 ms ticks matches the 00:01:30 label; it must exist before
		// displayQuestions runs, because updateQuestions starts it.
		timer = new CounterClass(90000, 1000);

		optionSpinner = (Spinner) findViewById(R.id.osversions);

		// State Spinner
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, state);
		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		optionSpinner.setAdapter(adapter_state);
		optionSpinner.setOnItemSelectedListener(this);

		db = SelvoNixDB.getDbInstance(getAppContext());

		listQuestions = db.getStepBankQuestions();

		if (listQuestions.size() > 0) {

			// With 5 cached rows, temp_count is 4, so the fifth question gets the long animation.
			temp_count = listQuestions.size() - 1; // For displaying loose and
			// win images for last question
			int count = 0;
			listQuestions.get(0).getQID();
			// Rows without a question id are deleted; if any were removed, the list and temp_count
			// are rebuilt from the remaining rows so indexes stay aligned.
			for (int i = 0; i < listQuestions.size(); i++) {
				if (listQuestions.get(i).getQID() == null) {
					count++;
					db.deleteStepBankQuestionWithID(listQuestions.get(i).getId());
				}
			}

			if (count > 0) {
				listQuestions.clear();
				listQuestions = db.getStepBankQuestions();
				temp_count = listQuestions.size() - 1;
			}

			if (listQuestions.size() > 0) {
				displayQuestions();
			} else {
				// No usable cached questions remain, so a set is requested when online; otherwise
				// the activity closes after a toast.
				if (Utils.isNetworkAvailable(this)) {
					ServiceJsonParsers.getStepBankQues(this, qid_pref,
							currect_ans + "", wrong_ans + "", set_no_pref, "1");
				} else {
					Utils.showToast(this,
							"Please enable internet to fetch questions");
					finish();
				}
			}

		} else {
			if (Utils.isNetworkAvailable(this)) {
				ServiceJsonParsers.getStepBankQues(this, qid_pref,
						currect_ans + "", wrong_ans + "", set_no_pref, "1");
			} else {
				Utils.showToast(this,
						"Please enable internet to fetch questions");
				finish();
			}
		}

	}

	/**
	 * The chosen option is read straight from the spinner when an answer is judged, so this
	 * listener keeps nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		optionSpinner.setSelection(position);
		String selState = (String) optionSpinner.getSelectedItem();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Handles only non-null replies with urlCode 115. The branches are checked in order: the
	 * success description, the set-completed description, the daily-limit message, then a question
	 * array. Any exception, such as malformed JSON, shows a toast and closes the activity.
	 */
	@Override
	public void result(String result, int urlCode) {
		try {
			String err_code = null, errorDes = null;
			if (result != null && urlCode == 115) {

				JSONObject jsonObj = new JSONObject(result);
				// Error fields are read only when the text contains "error_code"; otherwise
				// errorDes stays null and only the question branch can match.
				if (result.contains("error_code")) {
					if (!jsonObj.isNull("error_code")) {
						err_code = jsonObj.getString("error_code");
					}
					if (!jsonObj.isNull("error_des")) {
						errorDes = jsonObj.getString("error_des");
					}

				}

				// Calling equals on the constant keeps this test working when errorDes is null.
				if (Constants.STEP_BANK_STEPS_SUCCESS.equals(errorDes)) {

					// The ids are re-read from preferences so every question answered in this set
					// is deleted, not just the ones captured earlier.
					qid_pref = sharedPreferences.getString("q_id", "0");
					deleteQuestions(qid_pref);
					clearStepBankPref(false);
					finish();

				} else if (errorDes != null
						&& errorDes.contains(Constants.STEP_BANK_QUES_COMPLETED)) {
					deleteQuestions(qid_pref);
					// Passing true also zeroes the accumulated steps, unlike the other reset
					// paths.
					clearStepBankPref(true);
					isPopupVisible = true;
					edit = sharedPreferences.edit();
					edit.putInt("q_no", 1);
					edit.commit();
					Utils.showAlert(getAppContext(), errorDes, true);

				} else if (errorDes != null
						&& errorDes
								.contains("Sorry you can not attempt more than 50 Questions per a day")) {
					isPopupVisible = true;
					Utils.showAlert(getAppContext(), errorDes, true);

				} else if (!jsonObj.isNull("question")) {

					// Delete old queastions and update prefrrence
					qid_pref = sharedPreferences.getString("q_id", "0");
					// A stored "0" means nothing has been answered; otherwise the answered rows
					// are deleted and the counts reset, keeping steps, before the new set is
					// stored.
					if (!qid_pref.equals("0")) {
						deleteQuestions(qid_pref);
						clearStepBankPref(false);
					}

					JSONArray objJsonArray = jsonObj.getJSONArray("question");
					// Each element becomes a StepBankQues whose absent or null fields stay unset;
					// the database insert or update decides how repeated ids are stored.
					for (int i = 0; i < objJsonArray.length(); i++) {
						StepBankQues quesBean = new StepBankQues();

						JSONObject StepBankQuesJsonObj = objJsonArray
								.getJSONObject(i);

						if (!StepBankQuesJsonObj.isNull("answer")) {
							quesBean.setANSWER(StepBankQuesJsonObj
									.getString("answer"));
						}
						if (!StepBankQuesJsonObj.isNull("A")) {
							quesBean.setOptionA(StepBankQuesJsonObj
									.getString("A"));
						}
						if (!StepBankQuesJsonObj.isNull("B")) {
							quesBean.setOptionB(StepBankQuesJsonObj
									.getString("B"));
						}
						if (!StepBankQuesJsonObj.isNull("C")) {
							quesBean.setOptionC(StepBankQuesJsonObj
									.getString("C"));
						}
						if (!StepBankQuesJsonObj.isNull("q_id")) {
							quesBean.setQID(StepBankQuesJsonObj
									.getString("q_id"));
						}

						if (!StepBankQuesJsonObj.isNull("question")) {
							quesBean.setQUESTION(StepBankQuesJsonObj
									.getString("question"));
						}
						if (!StepBankQuesJsonObj.isNull("set_no")) {
							quesBean.setSETNo(StepBankQuesJsonObj
									.getString("set_no"));
						}
						if (!StepBankQuesJsonObj.isNull("steps")) {
							quesBean.setSTEPS(StepBankQuesJsonObj
									.getString("steps"));
						}
						if (!StepBankQuesJsonObj.isNull("total_steps")) {
							quesBean.setTOTAL_STEPS(StepBankQuesJsonObj
									.getString("total_steps"));
						}

						db.insertOrUpdateStepBank(quesBean);
					}

					// The list is reloaded from the database rather than built from the array, so
					// its order and contents are whatever the table now holds.
					listQuestions = db.getStepBankQuestions();
					temp_count = listQuestions.size() - 1; // For displaying
															// loose and win
															// images for last
															// question
					displayQuestions();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(this, "Connection time out,Please try again later");
			finish();
		}
	}

	/**
	 * Shows listQuestions[count] and persists the next question number, or, past the end, finishes
	 * the set and requests another.
	 */
	private void displayQuestions() {
		try {

			// Resetting the spinner to A means a timeout judges A unless the user changed it.
			if (count < listQuestions.size()) {
				optionSpinner.setSelection(0);
				updateQuestions(count);
				// If q_no was 3, updateQuestions showed "3)" and 4 is stored for the next
				// question.
				ques_no = ques_no + 1;
				edit = sharedPreferences.edit();
				edit.putInt("q_no", ques_no);
				edit.commit();

			} else {
				count = 0;

				// Delete old queastions and update prefrrence
				qid_pref = sharedPreferences.getString("q_id", "0");
				deleteQuestions(qid_pref);
				listQuestions.clear();
				// updatePref must copy the totals into the fields before clearStepBankPref wipes
				// them, because the request sends those copies.
				if (Utils.isNetworkAvailable(this)) {
					// Load new questions
					updatePref();

					// Pause loosing symbol
					gif1.setPaused(true);

					// Loading new set
					ServiceJsonParsers.getStepBankQues(this, qid_pref,
							currect_ans + "", wrong_ans + "", set_no_pref, "1");

					// Clear Steb Bank full question set completed prefrences
					clearStepBankPref(false);
				} else {
					Utils.showToast(this,
							"Please enable internet to fetch new set of questions");
					finish();
				}

			}
			// The ok listener is reattached on each call and always judges the question indexed by
			// count.
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					getResult();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the selection with the stored answer, stops the timer, hides ok and shows the
	 * verdict. After a delay, win or lose records the result and advances. The timer's onFinish
	 * also calls this, so an expired question is judged on whatever is selected.
	 */
	protected void getResult() {
		try {

			String ans = optionSpinner.getSelectedItem().toString();
			if (ans.equalsIgnoreCase(listQuestions.get(count).getANSWER())) {
				timer.cancel();
				ok.setVisibility(View.GONE);
				ans_status.setVisibility(View.VISIBLE);
				ans_status.setText("CORRECT ANSWER");
				ans_status.setTextColor(Color.parseColor("#F4F80C"));

				// For the last question a random animation replaces the static image, and the
				// verdict stays up for 2000 ms.
				if (count == temp_count) {
					img.setVisibility(View.GONE);
					gif1.setVisibility(View.VISIBLE);
					gif1.setPaused(false);

					// Win symbol
					switch (number) {
					case 0:
						gif1.setMovieResource(R.raw.win_one);
						break;
					case 1:
						gif1.setMovieResource(R.raw.win_two);
						break;
					case 2:
						gif1.setMovieResource(R.raw.win_tree);
						break;
					case 3:
						gif1.setMovieResource(R.raw.win_four);
						break;

					default:
						gif1.setMovieResource(R.raw.win_one);
						break;
					}

					win(2000);
				} else {
					win(1000);
				}

			} else {
				// A wrong answer adds no steps, so this only refreshes the displayed total.
				steps_gained.setText(sharedPreferences.getInt("steps", 0) + "");
				timer.cancel();
				ok.setVisibility(View.GONE);
				ans_status.setVisibility(View.VISIBLE);
				ans_status.setText("WRONG ANSWER");
				ans_status.setTextColor(Color.parseColor("#FE0002"));

				if (count == temp_count) {
					img.setVisibility(View.GONE);
					gif1.setVisibility(View.VISIBLE);
					gif1.setPaused(false);

					// Loss symbol
					switch (number) {
					case 0:
						gif1.setMovieResource(R.raw.loss_one);
						break;
					case 1:
						gif1.setMovieResource(R.raw.loss_two);
						break;
					case 2:
						gif1.setMovieResource(R.raw.loss_three);
						break;
					case 3:
						gif1.setMovieResource(R.raw.loss_four);
						break;

					default:
						gif1.setMovieResource(R.raw.loss_one);
						break;
					}

					lose(2000);
				} else {
					lose(1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After the delay it records a correct answer, worth the question's steps parsed as an
	 * integer. For example, 40 stored steps plus a question's "10" gives 50. It then advances
	 * count and shows the next question. If the steps text is not numeric, parseInt throws, the
	 * exception is caught, and count does not advance.
	 */
	protected void win(long timeInMilliSec) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					number = randomNumber.nextInt(4);
					ok.setVisibility(View.VISIBLE);
					ans_status.setVisibility(View.GONE);
					gif1.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);

					// Update steps in prefrrence
					updateStepBankPref(listQuestions.get(count).getQID(), 1, 0,
							listQuestions.get(count).getSETNo(),
							Integer.parseInt(listQuestions.get(count)
									.getSTEPS()));
					steps_gained.setText(sharedPreferences.getInt("steps", 0)
							+ "");
					count++;
					displayQuestions();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, timeInMilliSec);
	}

	/**
	 * Same as win, but it records one wrong answer with zero steps and leaves the steps display
	 * unchanged.
	 */
	protected void lose(long timeInMilliSec) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					number = randomNumber.nextInt(4);
					ok.setVisibility(View.VISIBLE);
					ans_status.setVisibility(View.GONE);
					gif1.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);

					// Update steps in prefrrence
					updateStepBankPref(listQuestions.get(count).getQID(), 0, 1,
							listQuestions.get(count).getSETNo(), 0);
					count++;
					displayQuestions();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, timeInMilliSec);
	}

	@Override
	public Context getAppContext() {
		return this;
	}

	/**
	 * Appends qid to the comma list in q_id, or replaces it when the stored value is "" or "0". It
	 * adds the increments to the stored counts and steps and overwrites set_no. For example,
	 * "12,15" plus qid "18" with correct_ans 1 and steps 10 gives "12,15,18", one more correct
	 * answer and 10 more steps. The parameters and locals shadow the same-named fields, so the
	 * fields change only through updatePref.
	 */
	private void updateStepBankPref(String qid, int correct_ans,
			int wrong_ans, String set_no, int steps) {
		try {
			String my_qid = sharedPreferences.getString("q_id", "");
			if (my_qid.equals("") || my_qid.equals("0")) {
			} else {
				qid = sharedPreferences.getString("q_id", "") + "," + qid;
			}

			// Get No currect and wrong queastions existing
			int currect_ans = sharedPreferences.getInt("no_of_currect_answers",
					0);
			int wrong_answers = sharedPreferences.getInt("no_of_wrong_answers",
					0);
			int sharedPreference_steps = sharedPreferences.getInt("steps", 0);

			// Updating queastions id,wrong and currect answers
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("q_id", qid);
			edit.putInt("no_of_currect_answers", currect_ans + correct_ans);
			edit.putInt("no_of_wrong_answers", wrong_answers + wrong_ans);
			edit.putString("set_no", set_no);
			edit.putInt("steps", sharedPreference_steps + steps);
			edit.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteQuestions(String qid_pref) {
		try {

			// Each comma-separated id is deleted in turn, so "0" leads to one delete call for id
			// "0".
			String[] sepQid = qid_pref.split(",");
			for (int i = 0; i < sepQid.length; i++) {
				db.deleteStepBankQuestion(sepQid[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads q_no before displayQuestions increments it, so the label shows the current number, and
	 * restarts the countdown from 90 seconds.
	 */
	private void updateQuestions(int count) {

		ques.setText(listQuestions.get(count).getQUESTION());
		txt_a.setText("A)" + listQuestions.get(count).getOptionA());
		txt_b.setText("B)" + listQuestions.get(count).getOptionB());
		txt_c.setText("C)" + listQuestions.get(count).getOptionC());
		ques_no = sharedPreferences.getInt("q_no", 1);
		ques_id.setText(ques_no + ")");
		timer.start();
	}

	/**
	 * Resets answered ids to "0", the counts to 0 and the set number to "1"; steps are zeroed only
	 * when the whole bank is reported complete.
	 */
	private void clearStepBankPref(boolean isAllStepBankCompleted) {

		try {
			// Updating queastions id and wrong and currect answers
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("q_id", "0");
			edit.putInt("no_of_currect_answers", 0);
			edit.putInt("no_of_wrong_answers", 0);
			edit.putString("set_no", "1");

			if (isAllStepBankCompleted) {
				edit.putInt("steps", 0);
			}

			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops onFinish from calling getResult after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Until an alert has been shown, an online user is offered a submit dialog. Offline, the
		// current question is recorded as answered, its rows are deleted and the activity closes,
		// leaving the progress keys in preferences.
		if (!isPopupVisible) {

			if (Utils.isNetworkAvailable(this)) {
				showOptPopup();
			} else {
				checkAnsweredQuestions();

				// Delete old queastions
				qid_pref = sharedPreferences.getString("q_id", "0");
				deleteQuestions(qid_pref);
				finish();
			}

		} else {
			finish();
		}

	}

	/**
	 * OK records the question on screen as answered, reloads the totals and sends them, and
	 * result() then handles the reply. Cancel only dismisses the dialog, so the countdown keeps
	 * running.
	 */
	public void showOptPopup() {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_alert);
			// Sets the dialog to the full screen width.
			dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;// set
																					// screen
																					// width
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(
					new android.graphics.drawable.ColorDrawable(
							android.graphics.Color.TRANSPARENT));
			dialog.show();
			TextView popup_steps = (TextView) dialog.findViewById(R.id.tvError);

			Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
			Button select = (Button) dialog.findViewById(R.id.btnOk);

			cancel.setVisibility(View.VISIBLE);

			popup_steps
					.setText("Do you want to Submit your current score? Click Ok to continue");
			select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkAnsweredQuestions();

					qid_pref = sharedPreferences.getString("q_id", "0");
					currect_ans = sharedPreferences.getInt(
							"no_of_currect_answers", 0);
					wrong_ans = sharedPreferences.getInt(
							"no_of_wrong_answers", 0);
					set_no_pref = sharedPreferences.getString("set_no", "1");

					ServiceJsonParsers.getStepBankQues(StepBankQuiz.this,
							qid_pref, currect_ans + "", wrong_ans + "",
							set_no_pref, "0");

					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Copies stored progress into the fields that requests send.
	 */
	private void updatePref() {
		qid_pref = sharedPreferences.getString("q_id", "0");
		currect_ans = sharedPreferences.getInt("no_of_currect_answers", 0);
		wrong_ans = sharedPreferences.getInt("no_of_wrong_answers", 0);
		set_no_pref = sharedPreferences.getString("set_no", "1");
	}

	/**
	 * Records the question on screen with the current selection, using the same increments as win
	 * and lose, but without a delay or advancing count.
	 */
	private void checkAnsweredQuestions() {
		try {
			timer.cancel();
			String ans = optionSpinner.getSelectedItem().toString();
			if (ans.equalsIgnoreCase(listQuestions.get(count).getANSWER())) {
				updateStepBankPref(listQuestions.get(count).getQID(), 1, 0,
						listQuestions.get(count).getSETNo(),
						(Integer.parseInt(listQuestions.get(count).getSTEPS())));

			} else {
				updateStepBankPref(listQuestions.get(count).getQID(), 0, 1,
						listQuestions.get(count).getSETNo(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the most recently built drawable from the thumbnail methods.
	 */
	private GifAnimationDrawable little;

	/**
	 * Builds a one-shot animation from the raw resource chosen by number and sets it on img;
	 * values outside 0 to 3 fall back to win_one.
	 */
	private void getGifWinThumbnail(int number) {
		try {
			// Win symbol
			switch (number) {
			case 0:
				little = new GifAnimationDrawable(getResources()
						.openRawResource(R.raw.win_one));
				little.setOneShot(true);
				img.setImageDrawable(little);
				break;
			case 1:
				little = new GifAnimationDrawable(getResources()
						.openRawResource(R.raw.win_two));
				little.setOneShot(true);
				img.setImageDrawable(little);
				break;
			case 2:
				little = new GifAnimationDrawable(getResources()
						.openRawResource(R.raw.win_tree));
				little.setOneShot(true);
				img.setImageDrawable(little);
				break;
			case 3:
				little = new GifAnimationDrawable(getResources()
						.openRawResource(R.raw.win_four));
				little.setOneShot(true);
				img.setImageDrawable(little);
				break;

			default:
				little = new GifAnimationDrawable(getResources()
						.openRawResource(R.raw.win_one));
				little.setOneShot(true);
				img.setImageDrawable(little);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loss counterpart of getGifWinThumbnail; values outside 0 to 3 fall back to loss_one.
	 */
	private void getGifLossThumbnail(int number) {
		try {
			// Loss symbol
			switch (number) {
			case 0:
				little = new GifAnimationDrawable(getResources()
						.openRawResource(R.raw.loss_one));
				little.setOneShot(true);
				img.setImageDrawable(little);
				break;
			case 1:
				little = new GifAnimationDrawable(getResources()
						.openRawResource(R.raw.loss_two));
				little.setOneShot(true);
				img.setImageDrawable(little);
				break;
			case 2:
				little = new GifAnimationDrawable(getResources()
						.openRawResource(R.raw.loss_three));
				little.setOneShot(true);
				img.setImageDrawable(little);
				break;
			case 3:
				little = new GifAnimationDrawable(getResources()
						.openRawResource(R.raw.loss_four));
				little.setOneShot(true);
				img.setImageDrawable(little);
				break;

			default:
				little = new GifAnimationDrawable(getResources()
						.openRawResource(R.raw.loss_one));
				little.setOneShot(true);
				img.setImageDrawable(little);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The countdown treats expiry exactly like pressing ok, judging the current selection.
	 */
	public class CounterClass extends CountDownTimer {

		public CounterClass(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			textViewTime.setText("00:00:00");
			getResult();
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// For 75000 ms remaining, hours is 0, minutes is 1 - 0 = 1 and seconds is 75 - 60 =
			// 15, giving "00:01:15".
			String hms = String.format(
					"%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
					TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
							- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
									.toHours(millisUntilFinished)),
					TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes(millisUntilFinished)));

			textViewTime.setText(hms);
		}
	}
}
