// Replacement of the app's web service for tests and the start: an HTTP server on 127.0.0.1 that answers every path the
// app calls (server.md) under /selvonix/webservices2/ and /app/webservices2/, with its own state in memory and the
// challenge, gift and question catalogue of catalogue.json beside it. Not the real service; getAds is a stand-in.
package com.selvonix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ReplacementServer implements HttpHandler {

	private static final String OK = "409", FAIL = "410", FREE = "411";
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final int DAILY_QUESTIONS = 50;
	private static final String[] TYPE_NAMES = { "", "Day Challenge", "Weekly Challenge", "Monthly Challenge",
			"Three Monthly Challenge" };
	private static final Pattern PATH = Pattern
			.compile("^/(?:selvonix|app)/webservices2/(?:index\\.php/(.+?)/?|sponsers_logo/(.+))$");

	private static class User {
		String uid, name, password, email, age, sex, weight, countryId, fbid, image = "0";
		int spentPoints;
	}

	private static class Attempt {
		String uid, rcId, giftId, sponsorCode, transactionId, name, status = "running", statusTag = "";
		String velocity = "0.0", heartRate = "0.0", calories = "0.0", hurdleEnd;
		int type, target, days, points, finished, reduced;
		long start, end;
	}

	private static class StepBank {
		Set<String> answered = new HashSet<String>();
		int correct, wrong, earned, redeemed, today;
		String day = "";
	}

	private final HttpServer http;
	private final JSONObject catalogue;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Attempt> attempts = new ArrayList<Attempt>();
	private final Map<String, StepBank> banks = new HashMap<String, StepBank>();
	private final Set<String> partnerRequests = new HashSet<String>(); // "senderFb>receiverFb"
	private final Set<String> paid = new HashSet<String>();
	private final Map<String, JSONObject> offered = new HashMap<String, JSONObject>(); // "uid/type" -> row
	private long clockOffset;
	private int lastUid;

	private ReplacementServer(int port) throws IOException, JSONException {
		InputStream in = ReplacementServer.class.getResourceAsStream("catalogue.json");
		if (in == null)
			in = new FileInputStream("stubs/server/com/selvonix/server/catalogue.json");
		catalogue = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static ReplacementServer start(int port) throws IOException {
		try {
			return new ReplacementServer(port);
		} catch (JSONException e) {
			throw new IOException("bad catalogue.json", e);
		}
	}

	public static void main(String[] args) throws IOException {
		ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Replacement server at " + server.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ---- test calls ----

	public synchronized void reset() {
		users.clear();
		attempts.clear();
		banks.clear();
		partnerRequests.clear();
		paid.clear();
		offered.clear();
		clockOffset = 0;
	}

	public synchronized String addUser(String name, String email, String password) {
		return newUser(name, email, password, "30", "m", "70", "1", "0").uid;
	}

	/** The purchase with this transaction id counts as paid; without this call every paid attempt is unpaid. */
	public synchronized void markPaid(String transactionId) {
		// No payment service is asked about the transaction; a transaction id counts as paid only
		// once a test has passed it to this method.
		paid.add(transactionId);
	}

	/** The profile image (base64 text, "0" when none) registered under this e-mail; null for an unknown one. */
	public synchronized String userImage(String email) {
		User u = userByEmail(email);
		return u == null ? null : u.image;
	}

	public synchronized void advanceClock(long millis) {
		clockOffset += millis;
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String contentType = "application/json";
		byte[] body;
		try {
			Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
			byte[] request = readAll(exchange.getRequestBody());
			body = null;
			if (m.matches() && m.group(2) != null) {
				// Sponsor logos are not stored files here; image builds a one-colour PNG for any
				// image name that appears in the catalogue's gifts or gallery.
				body = image(m.group(2));
				contentType = "image/png";
			} else if (m.matches()) {
				String text = new String(request, StandardCharsets.UTF_8).trim();
				JSONObject in = new JSONObject();
				if (text.length() > 0) {
					JSONObject outer = new JSONObject(text);
					Iterator<?> keys = outer.keys();
					in = keys.hasNext() ? outer.optJSONObject((String) keys.next()) : in; // the one wrapper
				}
				JSONObject reply;
				synchronized (this) {
					reply = answer(m.group(1), in == null ? new JSONObject() : in);
				}
				body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
				contentType = "text/plain";
			}
		} catch (JSONException e) {
			status = 400;
			body = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
			contentType = "text/plain";
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String path, JSONObject in) throws JSONException {
		String uid = in.optString("user_id", "");
		switch (path) {
		case "userregistration":
			return register(in);
		case "userregistration/login": {
			User u = userByEmail(in.optString("email"));
			if (u == null || !u.password.equals(in.optString("password")))
				return reply(FAIL, "Invalid email or password");
			JSONObject details = new JSONObject().put("uid", u.uid).put("email", u.email).put("name", u.name)
					.put("age", u.age).put("sex", u.sex).put("weight", u.weight).put("normal_user_fbid", u.fbid);
			return reply(OK, "Successfully Loged in").put("User Details", new JSONArray().put(details));
		}
		case "userregistration/forgetPassword":
			// The reply says the password is sent by e-mail, but no mail is sent; only whether the
			// address is registered decides the reply.
			return userByEmail(in.optString("email")) != null
					? reply(OK, "Email Existed, your password is sent to your email")
					: reply(FAIL, "This email is not registered");
		case "userregistration/userfbidupdate": {
			User u = users.get(uid), other = userByFb(in.optString("fbid"));
			if (u == null)
				return reply(FAIL, "User not found");
			if (other != null && other != u)
				return reply(FAIL, "Facebook Id Already Exists");
			u.fbid = in.optString("fbid", "0");
			return reply(OK, "Facebook Id updated successfully");
		}
		case "getcountries":
			return reply(OK, "Countries list").put("details", catalogue.getJSONArray("countries"));
		case "rewardchallenges":
			return challenges(uid, in.optString("challenge_type_id"), in.optString("country_id"));
		case "changes": {
			String type = in.optString("type");
			JSONObject r = reply(OK, "Changes").put("random_number", changeNumber(type));
			return type.equals("reward_gallery") ? r.put("reward_points", "" + pointsBalance(uid)) : r;
		}
		case "checkusereligibility":
			return eligibility(uid, in);
		case "acceptchallenge":
			return accept(uid, in);
		case "acceptchallenge/updateChallenge":
			return upload(uid, in);
		case "user_challenges_history":
			return history(in.optString("uid"), in.optInt("challenge_type_id"));
		case "disqualify":
			endRunning(uid, in.optInt("challenge_type_id"), 4, "disqualified");
			return reply(OK, "Challenges disqualified successfully");
		case "reset":
			return endRunning(uid, in.optInt("challenge_type_id"), in.optInt("challenge_type_id"), "reset") > 0
					? reply(OK, "Reset Successfully") : reply(FAIL, "There is no challenges to reset");
		case "resetall":
			return endRunning(uid, 0, 4, "reset") > 0 ? reply(OK, "Reset Successfully")
					: reply(FAIL, "There is no challenges to reset");
		case "getQuestions":
			return questions(uid, in);
		case "userStepsBank": {
			if (!users.containsKey(uid))
				return reply(FAIL, "User not found");
			StepBank b = bank(uid);
			JSONObject d = new JSONObject().put("id", uid).put("steps", "" + (b.earned - b.redeemed))
					.put("no_of_attempted_question", "" + b.answered.size())
					.put("no_of_currect_answers", "" + b.correct).put("no_of_wrong_answers", "" + b.wrong)
					.put("total_questions", "" + catalogue.getJSONArray("questions").length());
			return reply(OK, "Step bank").put("details", new JSONArray().put(d));
		}
		case "redeemSteps":
			return redeemSteps(uid, in.optString("redeem_steps"));
		case "redeemPoints":
			return redeemPoints(uid, in.optString("gift_id"));
		case "sendPartnerRequests": {
			String sender = in.optString("sender_fb_id", "0");
			if (sender.equals("0") || sender.length() == 0)
				return reply(FAIL, "Please login with facebook to send partner requests");
			int sent = 0;
			for (String receiver : in.optString("receiver_fb_id").split(","))
				if (receiver.trim().length() > 0) {
					// The request is only recorded as a sender>receiver key and nothing is
					// delivered to the receiver; it takes effect only when acceptPartnerRequest or
					// rejectPartnerRequest later names the same pair.
					partnerRequests.add(sender + ">" + receiver.trim());
					sent++;
				}
			return sent > 0 ? reply(OK, "Partner requests sent successfully") : reply(FAIL, "Please select partners");
		}
		case "acceptPartnerRequest": {
			if (!partnerRequests.remove(in.optString("sender_fb_id") + ">" + in.optString("receiver_fb_id")))
				return reply(FAIL, "There is no partner request");
			// Rule of this replacement: the receiver becomes the sender's walking partner, which takes 10 % off the
			// receiver's running challenge target (new_target); without a running challenge nothing changes.
			JSONObject r = reply(OK, "Partner request accepted successfully");
			Attempt a = running(in.optString("receiver_id"));
			if (a != null) {
				int cut = a.target / 10;
				a.target -= cut;
				a.reduced += cut;
				r.put("new_target", "" + a.target);
			}
			return r;
		}
		case "rejectPartnerRequest":
			return partnerRequests.remove(in.optString("sender_fb_id") + ">" + in.optString("receiver_fb_id"))
					? reply(OK, "Partner request rejected") : reply(FAIL, "There is no partner request");
		case "checkSponsorCode":
			return contains(catalogue.getJSONArray("sponsor_codes"), in.optString("sponsor_code"))
					? reply(OK, "Valid sponsor code") : reply(FAIL, "Invalid sponsor code");
		case "currentTime":
			return reply(OK, "Current time").put("current_time", format(now()));
		case "getAds": // ad service: a stand-in that never has ads
			return reply(FAIL, "No ads available").put("ads", new JSONArray());
		default:
			return null;
		}
	}

	// ---- users ----

	private JSONObject register(JSONObject in) throws JSONException {
		String email = in.optString("email"), fbid = in.optString("fbid", "0");
		JSONObject r = reply(FAIL, null).put("status", "failure");
		if (userByEmail(email) != null)
			return r.put("error_des", "Email Id Already Existed");
		if (!fbid.equals("0") && userByFb(fbid) != null)
			return r.put("error_des", "Fbid Already Existed");
		User u = newUser(in.optString("name"), email, in.optString("password"), in.optString("age"),
				in.optString("sex"), in.optString("weight"), in.optString("country_id", "1"), fbid);
		u.image = in.optString("image", "0");
		return reply(OK, "Record Inserted successfully").put("status", "success").put("User Details",
				new JSONArray().put(new JSONObject().put("uid", u.uid).put("email", u.email)));
	}

	private User newUser(String name, String email, String password, String age, String sex, String weight,
			String countryId, String fbid) {
		User u = new User();
		u.uid = "" + (++lastUid);
		u.name = name;
		u.email = email;
		u.password = password;
		u.age = age;
		u.sex = sex;
		u.weight = weight;
		u.countryId = countryId;
		u.fbid = fbid;
		users.put(u.uid, u);
		return u;
	}

	private User userByEmail(String email) {
		for (User u : users.values())
			if (u.email != null && u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	private User userByFb(String fbid) {
		for (User u : users.values())
			if (u.fbid != null && !u.fbid.equals("0") && u.fbid.equals(fbid))
				return u;
		return null;
	}

	// ---- catalogue ----

	private JSONObject challenges(String uid, String type, String countryId) throws JSONException {
		JSONObject r = reply(OK, "Challenges list");
		if (type.equals("5")) {
			r.put("details", rows(catalogue.getJSONArray("gallery"), type, countryId));
			return r.put("total_reward_points", "" + pointsBalance(uid));
		}
		JSONArray rows = catalogue.getJSONObject("challenges").optJSONArray(type);
		if (rows == null)
			return reply(FAIL, "There is no challenges of this type");
		r.put("details", rows(rows, type, countryId));
		if (type.equals("4")) {
			JSONArray gifts = rows(catalogue.getJSONArray("gifts"), type, countryId);
			for (int i = 0; i < gifts.length(); i++) {
				int count = 0;
				for (Attempt a : attempts)
					count += a.type == 4 && gifts.getJSONObject(i).getString("id").equals(a.giftId) ? 1 : 0;
				gifts.getJSONObject(i).put("participants_count", "" + count);
			}
			r.put("gifts", gifts);
		}
		return r;
	}

	/** Copies of the catalogue rows with the fields every row of a reply carries. */
	private JSONArray rows(JSONArray source, String type, String countryId) throws JSONException {
		JSONArray rows = new JSONArray(source.toString());
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			row.put("sid", row.getString("id")).put("challenge_type_id", type)
					.put("country_id", countryId.length() > 0 ? countryId : "1");
			if (!row.has("status"))
				row.put("status", "1");
		}
		return rows;
	}

	/** The change number of a record type: it moves whenever its catalogue rows change. */
	private String changeNumber(String type) throws JSONException {
		String rows = type.equals("reward_challenges") ? catalogue.getJSONObject("challenges").toString()
				: type.equals("reward_gallery") ? catalogue.getJSONArray("gallery").toString()
						: catalogue.getJSONArray("gifts").toString();
		return "" + ((rows.hashCode() & 0x7fffffff) + 1);
	}

	/** The row of the type named by rc_id (id or sid); none names the type's free challenge, its first row. */
	private JSONObject challenge(int type, String rcId) throws JSONException {
		JSONArray rows = catalogue.getJSONObject("challenges").optJSONArray("" + type);
		if (rows == null)
			return null;
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("id").equals(rcId))
				return rows.getJSONObject(i);
		return rows.getJSONObject(0);
	}

	private JSONObject find(JSONArray rows, String id) throws JSONException {
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("id").equals(id))
				return rows.getJSONObject(i);
		return null;
	}

	// ---- challenges ----

	private JSONObject eligibility(String uid, JSONObject in) throws JSONException {
		int type = in.optInt("challenge_type_id");
		JSONObject row = challenge(type, in.optString("rc_id"));
		if (!users.containsKey(uid))
			return reply(FAIL, "Please login to take a challenge");
		if (row == null)
			return reply(FAIL, "There is no challenges of this type");
		String giftId = in.optString("gift_id", "0");
		if (type == 4 && !giftId.equals("0") && find(catalogue.getJSONArray("gifts"), giftId) == null)
			return reply(FAIL, "This gift is not available");
		if (running(uid) != null)
			return reply(FAIL, "Your next level challenges are activated, finish or reset them to take another one");
		boolean free = !row.getString("id").equals(in.optString("rc_id"));
		offered.put(uid + "/" + type, row);
		return reply(free ? FREE : OK, "You are eligible for this challenge")
				.put("target", row.getString("no_of_steps")).put("no_of_days", "" + days(type, row))
				.put("challenge_count", "" + attemptsOf(uid, type, row.getString("id")));
	}

	private JSONObject accept(String uid, JSONObject in) throws JSONException {
		int type = in.optInt("challenge_type_id");
		// the challenge the last eligibility reply offered (a free attempt's free one), else the one named
		JSONObject row = offered.containsKey(uid + "/" + type) ? offered.get(uid + "/" + type)
				: challenge(type, in.optString("rc_id"));
		String transactionId = in.optString("transaction_id", "0");
		if (!users.containsKey(uid) || row == null)
			return reply(FAIL, "There is no challenges for this user");
		if (running(uid) != null)
			return reply(FAIL, "Sorry you have a running challenge");
		if (attemptsOf(uid, type, row.getString("id")) >= 2)
			return reply(FAIL, "Sorry you cannot attempt this challenge more than twice");
		if (!transactionId.equals("0") && !paid.contains(transactionId))
			return reply(FAIL, "Sorry Your payment for this challenge is not completed");
		Attempt a = new Attempt();
		a.uid = uid;
		a.type = type;
		a.rcId = row.getString("id");
		a.giftId = in.optString("gift_id", "0");
		a.sponsorCode = in.optString("sponsor_code", "0");
		a.transactionId = transactionId;
		a.target = Integer.parseInt(row.getString("no_of_steps"));
		a.days = days(type, row);
		a.points = row.optInt("reward_points");
		a.name = a.target + " steps in " + a.days + " days";
		a.start = now();
		a.end = a.start + a.days * DAY;
		a.hurdleEnd = format(a.start);
		attempts.add(a);
		offered.remove(uid + "/" + type);
		return reply(OK, "Challenge accepted successfully").put("start_time", format(a.start)).put("end_time",
				format(a.end));
	}

	private JSONObject upload(String uid, JSONObject in) throws JSONException {
		Attempt a = null;
		for (Attempt x : attempts)
			if (x.uid.equals(uid) && x.status.equals("running"))
				a = x;
		if (a == null)
			return reply(FAIL, "There is no challenges running");
		try {
			a.finished = Integer.parseInt(in.optString("finished_steps").trim());
		} catch (NumberFormatException e) {
			// progress without a step count keeps the last one
		}
		a.velocity = decimal(in.optString("velocity"), a.velocity);
		a.heartRate = decimal(in.optString("heart_rate"), a.heartRate);
		a.calories = decimal(in.optString("calaries_burn"), a.calories);
		a.statusTag = in.optString("status_tag", a.statusTag);
		a.hurdleEnd = in.optString("hurdle_end_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")
				? in.optString("hurdle_end_time") : format(now());
		close(a);
		return reply(OK, "Challenge updated successfully").put("challenge_status", a.status);
	}

	/** A running challenge is won when its steps reach the target and lost when its end time has passed. */
	private void close(Attempt a) {
		if (a.status.equals("running") && (a.finished >= a.target || now() >= a.end))
			a.status = a.finished >= a.target ? "win" : "loss";
	}

	private Attempt running(String uid) {
		for (Attempt a : attempts) {
			close(a);
			if (a.uid.equals(uid) && a.status.equals("running"))
				return a;
		}
		return null;
	}

	private int endRunning(String uid, int fromType, int toType, String status) {
		running(uid);
		int ended = 0;
		for (Attempt a : attempts)
			if (a.uid.equals(uid) && a.status.equals("running") && a.type >= fromType && a.type <= toType) {
				a.status = status;
				ended++;
			}
		return ended;
	}

	private int attemptsOf(String uid, int type, String rcId) {
		int count = 0;
		for (Attempt a : attempts)
			count += a.uid.equals(uid) && a.type == type && a.rcId.equals(rcId) ? 1 : 0;
		return count;
	}

	private JSONObject history(String uid, int type) throws JSONException {
		running(uid);
		JSONArray list = new JSONArray();
		for (Attempt a : attempts) {
			if (!a.uid.equals(uid) || a.type != type || !(a.status.equals("win") || a.status.equals("loss")))
				continue;
			list.put(new JSONObject().put("status_tag", a.statusTag).put("challenge_type", TYPE_NAMES[a.type])
					.put("challenge", a.name).put("target", "" + a.target).put("finished_steps", "" + a.finished)
					.put("pending", "" + Math.max(0, a.target - a.finished)).put("velocity", a.velocity)
					.put("heart_rate", a.heartRate).put("calaries_burn", a.calories)
					.put("redused_steps", "" + a.reduced)
					.put("remaining_days", "" + Math.max(0, (a.end - now() + DAY - 1) / DAY))
					.put("participation_date", format(a.start)).put("end_date", format(a.end))
					.put("challenge_status", a.status).put("hurdle_end_time", a.hurdleEnd));
		}
		return list.length() == 0 ? reply(FAIL, "There is no history")
				: reply(OK, "History details").put("History", list);
	}

	private int pointsBalance(String uid) {
		User u = users.get(uid);
		int earned = 0;
		for (Attempt a : attempts)
			earned += a.uid.equals(uid) && a.status.equals("win") ? a.points : 0;
		return u == null ? 0 : earned - u.spentPoints;
	}

	private JSONObject redeemPoints(String uid, String giftId) throws JSONException {
		JSONObject gift = find(catalogue.getJSONArray("gallery"), giftId);
		User u = users.get(uid);
		if (u == null || gift == null)
			return reply(FAIL, "This gift is not available");
		int points = Integer.parseInt(gift.getString("points"));
		if (points > pointsBalance(uid))
			return reply(FAIL, "Sorry you do not have enough reward points");
		u.spentPoints += points;
		return reply(OK, "Gift redeemed successfully").put("remaining_points", "" + pointsBalance(uid));
	}

	// ---- step bank ----

	private StepBank bank(String uid) {
		StepBank b = banks.get(uid);
		if (b == null)
			banks.put(uid, b = new StepBank());
		String day = format(now()).substring(0, 10);
		if (!day.equals(b.day)) {
			b.day = day;
			b.today = 0;
		}
		return b;
	}

	private JSONObject questions(String uid, JSONObject in) throws JSONException {
		if (!users.containsKey(uid))
			return reply(FAIL, "Please login to answer questions");
		JSONArray all = catalogue.getJSONArray("questions");
		int setSize = catalogue.getInt("set_size"), stepsPerAnswer = catalogue.getInt("steps_per_answer");
		StepBank b = bank(uid);
		int answered = 0;
		for (String q : in.optString("q_id", "0").split(",")) {
			q = q.trim();
			if (q.matches("\\d+") && Integer.parseInt(q) >= 1 && Integer.parseInt(q) <= all.length()
					&& b.answered.add(q))
				answered++;
		}
		// the app reports only how many were right: no more than the new answers count
		int correct = Math.max(0, Math.min(answered, parse(in.optString("no_of_currect_answers"))));
		b.correct += correct;
		b.wrong += answered - correct;
		b.earned += correct * stepsPerAnswer;
		b.today += answered;
		if (in.optString("next").equals("0"))
			return reply(OK, "Steps added successfully").put("steps", "" + (b.earned - b.redeemed));
		if (b.answered.size() >= all.length())
			return reply(FAIL, "You have completed all the question sets");
		JSONArray set = new JSONArray();
		for (int i = 0, setNo = 0; i < all.length(); i++) {
			if (b.answered.contains("" + (i + 1)) || (setNo != 0 && setNo != i / setSize + 1))
				continue;
			setNo = i / setSize + 1;
			JSONArray q = all.getJSONArray(i);
			set.put(new JSONObject().put("q_id", "" + (i + 1)).put("question", q.getString(0)).put("A", q.getString(1))
					.put("B", q.getString(2)).put("C", q.getString(3)).put("answer", q.getString(4))
					.put("set_no", "" + setNo).put("steps", "" + stepsPerAnswer)
					.put("total_steps", "" + (b.earned - b.redeemed)));
		}
		if (b.today + set.length() > DAILY_QUESTIONS)
			return reply(FAIL, "Sorry you can not attempt more than 50 Questions per a day");
		return reply(OK, "Questions").put("question", set);
	}

	private JSONObject redeemSteps(String uid, String text) throws JSONException {
		int steps = parse(text);
		if (!users.containsKey(uid))
			return reply(FAIL, "User not found");
		StepBank b = bank(uid);
		if (steps <= 0 || steps % 100 != 0)
			return reply(FAIL, "Please redeem steps in multiples of 100");
		if (steps > b.earned - b.redeemed)
			return reply(FAIL, "Sorry you do not have enough steps in your step bank");
		Attempt a = running(uid);
		if (a == null)
			return reply(FAIL, "There is no challenges running to redeem steps");
		b.redeemed += steps;
		a.target = Math.max(0, a.target - steps);
		a.reduced += steps;
		return reply(OK, "Steps redeemed successfully").put("new_target", "" + a.target);
	}

	// ---- helpers ----

	private static JSONObject reply(String code, String des) throws JSONException {
		return new JSONObject().put("error_code", code).put("error_des", des);
	}

	private static int days(int type, JSONObject row) {
		return type == 4 ? 30 : row.optInt("no_of_days", 1);
	}

	private static int parse(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String decimal(String text, String old) {
		try {
			return "" + Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return old;
		}
	}

	private static boolean contains(JSONArray values, String value) throws JSONException {
		for (int i = 0; i < values.length(); i++)
			if (values.getString(i).equalsIgnoreCase(value.trim()))
				return true;
		return false;
	}

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** A 48x48 PNG of one colour taken from the name, for every image name of the catalogue; null for others. */
	private byte[] image(String name) throws JSONException {
		String names = catalogue.getJSONArray("gifts").toString() + catalogue.getJSONArray("gallery");
		if (!names.contains("\"" + name + "\""))
			return null;
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040, size = 48;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int p = 0; p < raw.length; p++)
			raw[p] = p % (1 + size * 3) == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((p % (1 + size * 3) - 1) % 3)));
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(data);
			z.write(raw);
			z.close();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
			chunk(png, "IDAT", data.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(type.getBytes(StandardCharsets.US_ASCII));
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
