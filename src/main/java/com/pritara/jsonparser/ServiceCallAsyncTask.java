/*
 * Runs one POST request off the UI thread and hands the response string back to an IHTTPCallBack,
 * tagged with the caller's code. onPreExecute may show a non-cancelable progress dialog.
 * doInBackground builds a ServiceHandler from the first argument and posts to the stored url.
 * onPostExecute passes the result to the callback and then dismisses the dialog. If the call
 * throws, the callback receives null.
 */
package com.pritara.jsonparser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.httpconnections.WBSHandler;

public class ServiceCallAsyncTask extends AsyncTask<String, Void, String> {
	private ProgressDialog pDialog;
	private Context mContext;
	private String TAG = "ServiceHandler";
	private IHTTPCallBack context;
	private String url;
	private String message;
	private int code;

	/**
	 * ServiceCallAsyncTask instance creation
	 */
	public ServiceCallAsyncTask(IHTTPCallBack context, String url,
			String message, int code) {
		this.context = context;
		this.mContext = context.getAppContext();
		this.url = url;
		this.message = message;
		this.code = code;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A null message, or one containing "updating to server", runs the call with no dialog at
		// all.
		try {
				// Showing progress dialog
				if (((message != null) && (!message
						.contains("updating to server")))) {
					if ((pDialog == null)) {
						pDialog = new ProgressDialog(mContext);
						pDialog.setMessage(message);
						pDialog.setCancelable(false);
						pDialog.show();
					}
				}
		} catch (Exception e) {
			Log.e(TAG, "at onpreExecute()", e);
		}

	}

	@Override
	protected String doInBackground(String... jsonString) {

		// Creating service handler class instance
		String jsonStr = null;
		try {
				// Only jsonString[0] is used; calling execute() with no arguments throws here, is
				// logged, and null is returned.
				ServiceHandler servicehandler = new ServiceHandler(
						jsonString[0]);
				// Making a request to url and getting response
				jsonStr = servicehandler.makeServiceCall(url, WBSHandler.POST);
				Log.d("Response: ", "> " + jsonStr);

		} catch (Exception e) {
			Log.e(TAG, "Couldn't get any data from the url", e);
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			// The callback runs before the dialog is dismissed; if it throws, the catch block
			// dismisses the dialog instead.
			context.result(result, code);
			if ((pDialog != null) && (pDialog.isShowing())) {
				pDialog.dismiss();
			}
			pDialog = null;
		} catch (Exception e) {

			Log.e(TAG, "onPostExecute", e);
			if ((pDialog != null) && (pDialog.isShowing())) {
				pDialog.dismiss();
			}

		}
	}
}
