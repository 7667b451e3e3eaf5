// Stand-in for the Facebook SDK 3.x, not the real library: the /me reply of a stand-in session.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return (String) getProperty("id");
	}

	public String getName() {
		return (String) getProperty("name");
	}
}
