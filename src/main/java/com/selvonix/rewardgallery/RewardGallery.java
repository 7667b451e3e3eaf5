/*
 * Shows a grid of reward gifts that can be redeemed for points, loading them from the server or
 * from a local database cache. On start, when a network is available, a change request goes out.
 * Its reply, which carries random_number, is compared with the stored gallery id. A mismatch or an
 * id of "0" clears the cached "reward" rows and downloads the list again; a match shows the cache.
 * Every server reply reaches result() and is told apart by reqCode. The list reply fills
 * listDailyChallengeBeans, writes each gift to the database, then saves the new gallery id and
 * total points. Tapping a cell opens a popup whose Redeem button sends a redeem request, and that
 * reply updates the remaining points.
 */
package com.selvonix.rewardgallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.selvonix.R;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;
import com.pritara.daily.DailyChallengeSelection;
import com.pritara.daily.DailyChallengesBean;
import com.pritara.jsonparser.ServiceJsonParsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the HTTP callback, so replies to requests started with this activity come back
 * through result().
 */
public class RewardGallery extends Activity implements IHTTPCallBack{

	private GridView gridView;
	private Rewardadapter rewardAdapter;
	private Typeface headerFont,buttonFont;
	private TextView header,total_reward_points;
	/**
	 * Static, so all instances share one database handle; each onCreate assigns it again.
	 */
	private static SelvoNixDB db;
	/**
	 * Filled by the list reply, which appends to it without clearing; getRewardGiftsFromDB
	 * replaces it with the cached rows.
	 */
	ArrayList<DailyChallengesBean> listDailyChallengeBeans = new ArrayList<DailyChallengesBean>();
	DailyChallengesBean objDailyChallenge = new DailyChallengesBean();
	/**
	 * Set only from total_reward_points in the list reply, and saved together with the gallery id
	 * once that reply succeeds.
	 */
	private String rewardPoints;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_grid);
		db = SelvoNixDB.getDbInstance(this);
		
		gridView = (GridView)findViewById(R.id.gridView1);
		total_reward_points = (TextView)findViewById(R.id.total_reward_points);
		headerFont=Utils.getImpact(getAppContext());
		buttonFont = Utils.getBookAntiqua(getAppContext());
		total_reward_points.setTypeface(buttonFont);
		header =(TextView)findViewById(R.id.header);
		header.setTypeface(headerFont);
		
		// Online, the change request decides between a reload and the cache. Offline, the cached
		// gifts are shown directly.
		if(Utils.isNetworkAvailable(getAppContext()))
			ServiceJsonParsers.getChanges(this,"reward_gallery");
		else
			getRewardGiftsFromDB();
	}
	
	@Override
	public void result(String result, int reqCode) {
		try {
		String status = null;
		String msg = null;
			JSONObject jsonObj = new JSONObject(result);
			// status and msg stay null unless the raw text contains error_code. A reply without it
			// counts as not successful: 121 falls back to the cache and 100 shows an alert.
			if(result.contains("error_code")){
				if(!jsonObj.isNull("error_code"))
					status = jsonObj.getString("error_code");
				if(!jsonObj.isNull("error_des"))
					msg = jsonObj.getString("error_des");
			}
			// Any status other than SUCCESS_CODE, or no status at all, falls back to the cached
			// gifts.
			if(result != null && reqCode == 121){
				if(status != null && status.equals(Constants.SUCCESS_CODE)){
					if(!jsonObj.isNull("random_number")){
						// Kept in a static field so that the successful list reply can later store
						// it as the current gallery id.
						Constants.RANDOM_NUMBER_REWARD_GALLERY = jsonObj.getString("random_number");
					}
					if(!jsonObj.isNull(Constants.TAG_REWARD_POINTS)){
						String rewardPoints = jsonObj.getString(Constants.TAG_REWARD_POINTS);
						// Rewrites only the stored points and keeps the stored gallery id as it
						// is.
						Utils.setRewardGalleryId(this, Utils.getRewardGalleryId(this), rewardPoints);
					}
					// Example: a stored id of "17" against a server value of "42" starts a reload,
					// while "42" against "42" reads the cache.
					String id = Utils.getRewardGalleryId(getAppContext());
					
					// Reload from the server unless the stored gallery id matches the current one
					if(id.equals("0") || !id.equals(Constants.RANDOM_NUMBER_REWARD_GALLERY))
						getRewardGifts();
					else
						getRewardGiftsFromDB();
				}else
					getRewardGiftsFromDB();
			}
			if(result != null && reqCode == 100){
				if(!jsonObj.isNull("details")){
					JSONArray objJsonArray = jsonObj.getJSONArray("details");
					// Keys that are absent or null leave the matching bean field unset. Each bean
					// is added to the grid list and upserted into the "reward" table, which
					// getRewardGifts emptied before the request.
					for(int i=0;i<objJsonArray.length();i++){
						DailyChallengesBean objDailyChallengeBean = new DailyChallengesBean();
						JSONObject DailyChallengeJsonObj = objJsonArray.getJSONObject(i);
						if (!DailyChallengeJsonObj.isNull("id"))
							objDailyChallengeBean.setId(DailyChallengeJsonObj.getString("id"));
						if (!DailyChallengeJsonObj.isNull("country_id"))
							objDailyChallengeBean.setCountryId(DailyChallengeJsonObj.getString("country_id"));
						if (!DailyChallengeJsonObj.isNull("sid"))
							objDailyChallengeBean.setSid(DailyChallengeJsonObj.getString("sid"));
						if (!DailyChallengeJsonObj.isNull("challenge_type_id"))
							objDailyChallengeBean.setChallenge_type_id(DailyChallengeJsonObj.getString("challenge_type_id"));
						if (!DailyChallengeJsonObj.isNull(Constants.TAG_NO_OF_STEPS))
							objDailyChallengeBean.setNo_of_steps(DailyChallengeJsonObj.getString(Constants.TAG_NO_OF_STEPS));
						if (!DailyChallengeJsonObj.isNull(Constants.TAG_NO_OF_DAYS))
							objDailyChallengeBean.setNo_of_days(DailyChallengeJsonObj.getString(Constants.TAG_NO_OF_DAYS));
						if (!DailyChallengeJsonObj.isNull(Constants.TAG_REWARD_POINTS))
							objDailyChallengeBean.setReward_points(DailyChallengeJsonObj.getString(Constants.TAG_REWARD_POINTS));
						if (!DailyChallengeJsonObj.isNull(Constants.TAG_DISCOUNT_ITEM))
							objDailyChallengeBean.setDiscount_item(DailyChallengeJsonObj.getString(Constants.TAG_DISCOUNT_ITEM));
						if (!DailyChallengeJsonObj.isNull(Constants.TAG_DATE))
							objDailyChallengeBean.setDate(DailyChallengeJsonObj.getString(Constants.TAG_DATE));
						if (!DailyChallengeJsonObj.isNull("status"))
							objDailyChallengeBean.setStatus(DailyChallengeJsonObj.getString("status"));
						if (!DailyChallengeJsonObj.isNull("gift_name"))
							objDailyChallengeBean.setGift_name(DailyChallengeJsonObj.getString("gift_name"));
						if (!DailyChallengeJsonObj.isNull("image_name"))
							objDailyChallengeBean.setImage_name(DailyChallengeJsonObj.getString("image_name"));
						if (!DailyChallengeJsonObj.isNull("points"))
							objDailyChallengeBean.setPoints(DailyChallengeJsonObj.getString("points"));
						if (!DailyChallengeJsonObj.isNull("discount"))
							objDailyChallengeBean.setDiscount(DailyChallengeJsonObj.getString("discount"));
						listDailyChallengeBeans.add(objDailyChallengeBean);
						db.insertOrUpdateDaily(objDailyChallengeBean,"reward");
					}
				}
				if (!jsonObj.isNull("total_reward_points")){
					rewardPoints = jsonObj.getString("total_reward_points");
					total_reward_points.setVisibility(View.VISIBLE);
					total_reward_points.setText(rewardPoints+" REWARD POINTS");
				}
				// Only a successful reply builds the grid and stores the server random number as
				// the gallery id. The next change check with the same number then reads the cache.
				// On failure the server's error text is shown, but the rows written above stay in
				// the table.
				if(status != null && status.equals(Constants.SUCCESS_CODE)){
					rewardAdapter = new Rewardadapter(listDailyChallengeBeans, this);
					gridView.setAdapter(rewardAdapter);
					Utils.setRewardGalleryId(getAppContext(), Constants.RANDOM_NUMBER_REWARD_GALLERY, rewardPoints);
				}else{
					Utils.showAlert(this, msg, true);
				}
			}
			else if(result != null && reqCode == 107){
				// Runs only when the reply has a message, and shows that message either way. On
				// success, remaining_points replaces both the shown total and the stored total,
				// and the gallery id is kept.
				if(msg != null){
					if(status.equals(Constants.SUCCESS_CODE))
					{
						if (!jsonObj.isNull("remaining_points"))
						{
							total_reward_points.setVisibility(View.VISIBLE);
							total_reward_points.setText(jsonObj.getString("remaining_points")+" REWARD POINTS");
							
						Utils.setRewardGalleryId(this, Utils.getRewardGalleryId(this), jsonObj.getString("remaining_points"));
						
						}
					}
					Utils.showAlert(this, msg, false);
				}
			}
		} catch (Exception e) {
			// Any parsing or lookup failure in any branch ends here with a generic alert.
			e.printStackTrace();
			Utils.showAlert(this, "Internal server error", true);
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}
	
	/**
	 * Binds beans to grid cells. It keeps the list reference it is given, and each cell opens a
	 * redeem popup for its gift.
	 */
	public class Rewardadapter extends BaseAdapter{

        private LayoutInflater inflater;
        private List<DailyChallengesBean> gifts;
        private Context context;
       
        public Rewardadapter(List<DailyChallengesBean> gifts, Context context) {
        	
            this.gifts = gifts;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id. The bean's own server id is used only when
            // redeeming.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
            // Inflates a new cell and a new holder on every call and never reuses convertView.
            View view = inflater.inflate(R.layout.activity_reward_gallery, null);
            ViewHolder holder = new ViewHolder(view);
           
            // A discount other than "0" hides the image, while a null or "0" discount loads the
            // sponsor logo named by image_name. For example, discount "10" shows no image and
            // discount "0" shows the logo.
            if(gifts.get(position).getDiscount() != null && !gifts.get(position).getDiscount().equalsIgnoreCase("0"))
            {
            	holder.gift_img.setVisibility(View.GONE);
            	
            }
            else
            {
            	holder.gift_img.setImageUrl("http://203.0.113.10/selvonix/webservices2/sponsers_logo/"+gifts.get(position).getImage_name());
            	holder.gift_img.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            
            holder.gift_name.setText(gifts.get(position).getGift_name());
            holder.gift_name.setTypeface(buttonFont);
            holder.reward_points.setText(gifts.get(position).getPoints()+" reward points");
            holder.reward_points.setTypeface(buttonFont);
            // The listener captures this position, so the popup reads the same gift the cell
            // shows.
            holder.relative.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View v) {
  					showOptPopup(position);
  				
  				}
  			});
          
            return view;
        }
        
        /**
         * Opens a borderless, full-width dialog for one gift. It applies the same discount-based
         * image rule as the grid cell, and its button is relabelled Redeem.
         */
        public void showOptPopup(final int pos) {

			final Dialog dialog = new Dialog(RewardGallery.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alertdialogue_fourmonthly);
			dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();

			final TextView gift_name = (TextView) dialog.findViewById(R.id.price);
			final TextView reward = (TextView) dialog.findViewById(R.id.sponsor_text);
			SmartImageView gift_image = (SmartImageView) dialog.findViewById(R.id.gift_image);
			if(gifts.get(pos).getDiscount() != null && !gifts.get(pos).getDiscount().equalsIgnoreCase("0"))
		        {
		        	gift_image.setVisibility(View.GONE);
		        	
		        }
		        else
		        {
		        	gift_image.setImageUrl("http://203.0.113.10/selvonix/webservices2/sponsers_logo/"+gifts.get(pos).getImage_name());
		        	gift_image.setScaleType(ImageView.ScaleType.FIT_XY);
		        }
			
			
			final Button cancel = (Button) dialog.findViewById(R.id.cancel);
			final Button select = (Button) dialog.findViewById(R.id.select);
			select.setText("Redeem");
			cancel.setTypeface(buttonFont);
			select.setTypeface(buttonFont);
			gift_name.setText(gifts.get(pos).getGift_name());
			gift_name.setTypeface(buttonFont);
			reward.setText(gifts.get(pos).getPoints()+" reward points");
			reward.setTypeface(buttonFont);
			select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// The dialog closes in both cases. Offline, only an alert appears and no
						// request is sent.
						if(Utils.isNetworkAvailable(getApplicationContext()))
						{
							dialog.dismiss();
							// Sends the gift's server id, and the outcome comes back through
							// result().
							ServiceJsonParsers.redeemPoints(RewardGallery.this, gifts.get(pos).getId());
						}
						else
						{
							dialog.dismiss();
							Utils.showAlert(RewardGallery.this,"Please connect internet to redeem gift", true);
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
         * Holds the cell's image, name, points label and clickable container, all found under the
         * inflated root.
         */
        private class ViewHolder {
            TextView count, daily_text,weekly_text;
            SmartImageView gift_img;
            
            TextView reward_points,gift_name;
            LinearLayout relative;
            int type;
          
            public ViewHolder(View root) {
            	
            	gift_img = (SmartImageView) root.findViewById(R.id.gift_img);
            	relative = (LinearLayout) root.findViewById(R.id.relative);
            	reward_points = (TextView) root.findViewById(R.id.reward_points);
            	gift_name = (TextView) root.findViewById(R.id.gift_name);
            	
			}
        }
    

}
    /**
     * Full reload. It deletes every cached "reward" row one at a time by id, marks the shared
     * network flag true, then requests the gift list, whose reply writes the rows back. Exceptions
     * are only logged, so a failure here leaves the grid empty with no alert.
     */
    private void getRewardGifts(){
		try {
			ArrayList<DailyChallengesBean> cachedDailyChallengeBeans = db.getDailyChallengeDetails("reward");
			for(int i = 0;i < cachedDailyChallengeBeans.size();i++){
				db.deleteDaily(cachedDailyChallengeBeans.get(i).getId(),"reward");
			}
			DailyChallengeSelection.isNetworkAvailable = true;
			ServiceJsonParsers.getRewardChallenges(this,5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Offline path, also taken when the change check fails. An empty cache only prompts for a
     * connection. Otherwise the points shown come from the stored value, not the server.
     */
    private void getRewardGiftsFromDB(){
		try {
			DailyChallengeSelection.isNetworkAvailable = false;
			// Replaces the list reference outright, so the adapter built below shows only the
			// cached rows and none from an earlier reply.
			listDailyChallengeBeans = db.getDailyChallengeDetails("reward");
			if(listDailyChallengeBeans.size() == 0){
				Utils.showAlert(getAppContext(), "Please connect to internet", true);
			}else{
				total_reward_points.setVisibility(View.VISIBLE);
				total_reward_points.setText(Utils.getRewardPoints(getAppContext())+" REWARD POINTS");
				rewardAdapter = new Rewardadapter(listDailyChallengeBeans, this);
				gridView.setAdapter(rewardAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
