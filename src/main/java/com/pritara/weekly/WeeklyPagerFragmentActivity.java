package com.pritara.weekly;

import android.content.SharedPreferences.Editor;
import android.support.v4.app.Fragment;

import com.selvonix.R;
import com.pritara.daily.ChallengePagerActivity;
import com.pritara.daily.DailyChallengesBean;

import java.util.ArrayList;

/**
 * Pager of the two weekly pages, kept in the "weekly" table; the weekly acceptance screen also shows
 * the chosen challenge's percentage.
 */
public class WeeklyPagerFragmentActivity extends ChallengePagerActivity {

	public static ArrayList<DailyChallengesBean> listDailyChallengeBeans = new ArrayList<DailyChallengesBean>();
	/** Set by the pages before the eligibility request; read by the 101 and 104 replies. */
	public static DailyChallengesBean objDailyChallenge = new DailyChallengesBean();

	public WeeklyPagerFragmentActivity() {
		super("weekly", R.layout.activity_weekly_pager, "weekly");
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
			return new WeeklyPageOneFragment();
		}
		return new WeeklyPageTwoFragment();
	}

	@Override
	protected void keepChoice(Editor edit) {
		edit.putString("percentage", objDailyChallenge.getPercentage());
	}
}
