/*
 * Inflates the about-us layout, fills its body from the about_data string resource and gives the
 * header and body the two typefaces from Utils, returning the view for the fragment to show.
 */
package com.selvonix.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvonix.R;
import com.selvonix.utils.Utils;

public class AboutFragment extends Fragment {

	private TextView about;
	private Typeface buttonFont;
	private TextView header;
	private Typeface headerFont;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_about_us, container,
				false);

		about = (TextView) rootView.findViewById(R.id.about_us);
		header = (TextView) rootView.findViewById(R.id.header);

		about.setText(R.string.about_data);
		// getActivity() is non-null here because onCreateView runs while the fragment is attached.
		headerFont = Utils.getImpact(getActivity());
		buttonFont = Utils.getBookAntiqua(getActivity());
		header.setTypeface(headerFont);
		about.setTypeface(buttonFont);

		return rootView;
	}
}
