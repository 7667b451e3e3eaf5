// Stand-in for the Facebook SDK 3.x, not the real library: a Graph reply object over its JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	/** The JSON value under the name (a JSONArray for lists), null when absent. */
	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}

	@Override
	public String toString() {
		return "GraphObject{" + getClass().getSimpleName() + "=" + json + "}";
	}
}
