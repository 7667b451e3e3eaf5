/*
 * Shows the gifts of a special challenge in a three-column grid, lets the user pick one, asks the
 * server whether the user may take it, and routes to the next screen based on the reply. onCreate
 * reads the "rc_id" and "no_of_steps" extras and fills the grid from ThreeMonthly.listGiftBeans
 * when online or from the local database when offline. Tapping a cell opens showOptPopup, whose
 * select button stores the gift in objGiftBean and then calls checkUserEligibility with this
 * activity as callback. On success, result saves the gift and step goal to the challenge
 * preferences and starts the next activity.
 */
package com.pritara.threemonthly;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.selvonix.ChallengeLost;
import com.selvonix.R;
import com.selvonix.SelectChallenge;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.challenges.ChallengeAcceptanceActivity;
import com.pritara.daily.DailyChallengeSelection;
import com.pritara.jsonparser.ServiceJsonParsers;
import com.pritara.wonloss.Challengewin2;

import java.util.List;

import org.json.JSONObject;

public class ThreeMonthlyGiftsDisplay extends Activity implements
		IHTTPCallBack {

	
	/**
	 * Both values come from the launching intent. rcID is sent with the eligibility check and
	 * saved on success; noOfSteps is shown in the popup and saved as the step goal.
	 */
	String rcID, noOfSteps;
	/**
	 * Gift last chosen in the popup. result reads its id, image, sponsor name and sponsor logo on
	 * success, so it must be set before checkUserEligibility is called.
	 */
	GiftBean objGiftBean;
	/**
	 * Static, so the handle assigned in onCreate is shared by every instance of this activity.
	 */
	private static SelvoNixDB db;
	private GridView gridView;
	private Typeface headerFont, buttonFont;
	private Giftadapter rewardAdapter;

	SmartImageView gift1, gift2, gift3, gift4, gift5, gift6, gift7, gift8,
			gift9, gift10, gift11, gift12;
	RelativeLayout layout_1, layout_2, layout_3, layout_4, layout_5, layout_6,
			layout_7, layout_8, layout_9, layout_10, layout_11, layout_12;
	TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12,
			header;

	/**
	 * spref is the challenge preferences file that receives the chosen gift on success; normalpref
	 * is the general file whose flags checkGift reads.
	 */
	private SharedPreferences spref, normalpref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_grid);

		spref = Utils.getChallengeSharedPreferences(this);
		normalpref = Utils.getSharedPreferences(this);

		Intent intent = getIntent();
		rcID = intent.getStringExtra("rc_id");
		noOfSteps = intent.getStringExtra("no_of_steps");

		findViews();
		db = SelvoNixDB.getDbInstance(this);
		// When online, the grid shows the list held by ThreeMonthly; when offline, it shows the
		// gifts stored by db.getGifts().
		if (Utils.isNetworkAvailable(getAppContext()))
			rewardAdapter = new Giftadapter(ThreeMonthly.listGiftBeans, this);
		else {
			List<GiftBean> listOfGiftBeans = db.getGifts();
			rewardAdapter = new Giftadapter(listOfGiftBeans, this);
		}
		gridView.setAdapter(rewardAdapter);

		// The network state is recorded once here, and the popup's select button reads this flag
		// instead of checking the network again.
		if (Utils.isNetworkAvailable(getAppContext()))
			DailyChallengeSelection.isNetworkAvailable = true;
		else
			DailyChallengeSelection.isNetworkAvailable = false;
	}

	private void findViews() {
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setNumColumns(3);
		TextView header = (TextView) findViewById(R.id.header);
		TextView rewards = (TextView) findViewById(R.id.total_reward_points);
		// The total reward points view keeps its space but is hidden on this screen.
		rewards.setVisibility(View.INVISIBLE);
		headerFont = Utils.getImpact(getAppContext());
		buttonFont = Utils.getBookAntiqua(getAppContext());
		header.setTypeface(headerFont);
		header.setText("SPECIAL CHALLENGE");
	}

	/**
	 * Server callback: status 100 does nothing, and only a non-null body with status 101 is
	 * parsed; any other status is ignored.
	 */
	@Override
	public void result(String result, int statusCode) {
		try {
			if (result != null && statusCode == 100) {

			} else if (result != null

					&& statusCode == 101) {

				String errorCode = null;
				String errorDes = null;
				String challenge_count = null;

				JSONObject jsonObj = new JSONObject(result);

				// The three fields are read only when the raw text contains "error_code".
				// Otherwise errorCode stays null and the failure branch runs.
				if (result.contains("error_code")) {
					if (!jsonObj.isNull("error_code"))
						errorCode = jsonObj
								.getString("error_code");
					if (!jsonObj.isNull("error_des"))
						errorDes = jsonObj.getString("error_des");

					if (!jsonObj.isNull("challenge_count"))
						challenge_count = jsonObj
								.getString("challenge_count");

				}

				// On success, the next screen depends on "user_ctype". A value of 1 or 2 leads to
				// ChallengeAcceptanceActivity with user_cid 1. Otherwise, a challenge_count of "1"
				// also leads there, and any other count leads to SelectChallenge with the
				// isFromThreeMonthly extra.
				if (errorCode != null
						&& errorCode.equals(Constants.SUCCESS_CODE)) {

					SharedPreferences pref = Utils
							.getChallengeSharedPreferences(getApplicationContext());

					Intent in;
					SharedPreferences.Editor edit;
					
					// A missing "user_ctype" reads as 0, which takes the challenge_count path.
					int ctype=pref.getInt("user_ctype", 0);
					if (ctype==1 || ctype ==2) {

						in = new Intent(getApplicationContext(),
								ChallengeAcceptanceActivity.class);
						edit = pref.edit();
						edit.putInt("user_cid",
								1);
						edit.commit();

					} else {

						if (challenge_count.equals("1")) {
							edit = pref.edit();
							edit.putInt("user_cid",
									0);
							edit.commit();

							in = new Intent(getApplicationContext(),
									ChallengeAcceptanceActivity.class);

							SharedPreferences sharedpref = Utils
									.getChallengeSharedPreferences(this);
							SharedPreferences.Editor pref_edit = sharedpref
									.edit();
							pref_edit.putInt("user_cid",
									2);
							pref_edit.commit();
						} else {
							edit = pref.edit();
							edit.putInt("user_cid",
									0);
							edit.commit();
							in = new Intent(getApplicationContext(),
									SelectChallenge.class);
							in.putExtra("isFromThreeMonthly",
									"isFromThreeMonthly");
						}
					}

					SharedPreferences sprefs = Utils
							.getSharedPreferences(getApplicationContext());
					SharedPreferences.Editor edit1 = sprefs.edit();
					edit1.putString("rc_id", rcID);
					edit1.commit();

					// The step goal is stored with a fixed length of "30" days, together with the
					// gift and sponsor details from objGiftBean. commit writes synchronously
					// before the next activity starts.
					edit = spref.edit();

					edit.putString(Constants.TAG_NO_OF_DAYS,
							"30");
					edit.putString(Constants.TAG_NO_OF_STEPS, noOfSteps);
					edit.putString("gift_id",
							objGiftBean.getGiftId());
					edit.putString("image_name",
							objGiftBean.getImageName());
					edit.putString("sponsor_name",
							objGiftBean.getSponsorName());
					edit.putString("sponsor_logo",
							objGiftBean.getSponsorLogo());

					edit.commit();

					startActivity(in);
					// Finishing removes the gift picker, so Back from the next screen does not
					// return here.
					finish();
				} else {

					// A description containing Constants.ResetUpperChallenge asks for
					// confirmation: OK calls disqualifyChallenges with this activity, and Cancel
					// only closes the dialog. Any other error is shown as a plain alert.
					if (errorDes != null
							&& errorDes.contains(Constants.ResetUpperChallenge)) {
						final Dialog dialog = new Dialog(this,
								R.style.FullHeightDialog);
						dialog.setContentView(R.layout.dialog_alert);
						TextView text = (TextView) dialog.findViewById(R.id.tvError);
						text.setText("Your next level challenges are activated.If you play Monthly challenge again all of your activated challenges will be lost . Do you want to play again ?");
						Button dialogButton = (Button) dialog
								.findViewById(R.id.btnOk);
						final Button dialogButton2 = (Button) dialog
								.findViewById(R.id.btnCancel);
						dialogButton2.setVisibility(View.VISIBLE);
						dialogButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.cancel();
								ServiceJsonParsers
										.disqualifyChallenges(ThreeMonthlyGiftsDisplay.this);
							}
						});

						dialogButton2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.cancel();
								dialogButton2.setVisibility(View.GONE);
							}
						});
						dialog.setCancelable(true);
						// Back can close the dialog, but a touch outside it cannot.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else {
						Utils.showAlert(this, errorDes, false);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showAlert(this, "connection time out", true);
			finish();
		}

	}

	/**
	 * Adapter over the gift list. Each cell shows the gift's image and name and opens the popup
	 * for that gift when tapped.
	 */
	public class Giftadapter extends BaseAdapter {

		private LayoutInflater inflater;

		private Context context;
		private List<GiftBean> gifts;

		public Giftadapter(List<GiftBean> gifts, Context context) {
			this.gifts = gifts;
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			// The list passed in must not be null, because it is read directly.
			return gifts.size();
		}

		@Override
		public Object getItem(int index) {
			return gifts.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so cells are not
			// reused.
			View view = inflater.inflate(R.layout.threemonthly_challenge, null);

			ViewHolder holder = new ViewHolder(view);

			// The image URL is a fixed server folder followed by the gift's image name.
			holder.gift_img.setImageUrl("http://203.0.113.10/app/webservices2/sponsers_logo/"
					+ gifts.get(position).getImageName());
			holder.gift_img.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.gift_name.setText(gifts.get(position).getGiftName());
			holder.gift_name.setTypeface(buttonFont);

			holder.relative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is final, so each cell's listener opens the gift at its own index.
					showOptPopup(gifts.get(position));
				}
			});

			return view;
		}

		private class ViewHolder {

			SmartImageView gift_img;
			RelativeLayout relative;
			TextView gift_name;

			public ViewHolder(View root) {
				gift_img = (SmartImageView) root.findViewById(R.id.gift_img);
				relative = (RelativeLayout) root.findViewById(R.id.relative);
				// The name text goes into the view with id reward_points.
				gift_name = (TextView) root.findViewById(R.id.reward_points);

			}
		}

	}

	/**
	 * Returns the activity itself, which the network checks and the font lookups use as their
	 * context.
	 */
	@Override
	public Context getAppContext() {

		return ThreeMonthlyGiftsDisplay.this;
	}

	/**
	 * The flags are checked in order, and the first true one wins. A server-updated challenge
	 * opens MiniChallengeActivity; a free challenge or a win opens Challengewin2; a loss opens
	 * ChallengeLost. Otherwise the popup opens for ThreeMonthly.listGiftBeans at pos, and a
	 * failure such as an out-of-range pos is only printed.
	 */
	public void checkGift(int pos) {
		if (normalpref.getBoolean("is_challenge_updated_to_server", false)) {
			Intent in = new Intent(this, MiniChallengeActivity.class);
			in.putExtra("is_challenge_updated_to_server",
					"is_challenge_updated_to_server");
			startActivity(in);
		} else if (normalpref.getBoolean("isFreeChallengeEnabled", false)) {
			// show already win
			Intent i = new Intent(this, Challengewin2.class);
			// CLEAR_TOP reuses an existing instance of the target in the task and removes the
			// activities above it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (normalpref.getBoolean("isUserWinChallenge", false)) {
			// show already win
			Intent i = new Intent(this, Challengewin2.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (normalpref.getBoolean("isUserLossChallenge", false)) {
			// show already loss
			Intent i = new Intent(this, ChallengeLost.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			// show the gift selection popup
			try {
				showOptPopup(ThreeMonthly.listGiftBeans.get(pos));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null gift shows "Daily challenge" and hides select, so only cancel remains. Any exception
	 * while building the dialog is printed and swallowed.
	 */
	public void showOptPopup(final GiftBean giftBean) {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alertdialogue_fourmonthly);
			LayoutParams params = dialog.getWindow().getAttributes();
			// Widens the dialog to the full screen width through the window's own attribute
			// object.
			params.width = LayoutParams.MATCH_PARENT;

			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();
			SmartImageView gift = (SmartImageView) dialog
					.findViewById(R.id.gift_image);

			TextView popup_steps = (TextView) dialog.findViewById(R.id.steps);
			popup_steps.setTypeface(buttonFont);
			TextView name = (TextView) dialog.findViewById(R.id.price);
			name.setTypeface(buttonFont);
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			Button select = (Button) dialog.findViewById(R.id.select);
			cancel.setTypeface(buttonFont);
			select.setTypeface(buttonFont);
			if (giftBean == null) {
				popup_steps.setText("Daily challenge");
				select.setVisibility(View.GONE);
			} else {

				// The step count is the picked month's, not the chosen gift's. For example, a
				// month of 10000 steps reads "10000 steps".
				popup_steps.setText(noOfSteps + " steps");
				gift.setImageUrl("http://203.0.113.10/app/webservices2/sponsers_logo/"
						+ giftBean.getImageName());
				name.setText(giftBean.getGiftName());

			}
			select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Offline as recorded in onCreate, the dialog closes with an alert and nothing
					// is sent.
					if (DailyChallengeSelection.isNetworkAvailable) {
						dialog.dismiss();

						// A running challenge blocks a new selection; only when none is running is
						// the gift stored and the server asked.
						if (Utils.isChallengeRunning(ThreeMonthlyGiftsDisplay.this)) {
							Utils.showAlert(ThreeMonthlyGiftsDisplay.this,
									"Your current challenge is running...", true);
						} else {
							// ask the server whether the user may take this gift
							objGiftBean = giftBean;
							ServiceJsonParsers
									.checkUserEligibility(
											ThreeMonthlyGiftsDisplay.this,
											rcID,
											giftBean.getGiftId());
						}

					} else {
						dialog.dismiss();
						Utils.showAlert(ThreeMonthlyGiftsDisplay.this,
								"Please connect internet to select challenge", true);
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the shared flag so that a later screen does not see this activity's network
		// state.
		DailyChallengeSelection.isNetworkAvailable = false;
	}

}
