/*
 * Shows every track returned by SelvoNixDB.getTracks, with steps, formatted time and date in each
 * row. The list field is loaded once in onCreateView and wrapped directly by the adapter. A
 * context-menu delete therefore removes the track from that list and the database, and then binds
 * a new adapter. Tapping a row starts Historylist with that track's database id.
 */
package com.selvonix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvonix.Historylist;
import com.selvonix.R;
import com.selvonix.db.SelvoNixDB;
import com.selvonix.utils.Track;
import com.selvonix.utils.Utils;

import java.util.List;

public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener{

	private ListView lv_history_list;
	private HistoryAdapter adapter;
	private SelvoNixDB db;
	private List<Track> list;
	private String usteps;
	private String utime;
	private String ucal;
	private String uvelocity;
	private String uhr;
	private String udate;
	
    
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView=inflater.inflate(R.layout.history_list, container,false);
		lv_history_list=(ListView)rootView.findViewById(R.id.lv_history_list);
		db=SelvoNixDB.getDbInstance(getActivity());
		lv_history_list.setOnItemClickListener(this);
		// Read only when the view is created; onResume does not reload it.
		list=db.getTracks();   
		adapter=new HistoryAdapter(list);
		
        lv_history_list.setAdapter(adapter);
        registerForContextMenu(lv_history_list);
		return rootView;

	}
	
	
@Override
public void onResume()
{
	super.onResume();
 
}
		
		
public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
{
	super.onCreateContextMenu(menu, v, menuInfo);
    // The fragment's callback gets no inflater, so the host activity's menu inflater is used.
    getActivity().getMenuInflater().inflate(R.menu.context, menu);
}

public boolean onContextItemSelected(MenuItem item) {
	
	super.onContextItemSelected(item);
	switch (item.getItemId())
	{
		
	case R.id.delete_item:
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		Track mytrack=adapter.getItem(info.position);
		// Removing by object works because the adapter wraps this same list, so getItem and the
		// list hold the same Track.
		list.remove(mytrack);
		db.delete_track(mytrack.getId());
		adapter=new HistoryAdapter(list);
		lv_history_list.setAdapter(adapter);
		break;
	}
	
	return true;
}
public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	
	// The tapped position indexes list directly, which matches the adapter's order since both
	// share one list.
	Track item=list.get(arg2);
	Intent in=new Intent(getActivity(), Historylist.class);
	// Unlike History, which sends a list position as Noid, this sends the track's own id under the
	// key id.
	in.putExtra("id", item.getId());
	startActivity(in);
}

public class HistoryAdapter extends BaseAdapter
{
	private List<Track> tracks;
	private LayoutInflater inflater;
	
	
	public HistoryAdapter(List<Track> tracks)
	{
		this.tracks=tracks;
		inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	

	public int getCount()
		{

		return tracks.size();

	}

	public Track getItem(int position) {

		return tracks.get(position);

	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Track item = getItem(position);

		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_history, null);
		}
		usteps=item.getSteps()+"";
		// getTime goes to getTimerTime unchanged, like the local rows in History and unlike its
		// server rows, which are divided by 1000.
		utime=Utils.getTimerTime((int) item.getTime());
		ucal=item.getCalories()+"";
		uvelocity=item.getVelocity()+"";
		uhr=item.getHr()+"";
		udate=item.getDate();

		ViewHolder holder = new ViewHolder(convertView);
			holder.steps.setText(usteps);
			holder.time.setText(utime);
			holder.date.setText(udate);
		return convertView;
	}

}
/**
 * Holds the row's steps, time and date views; a new one is built for each getView call rather than
 * kept in the row's tag.
 */
private static class ViewHolder {
	TextView steps, time, velocity,hr,date;
	public ViewHolder(View root) {

		steps = (TextView) root.findViewById(R.id.steps);
		time = (TextView) root.findViewById(R.id.time);
		date=(TextView)root.findViewById(R.id.date);
	}
 }
}
