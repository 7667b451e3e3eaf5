// Stand-in for the Facebook SDK 3.x, not the real library: a requests dialog that completes at once, without UI, from the stand-in session.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.StandInAccounts;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters == null ? new Bundle() : parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private final RequestsDialogBuilder builder;

	private WebDialog(RequestsDialogBuilder builder) {
		this.builder = builder;
	}

	/** Later on the main thread: "request" (a new id) and "to" for the ids given, or an error. */
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = null;
				FacebookException error = null;
				String to = builder.parameters.getString("to");
				if (builder.session == null || !builder.session.isOpened()) {
					error = new FacebookException("Attempted to use a Session that was not open.");
				} else {
					values = new Bundle();
					values.putString("request", StandInAccounts.sendRequest(to));
					values.putString("to", to);
				}
				if (builder.listener != null)
					builder.listener.onComplete(values, error);
			}
		});
	}
}
