/*
 * Shows an incoming partner request and lets the user accept or reject it. The sender's Facebook
 * id comes from the launching intent, and an FQL query fetches that user's name and large picture
 * under a blocking progress dialog. Accept and reject send the sender id and the stored "fbid"
 * (the receiver) through ServiceJsonParsers, which reports back through result(). result() parses
 * the reply and, when a new target is present, hands it to Utils.reduceSteps. It then shows the
 * error_des toast and returns to AppmainActivity, closing this screen.
 */
package com.selvonix.partnerscheme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.selvonix.AppmainActivity;
import com.selvonix.R;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.ImageLoader;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceJsonParsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pending partner request
 */
public class PendingPartnerRequest extends Activity implements IHTTPCallBack {
	private Session session;
	private String sender;
	private String receiverFbId;
	private TextView accept, reject;
	private TextView sender_name;
	private ImageView img;
	private ProgressDialog pDialog;
	private SharedPreferences shPref;
	private ImageLoader imageLoader;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_partner);
		accept = (TextView) findViewById(R.id.accept);
		reject = (TextView) findViewById(R.id.reject);
		sender_name = (TextView) findViewById(R.id.sender);
		shPref = Utils.getSharedPreferences(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		// Without extras, sender stays null, and the query built in getRequestData then ends in
		// "uid = null" by string concatenation.
		if (extras != null) {
			sender = extras.getString("sender_fbid");
			
		}
		getRequestData();

		// This is read after getRequestData has started, but the click handlers read the field
		// only when tapped, so both requests carry the stored id, or "0" when none is stored.
		receiverFbId = shPref.getString("fbid", "0");
		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Accept and reject pass the same two ids to different ServiceJsonParsers calls.
				// Either reply arrives through result() on this activity, since it is passed as
				// the IHTTPCallBack.
				ServiceJsonParsers.getPartnerSchema(PendingPartnerRequest.this, sender, receiverFbId);

			}
		});

		reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceJsonParsers.getPartnerSchemaReject(PendingPartnerRequest.this, sender, receiverFbId);

			}
		});

	}

	@Override
	public void result(String response, int code) {
		// A null response does nothing. A reply that is not JSON goes to the catch blocks, which
		// log it and show a timeout toast only when the raw text contains "ConnectionTimeout".
		if (response != null) {
			try {
				JSONObject jsonObj = new JSONObject(response);

				if (response != null) {
					try {

						String error_des = null;
						if (response != null && response.contains("error_code")) {
							if (!jsonObj.isNull("error_code"))
								jsonObj.getString("error_code");
							if (!jsonObj.isNull("error_des"))
								error_des = jsonObj.getString("error_des");
						}
						// The target update runs only for callback code 119 and only when the
						// reply text contains "new_target". Any other reply goes straight to the
						// toast and navigation.
						if (code == 119&&response!=null&& response.contains("new_target")) {
							String new_target = jsonObj.getString("new_target");
							Utils.reduceSteps(this, new_target);
							}
						Utils.showToast(this, error_des);
						// Every reply that parses ends here, success or error, so the screen is
						// finished and the request cannot be answered twice in one visit.
						Intent in = new Intent(getApplicationContext(), AppmainActivity.class);

						startActivity(in);
						finish();

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			} catch (JSONException e) {
				Log.e("PendingPartnerRequest", "at result()", e);
				if (response != null && response.contains("ConnectionTimeout"))
					Utils.showToast(this, "ConnectionTimeout");
			} catch (Exception e) {
				Log.e("PendingPartnerRequest", "at result()", e);
				if (response != null && response.contains("ConnectionTimeout"))
					Utils.showToast(this, "ConnectionTimeout");
			}
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}

	/**
	 * Shows a non-cancelable progress dialog and runs the FQL query asynchronously. The views are
	 * filled, and the dialog dismissed, inside onCompleted once the response arrives.
	 */
	public void getRequestData() {
		String fqlQuery = "SELECT pic_big,name from user WHERE uid = " + sender;
		Bundle params = new Bundle();
		params.putString("q", fqlQuery);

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
				jsonResponse = graphObject != null ? graphObject.getInnerJSONObject() : null;
				if (graphObject != null) {
					if (graphObject.getProperty("data") != null) {
						String dataString = (graphObject.getProperty("data")).toString();
						try {
							JSONArray dataarray = new JSONArray(dataString);
							int len = dataarray.length();
							// Each row overwrites the name and the image, so with several rows the
							// last one is shown. An empty data array leaves the views unchanged.
							for (int i = 0; i < len; i++) {
								JSONObject innerobj = dataarray.getJSONObject(i);
								String name = innerobj.getString("name");
								String PIC = innerobj.getString("pic_big");

								sender_name.setText(name);
								img = (ImageView) findViewById(R.id.pending_img);
								imageLoader = new ImageLoader(PendingPartnerRequest.this);
								imageLoader.DisplayImage(PIC, img);
							}

							if (pDialog.isShowing())
								pDialog.dismiss();

						} catch (JSONException e) {
							if (pDialog.isShowing())
								pDialog.dismiss();

						}
					}
				} else {
					// With no graph object and no Facebook error, a missing network is reported
					// and AppmainActivity is opened. This activity itself is not finished here.
					if (error == null && !Utils.isNetworkAvailable(PendingPartnerRequest.this)) {
						Utils.showToast(PendingPartnerRequest.this, "No Network");
						Intent in = new Intent(getApplicationContext(), AppmainActivity.class);
						startActivity(in);
					}
				}
				// This is the final guard for paths that skip the inner dismisses, such as a null
				// graph object or a missing "data" property. The isShowing check keeps a repeated
				// dismiss from acting twice.
				if (pDialog.isShowing())
					pDialog.dismiss();
			}
		};

		Request request = new Request(session, "/fql", params, HttpMethod.GET, callback);

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}
}
