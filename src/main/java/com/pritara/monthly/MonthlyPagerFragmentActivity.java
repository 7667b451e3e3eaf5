package com.pritara.monthly;

import android.support.v4.app.Fragment;

import com.selvonix.R;
import com.pritara.daily.ChallengePagerActivity;
import com.pritara.daily.DailyChallengesBean;

import java.util.ArrayList;

/**
 * Pager of the two monthly pages, kept in the "monthly" table.
 */
public class MonthlyPagerFragmentActivity extends ChallengePagerActivity {

	public static ArrayList<DailyChallengesBean> listDailyChallengeBeans = new ArrayList<DailyChallengesBean>();
	/** Set by the pages before the eligibility request; read by the 101 and 104 replies. */
	public static DailyChallengesBean objDailyChallenge = new DailyChallengesBean();

	public MonthlyPagerFragmentActivity() {
		super("monthly", R.layout.activity_monthly_pager, "Monthly");
	}

	@Override
	protected ArrayList<DailyChallengesBean> challenges() {
		return listDailyChallengeBeans;
	}

	@Override
	protected DailyChallengesBean chosen() {
		return objDailyChallenge;
	}

	@Override
	protected Fragment page(int position) {
		if (position == 0) {
			return new MonthlyPageOneFragment();
		}
		return new MonthlyPageTwoFragment();
	}
}
