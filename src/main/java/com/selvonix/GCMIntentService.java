/*
 * Receives GCM callbacks, forwards each status text to CommonUtilities.displayMessage, and turns
 * message payloads into status-bar notifications. onMessage reads the "price" extra and passes it
 * to generateNotification, which parses it as JSON and picks a notification. An acceptance opens
 * SplashScreen and calls Utils.reduceSteps with the target; a partner request opens
 * PendingPartnerRequest with the sender's id.
 */
package com.selvonix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.selvonix.partnerscheme.PendingPartnerRequest;
import com.selvonix.utils.Constants;
import com.selvonix.utils.Utils;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

  private static final String TAG = "GCMIntentService";
  /**
   * Filled by parsePartnerMessage and read by setnotification, so parsing must come first.
   * Values persist between messages when a key is absent.
   */
  private static String name ="";
  private static String sender_fbid = "";
  private static String reducedSteps = "0" ;
  private static String targetSteps = "0";

  public GCMIntentService() {
    super("YOUR_GCM_SENDER_ID");
  }

  @Override
  protected void onRegistered(Context context, String registrationId) {
    Log.i(TAG, "Device registered: regId = " + registrationId);
    // Keeps the registration id in the static Constants.deviceID.
    Constants.deviceID = registrationId;
    CommonUtilities.displayMessage(context, "Your device registred with GCM");
  }

  @Override
  protected void onUnregistered(Context context, String registrationId) {
    Log.i(TAG, "Device unregistered");
    CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
  }

  @Override
  protected void onMessage(Context context, Intent intent) {
    Log.i(TAG, "Received message");
    // The "price" extra carries the JSON payload that generateNotification parses.
    String message = intent.getExtras().getString("price");
    CommonUtilities.displayMessage(context, message);
    // notifies user
    generateNotification(context, message);
  }

  @Override
  protected void onDeletedMessages(Context context, int total) {
    Log.i(TAG, "Received deleted messages notification");
    String message = getString(R.string.gcm_deleted, total);
    CommonUtilities.displayMessage(context, message);
    // plain text, not a partner message: no notification is shown for it
    generateNotification(context, message);
  }

  @Override
  public void onError(Context context, String errorId) {
    Log.i(TAG, "Received error: " + errorId);
    CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
  }

  @Override
  protected boolean onRecoverableError(Context context, String errorId) {
    // log message
    Log.i(TAG, "Received recoverable error: " + errorId);
    CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
        errorId));
    // Leaves the retry decision to the base class.
    return super.onRecoverableError(context, errorId);
  }



  /**
   * Any exception from parsing, notifying or reduceSteps is caught here, so a bad payload only
   * logs a stack trace.
   */
  private static void generateNotification(Context context, String message){

	  Log.i(TAG,"Received Push object " + message);
	  try{
		  
	  // This call also sets name, sender_fbid and targetSteps for the code below. A message that
	  // does not parse ("") shows no notification.
	  String kind = parsePartnerMessage(message);
	  if(kind.equals("accept")){
	  
		  setnotification(context, "accepted your request","SplashScreen");
		  
		  //reduce reqested steps start
		  Utils.reduceSteps(context, targetSteps);
		 //reduce reqested steps end
	  }
	  else if(kind.equals("win")){
		  setnotification(context, "sends partener request","PendingPartnerRequest");
				  
	  }
	  
  	}catch(Exception e){
	e.printStackTrace();
	}
  
  }


/**
 * Posts under notification id 0, so each new notification replaces the one shown before; its text
 * is name then message, for example "<name> accepted your request".
 */
private static void setnotification(Context context, String message, String className){

	try{
		int icon = R.drawable.app_logo;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, name +" "+message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent;
		// Any className other than "SplashScreen" opens PendingPartnerRequest.
		if(className.equals("SplashScreen")){
			 notificationIntent = new Intent(context, SplashScreen.class);
		}
		else {
			 notificationIntent = new Intent(context, PendingPartnerRequest.class);
			 notificationIntent.putExtra("sender_fbid", sender_fbid);
			
		}
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		    Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so the latest sender_fbid is the one delivered.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title,
					 name+" " +message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		notificationManager.notify(0, notification);
		
	}catch(Exception e){
		e.printStackTrace();
	}
	
	
}



// A partner request carries "user_name" and "sender_fbid"; an acceptance
// carries "reciever_name", "redused_steps" and "target".
private static String parsePartnerMessage(String msg){
	// Stays "" only when the text does not parse as a JSON object, which generateNotification
	// treats as nothing to show.
	String fromServer ="";
try	{
	JSONObject jsonObj=new JSONObject(msg);
	// A non-null "sender_fbid" marks a partner request; any other JSON object, even "{}", counts
	// as an acceptance and reuses earlier field values for absent keys.
	if (!jsonObj.isNull("sender_fbid")){
		// Set before the reads, so a request missing "user_name" still returns "win" while name
		// and sender_fbid keep earlier values.
		fromServer="win";
		name = jsonObj.getString("user_name"); 
		sender_fbid = jsonObj.getString("sender_fbid");
		
		
	}
	else{
		fromServer="accept";

		if(!jsonObj.isNull("reciever_name")){
			name = jsonObj.getString("reciever_name"); 
		}
		if(!jsonObj.isNull("redused_steps")){
			reducedSteps = jsonObj.getString("redused_steps");
		}
		if(!jsonObj.isNull("target"))
		{
			targetSteps = jsonObj.getString("target");
		}
	}
	
	}catch(Exception e){
		e.printStackTrace();
	}
	
return fromServer;
}
  
  
}
