/*
 * Sends one POST in the background and reports the reply to an IHTTPCallBack. Before the request,
 * it shows a progress dialog that cannot be cancelled, unless the message is null or contains
 * "updating to server". The first execute argument becomes the request body, and any failure
 * yields a null result. The callback then runs on the UI thread with result code 0, and only after
 * that is the dialog dismissed.
 */
package com.selvonix.httpconnections;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class WBSAsyncTask extends AsyncTask<String, Void, String>{

	private String url;
	private IHTTPCallBack  callBack;
	private ProgressDialog pDialog;
	private String message;
	private String TAG = "ServiceHandler";
	private Context mContext;
	
	public WBSAsyncTask(IHTTPCallBack callBack, String url, String message){
		this.callBack = callBack;
		// The Context comes from the callback and is used to build the dialog.
		this.mContext = callBack.getAppContext();
		this.url = url;
		this.message = message;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if(message != null && !message.contains("updating to server")){
				if(pDialog == null){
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
		String jsonStr = null;
		try {
			WBSHandler servicehandler = new WBSHandler(jsonString[0]);
			// If this throws, jsonStr stays null, and onPostExecute passes that null to the
			// callback.
			jsonStr = servicehandler.makeServiceCall(url, WBSHandler.POST);
			Log.d("Response: ", "> " + jsonStr);
		} catch (Exception e) {
			Log.e(TAG,"Couldn't get any data from the url",e);
		}

		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// The result code is always 0 here. Callback exceptions are logged and caught, so the
			// dialog dismissal below still runs.
			callBack.result(result, 0);
		} catch (Exception e) {
			Log.e(TAG,"onPostExecute",e);
		}
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			} 
			pDialog = null;
		} catch (Exception e) {
			Log.e(TAG,"onPostExecute",e);
		}
	}
}
