package com.pritara.jsonparser;

import java.io.IOException;

import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.httpconnections.WBSHandler;

/**
 * Sends one JSON body to the web service for ServiceCallAsyncTask, with the reply contract of
 * WBSHandler (server setting, "ConnectionTimeout" text on a timeout).
 */
public class ServiceHandler {

	private String jsonBody;

	public ServiceHandler(String jsonBody) {
		this.jsonBody = jsonBody;
	}

	public String makeServiceCall(String url, int method) throws IOException {
		return new WBSHandler(jsonBody).makeServiceCall(url, method);
	}

	public static void callService(IHTTPCallBack callBack, String url, String json,
			String progressMsg, int code) {
		new ServiceCallAsyncTask(callBack, url, progressMsg, code).execute(json);
	}
}
