/*
 * Shows the three challenges whose walker type contains "Obesitoling" as step and reward rows, and
 * opens a selection dialog when a row is tapped. onCreateView filters the activity's shared static
 * bean list into listObesitolings, and onClick later reads that same list by index to pick the
 * bean for the dialog. Pressing select in either dialog checks a static network flag and whether a
 * challenge is already running. If neither blocks it, the bean is stored in a static field on the
 * pager activity, "user_cid" is written to the challenge preferences, and an eligibility request
 * is made for the bean's id.
 */
package com.pritara.monthly;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.selvonix.R;
import com.selvonix.utils.Utils;
import com.pritara.daily.DailyChallengeSelection;
import com.pritara.daily.DailyChallengesBean;
import com.pritara.jsonparser.ServiceJsonParsers;

import java.util.ArrayList;

public class MonthlyPageTwoFragment extends Fragment implements
		OnClickListener {
	/**
	 * Loaded once per onCreateView and reused by both dialog builders, so the dialogs depend on
	 * the view having been created first.
	 */
	private Typeface headerFont, buttonFont;
	TextView step1, step2, step3;
	TextView reward1, reward2, reward3;
	int type;
	TextView obestolings;
	/**
	 * Row containers that act as tap targets; onClick tells them apart by view id.
	 */
	private LinearLayout fourth_layoutsteps, fifth_layoutsteps,
			sixth_layoutsteps;
	/**
	 * Matching beans in the order they appear in the shared list; positions 0, 1 and 2 feed the
	 * three rows and the three tap targets. It is never cleared, so a second onCreateView on the
	 * same instance appends the matches again behind the earlier ones.
	 */
	ArrayList<DailyChallengesBean> listObesitolings = new ArrayList<DailyChallengesBean>();
	TextView header;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.monthly_pagetwo_fragment,
				container, false);
		header = (TextView) view.findViewById(R.id.textView1);

		headerFont = Utils.getImpact(getActivity());
		buttonFont = Utils.getBookAntiqua(getActivity());

		header.setTypeface(headerFont);

		step1 = (TextView) view.findViewById(R.id.steps1);
		step2 = (TextView) view.findViewById(R.id.steps2);
		step3 = (TextView) view.findViewById(R.id.steps3);
		obestolings = (TextView) view.findViewById(R.id.obestolings);

		obestolings.setTypeface(buttonFont);

		step1.setTypeface(buttonFont);
		step2.setTypeface(buttonFont);
		step3.setTypeface(buttonFont);

		reward1 = (TextView) view.findViewById(R.id.rewards1);
		reward2 = (TextView) view.findViewById(R.id.rewards2);
		reward3 = (TextView) view.findViewById(R.id.rewards3);
		reward1.setTypeface(buttonFont);
		reward2.setTypeface(buttonFont);
		reward3.setTypeface(buttonFont);

		fourth_layoutsteps = (LinearLayout) view
				.findViewById(R.id.fourth_layoutsteps);
		fifth_layoutsteps = (LinearLayout) view
				.findViewById(R.id.fifth_layoutsteps);
		sixth_layoutsteps = (LinearLayout) view
				.findViewById(R.id.sixth_layoutsteps);

		fourth_layoutsteps.setOnClickListener(this);
		fifth_layoutsteps.setOnClickListener(this);
		sixth_layoutsteps.setOnClickListener(this);

		// here get the list of beans and separate list according to it
		for (int i = 0; i < MonthlyPagerFragmentActivity.listDailyChallengeBeans
				.size(); i++) {
			// Case-sensitive substring test, so any walker type that merely includes the word
			// matches; this runs outside the try below, so a bean with a null walker type throws
			// from here.
			if (MonthlyPagerFragmentActivity.listDailyChallengeBeans.get(i)
					.getWalker_type().contains("Obesitoling")) {
				listObesitolings
						.add(MonthlyPagerFragmentActivity.listDailyChallengeBeans
								.get(i));
			}

		}

		// At least three matching beans are expected here. With fewer, get() throws partway, the
		// alert is shown and rows not yet filled keep their layout text.
		try {
		// For a bean with 5000 steps over 30 days this reads "5000 steps in 30 days".
		step1.setText(listObesitolings.get(0).getNo_of_steps() + " steps in "
				+ listObesitolings.get(0).getNo_of_days() + " days");

		step2.setText(listObesitolings.get(1).getNo_of_steps() + " steps in "
				+ listObesitolings.get(1).getNo_of_days() + " days");

		step3.setText(listObesitolings.get(2).getNo_of_steps() + " steps in "
				+ listObesitolings.get(2).getNo_of_days() + " days");

		// Rewards are filled only after all three step rows, so a list of one or two beans throws
		// on the step lines and leaves every reward row with its layout text.
		reward1.setText(listObesitolings.get(0).getReward_points()
				+ " reward ponts");
		reward2.setText(listObesitolings.get(1).getReward_points()
				+ " reward ponts");
		reward3.setText(listObesitolings.get(2).getReward_points()
				+ " reward ponts");
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showAlert(getActivity(), "Unable to fetch data from server", true);
		}

		return view;
	}

	/**
	 * Builds and shows a borderless, full-width dialog for one bean, with the gift image's
	 * background set to the monthly gift drawable. Its select and cancel buttons are wired to act
	 * on that bean, and each call creates a new dialog.
	 */
	public void showFirstOptPopup(final DailyChallengesBean dailyChallengeBean) {
		final Dialog dialog = new Dialog(getActivity());
		TextView popup_steps, popup_rewards;
		Button cancel, select;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alertdialogue_monthly);

		SmartImageView gift_image = (SmartImageView) dialog
				.findViewById(R.id.gift_image);
		gift_image.setBackgroundResource(R.drawable.gift_monthly_pop_new);

		// Widens the dialog window to fill the screen width instead of wrapping its content.
		dialog.getWindow().getAttributes().width = LayoutParams.FILL_PARENT;

		dialog.setCanceledOnTouchOutside(true);
		// Replaces the window's default frame with a transparent one so only the layout's own
		// background is visible.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		popup_steps = (TextView) dialog.findViewById(R.id.steps);
		popup_steps.setTypeface(buttonFont);
		popup_rewards = (TextView) dialog.findViewById(R.id.reward_points);
		popup_rewards.setTypeface(buttonFont);

		cancel = (Button) dialog.findViewById(R.id.cancel);
		select = (Button) dialog.findViewById(R.id.select);
		cancel.setTypeface(buttonFont);
		select.setTypeface(buttonFont);

		popup_steps.setText(dailyChallengeBean.getNo_of_steps()
				+ " steps in " + dailyChallengeBean.getNo_of_days() + " days");
		popup_rewards.setText(dailyChallengeBean.getReward_points()
				+ " reward points");
		select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// This is a static flag read as last set elsewhere; no connection is probed at the
				// moment of the tap.
				if (DailyChallengeSelection.isNetworkAvailable) {
					// The dialog closes before either outcome, so the running-challenge alert or
					// the eligibility call never appears behind it.
					dialog.dismiss();
					if (Utils.isChallengeRunning(getActivity())) {
						Utils.showAlert(getActivity(),
								"Your current challenge is running...", true);
					} else {
						final SharedPreferences pref = Utils
								.getChallengeSharedPreferences(getActivity());
						// Set before the eligibility request starts, so the chosen bean is already
						// in the shared static field when that request is made.
						MonthlyPagerFragmentActivity.objDailyChallenge = dailyChallengeBean;
						SharedPreferences.Editor edit = pref.edit();
						edit.putInt("user_cid", 1);
						// commit writes synchronously, so the stored value is saved before
						// checkUserEligibility is called.
						edit.commit();

						// check eligibility for the selected challenge
						ServiceJsonParsers
								.checkUserEligibility(getActivity(),
										dailyChallengeBean.getId(), "0");
					}

				} else {
					dialog.dismiss();
					Utils.showAlert(getActivity(),
							"Please connect internet to select challenge", true);

				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	/**
	 * Builds the same dialog as showFirstOptPopup with the same select and cancel behaviour, but
	 * leaves the gift image as the layout defines it.
	 */
	public void showOptPopup(final DailyChallengesBean dailyChallengeBean) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alertdialogue_monthly);

		dialog.getWindow().getAttributes().width = LayoutParams.FILL_PARENT;

		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		
		TextView popup_steps, popup_rewards;
		Button cancel, select;
		
		popup_steps = (TextView) dialog.findViewById(R.id.steps);
		popup_steps.setTypeface(buttonFont);
		popup_rewards = (TextView) dialog.findViewById(R.id.reward_points);
		popup_rewards.setTypeface(buttonFont);

		cancel = (Button) dialog.findViewById(R.id.cancel);
		select = (Button) dialog.findViewById(R.id.select);
		cancel.setTypeface(buttonFont);
		select.setTypeface(buttonFont);

		popup_steps.setText(dailyChallengeBean.getNo_of_steps()
				+ " steps in " + dailyChallengeBean.getNo_of_days() + " days");
		popup_rewards.setText(dailyChallengeBean.getReward_points()
				+ " reward points");
		select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (DailyChallengeSelection.isNetworkAvailable) {
					dialog.dismiss();
					if (Utils.isChallengeRunning(getActivity())) {
						Utils.showAlert(getActivity(),
								"Your current challenge is running...", true);
					} else {
						final SharedPreferences pref = Utils
								.getChallengeSharedPreferences(getActivity());
						MonthlyPagerFragmentActivity.objDailyChallenge = dailyChallengeBean;
						SharedPreferences.Editor edit = pref.edit();
						edit.putInt("user_cid", 1);
						edit.commit();

						// check eligibility for the selected challenge
						ServiceJsonParsers
								.checkUserEligibility(getActivity(),
										dailyChallengeBean.getId(), "0");
					}

				} else {
					dialog.dismiss();
					Utils.showAlert(getActivity(),
							"Please connect internet to select challenge", true);

				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	@Override
	public void onClick(View v) {

		// The fourth, fifth and sixth layouts map to list indices 0, 1 and 2; a row that a short
		// list left empty opens nothing.
		switch (v.getId()) {
		case R.id.fourth_layoutsteps:
			if (listObesitolings.size() > 0)
				showFirstOptPopup(listObesitolings.get(0));
			break;

		case R.id.fifth_layoutsteps:
			if (listObesitolings.size() > 1)
				showFirstOptPopup(listObesitolings.get(1));
			break;

		// The first two rows open the dialog that sets the gift image background; this third row
		// uses the variant that does not.
		case R.id.sixth_layoutsteps:
			if (listObesitolings.size() > 2)
				showOptPopup(listObesitolings.get(2));
			break;
		default:
			break;
		}
	}
}
