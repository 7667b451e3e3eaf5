/*
 * Once a Facebook session is open, onSessionStateChange starts two FQL queries at the same time.
 * One query fills partnerList with each sender's name and picture. The other fills
 * partnerReqDataList with sender and request id pairs. Both callbacks call setRequests, so
 * whichever reply arrives second completes the pairing of request ids to senders. Each row's
 * accept and reject buttons store the row in reqPos and call the server. result() may then delete
 * that Facebook request and always returns to AppmainActivity. Separately, makeMeRequest sends the
 * user's Facebook id to the server when none is stored yet.
 */
package com.selvonix.partnerscheme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.selvonix.AppmainActivity;
import com.selvonix.R;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.ImageLoader;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceJsonParsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists the people who sent this user Facebook app requests and lets the user accept
 * or reject each one. Replies from ServiceJsonParsers come back through result(), told apart by
 * their code.
 */
public class PartnerScheme extends Activity implements IHTTPCallBack{

	private UiLifecycleHelper facebookUiHelper;
	private Session session;
	private String TAG = "PartnerScheme";
	private SharedPreferences shPref;
	/**
	 * Defaults to "0" when no id is stored. It is sent as the receiver on every accept or reject,
	 * and saveUserDetails replaces it.
	 */
	private String receiverFbId;
	private ImageLoader imageLoader; 
	private ProgressDialog pDialog;
	/**
	 * Request id taken from the launching intent, used as a one-shot flag. onSessionStateChange
	 * runs the queries only while it is non-null and then clears it, so repeated session callbacks
	 * load the list once. request1 keeps a copy that is never cleared.
	 */
	private String request;
	private String request1;
	/**
	 * Index into partnerList of the row last accepted or rejected. result() uses it to pick the
	 * request to delete.
	 */
	private int reqPos;


	/**
	 * Every getView call overwrites these, so they point at the views of the last row bound.
	 */
	private ImageView image;
	private TextView user;
	private TextView data;
	private Button btn_continue;
	private Button accept;
	private Button reject;
	private ListView partnerListview;
	/**
	 * Filled by getRequestData. The adapter holds this same list, and setRequests writes request
	 * ids into its entries.
	 */
	private ArrayList<PartnersBean> partnerList = new ArrayList<PartnersBean>();
	/**
	 * Sender and request id pairs from getRequest, used only to fill request ids into partnerList.
	 */
	private ArrayList<PartnersBean> partnerReqDataList = new ArrayList<PartnersBean>();
	private ArrayList<String> partnerReqList = new ArrayList<String>();
	private PartnerAdapter adapter;
	private String senderFbId;
	private TextView request_status;
	/**
	 * Set only when no Facebook id was stored, so result() can save it when code 106 succeeds.
	 */
	private GraphUser graph_user;

	
	private ArrayList<String> idList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner);
		// Without a network nothing below runs, and facebookUiHelper stays null, which is why
		// onPause and onDestroy check it.
		if (Utils.isNetworkAvailable(this)) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				request = extras.getString("requestId");
				request1 = request;
			}

			// Session changes go through callback into onSessionStateChange.
			facebookUiHelper = new UiLifecycleHelper(this, callback);
			facebookUiHelper.onCreate(savedInstanceState);

			user = (TextView) findViewById(R.id.sender);
			data = (TextView) findViewById(R.id.data);
			btn_continue = (Button) findViewById(R.id.btn_continue);
			partnerListview = (ListView) findViewById(R.id.partner_list);
			request_status = (TextView)findViewById(R.id.request_status);
			
			shPref = Utils.getSharedPreferences(getApplicationContext());
			// A value of "0" means not registered yet, and makeMeRequest checks for that value.
			receiverFbId = shPref.getString("fbid", "0");
			idList = new ArrayList<String>();
			
			btn_continue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(getApplicationContext(),
							AppmainActivity.class);
					startActivity(in);
					finish();
				}
			});
		} else {
			Utils.showToast(this, "No Network Connection");
			Intent in = new Intent(getAppContext(),
					AppmainActivity.class);
			startActivity(in);
			finish();

		}
	}

	public void onResume() {
		super.onResume();

		// For scenarios where the main activity is launched and user
		// session is not null, the session state change notification
		// may not be triggered. Trigger it if it's open/closed.
		Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			this.session = session;
			onSessionStateChange(session, session.getState(), null);
			// Also registers the Facebook id with the server if this device has none stored.
			makeMeRequest(session);
		} else {

			// Opens a session and allows the login UI to show. Its callback re-enters
			// onSessionStateChange with the session's current state.
			Session.openActiveSession(this, true, new Session.StatusCallback() {

				// callback when session changes state

				public void call(Session session, SessionState state,
						Exception exception) {
					onSessionStateChange(session, session.getState(), null);
				}
			});
		}

		facebookUiHelper.onResume();
	}

	/**
	 * Fetches the logged-in user asynchronously. When the stored id is "0", it keeps the user and
	 * sends the id to the server.
	 */
	private void makeMeRequest(final Session session) {

		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {

					public void onCompleted(GraphUser user, Response response) {
						try {

							Log.v("result", user.toString());
							shPref = Utils
									.getSharedPreferences(getApplicationContext());
							String userId = shPref.getString("fbid", "0");
							if (userId.equals("0")) {
								graph_user = user;
								ServiceJsonParsers.updateFbid(PartnerScheme.this,user.getId());
							}

							if (response.getError() != null) {

								Utils.showToast(PartnerScheme.this,
										"Sorry unable to login");
							}
						} catch (Exception e) {
							e.printStackTrace();
                            Session.getActiveSession().closeAndClearTokenInformation();
						}
					}

				});

		request.executeAsync();
	}

	/**
	 * Writes the id to the "user_registration" preferences file and to receiverFbId. Failures are
	 * only logged.
	 */
	protected void saveUserDetails(GraphUser user) {
		try {
			SharedPreferences prefs = getSharedPreferences("user_registration",
					MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("fbid", user.getId());
			edit.commit();
			receiverFbId = user.getId();

		} catch (Exception e) {
			Log.e("DETAILS", "At saveUserDetails() ", e);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookUiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (facebookUiHelper != null)
			facebookUiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (facebookUiHelper != null)
			facebookUiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookUiHelper.onSaveInstanceState(outState);
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			if (request != null) {
				this.session = session;

				// The two queries run concurrently and may reply in either order, so each callback
				// calls setRequests.
				getRequestData();
				getRequest();
				request = null;

			}
		}
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			onSessionStateChange(session, state, exception);
		}
	};


	/**
	 * Loads this user's pending app requests for the app, keeping each sender id with its request
	 * id.
	 */
	private void getRequest() {
		String fqlQuery = "SELECT request_id,sender_uid FROM apprequest WHERE recipient_uid = me() AND app_id = YOUR_FACEBOOK_APP_ID";
		Bundle params = new Bundle();
		params.putString("q", fqlQuery);

		Request.Callback callback = new Request.Callback() {

			private JSONObject jsonResponse;

			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				FacebookRequestError error = response.getError();

				if (graphObject != null) {

					jsonResponse = graphObject.getInnerJSONObject();

					if (graphObject.getProperty("data") != null) {

						String response1 = graphObject.getProperty("data")
								.toString();

						try {
							JSONArray dataarray = new JSONArray(response1);
							int len = dataarray.length();
							if (len != 0) {
								for (int i = 0; i < len; i++) {
									JSONObject innerobj = dataarray
											.getJSONObject(i);

									// Keeps the part before the first underscore, so "123_456"
									// becomes "123". An id with no underscore is kept whole.
									String[] id = innerobj.getString(
											"request_id").split("_");
									PartnersBean p = new PartnersBean();
									p.setreq_Id(id[0]);
									p.setSender_id(innerobj
											.getString("sender_uid"));
									partnerReqDataList.add(p);
									partnerReqList.add(id[0]);

								}
								// Matches ids against senders already in partnerList. If the
								// sender list has not arrived yet, the call in getRequestData does
								// the matching later.
								setRequests();

							} else {
								// No pending requests: a toast is shown and the user goes back to
								// AppmainActivity.
								Intent in = new Intent(PartnerScheme.this,AppmainActivity.class);
								Utils.showToast(PartnerScheme.this, "All requests are expired");
								startActivity(in);
								finish();
							}

						} catch (JSONException e) {

						}

					}

				} else if (error != null) {

				} else {

					// With neither data nor an error, the screen closes only if the network check
					// fails. Otherwise nothing happens.
					if (!Utils.isNetworkAvailable(PartnerScheme.this)) {
						Utils.showToast(PartnerScheme.this, "No Network");
						Intent in = new Intent(getApplicationContext(),
								AppmainActivity.class);
						startActivity(in);
						finish();
					}

				}

			}
		};

		Request request = new Request(session, "/fql", params, HttpMethod.GET,
				callback);

		RequestAsyncTask task = new RequestAsyncTask(request);

		task.execute();

	}

	/**
	 * A nested FQL query returns the uid, name and large picture of every user who sent this user
	 * a request for the app. A progress dialog is shown until the reply is handled.
	 */
	public void getRequestData() {

		String fqlQuery = "SELECT uid,pic_big,name from user WHERE uid IN (SELECT sender_uid from apprequest WHERE request_id IN (SELECT request_id FROM apprequest WHERE recipient_uid = me() AND app_id = YOUR_FACEBOOK_APP_ID))";

		Bundle params = new Bundle();
		params.putString("q", fqlQuery);
		// Not cancelable. It is dismissed once the reply is handled, whatever it holds.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("processing facebook request....");
		pDialog.setCancelable(false);
		pDialog.show();

		Request.Callback callback = new Request.Callback() {

			private JSONObject jsonResponse;

			@Override
			public void onCompleted(Response response) {

				GraphObject graphObject = response.getGraphObject();
				FacebookRequestError error = response.getError();

				if (graphObject != null) {

					jsonResponse = graphObject.getInnerJSONObject();

					if (graphObject.getProperty("data") != null) {

						String response1 = graphObject.getProperty("data")
								.toString();

						try {
							JSONArray dataarray = new JSONArray(response1);
							int len = dataarray.length();
							for (int i = 0; i < len; i++) {

								JSONObject innerobj = dataarray
										.getJSONObject(i);

								String name = innerobj.getString("name");
								String PIC = innerobj.getString("pic_big");
								String uid = innerobj.getString("uid");
								
								PartnersBean p = new PartnersBean();
								p.setSender_name(name);
								p.setSender_id(uid);
								p.setPic_big(PIC);
								partnerList.add(p);
								
							}
							// Request ids are filled in here as well, in case getRequest replied
							// first.
							setRequests();

							// The adapter holds partnerList itself, so ids set later by
							// setRequests reach its click handlers.
							adapter = new PartnerAdapter(PartnerScheme.this,partnerList);
							partnerListview.setAdapter(adapter);
							if (pDialog.isShowing()) {
								pDialog.dismiss();
							}

						} catch (JSONException e) {
							if (pDialog.isShowing()) {
								pDialog.dismiss();
							}
						}

					}

				} else if (error != null) {

				} else {

					if (!Utils.isNetworkAvailable(PartnerScheme.this)) {
						Utils.showToast(PartnerScheme.this, "No Network");
						Intent in = new Intent(getApplicationContext(),
								AppmainActivity.class);
						startActivity(in);
						finish();
					}

				}
				// This final dismiss covers the error and no-data branches, which do not close the
				// dialog themselves.
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}

			}
		};

		Request request = new Request(session, "/fql", params, HttpMethod.GET,
				callback);

		RequestAsyncTask task = new RequestAsyncTask(request);

		task.execute();

	}
	
	/**
	 * Sends a Graph API DELETE for the request id on the active session. The callback is empty, so
	 * the outcome is not checked.
	 */
	private void deleteRequest(String inRequestId) {
	    Request request = new Request(Session.getActiveSession(), inRequestId, null, HttpMethod.DELETE, new Request.Callback() {
	                @Override
	                public void onCompleted(Response response) {
	                   
	                }
	            });
	    Request.executeBatchAsync(request);
	}
	
	

	/**
	 * Reads "error_code" and "error_des" from the JSON reply, then acts on the code. Codes 119 and
	 * 120 may delete the request at reqPos and leave the screen, and 106 saves or drops the login.
	 * A null response does nothing.
	 */
	@Override
	public void result(String response,int code) {
		if (response != null) {
		String errorDes = null;
		String errorCode = null;
		try {
			JSONObject jsonObj = new JSONObject(response);
			try {
			try {
				if (response != null) {
					// Both fields are read only when the text mentions error_code. Otherwise they
					// stay null.
					if (response.contains("error_code")) {
						if (!jsonObj.isNull("error_code")) {
							errorCode = jsonObj.getString("error_code");
						} 
						if (!jsonObj.isNull("error_des")) {
							errorDes = jsonObj.getString("error_des");
						}
					}
				}
			} catch (JSONException e) {
				Log.e("", "at result()", e);
				return;
			}
			
			if (code==119) {
					// On success the "FB_REQUEST" counter, if present, goes up by one. For
					// example, count 2 with size 3 becomes 3, which is not below 3, so the whole
					// file is cleared instead.
					if (errorCode!=null && errorCode.equals(Constants.SUCCESS_CODE)) {
						SharedPreferences pref = getSharedPreferences("FB_REQUEST", 0);
						if (pref != null && pref.contains("count_key")) {

							SharedPreferences.Editor edit = pref.edit();
							int count = pref.getInt("count_key", 0);
							int size= pref.getInt("size_key", 0);
							count++;
							if (count < size) {
								edit.putInt("count_key", count);
								edit.commit();
							} else {
								edit.clear();
								edit.commit();
							}
						}
						
						// A "new_target" value in the reply is passed on to Utils.reduceSteps.
						if(response.contains("new_target")){
							String target = jsonObj.getString("new_target");
							Utils.reduceSteps(this, target);
						}
						Utils.showToast(this, errorDes);
						deleteRequest(partnerList.get(reqPos).getreq_Id());
						Intent in = new Intent(getApplicationContext(),
								AppmainActivity.class);
						startActivity(in);
						finish();
					}else{
						// A 410 error code still deletes the request. Any other failure keeps the
						// request but leaves the screen anyway.
						if(errorCode != null && errorCode.contains("410")){
							deleteRequest(partnerList.get(reqPos).getreq_Id());
						}
						
						Utils.showToast(this, errorDes);
						Intent in = new Intent(getApplicationContext(),
								AppmainActivity.class);
						startActivity(in);
						finish();
						
						}

			}else if(code == 120){
				// Code 120 deletes the request whatever error code came back.
				Utils.showToast(this, errorDes);
				deleteRequest(partnerList.get(reqPos).getreq_Id());
				Intent in = new Intent(getApplicationContext(),
						AppmainActivity.class);
				startActivity(in);
				finish();
			}

			// Checked independently of the branches above. On failure the session token is cleared
			// before the alert.
			if (code == 106) {
				if (errorCode.equals(Constants.SUCCESS_CODE)) {
					saveUserDetails(graph_user);
				} else {
					Session.getActiveSession().closeAndClearTokenInformation();
					Utils.showAlert(this, errorDes, true);
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			} catch (JSONException e) {
				Log.e(TAG, "at result()", e);
			// A reply that is not JSON lands here. The user sees a message only when it mentions
			// ConnectionTimeout.
			if (response != null && response.contains("ConnectionTimeout")) {
					Utils.showToast(this, "ConnectionTimeout");
				}
			} catch (Exception e) {
				Log.e(TAG, "at result()", e);
			if(response != null && response.contains("ConnectionTimeout")){
					Utils.showToast(this, "ConnectionTimeout");
				}
			}
		}
	}

	/**
	 * Binds one row per partnerList entry: sender name, picture loaded from pic_big, and accept
	 * and reject buttons.
	 */
	public class PartnerAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<PartnersBean> list = new ArrayList<PartnersBean>();
		private LayoutInflater inflater;

		public PartnerAdapter(Context context, ArrayList<PartnersBean> list) {
			super();
			this.context = context;
			this.list = list;
			
			for (int i=0;i<list.size();i++) {
				System.out.println("PIC names"+list.get(i).getPic_big());
			}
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
			// Ids are plain positions, matching the indexes stored in reqPos.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup arg2) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final PartnersBean data = (PartnersBean) getItem(position);
			// A recycled row view is reused when given, but its child views are looked up again
			// every time.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.partner_item, null);
			}
			TextView name = (TextView) convertView
					.findViewById(android.R.id.text1);
			name.setText(data.getSender_name());

			image = (ImageView) convertView.findViewById(R.id.user_img);
			accept = (Button) convertView.findViewById(R.id.accept);
			reject = (Button) convertView.findViewById(R.id.reject);
			// A new ImageLoader is created for each row bound.
			imageLoader = new ImageLoader(PartnerScheme.this);
			imageLoader.DisplayImage(data.getPic_big(), image);
			accept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is captured per row, so a click reports its own row even though
					// the accept and reject fields hold the last row bound.
					reqPos = position;
					PartnersBean bean = list.get(position);
					senderFbId = bean.getSender_id();
					// The server's answer arrives later in result().
					ServiceJsonParsers.getPartnerSchema(PartnerScheme.this,
							senderFbId,receiverFbId);
				}
			});
			reject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reqPos = position;
					PartnersBean bean = list.get(position);
					senderFbId = bean.getSender_id();
					ServiceJsonParsers.getPartnerSchemaReject(
							PartnerScheme.this, senderFbId,receiverFbId);
				}
			});
			return convertView;
		}

	}

	/**
	 * For each request, copies its id onto every partnerList entry with the same sender id. A
	 * sender with several requests ends up with the last one listed. Senders with no match keep a
	 * null id. The cost is requests times senders.
	 */
	private void setRequests() {
		for (int i = 0; i < partnerReqDataList.size(); i++) {
			for (int j = 0; j < partnerList.size(); j++) {
				if (partnerReqDataList.get(i).getSender_id()
						.equals(partnerList.get(j).getSender_id())) {
					partnerList.get(j).setreq_Id(
							partnerReqDataList.get(i).getreq_Id());
				}

			}

		}
		System.out.println("hi");

	}

	@Override
	public Context getAppContext() {
		return this;
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, AppmainActivity is started, so back always leads there.
		super.onBackPressed();
		Intent in = new Intent(getAppContext(),
				AppmainActivity.class);
		startActivity(in);
		finish();
	}

}
