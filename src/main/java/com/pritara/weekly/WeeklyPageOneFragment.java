/*
 * Builds the weekly challenge list page. It splits the shared
 * WeeklyPagerFragmentActivity.listDailyChallengeBeans into Sun and Win walkers, fills five Sun
 * rows and three Win rows with step, discount and reward text, and makes each row tappable. A tap
 * goes through onClick to checkWeekly(), which first redirects to a pending, won or lost challenge
 * screen according to stored flags. Otherwise it opens showOptPopup() for that row's challenge.
 * Selecting in the popup stores the chosen bean statically and sends an eligibility request.
 */
package com.pritara.weekly;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class WeeklyPageOneFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Rows 1-5 show Sun walkers and rows 6-8 show Win walkers. The days widgets hold discount
	 * text, not day counts.
	 */
	TextView  step1, step2, step3, step4,
	reward1, reward2, reward3, reward4,header,days1,days2,days3,days4,
	days5,days6,days7,days8,
	step5, step6, step7, step8,reward5, reward6, reward7, reward8;
	
	/**
	 * Loaded in onCreateView. showOptPopup also applies buttonFont, so it relies on the view
	 * having been created first.
	 */
	private  Typeface headerFont,buttonFont;

	  LinearLayout layout_1,layout_2,layout_3,layout_4,layout_5,layout_6,layout_7,layout_8;
	
	private SharedPreferences normalpref;
	
	int type;
	
	String region;
	TextView sun,win;
	
	/**
	 * Filled in onCreateView and never cleared. Rows and popups read only the leading entries by
	 * index: five Sun and three Win.
	 */
	ArrayList<DailyChallengesBean> listofSunwalkers =  new ArrayList<DailyChallengesBean>();
	ArrayList<DailyChallengesBean> listofWinwalkers =  new ArrayList<DailyChallengesBean>();
	
  
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing beyond the superclass happens here; all setup is in onCreateView.
        super.onCreate(savedInstanceState);
       
                
            
        
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,  final ViewGroup container, Bundle savedInstanceState)     {

            final View view = inflater.inflate(R.layout.pageone_fragment, container, false);
            
            
            
            
            
			header = (TextView) view.findViewById(R.id.textView1);
			
			// Both typefaces come from Utils: the header gets one, and every other text widget
			// below gets buttonFont.
			headerFont = Utils.getImpact(getActivity());
			buttonFont = Utils.getBookAntiqua(getActivity());
			header.setTypeface(headerFont);
			
			
			
			
				days1 = (TextView)view.findViewById(R.id.dis1);
				days2 = (TextView)view.findViewById(R.id.dis2);
				days3 = (TextView)view.findViewById(R.id.dis3);
				days4 = (TextView)view.findViewById(R.id.dis4);
				days5 = (TextView)view.findViewById(R.id.dis5);
				
				days6 = (TextView)view.findViewById(R.id.dis6);
				days7 = (TextView)view.findViewById(R.id.dis7);
				days8 = (TextView)view.findViewById(R.id.dis8);
			
				step1 = (TextView)view.findViewById(R.id.steps1);
				step2 = (TextView)view.findViewById(R.id.steps2);
				step3 = (TextView)view.findViewById(R.id.steps3);
				step4 = (TextView)view.findViewById(R.id.steps4);
				step5 = (TextView)view.findViewById(R.id.steps5);
			
				step6 = (TextView)view.findViewById(R.id.steps6);
				step7 = (TextView)view.findViewById(R.id.steps7);
				step8 = (TextView)view.findViewById(R.id.steps8);
				
				
				sun = (TextView)view.findViewById(R.id.sun);
				win = (TextView)view.findViewById(R.id.win);
				
				sun.setTypeface(buttonFont);
				win.setTypeface(buttonFont);
				
				reward1 = (TextView)view.findViewById(R.id.rewards1);
				reward2 = (TextView)view.findViewById(R.id.rewards2);
				reward3 = (TextView)view.findViewById(R.id.rewards3);
				reward4 = (TextView)view.findViewById(R.id.rewards4);
				reward5 = (TextView)view.findViewById(R.id.rewards5);
				
				reward6 = (TextView)view.findViewById(R.id.rewards6);
				reward7 = (TextView)view.findViewById(R.id.rewards7);
				reward8 = (TextView)view.findViewById(R.id.rewards8);
				
				
				reward1.setTypeface(buttonFont);
				reward2.setTypeface(buttonFont);
				reward3.setTypeface(buttonFont);
				reward4.setTypeface(buttonFont);
				reward5.setTypeface(buttonFont);
				reward6.setTypeface(buttonFont);
				reward7.setTypeface(buttonFont);
				reward8.setTypeface(buttonFont);
				
				days1.setTypeface(buttonFont);
				days2.setTypeface(buttonFont);
				days3.setTypeface(buttonFont);
				days4.setTypeface(buttonFont);
				days5.setTypeface(buttonFont);
				days6.setTypeface(buttonFont);
				days7.setTypeface(buttonFont);
				days8.setTypeface(buttonFont);
				
				step1.setTypeface(buttonFont);
				step2.setTypeface(buttonFont);
				step3.setTypeface(buttonFont);
				step4.setTypeface(buttonFont);
				step5.setTypeface(buttonFont);
				step6.setTypeface(buttonFont);
				step7.setTypeface(buttonFont);
				step8.setTypeface(buttonFont);
				
				
				
				
				layout_1 = (LinearLayout) view.findViewById(R.id.first_layoutsteps);
				layout_2 = (LinearLayout) view.findViewById(R.id.second_layoutsteps);
				layout_3 = (LinearLayout) view.findViewById(R.id.third_layoutsteps);
				layout_4 = (LinearLayout) view.findViewById(R.id.fourth_layoutsteps);		
				layout_5 = (LinearLayout) view.findViewById(R.id.fifth_layoutsteps);
				layout_6 = (LinearLayout) view.findViewById(R.id.sixth_layoutsteps);	
				
				layout_7 = (LinearLayout) view.findViewById(R.id.seventh_layoutsteps);
				layout_8 = (LinearLayout) view.findViewById(R.id.eighth_layoutsteps);	
				
			
				
				
				// All eight rows share this fragment as listener, and onClick tells them apart by
				// view id.
				layout_1.setOnClickListener(this);
				layout_2.setOnClickListener(this);
				layout_3.setOnClickListener(this);
				layout_4.setOnClickListener(this);
				layout_5.setOnClickListener(this);
				layout_6.setOnClickListener(this);
				layout_7.setOnClickListener(this);
				layout_8.setOnClickListener(this);
	
				
				// The split is done by substring. A type containing "Sun" goes to the Sun list
				// even if it also contains "Win", and a type matching neither is dropped. Source
				// order is kept within each group. This loop sits outside the try, so a failure
				// here does not produce the alert below.
				for(int i= 0 ;i<WeeklyPagerFragmentActivity.listDailyChallengeBeans.size();i++){
		    		
		    		if(WeeklyPagerFragmentActivity.listDailyChallengeBeans.get(i).getWalker_type().contains("Sun")){
		    			
		    			
		    			listofSunwalkers.add(WeeklyPagerFragmentActivity.listDailyChallengeBeans.get(i));
		    			
		    		}else{
		    			
		    			if(WeeklyPagerFragmentActivity.listDailyChallengeBeans.get(i).getWalker_type().contains("Win")){
		    				
		    				
		    				listofWinwalkers.add(WeeklyPagerFragmentActivity.listDailyChallengeBeans.get(i));
		    			}
		    			
		    		}
		    	}
		
				
				
			
				
			
				// checkWeekly reads normalpref on every row tap, so it is assigned before the rows
				// below, which a short list cuts off.
				normalpref = Utils.getSharedPreferences(getActivity());

				try{
				// Text is filled column by column: all step texts, then discounts, then rewards.
				// The first missing index throws IndexOutOfBoundsException and stops everything
				// after it. For example, with three Sun walkers step1 to step3 are set and step4
				// throws, so no Win row and no discount or reward text is written; the catch then
				// shows the alert.
				step1.setText(listofSunwalkers.get(0).getNo_of_steps()+" steps in "+listofSunwalkers.get(0).getNo_of_days()+" days");
				step2.setText(listofSunwalkers.get(1).getNo_of_steps()+" steps in "+listofSunwalkers.get(1).getNo_of_days()+" days");
				step3.setText(listofSunwalkers.get(2).getNo_of_steps()+" steps in "+listofSunwalkers.get(2).getNo_of_days()+" days");
				step4.setText(listofSunwalkers.get(3).getNo_of_steps()+" steps in "+listofSunwalkers.get(3).getNo_of_days()+" days");
				step5.setText(listofSunwalkers.get(4).getNo_of_steps()+" steps in "+listofSunwalkers.get(4).getNo_of_days()+" days");
				
				
				
				// Win rows read list indices 0-2, which checkWeekly maps from positions 5-7.
				step6.setText(listofWinwalkers.get(0).getNo_of_steps()+" steps in "+listofWinwalkers.get(0).getNo_of_days()+" days");
				step7.setText(listofWinwalkers.get(1).getNo_of_steps()+" steps in "+listofWinwalkers.get(1).getNo_of_days()+" days");
				step8.setText(listofWinwalkers.get(2).getNo_of_steps()+" steps in "+listofWinwalkers.get(2).getNo_of_days()+" days");
				
				
				
			
				
				
				
				// getPercentage() feeds the days widgets, so 20 is shown as "20% discount item".
				days1.setText(listofSunwalkers.get(0).getPercentage()+"% discount item");
				days2.setText(listofSunwalkers.get(1).getPercentage()+"% discount item");
				days3.setText(listofSunwalkers.get(2).getPercentage()+"% discount item");
				days4.setText(listofSunwalkers.get(3).getPercentage()+"% discount item");
				days5.setText(listofSunwalkers.get(4).getPercentage()+"% discount item");
				
				
				days6.setText(listofWinwalkers.get(0).getPercentage()+"% discount item");
				days7.setText(listofWinwalkers.get(1).getPercentage()+"% discount item");
				days8.setText(listofWinwalkers.get(2).getPercentage()+"% discount item");
			
				
				reward1.setText(listofSunwalkers.get(0).getReward_points()+" reward ponts");
				reward2.setText(listofSunwalkers.get(1).getReward_points()+" reward ponts");
				reward3.setText(listofSunwalkers.get(2).getReward_points()+" reward ponts");
				reward4.setText(listofSunwalkers.get(3).getReward_points()+" reward ponts");
				reward5.setText(listofSunwalkers.get(4).getReward_points()+" reward ponts");
				
				
				reward6.setText(listofWinwalkers.get(0).getReward_points()+" reward ponts");
				reward7.setText(listofWinwalkers.get(1).getReward_points()+" reward ponts");
				reward8.setText(listofWinwalkers.get(2).getReward_points()+" reward ponts");
				
				

		
			
			
			}catch (Exception e) {
				e.printStackTrace();
				Utils.showAlert(getActivity(), "Unable to fetch data from server", true);
			}
					
			
            
           
            
            // The view is returned even when filling failed. Unfilled rows keep the layout's own
            // text and stay tappable.
            return view;

    }
   

	

	@Override
	public void onClick(View v) {
		
		// Each row id maps to a fixed position, 0 to 7 from first to eighth row, which is the
		// numbering checkWeekly uses to choose between the Sun and Win lists.
		switch (v.getId()) {
		case R.id.first_layoutsteps:	
			checkWeekly(0);
			break;
		
		case R.id.second_layoutsteps:
			checkWeekly(1);		
			break;
			
			
		case R.id.third_layoutsteps:
			checkWeekly(2);
			break;
			
			

		case R.id.fourth_layoutsteps:
			checkWeekly(3);			
			break;
			
			
		case R.id.fifth_layoutsteps:
			checkWeekly(4);
			break;
			
		case R.id.sixth_layoutsteps:
			
			checkWeekly(5);			
			break;
			
			
		case R.id.seventh_layoutsteps:
			
			checkWeekly(6);
			break;
			
			
		case R.id.eighth_layoutsteps:
			
			checkWeekly(7);			
			break;
			
			
			
		
		}
		
	}
	
	
	
	/**
	 * Shows a full-width dialog with a transparent background for one challenge. With a null bean
	 * the dialog shows only the generic title, and the reward line and select button are hidden,
	 * so the select handler is reached only with a real bean. Cancel or a touch outside just
	 * dismisses it.
	 */
	public void showOptPopup(final DailyChallengesBean dailyChallengeBean) {
			
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			dialog.setContentView(R.layout.alertdialogue);

			dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();
			
			RelativeLayout layout = (RelativeLayout)dialog.findViewById(R.id.popup_dialog);
			layout.setBackgroundResource(R.drawable.weekely_pop);
			
			TextView popup_steps = (TextView) dialog
					.findViewById(R.id.steps);
			popup_steps.setTypeface(buttonFont);
			TextView popup_rewards = (TextView) dialog
					.findViewById(R.id.reward_points);
			popup_rewards.setTypeface(buttonFont);
			final Button cancel = (Button) dialog
					.findViewById(R.id.cancel);
			final Button select = (Button) dialog
					.findViewById(R.id.select);
			
			cancel.setTypeface(buttonFont);
			select.setTypeface(buttonFont);
			
				
				if(dailyChallengeBean==null){
				  popup_steps.setText("Daily challenge");
				  popup_rewards.setVisibility(View.GONE);
				  select.setVisibility(View.GONE);
				}else{
				  popup_steps.setText(dailyChallengeBean.getNo_of_steps()
						+ " steps in " + dailyChallengeBean.getNo_of_days()+ " days");
				  popup_rewards.setText(dailyChallengeBean
						.getReward_points()
						+ " reward points");
				}
			
			
			select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads a static flag kept by DailyChallengeSelection instead of testing the
					// network here. The dialog is dismissed on both branches.
					if (DailyChallengeSelection.isNetworkAvailable) {

						dialog.dismiss();

						// A running challenge stops the selection before the static bean is set,
						// so objDailyChallenge keeps its earlier value.
						if (Utils.isChallengeRunning(getActivity())) {
							Utils.showAlert(getActivity(),"Your current challenge is running...", true);
							return;
						}
						// The bean is published on WeeklyPagerFragmentActivity before the
						// eligibility request goes out, and its sid is the id sent with that
						// request.
						WeeklyPagerFragmentActivity.objDailyChallenge = dailyChallengeBean;
						ServiceJsonParsers.checkUserEligibility(getActivity(),
								dailyChallengeBean.getSid(), "0");
					} else {
						dialog.dismiss();
						Utils.showAlert(getActivity(),
								"Please connect internet to select challenge",
								true);
					}
				}

			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	}
	
	/**
	 * Picks the screen for a tap by stored flags in a fixed priority. A challenge pending a server
	 * update opens MiniChallengeActivity; next, a free challenge or a win opens Challengewin2;
	 * next, a loss opens ChallengeLost. Only when none of these flags is set does the row's popup
	 * open. For example, pos 4 with only three Sun walkers fails the size test and opens the popup
	 * with a null bean.
	 */
	public void checkWeekly(int pos){
		if (normalpref.getBoolean("is_challenge_updated_to_server", false)
				) {
			Intent in = new Intent(getActivity(),
					MiniChallengeActivity.class);
			in.putExtra("is_challenge_updated_to_server",
					"is_challenge_updated_to_server");
			startActivity(in);
		} else {
			if (normalpref
					.getBoolean("isFreeChallengeEnabled", false)) {
				Intent i = new Intent(getActivity(),
						Challengewin2.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				if (normalpref.getBoolean(
						"isUserWinChallenge", false)) {
					Intent i = new Intent(getActivity(),
							Challengewin2.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else if (normalpref.getBoolean(
						"isUserLossChallenge", false)) {
					Intent i = new Intent(getActivity(),
							ChallengeLost.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {

					// Positions 0-4 are Sun walkers, 5-7 are Win walkers
					if (pos<=4 ) {

						showOptPopup(pos < listofSunwalkers.size() ? listofSunwalkers.get(pos) : null);

					} else {
						
						// Position 5 maps to Win index 0, 6 to 1, 7 to 2; a position above 7 shows
						// nothing. A row that a short list left empty gets the generic popup.
						if(pos==5){
							showOptPopup(listofWinwalkers.size() > 0 ? listofWinwalkers.get(0) : null);

							
						}else{
							if(pos==6){
								showOptPopup(listofWinwalkers.size() > 1 ? listofWinwalkers.get(1) : null);

								
							}else{
								if(pos==7){
								showOptPopup(listofWinwalkers.size() > 2 ? listofWinwalkers.get(2) : null);

									
								}
							}
						}
					}
				}
			}
		}
		
	}
	
	}
