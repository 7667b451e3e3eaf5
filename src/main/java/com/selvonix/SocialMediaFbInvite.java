/*
 * Shows the user's Facebook friends as a searchable checklist and sends the checked friends an
 * invitation. When the Facebook session opens, onSessionStateChange calls makeMeRequest, which
 * compares the /me id with the stored fbid. On a match it loads friends through getFriendsList;
 * with no stored id it asks the server to record the id, and result() then saves it and loads
 * friends; on a mismatch it logs out. Row clicks collect ids in idList, and the send button posts
 * them to the server. A successful reply opens the Facebook requests dialog for universalIds, and
 * most outcomes end by starting MiniChallengeActivity.
 */
package com.selvonix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.ImageLoader;
import com.selvonix.utils.Utils;
import com.selvonix.utils.VisibilityManager;
import com.pritara.jsonparser.ServiceJsonParsers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaFbInvite extends Activity implements
		IHTTPCallBack {
	private ListView listView;
	private TextView send;
	private UiLifecycleHelper uiHelper;
	private Session session;
	private ArrayList<Data> friendList;
	private ProgressDialog pDialog;
	private ArrayList<String> idList;
	private ImageView image;
	private FriendListAdapter adapter;
	private ImageLoader imageLoader;
	EditText inputSearch;
	/**
	 * Holds the rows matching the search text; it is rebuilt on every text change and shares its
	 * Data objects with friendList.
	 */
	private ArrayList<Data> duplicateList;
	private int textLength = 0;
	/**
	 * isServiceCalled and isFriendsCalled start true and turn false after their first use, so
	 * repeated session callbacks from onResume and the status callback trigger the fbid update and
	 * the friend query at most once each.
	 */
	private boolean isUpdateServiceCalled = false, isServiceCalled = true,
			isFriendsCalled = true;
	private TextView wait;
	/**
	 * Holds the comma-joined ids between the send click and the server's answer in result(); it is
	 * cleared once the requests dialog finishes.
	 */
	private String universalIds = "";
	GraphUser fbUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_media);
		send = (TextView) findViewById(R.id.invite_to_send);
		inputSearch = (EditText) findViewById(R.id.search);

		wait = (TextView) findViewById(R.id.wait);
		wait.setVisibility(View.VISIBLE);
		// Made even without network: saving state and activity results always go through it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		// With no network, the session, lists, search listener and send listener are never set up,
		// and the other lifecycle methods repeat this network check before touching uiHelper.
		if (Utils.isNetworkAvailable(this)) {

			session = Session.getActiveSession();

			// Logs the key hash of the installed Facebook app's signatures
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						"com.facebook.katana", PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					android.util.Log.d("KeyHash:",
							Base64.encodeToString(md.digest(), Base64.DEFAULT));
				}
			} catch (PackageManager.NameNotFoundException e) {

			} catch (NoSuchAlgorithmException e) {

			}

			friendList = new ArrayList<SocialMediaFbInvite.Data>();

			idList = new ArrayList<String>();
			listView = (ListView) findViewById(R.id.social_media_expandableview);
			listView.setVisibility(View.GONE);
			duplicateList = new ArrayList<SocialMediaFbInvite.Data>();
			imageLoader = new ImageLoader(this);

			inputSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Case-insensitive substring match on the trimmed text; typing "an " matches
					// "Anna" and "Dan". Both lists point at the same Data objects, so a check made
					// while filtering still shows after the filter is cleared.
					textLength = inputSearch.getText().length();
					if (textLength > 0) {
						duplicateList.clear();

						for (int i = 0, length = friendList.size(); i < length; i++) {
							if (friendList
									.get(i)
									.name
									.toLowerCase()
									.contains(
											inputSearch.getText().toString()
													.toLowerCase().trim())) {
								duplicateList.add(friendList.get(i));
							}
						}
						// A fresh adapter on each keystroke; getView then reads each row's checked
						// state from its Data.
						listView.setAdapter(new FriendListAdapter(
								SocialMediaFbInvite.this, duplicateList));
					} else {
						listView.setAdapter(new FriendListAdapter(
								SocialMediaFbInvite.this, friendList));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (idList.size() != 0) {

						// Duplicates are dropped through a HashSet, which also loses the click
						// order, so ["5","7","5"] becomes "5,7" or "7,5".
						HashSet<String> list = new HashSet<String>(idList);
						idList = new ArrayList<String>(list);

						String ids = "";
						// Joins the ids with commas: the first id, then ",id" for each later
						// index.
						if (idList != null && idList.size() > 0) {
							ids = idList.get(0);
							for (int i = 0; i < idList.size(); i++)
								if (!(i == 0))
									ids = ids + "," + idList.get(i);

						}

						SharedPreferences pref = Utils
								.getSharedPreferences(SocialMediaFbInvite.this);
						// Kept so showRequestsDialog can address the same friends once the server answers.
						universalIds = ids;
						// The server's reply comes back through result(), where the 117 branch
						// opens the requests dialog.
						ServiceJsonParsers.sendPartnerRequests(
								SocialMediaFbInvite.this, pref.getString("fbid",
										"0"), ids);

					} else
						Utils.showAlert(SocialMediaFbInvite.this,
								"Please select any one contact from list",
								false);
				}
			});

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An existing session is run through the same handler as the status callback, so returning
		// to the screen can start the /me check.
		if (Utils.isNetworkAvailable(this)) {
			Session session = Session.getActiveSession();
			if (session != null) {
				onSessionStateChange(session, session.getState(), null);
			}
			uiHelper.onResume();
			VisibilityManager.setActivityVisible(true);
		} else {
			Utils.showToast(getApplicationContext(),
					"No Internet Connection.\nPlease try again");
		}

		// With no open session, this opens one and shows the login UI if needed; the outcome
		// reaches onSessionStateChange through callback.
		if (!isActive())
			Session.openActiveSession(this, true, callback);
	}

	/**
	 * Runs the Graph /me request asynchronously and handles three cases: the stored fbid equals
	 * the user's id, no id is stored ("0"), or a different id is stored. The user is also kept in
	 * fbUser so result() can save it later.
	 */
	private void makeMeRequest(final Session session) {
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {

						try {
							fbUser = user;
							Log.v("result", user.toString());
							String local_fbid = Utils
									.getFbId(SocialMediaFbInvite.this);

							if (!local_fbid.equals("0")
									&& local_fbid.equals(user.getId())) {

								if (isFriendsCalled) {
									getFriendsList();
									isFriendsCalled = false;
								}
							} else if (local_fbid.equals("0")) {
								if (isServiceCalled) {
									ServiceJsonParsers.updateFbid(
											SocialMediaFbInvite.this,
											user.getId());
									isServiceCalled = false;
								}
							} else {
								// A different account from the stored one ends the session and
								// clears its token, so the user must log in with the stored
								// account.
								Session.getActiveSession()
										.closeAndClearTokenInformation();

								Toast.makeText(SocialMediaFbInvite.this,
										"Login with old Facebook Id",
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				});
		request.executeAsync();

	}

	// Closes the screen when a touch lands outside the window bounds
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);

		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {

			finish();
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Stores the user's id as "fbid" in the "user_registration" preferences. If that fails, it
	 * writes "0", the value makeMeRequest treats as no stored id.
	 */
	protected void saveUserDetails(GraphUser user) {

		SharedPreferences.Editor editor = null;
		try {

			SharedPreferences prefs = getSharedPreferences(
					"user_registration", Context.MODE_PRIVATE);

			editor = prefs.edit();
			editor.putString("fbid", user.getId());

			editor.commit();
		} catch (Exception e) {

			editor.commit();
			Log.e("nis", "At saveUserDetails() ", e);

			SharedPreferences prefs = getSharedPreferences(
					"user_registration", Context.MODE_PRIVATE);

			editor = prefs.edit();
			editor.putString("fbid", "0");
			editor.commit();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Only calls uiHelper when the network check passes, matching onResume.
		if (Utils.isNetworkAvailable(this)) {
			VisibilityManager.setActivityVisible(false);
			uiHelper.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Utils.isNetworkAvailable(this))
			uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// uiHelper is created even without network, so this call does not depend on connectivity.
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded first so that a Facebook login result reaches the session. After that, any
		// result other than RESULT_OK returns to MiniChallengeActivity with CLEAR_TOP and closes
		// this screen.
		uiHelper.onActivityResult(requestCode, resultCode, data);

		Bundle bundle = this.getIntent().getExtras();
		if (!(resultCode == Activity.RESULT_OK)) {

			Intent in = new Intent(getApplicationContext(),
					MiniChallengeActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
		}

	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		Log.v("tag", "onSessionStateChange");
		// An opened session triggers the /me check. Until that check has loaded the friends,
		// friendList is emptied for the friend query to fill; once loaded, it is kept.
		if (state.isOpened()) {

			makeMeRequest(session);
			if (isFriendsCalled)
				friendList = new ArrayList<Data>();

		} else if (state.name() != null) {
			if (state.name().contains("CLOSED_LOGIN_FAILED")) {
			}
		}
	}

	/**
	 * One callback is shared by uiHelper and every openActiveSession call, so all session changes
	 * go through onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * True only when an active session exists and is open.
	 */
	public static boolean isActive() {
		Session session = Session.getActiveSession();
		return (session == null) ? false : session.isOpened();
	}

	public void getFriendsList() {

		try {
			if (isActive()) {

				// Asks FQL for the uid, name and square picture of each friend of the logged-in
				// user.
				String fqlQuery = "SELECT uid,name,pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
				Bundle params = new Bundle();
				params.putString("q", fqlQuery);
				Session session = Session.getActiveSession();
				Request request = new Request(session, "/fql", params,
						HttpMethod.GET, new Request.Callback() {
							public void onCompleted(Response response) {
								Log.i("Result: ", response.toString());
								// Replaced on every response. If the response has no graph object,
								// the list stays empty and the adapter set before the request
								// remains.
								friendList = new ArrayList<SocialMediaFbInvite.Data>();

								if (response != null) {
									try {
										GraphObject graphObject = response
												.getGraphObject();
										if (graphObject != null) {
											JSONObject jsonObject = graphObject
													.getInnerJSONObject();

											Log.d("data",
													jsonObject.toString(0));
											JSONArray array = jsonObject
													.getJSONArray("data");
											for (int i = 0; i < array.length(); i++) {
												JSONObject friend = array
														.getJSONObject(i);
												String uid = friend
														.getString("uid");
												String name = friend
														.getString("name");
												String pic_data = friend
														.getString("pic_square");

												friendList.add(new Data(
														pic_data, name, uid));
											}
											// Sorts with String.compareTo, which is
											// case-sensitive, so "bob" sorts after "Zoe".
											Collections
													.sort(friendList,
															new Comparator<Data>() {
																public int compare(
																		Data lhs,
																		Data rhs) {
																	String lid = lhs.name;
																	String rid = rhs.name;
																	return lid
																			.compareTo(rid);
																}
															});

											adapter = new FriendListAdapter(
													SocialMediaFbInvite.this,
													friendList);
											listView.setAdapter(adapter);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// Dismissed inside a try, so a failed dismiss cannot escape the
								// callback.
								try {
									pDialog.dismiss();
								} catch (Exception e) {

								}

							}
						});

				// The dialog is shown before the request starts and is dismissed only in the
				// request callback.
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("fetching facebook friends....");
				pDialog.setCancelable(false);
				pDialog.show();

				listView.setVisibility(View.VISIBLE);
				wait.setVisibility(View.GONE);
				// Clearing the search fires onTextChanged, which sets an adapter over the current
				// friendList until the callback sets its own.
				inputSearch.setText("");

				Request.executeBatchAsync(request);
			} else {
				Session.openActiveSession(this, true, callback);
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Opens the Facebook requests dialog addressed to the comma-separated ids in "to"; with no
	 * open session nothing is shown. On error it only shows a toast. On completion it shows
	 * "Request Sent" or "Request cancelled" and then goes to MiniChallengeActivity.
	 */
	public void showRequestsDialog(String ids) {
		if (isActive()) {

			Bundle params = new Bundle();
			params.putString("to", ids);
			params.putString("message", "Learn how to make your Android apps social");
			params.putString("data", "{\"badge_of_awesomeness\":\"1\",\"social_karma\":\"5\"}");

			WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
					Session.getActiveSession(), params)).setOnCompleteListener(
					new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values, FacebookException error) {
							universalIds = "";
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
									Toast.makeText(
											getApplicationContext(),
											"Request cancelled",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											getApplicationContext(),
											"Network Error",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// A returned "request" value means the invitation went out;
								// without it the dialog was closed with nothing sent.
								final String requestId = values
										.getString("request");
								if (requestId != null) {
									universalIds = "";
									Toast.makeText(getApplicationContext(),"Request Sent",	Toast.LENGTH_SHORT).show();
									goToMinichallenge(false);
								} else {
									Toast.makeText(
											getApplicationContext(),
											"Request cancelled",
											Toast.LENGTH_SHORT).show();
									goToMinichallenge(false);
								}
							}
						}
					}).build();
			requestsDialog.show();
		}

	}

	/**
	 * Binds Data rows into recycled item views. Clicking a row toggles that friend's selection in
	 * both the Data object and the activity's idList.
	 */
	public class FriendListAdapter extends BaseAdapter {

		private ArrayList<Data> list = new ArrayList<Data>();
		private LayoutInflater inflater;
		private Context context;

		public FriendListAdapter(Context context, ArrayList<Data> list1) {
			this.context = context;
			this.list = list1;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The Data is read before the view is inflated or reused, so each bind shows the row
			// at this position.
			final Data data = (Data) getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.social_media_list_item_fb, null);

			}

			TextView name = (TextView) convertView
					.findViewById(android.R.id.text1);
			image = (ImageView) convertView.findViewById(R.id.user_img);
			final CheckBox check = (CheckBox) convertView
					.findViewById(R.id.itemCheckBox);
			convertView.setTag(check);
			name.setText(data.name);

			final CheckableLinearLayout ll = (CheckableLinearLayout) convertView
					.findViewById(R.id.layout);

			imageLoader.DisplayImage(data.pic_data, image);

			// A new listener is attached on every bind, so a recycled view acts on the row it
			// currently shows.
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Data dataItem = list.get(position);

					if (!dataItem.isSelected()) {
						idList.add(data.id);
						dataItem.setSelected(true);
						check.setChecked(true);

					} else {

						dataItem.setSelected(false);
						// Removes the first occurrence of this id; repeated adds are later
						// collapsed by the HashSet in the send handler.
						idList.remove(data.id);
						check.setChecked(false);
					}
				}
			});
			check.setTag(data);

			// Set on every bind because a recycled view may still show the previous row's check.
			check.setChecked(data.isSelected());

			return convertView;
		}

	}

	/**
	 * One friend row: the picture URL, the display name and the uid sent in invitations. The
	 * selected flag survives re-filtering because both lists share these objects.
	 */
	public class Data {
		String pic_data;
		String name;
		String id;
		boolean selected;

		public Data(String pic_data, String name, String id) {
			this.pic_data = pic_data;
			this.name = name;
			this.id = id;

		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled; it closes the screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		}

		return false;
	}

	/**
	 * Handles server replies by code. The reply is parsed as JSON, and "error_code" and
	 * "error_des" are read when present. The code then picks the follow-up. Replies with other
	 * codes are parsed and then ignored.
	 */
	@Override
	public void result(String response, int code) {

		if (response != null) {
			String errorCode = null, errorDes = null;
			try {
				JSONObject jsonObj = new JSONObject(response);
				if (response != null) {
					try {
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
						}

						// On the success code, the id is saved from fbUser, set by makeMeRequest,
						// and friends are loaded. On any other value the session is closed and
						// MiniChallengeActivity opens with its popup extra.
						if (code == 106) {

							if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE)) {
								saveUserDetails(fbUser);
								getFriendsList();
							} else {

								Session.getActiveSession()
										.closeAndClearTokenInformation();
								goToMinichallenge(true);
							}

						} else if (code == 117) {

							if (errorCode != null && errorCode.equals(Constants.SUCCESS_CODE))
								showRequestsDialog(universalIds);
							else {
								universalIds = "";
								Toast.makeText(SocialMediaFbInvite.this,
										errorDes, Toast.LENGTH_LONG).show();
								goToMinichallenge(false);
							}
						}

					} catch (Exception e) {
						// A reply containing "ConnectionTimeout" gets a toast, and in either case
						// the screen returns to MiniChallengeActivity.
						Log.e("SocialMedia", "at result()", e);

						if (response != null && response.contains("ConnectionTimeout")) {
							Utils.showToast(this, "ConnectionTimeout");
						}
						goToMinichallenge(false);
					}

				}

			} catch (JSONException e) {
				Log.e("SocialMedia", "at result()", e);

				if (response != null && response.contains("ConnectionTimeout")) {
					Utils.showToast(this, "ConnectionTimeout");
				}
				goToMinichallenge(false);
			} catch (Exception e) {
				// In this catch, the return to MiniChallengeActivity happens only for a
				// "ConnectionTimeout" reply.
				Log.e("SocialMedia", "at result()", e);

				if (response != null && response.contains("ConnectionTimeout")) {
					Utils.showToast(this, "ConnectionTimeout");
					goToMinichallenge(false);
				}
				
			}

		}

	}

	/**
	 * Supplies this activity as the context for the HTTP callback interface.
	 */
	@Override
	public Context getAppContext() {

		return this;
	}

	@Override
	public void onBackPressed() {

		// Back always goes to MiniChallengeActivity without the popup extra.
		goToMinichallenge(false);
	}

	/**
	 * With showPopup, the intent carries the "showpop" extra and CLEAR_TOP; otherwise it starts a
	 * plain new MiniChallengeActivity. Both paths finish this screen.
	 */
	private void goToMinichallenge(boolean showPopup) {
		if(showPopup)
		{
		Intent in = new Intent(this,
				MiniChallengeActivity.class);
		in.putExtra("showpop", "showpop");
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
		}else{
			
				Intent in = new Intent(getApplicationContext(),
						MiniChallengeActivity.class);
				startActivity(in);
				finish();
			
		}
	}
}
