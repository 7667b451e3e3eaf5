package com.selvonix.httpconnections;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Sends one JSON body to the web service and returns the reply text. A timeout gives a text
 * holding "ConnectionTimeout", which the screens show as it is; other failures throw.
 */
public class WBSHandler {

	public static final int POST = 2;
	private static final int TIMEOUT = 15000;
	private String jsonBody;

	public WBSHandler(String jsonBody) {
		this.jsonBody = jsonBody;
	}

	/**
	 * The one place where the service host 203.0.113.10 (http or https) is replaced by the base
	 * named in the system property "selvonix.server" (e.g. http://127.0.0.1:8080), path kept.
	 * Without the property the URL stands.
	 */
	public static String serverUrl(String url) {
		String base = System.getProperty("selvonix.server");
		if (base == null || base.length() == 0 || url == null)
			return url;
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		return url.replaceFirst("^https?://203\\.0\\.113\\.10(?=/|$)", base);
	}

	public String makeServiceCall(String url, int method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (method == POST) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				byte[] body = (jsonBody == null ? "" : jsonBody).getBytes("UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				reply.write(buffer, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			return "ConnectionTimeout: the server did not answer, please try again later";
		} finally {
			connection.disconnect();
		}
	}

	public static void callService(IHTTPCallBack callBack, String url, String json,
			String progressMsg) {
		new WBSAsyncTask(callBack, url, progressMsg).execute(json);
	}
}
