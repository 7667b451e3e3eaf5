/*
 * Lists eight monthly challenges, four for each of two walker types, taken from the static list
 * MonthlyPagerFragmentActivity.listDailyChallengeBeans, and lets the user pick one. onCreateView
 * splits that list by walker type into two instance lists, writes each row's steps and reward
 * text, and makes the fragment every row's click listener. onClick turns a tapped row into a bean
 * from the same lists and hands it to showOptPopup, whose dialog either starts the pick or closes.
 * A pick needs the network flag set and no running challenge. It then stores the bean in a static
 * field, writes user_cid and asks ServiceJsonParsers to check eligibility.
 */
package com.pritara.monthly;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvonix.R;
import com.selvonix.utils.Utils;
import com.pritara.daily.DailyChallengeSelection;
import com.pritara.daily.DailyChallengesBean;
import com.pritara.jsonparser.ServiceJsonParsers;

import java.util.ArrayList;

public class MonthlyPageOneFragment extends Fragment implements OnClickListener
{
	private LinearLayout first_layout;
	private LinearLayout second_layout;
	private LinearLayout third_layout;
	private LinearLayout fourth_layout;
	private LinearLayout fifth_layout;
	private LinearLayout sixth_layout;
	private LinearLayout seventh_layout;
	private LinearLayout eighth_layout;
	int type;

	String region;
	TextView step1, step2, step3, step4, step5, step6, step7, step8, header, canceronemian, diabetongen, reward1, reward2,
			reward3, reward4, reward5, reward6, reward7, reward8;

	/**
	 * Beans are sorted out of the shared list in onCreateView and kept in the order they appear
	 * there. onClick reads these same lists, so list position n is the n-th row of its group.
	 */
	ArrayList<DailyChallengesBean> listofCanceronemian = new ArrayList<DailyChallengesBean>();
	ArrayList<DailyChallengesBean> listofDiabetogen = new ArrayList<DailyChallengesBean>();

	/**
	 * Loaded in onCreateView and reused by showOptPopup for the dialog's texts and buttons, so the
	 * popup depends on the view having been created first.
	 */
	private Typeface headerFont, buttonFont;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.monthly_pageone_fragment, container, false);

		header = (TextView) view.findViewById(R.id.textView1);

		headerFont = Utils.getImpact(getActivity());
		buttonFont = Utils.getBookAntiqua(getActivity());

		header.setTypeface(headerFont);

		step1 = (TextView) view.findViewById(R.id.steps1);
		step2 = (TextView) view.findViewById(R.id.steps2);
		step3 = (TextView) view.findViewById(R.id.steps3);
		step4 = (TextView) view.findViewById(R.id.steps4);
		step5 = (TextView) view.findViewById(R.id.steps5);
		step6 = (TextView) view.findViewById(R.id.steps6);
		step7 = (TextView) view.findViewById(R.id.steps7);
		step8 = (TextView) view.findViewById(R.id.steps8);

		canceronemian = (TextView) view.findViewById(R.id.canceronemian);
		diabetongen = (TextView) view.findViewById(R.id.diabetongen);

		canceronemian.setTypeface(buttonFont);
		diabetongen.setTypeface(buttonFont);

		reward1 = (TextView) view.findViewById(R.id.rewards1);
		reward2 = (TextView) view.findViewById(R.id.rewards2);
		reward3 = (TextView) view.findViewById(R.id.rewards3);
		reward4 = (TextView) view.findViewById(R.id.rewards4);
		reward5 = (TextView) view.findViewById(R.id.rewards5);
		reward6 = (TextView) view.findViewById(R.id.rewards6);
		reward7 = (TextView) view.findViewById(R.id.rewards7);
		reward8 = (TextView) view.findViewById(R.id.rewards8);

		reward1 = (TextView) view.findViewById(R.id.rewards1);
		reward2 = (TextView) view.findViewById(R.id.rewards2);
		reward3 = (TextView) view.findViewById(R.id.rewards3);
		reward4 = (TextView) view.findViewById(R.id.rewards4);
		reward5 = (TextView) view.findViewById(R.id.rewards5);
		reward6 = (TextView) view.findViewById(R.id.rewards6);
		reward7 = (TextView) view.findViewById(R.id.rewards7);
		reward8 = (TextView) view.findViewById(R.id.rewards8);

		reward1.setTypeface(buttonFont);
		reward2.setTypeface(buttonFont);
		reward3.setTypeface(buttonFont);
		reward4.setTypeface(buttonFont);
		reward5.setTypeface(buttonFont);
		reward6.setTypeface(buttonFont);
		reward7.setTypeface(buttonFont);
		reward8.setTypeface(buttonFont);

		step1.setTypeface(buttonFont);
		step2.setTypeface(buttonFont);
		step3.setTypeface(buttonFont);
		step4.setTypeface(buttonFont);
		step5.setTypeface(buttonFont);
		step6.setTypeface(buttonFont);
		step7.setTypeface(buttonFont);
		step8.setTypeface(buttonFont);

		first_layout = (LinearLayout) view.findViewById(R.id.first_layoutsteps);
		second_layout = (LinearLayout) view.findViewById(R.id.second_layoutsteps);
		third_layout = (LinearLayout) view.findViewById(R.id.third_layoutsteps);
		fourth_layout = (LinearLayout) view.findViewById(R.id.fourth_layoutsteps);
		fifth_layout = (LinearLayout) view.findViewById(R.id.fifth_layoutsteps);

		sixth_layout = (LinearLayout) view.findViewById(R.id.sixth_layoutsteps);
		seventh_layout = (LinearLayout) view.findViewById(R.id.seventh_layoutsteps);
		eighth_layout = (LinearLayout) view.findViewById(R.id.eighth_layoutsteps);

		first_layout.setOnClickListener(this);
		second_layout.setOnClickListener(this);
		third_layout.setOnClickListener(this);
		fourth_layout.setOnClickListener(this);
		fifth_layout.setOnClickListener(this);
		sixth_layout.setOnClickListener(this);
		seventh_layout.setOnClickListener(this);
		eighth_layout.setOnClickListener(this);

		// Sorting uses contains() and tests Canceronemian first, so a type naming both lands only
		// in that list and a type naming neither is dropped. Example: types Diabetogen,
		// Canceronemian, Other, Canceronemian give a Canceronemian list of items 1 and 3 and a
		// Diabetogen list of item 0.
		for (int i = 0; i < MonthlyPagerFragmentActivity.listDailyChallengeBeans.size(); i++)
		{
			if (MonthlyPagerFragmentActivity.listDailyChallengeBeans.get(i).getWalker_type().contains("Canceronemian"))
			{
				listofCanceronemian.add(MonthlyPagerFragmentActivity.listDailyChallengeBeans.get(i));
			}
			else if (MonthlyPagerFragmentActivity.listDailyChallengeBeans.get(i).getWalker_type().contains("Diabetogen"))
			{
				listofDiabetogen.add(MonthlyPagerFragmentActivity.listDailyChallengeBeans.get(i));
			}

		}

		// Each list should hold at least four beans; with fewer, get() throws partway, the alert is
		// shown and rows not yet filled keep their layout text. Rows 1 to 4 show Canceronemian 0 to
		// 3, and rows 5 to 8 show Diabetogen 0 to 3. onClick relies on the same mapping.
		try
		{
		// Values are joined as returned, so a bean with 10000 steps over 30 days shows "10000
		// steps in 30 days".
		step1.setText(listofCanceronemian.get(0).getNo_of_steps() + " steps in " + listofCanceronemian.get(0).getNo_of_days()
				+ " days");
		step2.setText(listofCanceronemian.get(1).getNo_of_steps() + " steps in " + listofCanceronemian.get(1).getNo_of_days()
				+ " days");
		step3.setText(listofCanceronemian.get(2).getNo_of_steps() + " steps in " + listofCanceronemian.get(2).getNo_of_days()
				+ " days");
		step4.setText(listofCanceronemian.get(3).getNo_of_steps() + " steps in " + listofCanceronemian.get(3).getNo_of_days()
				+ " days");
		step5.setText(listofDiabetogen.get(0).getNo_of_steps() + " steps in " + listofDiabetogen.get(0).getNo_of_days() + " days");
		step6.setText(listofDiabetogen.get(1).getNo_of_steps() + " steps in " + listofDiabetogen.get(1).getNo_of_days() + " days");
		step7.setText(listofDiabetogen.get(2).getNo_of_steps() + " steps in " + listofDiabetogen.get(2).getNo_of_days() + " days");
		step8.setText(listofDiabetogen.get(3).getNo_of_steps() + " steps in " + listofDiabetogen.get(3).getNo_of_days() + " days");

		// Reward rows use the same positions as the step rows above, so row n's steps and reward
		// come from one bean.
		reward1.setText(listofCanceronemian.get(0).getReward_points() + " reward ponts");
		reward2.setText(listofCanceronemian.get(1).getReward_points() + " reward ponts");
		reward3.setText(listofCanceronemian.get(2).getReward_points() + " reward ponts");
		reward4.setText(listofCanceronemian.get(3).getReward_points() + " reward ponts");
		reward5.setText(listofDiabetogen.get(0).getReward_points() + " reward ponts");
		reward6.setText(listofDiabetogen.get(1).getReward_points() + " reward ponts");
		reward7.setText(listofDiabetogen.get(2).getReward_points() + " reward ponts");
		reward8.setText(listofDiabetogen.get(3).getReward_points() + " reward ponts");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The trace goes to standard error and the alert is the only sign to the user; the
			// view is still returned so the page shows.
			Utils.showAlert(getActivity(), "Unable to fetch data from server", true);
		}

		return view;
	}

	/**
	 * Builds a new title-less dialog for one bean on every call, showing its steps and reward with
	 * select and cancel buttons. No reference to the dialog is kept outside its own listeners.
	 */
	public void showOptPopup(final DailyChallengesBean dailyChallengeBean)
	{
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.alertdialogue_monthly);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		// Tapping outside the dialog closes it, just as cancel does, without storing anything.
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.show();

		// Views are looked up on the dialog, not the fragment, since they live in
		// alertdialogue_monthly.
		final TextView popup_steps = (TextView) dialog.findViewById(R.id.steps);
		popup_steps.setTypeface(buttonFont);
		final TextView popup_rewards = (TextView) dialog.findViewById(R.id.reward_points);

		popup_rewards.setTypeface(buttonFont);

		final Button cancel = (Button) dialog.findViewById(R.id.cancel);
		final Button select = (Button) dialog.findViewById(R.id.select);

		cancel.setTypeface(buttonFont);
		select.setTypeface(buttonFont);

		// The steps text uses the same format as the rows, e.g. "10000 steps in 30 days".
		popup_steps.setText(dailyChallengeBean.getNo_of_steps() + " steps in " + dailyChallengeBean.getNo_of_days() +  " days");
		popup_rewards.setText(dailyChallengeBean.getReward_points() + " reward points");


		select.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The network flag is a static field on DailyChallengeSelection, read at tap time;
				// both branches close the dialog before any alert.
				if(DailyChallengeSelection.isNetworkAvailable){
				dialog.dismiss();

				// A running challenge blocks the pick: only the alert is shown, and neither the
				// static bean nor the preferences change.
				if (!Utils.isChallengeRunning(getActivity()))
				{
					// The bean is stored in the shared static field before the eligibility request
					// starts.
					MonthlyPagerFragmentActivity.objDailyChallenge = dailyChallengeBean;
					SharedPreferences pref = Utils.getChallengeSharedPreferences(getActivity());
					Editor edit = pref.edit();
					// commit() writes synchronously, so user_cid is saved before
					// checkUserEligibility is called.
					edit.putInt("user_cid", 1);
					edit.commit();
					
					// Only the bean's sid and the fixed "0" are passed to the eligibility check;
					// the rest of the bean stays in objDailyChallenge.
					ServiceJsonParsers.checkUserEligibility(getActivity(), dailyChallengeBean.getSid(), "0");
				}
				else
				{
					Utils.showAlert(getActivity(), "Your current challenge is running...", true);
				}
				}
				else {
					dialog.dismiss();
					Utils.showAlert(getActivity(), "Please connect internet to select challenge", true);
				}

			}
		});

		cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Cancel only closes the dialog; nothing is stored.
				dialog.dismiss();

			}

		});
	}

	/**
	 * Row ids map to list positions exactly as the texts were filled in onCreateView. Any other id
	 * is ignored, and so is a row that a short list left empty.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.first_layoutsteps:

			if (listofCanceronemian.size() > 0)
				showOptPopup(listofCanceronemian.get(0));
			break;

			case R.id.second_layoutsteps:

			if (listofCanceronemian.size() > 1)
				showOptPopup(listofCanceronemian.get(1));
			break;

			case R.id.third_layoutsteps:

			if (listofCanceronemian.size() > 2)
				showOptPopup(listofCanceronemian.get(2));
			break;

			case R.id.fourth_layoutsteps:

			// Example: with three Canceronemian beans, size() is 3, so this guard fails and
			// tapping row four opens nothing.
			if (listofCanceronemian.size() > 3)
				showOptPopup(listofCanceronemian.get(3));
			break;


			case R.id.fifth_layoutsteps:

			if (listofDiabetogen.size() > 0)
				showOptPopup(listofDiabetogen.get(0));
			break;

			case R.id.sixth_layoutsteps:

			if (listofDiabetogen.size() > 1)
				showOptPopup(listofDiabetogen.get(1));
			break;

			case R.id.seventh_layoutsteps:

			if (listofDiabetogen.size() > 2)
				showOptPopup(listofDiabetogen.get(2));
			break;

			case R.id.eighth_layoutsteps:

			if (listofDiabetogen.size() > 3)
				showOptPopup(listofDiabetogen.get(3));
			break;
		}

	}

}
