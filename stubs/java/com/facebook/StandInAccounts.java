// Stand-in for the Facebook SDK 3.x, not the real library: the one account, its friends and app requests that stand-in sessions and requests use; only a test or the start fills it.
package com.facebook;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers "me", GET "/fql" (the user, friend and apprequest queries, parsed only as far as they
 * need), POST "me/photos" and DELETE "<request id>". Queries about me() need an open session;
 * a user looked up by uid is answered without one.
 */
public final class StandInAccounts {

	private static JSONObject account;
	/** Every known user by uid: the account, its friends and the senders of its app requests. */
	private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private static final List<String> friends = new ArrayList<String>();
	/** Pending app requests to the account: request id to sender uid. */
	private static final Map<String, String> appRequests = new LinkedHashMap<String, String>();
	private static final List<Bitmap> photos = new ArrayList<Bitmap>();
	private static final List<String> sentRequests = new ArrayList<String>();
	private static int nextId = 1000;
	/** When set, every Graph request answers an error with this message. */
	private static String failure;

	private static final Pattern QUERY = Pattern.compile(
			"\\s*select\\s+(.+?)\\s+from\\s+(\\w+)\\s+where\\s+(.*)", Pattern.CASE_INSENSITIVE
					| Pattern.DOTALL);
	private static final Pattern UID = Pattern.compile("uid\\s*=\\s*['\"]?([^'\"\\s)]+)",
			Pattern.CASE_INSENSITIVE);

	private StandInAccounts() {
	}

	/** The account a session logs in as (picUrl serves as pic_square, pic_big and pic_cover). */
	public static void setAccount(String id, String name, String gender, String email,
			String picUrl) {
		account = user(id, name, picUrl);
		put(account, "gender", gender);
		put(account, "email", email);
	}

	public static void addFriend(String id, String name, String picUrl) {
		user(id, name, picUrl);
		if (!friends.contains(id))
			friends.add(id);
	}

	/** An app request from senderUid to the account, as if the sender had sent it. */
	public static void addAppRequest(String requestId, String senderUid, String senderName,
			String picUrl) {
		user(senderUid, senderName, picUrl);
		appRequests.put(requestId, senderUid);
	}

	/** Makes every Graph request answer an error with the message, as Facebook does when it fails. */
	public static void failRequests(String message) {
		failure = message;
	}

	/** Forgets everything, and the active session with it. */
	public static void reset() {
		account = null;
		failure = null;
		users.clear();
		friends.clear();
		appRequests.clear();
		photos.clear();
		sentRequests.clear();
		Session.setActiveSession(null);
		Session.helperCallbacks.clear();
	}

	/** Ids of the app requests still pending (DELETE removes them). */
	public static List<String> appRequestIds() {
		return new ArrayList<String>(appRequests.keySet());
	}

	/** Photos uploaded through Request.newUploadPhotoRequest, in order. */
	public static List<Bitmap> postedPhotos() {
		return new ArrayList<Bitmap>(photos);
	}

	/** The "to" value of each requests dialog completed, in order. */
	public static List<String> sentRequests() {
		return new ArrayList<String>(sentRequests);
	}

	static String accountId() {
		return account == null ? null : account.optString("id");
	}

	/** Records a requests dialog sent to the ids and returns the new request id. */
	public static String sendRequest(String to) {
		sentRequests.add(to);
		return String.valueOf(nextId++);
	}

	static JSONObject answer(Request request) {
		Session session = request.session;
		String path = request.graphPath.startsWith("/") ? request.graphPath.substring(1)
				: request.graphPath;
		if (failure != null)
			throw new FacebookException(failure);
		if (session != null && !session.isOpened())
			throw new FacebookException("Session provided to a Request in un-opened state.");
		boolean signedIn = session != null && account != null;
		try {
			if (request.httpMethod == HttpMethod.GET && path.equals("fql"))
				return fql(request.parameters.getString("q"), signedIn);
			if (!signedIn)
				throw new FacebookException("An active access token must be used to query information about the current user.");
			if (request.httpMethod == HttpMethod.GET && path.equals("me")) {
				JSONObject me = new JSONObject();
				for (String key : new String[] { "id", "name", "gender", "email" })
					put(me, key, account.opt(key));
				return me;
			}
			if (request.httpMethod == HttpMethod.POST && path.equals("me/photos")
					&& request.picture != null) {
				photos.add(request.picture);
				String id = String.valueOf(nextId++);
				return new JSONObject().put("id", id).put("post_id", accountId() + "_" + id);
			}
			if (request.httpMethod == HttpMethod.DELETE
					&& appRequests.remove(path.split("_")[0]) != null)
				return new JSONObject().put("success", true);
		} catch (JSONException e) {
			throw new FacebookException(e.toString());
		}
		throw new FacebookException("(#803) Unknown path or method: " + request.httpMethod + " "
				+ request.graphPath);
	}

	private static JSONObject fql(String q, boolean signedIn) throws JSONException {
		Matcher query = QUERY.matcher(q == null ? "" : q);
		if (!query.matches())
			throw new FacebookException("(#601) Parser error: " + q);
		String table = query.group(2).toLowerCase();
		String where = query.group(3).toLowerCase();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		boolean aboutMe = where.contains("me()");
		if (aboutMe && !signedIn)
			throw new FacebookException("An active access token must be used to query information about the current user.");
		if (table.equals("apprequest")) {
			for (Map.Entry<String, String> request : appRequests.entrySet())
				rows.add(new JSONObject().put("request_id", request.getKey() + "_" + accountId())
						.put("sender_uid", request.getValue()).put("recipient_uid", accountId()));
		} else if (table.equals("user") && where.contains("from friend")) {
			for (String uid : friends)
				rows.add(users.get(uid));
		} else if (table.equals("user") && where.contains("from apprequest")) {
			for (String uid : appRequests.values())
				if (!rows.contains(users.get(uid)))
					rows.add(users.get(uid));
		} else if (table.equals("user")) {
			Matcher uid = UID.matcher(query.group(3));
			if (uid.find() && users.containsKey(uid.group(1)))
				rows.add(users.get(uid.group(1)));
		} else {
			throw new FacebookException("(#601) Parser error: unknown table " + table);
		}
		JSONArray data = new JSONArray();
		for (JSONObject row : rows) {
			JSONObject out = new JSONObject();
			for (String field : query.group(1).split(","))
				out.put(field.trim(), row.has(field.trim()) ? row.get(field.trim()) : JSONObject.NULL);
			data.put(out);
		}
		return new JSONObject().put("data", data);
	}

	private static JSONObject user(String id, String name, String picUrl) {
		JSONObject user = users.containsKey(id) ? users.get(id) : new JSONObject();
		put(user, "id", id);
		put(user, "uid", id);
		put(user, "name", name);
		put(user, "pic_square", picUrl);
		put(user, "pic_big", picUrl);
		put(user, "pic_cover", picUrl);
		users.put(id, user);
		return user;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new FacebookException(e.toString());
		}
	}
}
