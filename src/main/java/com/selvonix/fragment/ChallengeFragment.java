/*
 * Builds the challenge menu: it sets fonts, shows the saved username in capitals and listens for
 * taps on the six entries. onClick refuses every tap with a toast while isFreeChallengeEnabled is
 * set. Otherwise the gallery and bank entries open directly, and the four period entries start
 * whichever screen matches the state held in the two preference stores. The preferences and editor
 * are fetched in onCreateView, so taps rely on it having run first.
 */
package com.selvonix.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvonix.ChallengeLost;
import com.selvonix.ChallengesDisplay;
import com.selvonix.R;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.rewardgallery.RewardGallery;
import com.selvonix.stepbank.StepBank;
import com.selvonix.utils.Utils;
import com.pritara.challenges.ChallengeAcceptanceActivity;
import com.pritara.wonloss.Challengewin2;

/**
 * Menu of the four challenge periods plus the reward gallery and the step bank. Period taps are
 * routed by chooseActivity using flags stored in preferences.
 */
public class ChallengeFragment extends Fragment implements View.OnClickListener {

	private TextView daily;
	private TextView weekly;
	private TextView monthly;
	private TextView threemonthly;
	private TextView reward_gallery;
	private TextView header;
	private TextView step_bank;
	private Typeface headerFont;
	private Typeface challengeFont;
	private Typeface step_reward_font;
	/**
	 * Holds country_name, accept_challenge and user_ctype; normalpref holds the username and the
	 * state flags that chooseActivity reads.
	 */
	private SharedPreferences challengepref;
	private SharedPreferences.Editor edit;
	private SharedPreferences normalpref;
	private TextView username;
	private String region;
	private String name;
	private String nameWithCaps;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_challenges,
				container, false);
		daily = (TextView) rootView.findViewById(R.id.daily);
		weekly = (TextView) rootView.findViewById(R.id.weekly);
		monthly = (TextView) rootView.findViewById(R.id.monthly);
		threemonthly = (TextView) rootView.findViewById(R.id.four_monthly);
		reward_gallery = (TextView) rootView.findViewById(R.id.reward_gallary);
		header = (TextView) rootView.findViewById(R.id.header);
		step_bank = (TextView) rootView.findViewById(R.id.step_bank);
		username = (TextView) rootView.findViewById(R.id.name);
		headerFont = Utils.getImpact(getActivity());
		challengeFont = Utils.getBookAntiqua(getActivity());
		step_reward_font = Utils.getJoker(getActivity());

		header.setTypeface(headerFont);
		daily.setTypeface(challengeFont);
		weekly.setTypeface(challengeFont);
		monthly.setTypeface(challengeFont);
		threemonthly.setTypeface(challengeFont);
		reward_gallery.setTypeface(challengeFont);
		step_bank.setTypeface(challengeFont);

		
		normalpref = Utils.getSharedPreferences(getActivity());
		challengepref = Utils.getChallengeSharedPreferences(getActivity());
		edit = challengepref.edit();
		region = challengepref.getString("country_name", "");

		name = Utils.getSharedPreferences(getActivity()).getString("username", "");
		nameWithCaps = name.toUpperCase();
		username.setText(nameWithCaps);

		daily.setOnClickListener(this);
		weekly.setOnClickListener(this);
		monthly.setOnClickListener(this);
		threemonthly.setOnClickListener(this);
		reward_gallery.setOnClickListener(this);
		step_bank.setOnClickListener(this);

		return rootView;
	}

	public void onClick(View v) {

		// Any exception thrown while routing a tap is caught and dropped, so the tap then has no
		// visible effect.
		try {
			if (!normalpref.getBoolean("isFreeChallengeEnabled",
					false)) {
				switch (v.getId()) {
				// Period codes 1 to 4 stand for daily, weekly, monthly and four_monthly.
				// chooseActivity compares them with the stored user_ctype.
				case R.id.daily:
					chooseActivity(1);
					break;
				case R.id.weekly:
					chooseActivity(2);
					break;
				case R.id.monthly:
					chooseActivity(3);
					break;
				case R.id.four_monthly:
					chooseActivity(4);
					break;
				case R.id.reward_gallary:
					Intent rewardIntent = new Intent(getActivity(),
							RewardGallery.class);
					startActivity(rewardIntent);

					break;
				case R.id.step_bank:

					Intent in = new Intent(getActivity(), StepBank.class);
					startActivity(in);

					break;

				default:

					break;
				}
			} else {
				Utils.showToast(getActivity(),
						"Please complete current challenge");
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Starts ChallengesDisplay with the code as its "type" extra: a period code 1 to 4 when
	 * another period's challenge is accepted, or 0 when no challenge is running.
	 */
	private void openChallengesDisplay(int i) {

		Intent in = new Intent(getActivity(), ChallengesDisplay.class);
		in.putExtra("type", i);
		startActivity(in);
	}

	/**
	 * Acts on the first flag that is set, in this order: gift acceptance screen, challenge updated
	 * to server, free challenge, win, loss, accepted challenge; with none set it records the
	 * tapped period and opens the period list.
	 */
	private void chooseActivity(int type) {
		if (normalpref.getBoolean("is_in_gift_acceptance_screen", false)) {
			// Returning to the acceptance screen needs a network connection; without one only the
			// toast shows.
			if (Utils.isNetworkAvailable(getActivity())) {
			Utils.showToast(getActivity(), "You already selected one challenge");
			Intent in = new Intent(getActivity(),
					ChallengeAcceptanceActivity.class);
			startActivity(in);
			} else {
			Utils.showToast(getActivity(),
					"internet connection not available");
			}
		} else if (normalpref.getBoolean("is_challenge_updated_to_server",
				false)) {
			Intent in = new Intent(getActivity(), MiniChallengeActivity.class);
			// MiniChallengeActivity gets this extra only on this path, not when it is opened for
			// an accepted challenge below.
			in.putExtra("is_challenge_updated_to_server",
					"is_challenge_updated_to_server");
			startActivity(in);
		} else if (normalpref.getBoolean("isFreeChallengeEnabled",
				false)) {
			Intent i = new Intent(getActivity(), Challengewin2.class);
			// If Challengewin2 is already in the task, CLEAR_TOP closes the activities above it
			// before it is shown.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (normalpref.getBoolean("isUserWinChallenge",
				false)) {
			Intent i = new Intent(getActivity(), Challengewin2.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (normalpref.getBoolean("isUserLossChallenge",
				false)) {
			Intent i = new Intent(getActivity(), ChallengeLost.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (challengepref.getBoolean("accept_challenge", false)) {
			// user_ctype defaults to 0, which matches no period code. Example: with a weekly
			// challenge (2) accepted, tapping weekly opens MiniChallengeActivity, while tapping
			// daily opens ChallengesDisplay with type 1.
			int ctype = challengepref.getInt("user_ctype", 0);
			if (ctype == type) {
				Intent in = new Intent(getActivity(),
						MiniChallengeActivity.class);
				startActivity(in);
			} else {
				openChallengesDisplay(type);
			}
		}

		else {
			// commit writes synchronously, so user_ctype holds the tapped period before
			// ChallengesDisplay starts with type 0.
			edit.putInt("user_ctype", type);
			edit.commit();
			openChallengesDisplay(0);
		}
	}
}
