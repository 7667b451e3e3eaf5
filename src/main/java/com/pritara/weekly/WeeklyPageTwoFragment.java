/*
 * Shows the weekly challenges whose walker type contains "NCDian" as five tappable rows, taking
 * them from the shared list in WeeklyPagerFragmentActivity. onCreateView copies the matching beans
 * into listNCDIANfighters and writes steps, days, discount percentage and reward points into the
 * row views. A tap goes from onClick to checkWeekly, which checks preference flags in a fixed
 * order. Depending on those flags it opens the mini-challenge, win or loss screen, or calls
 * showOptPopup with that row's bean. The popup's select button stores the bean in
 * WeeklyPagerFragmentActivity.objDailyChallenge and then asks ServiceJsonParsers for an
 * eligibility check.
 */
package com.pritara.weekly;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvonix.ChallengeLost;
import com.selvonix.R;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.utils.Utils;
import com.pritara.daily.DailyChallengeSelection;
import com.pritara.daily.DailyChallengesBean;
import com.pritara.jsonparser.ServiceJsonParsers;
import com.pritara.wonloss.Challengewin2;

import java.util.ArrayList;

public class WeeklyPageTwoFragment extends Fragment implements OnClickListener{

	TextView header,ncd;
	private Typeface headerFont,buttonFont;
	LinearLayout layout_1,layout_2,layout_3,layout_4,layout_5;
	TextView step1,step2,step3,step4,step5;
	TextView days1,days2,days3,days4,days5;
	TextView reward1,reward2,reward3,reward4,reward5,reward6,reward7,reward8;
	/**
	 * Holds the matching beans in their source order, so index 0 to 4 feeds rows 1 to 5. The list
	 * is built once with the fragment and is never cleared, so each new view appends the matches
	 * again; the rows still read the first five entries.
	 */
	ArrayList<DailyChallengesBean> listNCDIANfighters=new ArrayList<DailyChallengesBean>();
	private SharedPreferences normalpref;
	int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view=inflater.inflate(R.layout.pagetwo_fragment, container, false);
		
		header=(TextView)view.findViewById(R.id.textView1);
		headerFont=Utils.getImpact(getActivity());
		buttonFont=Utils.getBookAntiqua(getActivity());
		header.setTypeface(headerFont);

		step1=(TextView)view.findViewById(R.id.steps1);
		step2=(TextView)view.findViewById(R.id.steps2);
		step3=(TextView)view.findViewById(R.id.steps3);
		step4=(TextView)view.findViewById(R.id.steps4);
		step5=(TextView)view.findViewById(R.id.steps5);

		days1=(TextView)view.findViewById(R.id.dis1);
		days2=(TextView)view.findViewById(R.id.dis2);
		days3=(TextView)view.findViewById(R.id.dis3);
		days4=(TextView)view.findViewById(R.id.dis4);
		days5=(TextView)view.findViewById(R.id.dis5);

		reward1=(TextView)view.findViewById(R.id.rewards1);
		reward2=(TextView)view.findViewById(R.id.rewards2);
		reward3=(TextView)view.findViewById(R.id.rewards3);
		reward4=(TextView)view.findViewById(R.id.rewards4);
		reward5=(TextView)view.findViewById(R.id.rewards5);
		reward8=(TextView)view.findViewById(R.id.rewards8);
		
		ncd  = (TextView)view.findViewById(R.id.ncd);
		ncd.setTypeface(buttonFont);

		reward1.setTypeface(buttonFont);
		reward2.setTypeface(buttonFont);
		reward3.setTypeface(buttonFont);
		reward4.setTypeface(buttonFont);
		reward5.setTypeface(buttonFont);

		days1.setTypeface(buttonFont);
		days2.setTypeface(buttonFont);
		days3.setTypeface(buttonFont);
		days4.setTypeface(buttonFont);
		days5.setTypeface(buttonFont);

		step1.setTypeface(buttonFont);
		step2.setTypeface(buttonFont);
		step3.setTypeface(buttonFont);
		step4.setTypeface(buttonFont);
		step5.setTypeface(buttonFont);

		// The ids named fourth to eighth belong to rows 1 to 5, and onClick turns them into
		// positions 0 to 4.
		layout_1=(LinearLayout)view.findViewById(R.id.fourth_layoutsteps);
		layout_2=(LinearLayout)view.findViewById(R.id.fifth_layoutsteps);
		layout_3=(LinearLayout)view.findViewById(R.id.sixth_layoutsteps);
		layout_4=(LinearLayout)view.findViewById(R.id.seventh_layoutsteps);
		layout_5=(LinearLayout)view.findViewById(R.id.eighth_layoutsteps);

		layout_1.setOnClickListener(this);
		layout_2.setOnClickListener(this);
		layout_3.setOnClickListener(this);
		layout_4.setOnClickListener(this);
		layout_5.setOnClickListener(this);

		// The match is a case-sensitive substring test, so any walker type that contains "NCDian"
		// is kept and "ncdian" is dropped.
		for(int i=0;i<WeeklyPagerFragmentActivity.listDailyChallengeBeans.size();i++){
			if(WeeklyPagerFragmentActivity.listDailyChallengeBeans.get(i).getWalker_type().contains("NCDian")){
				listNCDIANfighters.add(WeeklyPagerFragmentActivity.listDailyChallengeBeans.get(i));
			}
		}
		
		// checkWeekly reads these preferences on every row tap, so they are assigned before the
		// rows below, which a short list cuts off.
		normalpref=Utils.getSharedPreferences(getActivity());

		// With fewer than five matches, get throws IndexOutOfBoundsException partway through. For
		// example, with three matches step1 to step3 are filled, get(3) throws, every days and
		// reward row keeps its layout text, and the server alert is shown.
		try{	
			step1.setText(listNCDIANfighters.get(0).getNo_of_steps()+" steps in "+listNCDIANfighters.get(0).getNo_of_days()+" days");
			step2.setText(listNCDIANfighters.get(1).getNo_of_steps()+" steps in "+listNCDIANfighters.get(1).getNo_of_days()+" days");
			step3.setText(listNCDIANfighters.get(2).getNo_of_steps()+" steps in "+listNCDIANfighters.get(2).getNo_of_days()+" days");
			step4.setText(listNCDIANfighters.get(3).getNo_of_steps()+" steps in "+listNCDIANfighters.get(3).getNo_of_days()+" days");
			step5.setText(listNCDIANfighters.get(4).getNo_of_steps()+" steps in "+listNCDIANfighters.get(4).getNo_of_days()+" days");

			days1.setText(listNCDIANfighters.get(0).getPercentage()+" % discount item");
			days2.setText(listNCDIANfighters.get(1).getPercentage()+" % discount item");
			days3.setText(listNCDIANfighters.get(2).getPercentage()+" % discount item");
			days4.setText(listNCDIANfighters.get(3).getPercentage()+" % discount item");
			days5.setText(listNCDIANfighters.get(4).getPercentage()+" % discount item");

			reward1.setText(listNCDIANfighters.get(0).getReward_points()+" reward ponts");
			reward2.setText(listNCDIANfighters.get(1).getReward_points()+" reward ponts");
			reward3.setText(listNCDIANfighters.get(2).getReward_points()+" reward ponts");
			reward4.setText(listNCDIANfighters.get(3).getReward_points()+" reward ponts");
			reward5.setText(listNCDIANfighters.get(4).getReward_points()+" reward ponts");
		}catch(Exception e){
			e.printStackTrace();
			Utils.showAlert(getActivity(), "Unable to fetch data from server", true);
		}
		
		

		return view;
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to the list index of the bean it displays; ids without a case are
		// ignored.
		switch (v.getId()) {
		case R.id.fourth_layoutsteps:
			checkWeekly(0);
			break;
		case R.id.fifth_layoutsteps:
			checkWeekly(1);
			break;
		case R.id.sixth_layoutsteps:
			checkWeekly(2);
			break;	
		case R.id.seventh_layoutsteps:
			checkWeekly(3);
			break;
		case R.id.eighth_layoutsteps:
			checkWeekly(4);
			break;

		default:
			break;
		}
	}

	/**
	 * The flags are tested in priority order: server-updated first, then free challenge, win and
	 * loss. Each flag defaults to false, so with fresh preferences the tap falls through to the
	 * popup.
	 */
	public void checkWeekly(final int pos){
		if(normalpref.getBoolean("is_challenge_updated_to_server", false)){
			Intent in = new Intent(getActivity(),MiniChallengeActivity.class);
			in.putExtra("is_challenge_updated_to_server", "is_challenge_updated_to_server");
			startActivity(in);
		}
		else{

			if(normalpref.getBoolean("isFreeChallengeEnabled", false)){
				Intent i=new Intent(getActivity(), Challengewin2.class);
				// With CLEAR_TOP, an existing win screen in the task is brought forward and the
				// activities above it are removed.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else if(normalpref.getBoolean("isUserWinChallenge", false)){
				Intent i=new Intent(getActivity(), Challengewin2.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else if(normalpref.getBoolean("isUserLossChallenge", false)){
				Intent i=new Intent(getActivity(), ChallengeLost.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else{
				// a row that a short list left empty gets the generic popup
				showOptPopup(pos < listNCDIANfighters.size() ? listNCDIANfighters.get(pos) : null);
			}
		}
	}

	/**
	 * Builds a fresh dialog on every call. A null bean shows the generic "Daily challenge" text
	 * and hides the reward line and the select button, so select is only reachable when a bean is
	 * present.
	 */
	public void showOptPopup(final DailyChallengesBean dailyChallengeBean)
	{
		final Dialog dialog =new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alertdialogue);
		LayoutParams params = dialog.getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		dialog.setCanceledOnTouchOutside(true);
		// The transparent window background lets the weekely_pop drawable set on the popup root
		// show without the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		RelativeLayout rlayoutHeader = (RelativeLayout)dialog.findViewById(R.id.popup_dialog);
		rlayoutHeader.setBackgroundResource(R.drawable.weekely_pop);

		TextView popup_steps=(TextView)dialog.findViewById(R.id.steps);
		popup_steps.setTypeface(buttonFont);

		TextView popup_rewards=(TextView)dialog.findViewById(R.id.reward_points);
		popup_rewards.setTypeface(buttonFont);


		Button cancel=(Button)dialog.findViewById(R.id.cancel);
		Button select=(Button)dialog.findViewById(R.id.select);

		cancel.setTypeface(buttonFont);
		select.setTypeface(buttonFont);
		
		if(dailyChallengeBean==null)
		{
			popup_steps.setText("Daily challenge");
			popup_rewards.setVisibility(View.GONE);
			select.setVisibility(View.GONE);
		}else {
			popup_steps.setText(dailyChallengeBean.getNo_of_steps()+" steps in "+dailyChallengeBean.getNo_of_days()+" days");
			popup_rewards.setText(dailyChallengeBean.getReward_points()+" reward points");	
		}
		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// DailyChallengeSelection.isNetworkAvailable is a static flag read at tap time.
				// The dialog is dismissed on both branches before any alert or request.
				if(DailyChallengeSelection.isNetworkAvailable)
				{
					dialog.dismiss();
					if(Utils.isChallengeRunning(getActivity()))
					{
						Utils.showAlert(getActivity(), "Your current challenge is running...", true);
					}
					else
					{
						// This static field is set before checkUserEligibility is called, so it
						// already holds this bean when that call starts.
						WeeklyPagerFragmentActivity.objDailyChallenge=dailyChallengeBean;
						ServiceJsonParsers.checkUserEligibility(getActivity(),dailyChallengeBean.getId(),"0");
					}
				}
				else
				{
					dialog.dismiss();
					Utils.showAlert(getActivity(), "Please connect internet to select challenge", true);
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
}
