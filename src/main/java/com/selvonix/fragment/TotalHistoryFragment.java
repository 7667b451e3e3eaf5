/*
 * Shows a history menu with four period entries (daily, weekly, monthly, three-monthly) and routes
 * each tap by network state. A tap first empties the shared AppmainActivity.list. When the network
 * is available, it deletes that period's locally stored history and asks
 * ServiceJsonParsers.getHistory for it with a period code. Offline, it opens History with a "type"
 * extra naming the period. The same type string serves as the delete key and the extra, so both
 * paths must keep it identical.
 */
package com.selvonix.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvonix.AppmainActivity;
import com.selvonix.R;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceJsonParsers;

public class TotalHistoryFragment extends Fragment implements View.OnClickListener{

	private TextView daily,weekly,monthly,threemonthly,header,reward,stepBank;
	private Typeface headerFont,challengeFont,step_reward_font;
	/**
	 * Static, so every instance shares it; it is set only in onCreateView, and onClick relies on
	 * that having run first.
	 */
	private static SelvoNixDB db;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_total_history, container, false);
		daily=(TextView)rootView.findViewById(R.id.daily);
		weekly=(TextView)rootView.findViewById(R.id.weekly);
		monthly=(TextView)rootView.findViewById(R.id.monthly);
		// The four_monthly view is the three-monthly entry; its label is set to "3 Monthly
		// History" below.
		threemonthly=(TextView)rootView.findViewById(R.id.four_monthly);
		header=(TextView)rootView.findViewById(R.id.header);
        headerFont=Utils.getImpact(getActivity());
        challengeFont=Utils.getBookAntiqua(getActivity());
        step_reward_font=Utils.getJoker(getActivity());
        header.setTypeface(headerFont);
        daily.setTypeface(challengeFont);
        weekly.setTypeface(challengeFont);
        monthly.setTypeface(challengeFont);
        threemonthly.setTypeface(challengeFont);
		// Reward gallery and step bank are hidden on this screen

		reward=(TextView)rootView.findViewById(R.id.reward_gallary);
		stepBank=(TextView)rootView.findViewById(R.id.step_bank);
		db = SelvoNixDB.getDbInstance(getActivity());
		
		reward.setVisibility(View.GONE);
		stepBank.setVisibility(View.GONE);
		header.setText("HISTORY");
		daily.setText("Daily History");
		weekly.setText("Weekly History");
		monthly.setText("Monthly History");
		threemonthly.setText("3 Monthly History");

		// All four entries share this fragment as listener, and onClick tells them apart by view
		// id.
		daily.setOnClickListener(this);
		weekly.setOnClickListener(this);
		monthly.setOnClickListener(this);
		threemonthly.setOnClickListener(this);


		return rootView;
	}

	@Override
	public void onClick(View v) {

		// Cleared before either branch, so entries from an earlier history load never mix with the
		// next one.
		if(AppmainActivity.list != null)
			AppmainActivity.list.clear();

		switch (v.getId()) {
			case R.id.daily:
				// Period codes sent to the server pair with type keys as daily "1", weekly "2",
				// monthly "3", 3monthly "4". This method starts no activity on the online path.
				if(Utils.isNetworkAvailable(getActivity())){
					db.deleteHistory("daily");
					ServiceJsonParsers.getHistory(getActivity(),"1");
				}else{
					// Offline, nothing is deleted, and History gets the same key that
					// deleteHistory would have used.
					Intent in=new Intent(getActivity(),History.class);
					in.putExtra("type", "daily");
					startActivity(in);
				}

				break;
			case R.id.weekly:
				if(Utils.isNetworkAvailable(getActivity())){
					db.deleteHistory("weekly");
					ServiceJsonParsers.getHistory(getActivity(),"2");
				}else{
					Intent in=new Intent(getActivity(),History.class);
					in.putExtra("type", "weekly");
					startActivity(in);
				}
				break;
			case R.id.monthly:
				if(Utils.isNetworkAvailable(getActivity())){
					db.deleteHistory("monthly");
					ServiceJsonParsers.getHistory(getActivity(),"3");
				}else{
					Intent in=new Intent(getActivity(),History.class);
					in.putExtra("type", "monthly");
					startActivity(in);
				}
				break;
			case R.id.four_monthly:
				if(Utils.isNetworkAvailable(getActivity())){
					db.deleteHistory("3monthly");
					ServiceJsonParsers.getHistory(getActivity(),"4");
				}else{
					Intent in=new Intent(getActivity(),History.class);
					in.putExtra("type", "3monthly");
					startActivity(in);
				}
				break;

		}

	}

	/**
	 * Starts History without the "type" extra that onClick's offline branches add.
	 */
	private void openHistory() {
		Intent in = new Intent(getActivity(),History.class);
		startActivity(in);
	}



}
