/*
 * Routes the Current tab. With an accepted challenge in the challenge preferences it starts
 * MiniChallengeActivity and finishes the host activity. Otherwise it shows a No Active session
 * dialog whose Ok button swaps ChallengeFragment into main_frame and clears the Current tab's
 * selected state. The about-us layout is inflated only to have a view to return, with its steps1
 * text set to Current.
 */
package com.selvonix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvonix.R;
import com.selvonix.core.challengeService.MiniChallengeActivity;
import com.selvonix.utils.Utils;

public class CurrentFragment extends Fragment {
  private String TAG = "CurrentFragment";
  private TextView header;
  SharedPreferences normalpref;
  SharedPreferences challengepref;
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.activity_about_us, container,
        false);
    header = (TextView) rootView.findViewById(R.id.steps1);
    header.setText("Current");
    normalpref = Utils.getSharedPreferences(getActivity());
    challengepref = Utils.getChallengeSharedPreferences(getActivity());
    if (challengepref.getBoolean("accept_challenge", false)) {
      Intent in = new Intent(getActivity(), MiniChallengeActivity.class);
      startActivity(in);
      // Finishing the host takes it off the back stack, so Back from MiniChallengeActivity does
      // not land on it; the view is still returned.
      getActivity().finish();

    } else {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
          getActivity(), AlertDialog.THEME_HOLO_LIGHT).setTitle("Running State")
          .setMessage("No Active session")
          .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // Runs when Ok is tapped; if the fragment has been detached by then,
              // getFragmentManager or getActivity fails and the exception is only logged under
              // TAG.
              try {
                FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
                ft.replace(R.id.main_frame, new ChallengeFragment(),
                    "challengemodefragment");
                ft.commit();
                dialog.dismiss();
                ((TextView) getActivity().findViewById(R.id.current))
                    .setSelected(false);

              } catch (Exception e) {
                Log.e(TAG, "alertDialogBuilder", e);
              }
            }
          });

      // create alert dialog
      AlertDialog alertDialog = alertDialogBuilder.create();

      // show it
      alertDialog.show();
    }
    return rootView;
  }
}
