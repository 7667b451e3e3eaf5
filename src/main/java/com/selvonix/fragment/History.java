/*
 * Lists past tracks in one of two modes picked by the launching intent. With an isFromServer extra
 * it copies the tracks in AppmainActivity.list, which it reads only when a network is reported.
 * Otherwise it loads local history rows of the given type from SelvoNixDB, turns each into a Track
 * and stores the result back in AppmainActivity.list. Both modes keep only tracks with nonzero
 * steps in the static listOfHistory, which HistoryAdapter shows. Tapping a row passes its position
 * to Historylist, and in local mode a context menu deletes a row from the list and the database.
 */
package com.selvonix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvonix.AppmainActivity;
import com.selvonix.Historylist;
import com.selvonix.R;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.history.HistoryBean;
import com.selvonix.utils.Track;
import com.selvonix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class History extends Activity implements AdapterView.OnItemClickListener {

	private ListView lv_history_list;
	private HistoryAdapter adapter;
	private SelvoNixDB db;
	Bundle extras;
	private String challengeType="";
	private TextView steps1;
	private static Typeface headerFont;
	/**
	 * Static, so it is shared by every instance and outlives the activity; onCreate clears it
	 * before refilling.
	 */
	public static List<Track> listOfHistory=new ArrayList<Track>();
	/**
	 * Scratch values that getView overwrites for each row; only steps, time and date reach the
	 * screen.
	 */
	private String usteps;
	private String utime;
	private String ucal;
	private String uvelocity;
	private String uhr;
	private String udate;
	/**
	 * Static so the static ViewHolder can reach it; onCreate sets it before the adapter builds any
	 * row.
	 */
	private static Typeface buttonFont;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.history_list);
		lv_history_list = (ListView) findViewById(R.id.lv_history_list);
		db = SelvoNixDB.getDbInstance(this);
		lv_history_list.setOnItemClickListener(this);
		extras = getIntent().getExtras();
		steps1 = (TextView) findViewById(R.id.steps1);
		headerFont = Utils.getImpact(this);
		
		steps1.setTypeface(headerFont);
		buttonFont = Utils.getBookAntiqua(getApplicationContext());
		if(listOfHistory!=null)
			listOfHistory.clear();
		if (extras != null && extras.containsKey("isFromServer")) {
			List<Track> historyList = null;
			if(Utils.isNetworkAvailable(this))
				historyList=AppmainActivity.list;
			// offline: nothing to show, falls through to "No data found"
			if (historyList != null) {
				for(int i=0;i<historyList.size();i++){
					// Zero-step tracks are dropped, here and in the local branch alike.
					if(historyList.get(i).getSteps()!=0){
						listOfHistory.add(historyList.get(i));
					}
				}
			}
			// finish() only schedules the close; onCreate carries on and sets an empty adapter
			// below.
			if (listOfHistory.size() == 0) {
				Utils.showToast(this, "No data found");
				finish();
			}
		} else {
			// The type extra selects which challenge type's rows getHistory returns.
			challengeType = extras.getString("type");
			List<Track> historyList = new ArrayList<Track>();
			ArrayList<HistoryBean> list = db.getHistory(challengeType);
			if (list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					// A row that cannot be read, such as one whose date is missing or cannot be
					// parsed, is logged and left out.
					try {
						Track track = new Track();
						// Numeric fields arrive as strings and are parsed here; non-numeric text
						// throws and, like a bad date, drops the row through the catch.
						track.setCalories(Double.parseDouble(list.get(i)
								.getCalariesBurn()));
						track.setStatus(list.get(i).getStatusTag());
						track.setSteps(Long.parseLong(list.get(i)
								.getFinishedSteps()));
						track.setVelocity(Double.parseDouble(list.get(i)
								.getVelocity()));
						track.setChallengeIdentifier(list.get(i)
								.getChallengeType());
						// The stored yyyy-MM-dd HH:mm:ss timestamp is reformatted as the full
						// month name, a two-digit day and the year, with the time dropped.
						SimpleDateFormat format1 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = format1
								.parse(list.get(i).getParticipationDate());
						SimpleDateFormat objSimpleDateFormat1 = new SimpleDateFormat(
								"MMMM dd, yyyy");
						String dates = objSimpleDateFormat1.format(date);
						track.setDate(dates);
						historyList.add(track);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				for(int i=0;i<historyList.size();i++){
					if(historyList.get(i).getSteps()!=0){
						listOfHistory.add(historyList.get(i));
					}
				}
				if (listOfHistory.size() == 0) {
					Utils.showToast(this, "No data found");
					finish();
				} else {
					// This hands over the same list object, not a copy, so the clear at the start
					// of onCreate and any delete here also change AppmainActivity.list.
					AppmainActivity.list=listOfHistory;
				}
			} else {
				// When getHistory returns no rows, an alert asks for an internet connection
				// instead of showing the No data found toast.
				Utils.showAlert(this, "Please connect to internet", true);
			}
			} 
		adapter = new HistoryAdapter(listOfHistory);
		lv_history_list.setAdapter(adapter);
		// Delete is registered only for local rows; server rows can be opened but not deleted.
		if (extras == null || !extras.containsKey("isFromServer"))
			registerForContextMenu(lv_history_list);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.context, menu);
	}

	/**
	 * info.position indexes both the adapter and listOfHistory because the adapter wraps that same
	 * list; a new adapter is then set so the list redraws without the row.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		switch (item.getItemId()) {

		case R.id.delete_item:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			Track mytrack = adapter.getItem(info.position);
			listOfHistory.remove(info.position);
			db.delete_track(mytrack.getId());
			adapter = new HistoryAdapter(listOfHistory);
			lv_history_list.setAdapter(adapter);
			break;
		}

		return true;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Intent in = new Intent(getApplicationContext(), Historylist.class);
		// Server and local rows alike are passed on by their position in listOfHistory as "Noid".
		in.putExtra("Noid", arg2);
		startActivity(in);
	}

	public class HistoryAdapter extends BaseAdapter {

		private List<Track> tracks;
		private LayoutInflater inflater;

		public HistoryAdapter(List<Track> tracks) {
			this.tracks = tracks;
			inflater = (LayoutInflater) getApplication().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return tracks.size();
		}

		public Track getItem(int position) {
			return tracks.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row view is reused, but a new ViewHolder is built on every call, which
		 * repeats the lookups and font setting.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			Track item = getItem(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_history, null);
			}

			// extras is the activity's field, so the mode chosen in onCreate also picks the time
			// unit here.
			if (extras != null && extras.containsKey("isFromServer")) {
				usteps = item.getSteps() + "";
				// Server times are divided by 1000 and local times are not. For example, 90000 is
				// passed to getTimerTime as 90.
				utime = Utils.getTimerTime((int) (item.getTime() / 1000));
				ucal = item.getCalories() + "";
				uvelocity = item.getVelocity() + "";
				uhr = item.getHr() + "";
				udate = item.getDate();

				ViewHolder holder = new ViewHolder(convertView);
				holder.steps.setText(usteps);
				holder.time.setText(utime);
				holder.date.setText(udate);
			} else {

				usteps = item.getSteps() + "";
				utime = Utils.getTimerTime((int) item.getTime());
				ucal = item.getCalories() + "";
				uvelocity = item.getVelocity() + "";
				uhr = item.getHr() + "";
				udate = item.getDate();

				ViewHolder holder = new ViewHolder(convertView);
				holder.steps.setText(usteps);
				holder.time.setText(utime);
				holder.date.setText(udate);
			}
			return convertView;
		}

	}

	private static class ViewHolder {
		TextView steps, time, velocity, hr, date,more_textView;

		public ViewHolder(View root) {
			more_textView=(TextView) root.findViewById(R.id.more_textView);
			steps = (TextView) root.findViewById(R.id.steps);
			time = (TextView) root.findViewById(R.id.time);
			
			date = (TextView) root.findViewById(R.id.date);
			steps.setTypeface(buttonFont);
			time.setTypeface(buttonFont);
			date.setTypeface(buttonFont);
			more_textView.setTypeface(buttonFont);
			
		}
	}

}
