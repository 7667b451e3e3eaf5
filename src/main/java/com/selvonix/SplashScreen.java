package com.selvonix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvonix.partnerscheme.PartnerScheme;
import com.selvonix.utils.Utils;

/**
 * Launcher. A user who has registered or logged in goes to LoadingActivity, or to PartnerScheme
 * when the app was opened from a Facebook app request (its "request_ids"); anyone else to
 * LoginActivity.
 */
public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in;
		if (Utils.getSharedPreferences(this).getBoolean("registered", false)) {
			String requestIds = getRequestIds();
			if (requestIds != null) {
				in = new Intent(this, PartnerScheme.class);
				in.putExtra("requestId", requestIds);
			} else
				in = new Intent(this, LoadingActivity.class);
		} else
			in = new Intent(this, LoginActivity.class);
		startActivity(in);
		finish();
	}

	private String getRequestIds() {
		Uri data = getIntent().getData();
		if (data == null || !data.isHierarchical())
			return null;
		String requestIds = data.getQueryParameter("request_ids");
		return requestIds == null || requestIds.equals("") ? null : requestIds;
	}
}
