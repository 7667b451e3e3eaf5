/*
 * Shows one saved history entry and can post a snapshot of it to Facebook. onCreate fills the
 * screen from the History.listOfHistory row chosen by the launch extras. Tapping the Facebook icon
 * and confirming hides the date row, captures the capture layout into bmScreen and writes it as a
 * JPEG to external storage. It then either reuses LoginActivity.mSession in makeMeRequest or opens
 * a session through fbLogin. makeMeRequest compares the Graph user id with the locally stored one
 * and either uploads through makeNewRequest, registers the id on the server, or signs out.
 * result() handles the server reply using the fbUser and fbsession recorded earlier. pDialog is
 * created in makeMeRequest and dismissed by the later callbacks, so every posting path runs
 * makeMeRequest first.
 */
package com.selvonix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.selvonix.fragment.History;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceJsonParsers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IHTTPCallBack so that server replies are handed to result() on this activity.
 */
public class Historylist extends Activity implements IHTTPCallBack {
	private TextView steps_textview, cal_textview, velocity_textview, calcountTextview,
			velocitycountTextview, challengeType, date, challengeStatusTxt,
			challengeTypeTxt, challengeStatus, history;
	private ImageView fb;
	private Typeface headerFont, buttonFont;
	private TextView mStepValueView;
	private LinearLayout date_layout, capture;
	/**
	 * The publish permission fbLogin must hold before posting; isSubsetOf checks the session's
	 * granted list against it.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Set when fbLogin has to ask for the publish permission.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * Created and shown in makeMeRequest and dismissed by the Graph and server callbacks, which
	 * therefore rely on makeMeRequest having run.
	 */
	private ProgressDialog pDialog;
	/**
	 * Recorded with fbUser in makeMeRequest's callback so that result() can save the id and upload
	 * after the server has answered.
	 */
	Session fbsession;
	GraphUser fbUser;
	Facebook facebook;
	/**
	 * Snapshot of the capture layout taken when the post is confirmed; makeNewRequest uploads it,
	 * so it must be set before any upload.
	 */
	Bitmap bmScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure here is only logged, and the share button below is still wired.
		try {

			setContentView(R.layout.fragment_history_list);

			headerFont = Utils.getImpact(getAppContext());
			buttonFont = Utils.getBookAntiqua(getApplicationContext());

			history = (TextView) findViewById(R.id.history);
			mStepValueView = (TextView) findViewById(R.id.stepscount_textview);
			steps_textview = (TextView) findViewById(R.id.steps_textview);
			cal_textview = (TextView) findViewById(R.id.cal_textview);
			velocity_textview = (TextView) findViewById(R.id.velocity_textview);
			steps_textview.setTypeface(buttonFont);
			cal_textview.setTypeface(buttonFont);
			history.setTypeface(headerFont);
			velocity_textview.setTypeface(buttonFont);
			challengeType = (TextView) findViewById(R.id.chronometer_challenge_type);
			challengeStatus = (TextView) findViewById(R.id.chronometer_challenge_status);
			challengeTypeTxt = (TextView) findViewById(R.id.chronometer_challenge);
			challengeStatusTxt = (TextView) findViewById(R.id.chronometer_status);
			challengeType.setTypeface(buttonFont);
			challengeStatus.setTypeface(buttonFont);
			challengeTypeTxt.setTypeface(buttonFont);
			challengeStatusTxt.setTypeface(buttonFont);

			calcountTextview = (TextView) findViewById(R.id.calcount_textview);
			velocitycountTextview = (TextView) findViewById(R.id.velocitycount_textview);

			date_layout = (LinearLayout) findViewById(R.id.layout_date);
			capture = (LinearLayout) findViewById(R.id.capture);
			fb = (ImageView) findViewById(R.id.fb);
			date = (TextView) findViewById(R.id.date);
			date.setTypeface(buttonFont);


			// "Noid" is the row's position in History.listOfHistory.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// If only "id" is present, getInt("Noid") falls back to Bundle's default of 0, so
				// the first history row is shown.
				if (extras.containsKey("Noid") || extras.containsKey("id")) {

					// The index must lie inside listOfHistory; an index out of range throws, is
					// caught below, and leaves the fields empty.
					int noid = extras.getInt("Noid");

					// Concatenating with "" turns each value into text, whatever type the getter
					// returns.
					velocitycountTextview.setText(""
							+ History.listOfHistory.get(noid).getVelocity());
					calcountTextview.setText(""
							+ History.listOfHistory.get(noid).getCalories());
					mStepValueView.setText(""
							+ History.listOfHistory.get(noid).getSteps());
					challengeStatus.setText(""
							+ History.listOfHistory.get(noid).getStatus());
					challengeType.setText(""
							+ History.listOfHistory.get(noid)
									.getChallengeIdentifier());
					date.setText(History.listOfHistory.get(noid).getDate());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Asks for confirmation, then captures, saves and posts the snapshot.
		fb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CharSequence[] items = { "Do you want to post " };
				Dialog d = new AlertDialog.Builder(Historylist.this,
						AlertDialog.THEME_HOLO_LIGHT)
						.setCancelable(false)
						.setTitle("Post to Facebook Wall")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The date row is hidden only while the drawing cache is
										// taken, so it is left out of the picture.
										date_layout.setVisibility(View.INVISIBLE);
										capture.setDrawingCacheEnabled(false);// clear
																				// previous
																				// cache
										capture.setDrawingCacheEnabled(true);
										bmScreen = capture.getDrawingCache();// capture
																				// the
																				// obtained
																				// cache
																				// into
																				// bitmap
										date_layout.setVisibility(LinearLayout.VISIBLE);

										ByteArrayOutputStream stream = new ByteArrayOutputStream();
										// Quality 30 trades detail for a small file;
										// makeNewRequest compresses bmScreen again with the same
										// settings.
										bmScreen.compress(
												Bitmap.CompressFormat.JPEG, 30,
												stream);
										byte[] byteArray = stream.toByteArray();
										// FileOutputStream truncates, so each post replaces the
										// previous selvonix.jpg.
										File file = new File(Environment
												.getExternalStorageDirectory()
												+ File.separator
												+ "selvonix.jpg");
										// A write failure is only logged and posting continues,
										// because the upload sends bmScreen rather than this file.
										try {
											file.createNewFile();
											FileOutputStream fo = new FileOutputStream(
													file);
											try {
												fo.write(byteArray);
											} finally {
												fo.close();
											}
										} catch (IOException e) {
											e.printStackTrace();
										}

										// Reuses the session opened on the login screen; without
										// one, fbLogin opens a session and reaches makeMeRequest
										// once the publish permission is held.
										try {
											if (LoginActivity.mSession != null) {
												makeMeRequest(LoginActivity.mSession);

											} else {
												fbLogin();
											}

										} catch (Exception e) {
											e.printStackTrace();
										}

									}

								}).setNegativeButton("Cancel", null)
						.setItems(items, null).create();

				d.show();

			}

		});

		
	}
	@Override
 	protected void onResume() {
 		super.onResume();
 	}

	/**
	 * Fetches the signed-in Graph user asynchronously and chooses a path by comparing its id with
	 * the locally stored one.
	 */
	private void makeMeRequest(final Session session) {

		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, Response response) {
						try {
							fbUser = user;
							fbsession = session;

							Log.v("result", user.toString());
							// A stored "0" means no id is linked yet, so the id is sent to the
							// server. A matching id goes straight to the upload. Any other id is a
							// different account, so the session is cleared. In the "0" case the
							// dialog stays up until result() runs.
							String local_fbid = Utils.getFbId(Historylist.this);
							if (!local_fbid.equals("0")
									&& local_fbid.equals(user.getId())) {
								makeNewRequest(session);
							} else if (local_fbid.equals("0")) {
								ServiceJsonParsers.updateFbid(
										Historylist.this, user.getId());
							} else {
								Session.getActiveSession()
										.closeAndClearTokenInformation();
								Toast.makeText(Historylist.this,
										"Login with old Facebook Id",
										Toast.LENGTH_SHORT).show();
								pDialog.dismiss();
							}
						} catch (Exception e) {
							// e.g. no user, as the request failed: the screen is let go.
							pDialog.dismiss();
							e.printStackTrace();
						}
					}
				});
		// The dialog is built before executeAsync, so it exists by the time the callback dismisses
		// it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("posting to facebook....");
		pDialog.setCancelable(false);
		pDialog.show();
		request.executeAsync();

	}

	/**
	 * Stores only the Facebook id under "fbid" in the "user_registration" preferences; commit
	 * writes synchronously, and failures are logged.
	 */
	protected void saveUserDetails(GraphUser user) {
		try {
			SharedPreferences prefs = getSharedPreferences(
					"user_registration", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("fbid", user.getId());
			edit.commit();
		} catch (Exception e) {
			Log.e("NIs", "At saveUserDetails() ", e);
		}

	}

	/**
	 * Uploads bmScreen as a photo with the given session; the callback dismisses pDialog and
	 * reports success only when the reply JSON has "post_id".
	 */
	private void makeNewRequest(final Session session) {
		final Request.Callback callback = new Request.Callback() {
			private JSONObject jsonResponse;

			@Override
			public void onCompleted(Response response) {
				try {
					pDialog.dismiss();
					Log.v("jdoe", "" + response);
					GraphObject graphObject = response.getGraphObject();
					// A failed upload carries no graph object and takes the error toast below.
					jsonResponse = graphObject == null ? new JSONObject()
							: graphObject.getInnerJSONObject();
					if (jsonResponse.has("post_id")) {
						Toast.makeText(getApplicationContext(),
								"Successfully posted", 2000).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"Error while posting image.", 2000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmScreen.compress(Bitmap.CompressFormat.JPEG, 30, stream);
		byte[] byteArray = stream.toByteArray();
		Bundle param = new Bundle();
		param.putString("message", "picture caption");
		param.putByteArray("picture", byteArray);
		Log.v("jdoe", "byteArray" + byteArray);
		Request.newUploadPhotoRequest(session, bmScreen, callback)
				.executeAsync();
	}

	/**
	 * Opens the active session, allowing login UI. When the session is open but lacks
	 * publish_actions, it asks for that permission. When the permission is already held, it goes
	 * on to makeMeRequest.
	 */
	private void fbLogin() {
		try {
			Session.openActiveSession(this, true, new Session.StatusCallback() {

				@Override
				public void call(final Session session, SessionState state,
						Exception exception) {
					if (session.isOpened()) {
						List<String> permissions = session.getPermissions();
						if (!isSubsetOf(PERMISSIONS, permissions)) {
							pendingPublishReauthorization = true;
							Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
									Historylist.this, PERMISSIONS);
							session.requestNewPublishPermissions(newPermissionsRequest);
						} else {
							makeMeRequest(session);

						}
					}
				}
			});
		} catch (Exception e) {
			Log.e("FBException", "At fbLogin() ", e);
			Toast.makeText(getApplicationContext(), "" + e.toString(), 2000)
					.show();
		}
	}

	/**
	 * Returns true when every element of subset is in superset; an empty subset gives true.
	 * Example: ["publish_actions"] against ["basic_info"] gives false.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Hands the result of the Facebook login or permission screen to the active session so that it
	 * can finish opening.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * Parses the server reply and reads error_code and error_des only when the text mentions
	 * "error_code". The success code saves fbUser's id and uploads with fbsession. Any other
	 * outcome clears the session, dismisses the dialog, shows the message and closes the screen.
	 * Text that is not JSON fails in the JSONObject constructor and is only logged by the outer
	 * catch.
	 */
	@Override
	public void result(String response, int code) {
		if (response != null) {
			try {
				String errorCode = null;
				String errorDes = null;
				if (response != null) {
					JSONObject jsonObj = new JSONObject(response);
					try {
						if (response.contains("error_code")) {
							if (!jsonObj.isNull("error_code"))
								errorCode = jsonObj.getString("error_code");
							if (!jsonObj.isNull("error_des"))
								errorDes = jsonObj.getString("error_des");
						}
					} catch (JSONException e) {
						Log.e("", "at result()", e);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE)) {
						saveUserDetails(fbUser);
						makeNewRequest(fbsession);
					} else {
						// Example: "Facebook Id Already exists" becomes "Facebook Id Already
						// exists,please login with another facebook account".
						if (errorDes != null
								&& errorDes.contains("Facebook Id Already"))
							errorDes = errorDes
									+ ",please login with another facebook account";
						Session.getActiveSession().closeAndClearTokenInformation();
						pDialog.dismiss();
						Utils.showToast(this, errorDes);
						finish();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the activity itself; onCreate uses it to load the header font.
	 */
	@Override
	public Context getAppContext() {
		return this;
	}

}
