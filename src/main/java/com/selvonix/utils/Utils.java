/*
 * Static helpers shared across the app: debug logging, access to five named private
 * SharedPreferences files, step-based estimates of calories, velocity and heart rate, timer and
 * date formatting, bitmap encoding, an alert dialog and one static MediaPlayer. The challenge
 * preferences file ties several methods together: reduceSteps, getChallengeId, isChallengeRunning,
 * isStepsCounting and reset read or write it, and clearSharedPreferences wipes it together with
 * the play-history file. Dates are written and compared with two patterns, yyyy-MM-dd and
 * yyyy-MM-dd HH:mm:ss, in the default time zone. Many methods catch exceptions and log or print
 * them, then return a default such as null, 0, false or an empty string.
 */
package com.selvonix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvonix.R;
import com.selvonix.core.challengeService.ChallengeStepService;
import com.selvonix.core.challengeService.MiniChallengeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	
	private static String TAG="Selvonix";
	/**
	 * Only debugOut checks this flag; the other logging calls in this class ignore it.
	 */
	public static boolean isLogging = true;
	/**
	 * startMusic and stopMusic share this, so this class holds at most one player at a time. It
	 * stays null until the first startMusic.
	 */
	public static MediaPlayer mp;
	
	public static void debugOut(String msg){
		// The stack is captured inside debugOut itself. Wrapping debugOut in another helper would
		// move the real caller to stack[2], so the log would name the wrapper instead.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		StackTraceElement element = stack[1]; //the line number of calling method/function should be at stack[1]
		String methodName = element.getMethodName();
		 String logMsg = methodName+" -- "+ element.getFileName()+" ("+element.getLineNumber()+")+ "+msg;
		 if(isLogging)
		 Log.d(TAG,logMsg);
	}
	public static void showToast(Context context,String mesg){
		try{
			Toast.makeText(context, mesg, Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Log.e(TAG, "at showToast()",e);
		}
	}
	public static void CopyStream(InputStream is, OutputStream os)
    {
        try
        {
            // Copies in chunks of up to 1024 bytes until read returns -1. Any exception ends the
            // copy silently, keeping whatever was already written. Neither stream is closed, so
            // the caller keeps ownership of both.
            final int buffer_size=1024;
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }

	public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		// The output is always 200 by 200 pixels. The whole source is stretched to that square
		// without keeping its aspect ratio, so a 400 by 200 source is squeezed to half its width
		// before the clip.
		int targetWidth = 200;
		int targetHeight = 200;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, 
		targetHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		// The centre is (99.5, 99.5) with radius 100, so the circle touches all four edges. Pixels
		// outside it stay transparent, because a new ARGB_8888 bitmap starts clear.
		path.addCircle(((float) targetWidth - 1) / 2,
		((float) targetHeight - 1) / 2,
		(Math.min(((float) targetWidth), 
		((float) targetHeight)) / 2),
		Path.Direction.CCW);
		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		canvas.drawBitmap(sourceBitmap, 
		new Rect(0, 0, sourceBitmap.getWidth(),
		sourceBitmap.getHeight()), 
		new Rect(0, 0, targetWidth, 
		targetHeight), null);
		return targetBitmap;
	}
	public static SharedPreferences getSharedPreferences(final Context context){
		// Each of the five preference getters returns null when opening its file throws.
		SharedPreferences objSharedPreferences = null;
		try{
			objSharedPreferences = context.getSharedPreferences("user_registration", Context.MODE_PRIVATE);
		}catch(Exception e){
			Log.e(TAG, "at getSharedPreferences()",e);
		}
		return objSharedPreferences;
	} 
	
	public static SharedPreferences getStepRedeemPreferences(final Context context){
		SharedPreferences objSharedPreferences = null;
		try{
			objSharedPreferences = context.getSharedPreferences("pref_step_redeem", Context.MODE_PRIVATE);
		}catch(Exception e){
			Log.e(TAG, "at getStepRedeemPreferences()",e);
		}
		return objSharedPreferences;
	}
	public static SharedPreferences getChallengeSharedPreferences(final Context context){
		SharedPreferences objSharedPreferences = null;
		try{
			objSharedPreferences = context.getSharedPreferences("user_challenge", Context.MODE_PRIVATE);
		}catch(Exception e){
			Log.e(TAG, "at getChallengeSharedPreferences()",e);
		}
		return objSharedPreferences;
	}
	
	/**
	 * SharedPreferences for challenges already played by user
	 */
	public static SharedPreferences getChallengePlaySharedPreferences(final Context context){
		SharedPreferences objSharedPreferences = null;
		try{
			objSharedPreferences = context.getSharedPreferences("user_challenge_play", Context.MODE_PRIVATE);
		}catch(Exception e){
			Log.e(TAG, "at getChallengePlaySharedPreferences()",e);
		}
		return objSharedPreferences;
	}
	
	public static SharedPreferences getServicePreferences(final Context context){
		SharedPreferences objSharedPreferences = null;
		try{
			objSharedPreferences = context.getSharedPreferences("user_service_pref", Context.MODE_PRIVATE);
		}catch(Exception e){
			Log.e(TAG, "at getServicePreferences()",e);
		}
		return objSharedPreferences;
	}
	
	public static boolean isFbIdAvailable(final Context context){
		SharedPreferences sp = Utils.getSharedPreferences(context);
		// "0" is the default when no fbid is stored, so a missing key and a stored "0" both read
		// as unavailable.
		return !sp.getString("fbid", "0").equals("0");
	}
	public static String getFbId(final Context context){
		SharedPreferences sp = Utils.getSharedPreferences(context);
		return sp.getString("fbid", "0");
	}
	
	public static boolean isValidEmailId(String strEmailId){
		boolean isValidEmailId = false;
		try{
			 final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			 Pattern pattern;
			 Matcher matcher;
			 pattern = Pattern.compile(EMAIL_PATTERN);
			 // A null argument throws here and is caught, so the method returns false.
			 matcher = pattern.matcher(strEmailId);
			if(matcher.matches()){
				isValidEmailId = true;
			} else {
				isValidEmailId = false;
			}
		}catch(Exception e){
			Log.e(TAG, "at isValidEmailId()",e);
		}
		return isValidEmailId;
	}
	
	public static boolean isNetworkAvailable(final Context context){
		boolean connected=false;
		try{
	       ConnectivityManager cm = (ConnectivityManager) context.
			           getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	       // A network that is still connecting counts as available. With no active network,
	       // getActiveNetworkInfo gives null and the result is false.
	       if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
	    	  connected = true;
	       }else{
	    	   connected = false;
	       }
		}catch(Exception e){
			Log.e(TAG, "at isNetworkAvailable()",e);
		}
		return connected;
	}
	
	/**
	 * cal = total steps * .05 cal
	 */
	public static double caloriesCount(double numberOfSteps){
		// Linear in steps: 2000 steps give 100.0.
		return (numberOfSteps * .05);
	}
	
	public static double velocityCount(double numberOfSteps,int timeInSec){
		//vel = (steps * .7)/time(in sec)
		double vel=0;
		try{
			// 1000 steps over 600 s is 700/600 = 1.1666666666666667, whose text is then cut to
			// 1.166.
			vel = (numberOfSteps * .7)/timeInSec;
			// Plain decimal text, never exponent notation: 1 step in 6000 s is 0.000116..., cut
			// to 0.000.
			String strVel = BigDecimal.valueOf(vel).toPlainString();
			// This cuts the decimal text rather than rounding, but never inside the whole part:
			// 12345.67 becomes 12345.0 and 123456.7 becomes 123456.0. With timeInSec 0 the result
			// is Infinity, which has no decimal text, so Infinity is returned. 0 steps over 0 s
			// gives NaN.
			if(strVel.length() >= 5){
				// Text under five characters, such as 1.5, skips this and keeps full precision.
				// Values of 10 or more keep their whole part plus whatever characters remain to
				// reach five, so 12.3456 becomes 12.34.
				strVel = strVel.substring(0, Math.max(5, (strVel + ".").indexOf('.')));
				vel = Double.parseDouble(strVel);
			}
		}catch(Exception e){
			Log.e(TAG, "at velocityCount()",e);
		}
		return vel;
	}
	public static double HRCount(double caloriesBurn, int weight, int age, String sex){
		double hr = 0.0;
		try{
			// Only the exact lowercase strings m and f select a formula; anything else, including
			// null or M, returns 0.0. With 60 calories, weight 70 and age 30, m gives (41.84 + 96
			// - 28 - 9 - 12) / 0.6 ≈ 148.07 and f gives (41.84 + 59 - 7 - 9 - 12) / 0.6 = 121.4.
			if(sex!=null && sex.equals("m")){
				hr = ((((4.184*caloriesBurn/6 + 96 - .4*weight - .3*age-12)/.6)));
			}else if(sex!=null && sex.equals("f")){
				hr = ((((4.184*caloriesBurn/6 + 59 - .1*weight - .3*age-12)/.6)));
			}
		}catch(Exception e){
			Log.e(TAG, "at HRCount()",e);
		}
		return hr;
	}
		
	public static String getTimerTime(int timeInSec){
		String strTime = "";
		try{
			// 3725 s gives time = 62 minutes, so hh 1, mm 2 and ss 5, shown as 01:02:05. Hours do
			// not wrap at 24: 90000 s shows 25:00:00, and 100 hours or more take three digits.
			int time=timeInSec/60;
			int hh=time/60;
		    int ss=timeInSec%60;
		    int mm=time%60;
		   	String h=""+hh,m="",s="";
		    if(hh<10){
		    	h="0"+hh;
		    }
		    if(mm<10){
		    	m="0"+mm;
		    }else{
		    	m = mm+"";
		    }
		    if(ss<10){
		    	s="0"+ss;
		    }else{
		    	s = ss+"";
		    }
		  
		   strTime = h+":"+m+":"+s;
		}catch(Exception e){
			Log.e(TAG, "at getTimerTime()",e);
		}
		return strTime;
	}
	public static byte[] getBytesFromBitmap(Bitmap bitmap) {
		byte[] byteStream = null;
		try{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 70 has no effect. Only IOException is caught
			// here, so a null bitmap throws to the caller.
			bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
			byteStream = stream.toByteArray();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteStream;
	}
	public static String getBase64String(Bitmap bitmap){
		String base64String = "";
		try{
			// NO_WRAP keeps the Base64 text on one line. A null bitmap, or a null byte array from
			// a failed compress, ends in the catch and returns the empty string.
			base64String = Base64.encodeToString(getBytesFromBitmap(bitmap),Base64.NO_WRAP);
		}catch(Exception e){
			Log.e(TAG, "at getBase64String()",e);
		}
		return base64String;
	}
	
    public static Bitmap getBitMapImage(String path){
		Bitmap bitmap = null;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    	
			// decodeFile returns null when the path cannot be decoded, so null covers that case as
			// well as a caught exception.
			bitmap = BitmapFactory.decodeFile(path,options);
		}catch(Exception e){
			Log.e(TAG, "at getBitMapImage()",e);
		}
		return bitmap;
	}
    public static String getSessionEndDate() {
    	String endDate = "";
    	try{
    		// Uses the same pattern that isCurrentDateisAfterEndDate parses.
    		SimpleDateFormat currentdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		Date date = new Date();        
    			endDate = currentdate.format(date);
    	}catch(Exception e){
    		Log.e(TAG, "at getSessionEndDate()",e);
    	}
    	return endDate;
		
	}
    public static String getcurrentDate() {
    	String currentDate = "";
    	try{
    		// reset stores this value as CURRENT_DATE, and isCurrentDate compares against the same
    		// pattern.
    		SimpleDateFormat currentdate = new SimpleDateFormat("yyyy-MM-dd");
    		Date date = new Date();        
    		currentDate = currentdate.format(date);
    	}catch(Exception e){
    		Log.e(TAG, "at getcurrentDate()",e);
    	}
    	return currentDate;
		
	}
    
    public static void clearSharedPreferences(Context context){
    	try{
		
	    	// Only the play-history and challenge files are wiped; the registration, step-redeem
	    	// and service files keep their values. Each commit writes synchronously.
	    	SharedPreferences sharedPref=getChallengePlaySharedPreferences(context);
	    	SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
	    	sharedPrefEdit.clear();
	    	sharedPrefEdit.commit();
	    	
	    	sharedPref = getChallengeSharedPreferences(context);
	    	sharedPrefEdit = sharedPref.edit();
	    	sharedPrefEdit.clear();
	    	sharedPrefEdit.commit();
    	}catch(Exception e){
    		Log.e(TAG, "clearSharedPreferences()",e);
    	}
    }
    public static void reduceSteps(Context context,String steps) {
		try{
			// MiniChallengeActivity receives the text before parseInt runs. A non-numeric steps
			// value therefore reaches it, then throws, and ChallengeStepService and the stored
			// user_giftSteps are left unchanged.
			MiniChallengeActivity.setIntervals(steps+"");
			ChallengeStepService.setIntervals(Integer.parseInt(steps));
			SharedPreferences spref = getChallengeSharedPreferences(context);
			SharedPreferences.Editor edit = spref.edit();
			edit.putString("user_giftSteps", steps);
			edit.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
    
    public static boolean isCurrentDateisAfterEndDate(String date){
    	boolean isAfter = false;
    	try {
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		// Formatting now and parsing it back cuts the current time to whole seconds, matching
    		// the precision of the end date. The result is true only when now is strictly later;
    		// equal or earlier gives false. Only ParseException is caught, so a null date throws
    		// to the caller.
    		String currentDate = sdf.format(new Date());
	    	Date  date1 = sdf.parse(currentDate);
	    	Date  date2 = sdf.parse(date.trim());
	     
	    	System.out.println(sdf.format(date1));
	    	System.out.println(sdf.format(date2));
	    	
			if(date1.compareTo(date2)>0){
				System.out.println("current date is after enddate");
				isAfter = true;
			}else if(date1.compareTo(date2)<0){
				System.out.println("current date is before enddate");
			}
    	}catch (ParseException ex){
		  ex.printStackTrace();
    	}
    	return isAfter;
    }
    
    
    public static int getChallengeId(Context context) {
		int challengeId = 0;
		try {
			challengeId = Utils.getChallengeSharedPreferences(context).getInt("user_cid", 0);
		} catch (Exception e) {
			Log.e(TAG, "getChallengeId()", e);
		}
		return challengeId;
	}
    
    /**
     * Back press and outside touches are disabled, so OK is the only way to close the dialog. When
     * finish is true, context must be an Activity, because the click handler casts it and finishes
     * it after cancelling the dialog. The returned dialog is already showing.
     */
    public static Dialog showAlert(final Context context,String message,final boolean finish) {
	    final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_alert);
		TextView tvError = (TextView) dialog.findViewById(R.id.tvError);
		tvError.setText(message); 
		Button btnOK = (Button) dialog.findViewById(R.id.btnOk);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				if(finish){
					((Activity)context).finish();
				}
			}
		});
		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.show();
	   return dialog;
	}
    
    public static void vibrate(Context context){
    	try{
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 4000 ms.
			v.vibrate(4000);
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    public static boolean isCurrentDate(String date){
    	try {
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    		String currentDate = sdf.format(new Date());
    		// Compares by calendar day in the default time zone. parse reads a leading date and
    		// ignores trailing text, so a full yyyy-MM-dd HH:mm:ss value also matches on its day.
    		// An unparseable string gives false, and a null one throws.
    		Date  date1 = sdf.parse(currentDate);
    		Date  date2 = sdf.parse(date.trim());

    		System.out.println(sdf.format(date1));
    		System.out.println(sdf.format(date2));
    		
    		if(date1.compareTo(date2)==0){
    			System.out.println("Date1 is equal to Date2");
        		return true;
    		}
    	}catch (ParseException ex){
    		ex.printStackTrace();
    	}
		
    	return false;
    }

    public static void startMusic(Context context,int resourceId){
    	try{
    	 // Each call releases the previous player and creates a new one in mp. create returns null
    	 // on failure; the resulting exception is caught and logged.
    	 if(mp!=null){
    		mp.release();
    	 }
    	 mp = MediaPlayer.create (context, resourceId);
    	 if(!mp.isPlaying()){
    		mp.start();
    	 }
    	}catch(Exception e){
    		Log.e(TAG, "At Music",e);
    	}
    }
    
    public static void stopMusic(){
    	if(mp!=null){
    		// stop does not release mp; the next startMusic releases it before creating a new
    		// player.
    		mp.stop();
    	}
    }
    
    /**
     * Steps stop counting once 15000 restricted steps are reached on the current day;
     * on a new day the counter is reset.
     */
    public static boolean isStepsCounting(Context context){
    	SharedPreferences challengePref = Utils.getChallengeSharedPreferences(context);
		String date = challengePref.getString("CURRENT_DATE", "");
		int restrictedSteps = challengePref.getInt("RESTRICTED_STEPS", 0);
		
		// There are three outcomes. At 15000 or more with today's CURRENT_DATE, it returns false.
		// When CURRENT_DATE is not today, including when it is missing or unparseable, reset
		// zeroes RESTRICTED_STEPS, stores today and returns true. Otherwise it returns true. For
		// example, 15200 steps dated yesterday are reset and counting resumes, while 14999 today
		// keeps counting.
		return ((restrictedSteps >= 15000 && Utils.isCurrentDate(date)) ? false : ((!Utils.isCurrentDate(date)) ? reset(context):true));
    }
    
    
    private static boolean reset(Context context){
    	
    	SharedPreferences challengePref = Utils.getChallengeSharedPreferences(context);
	    SharedPreferences.Editor challengeEdit = challengePref.edit();
	    challengeEdit.putInt("RESTRICTED_STEPS", 0);
	    challengeEdit.putString("CURRENT_DATE", Utils.getcurrentDate());
	    challengeEdit.commit();
	    // Always true, and isStepsCounting returns this value directly once the reset is written.
	    return true;
    	
    }
    
    public static Typeface getImpact(Context context){
    	// Each call loads a new Typeface from the assets.
    	return Typeface.createFromAsset(context.getAssets(), "fonts/Impact.ttf");
    }
    
    public static Typeface getBookAntiqua(Context context){
    	return Typeface.createFromAsset(context.getAssets(), "fonts/BookAntiqua.ttf");
    }
    public static Typeface getJoker(Context context){
    	return Typeface.createFromAsset(context.getAssets(), "fonts/Joker.ttf");
    }
   
    
	public static boolean isChallengeRunning(Context context){
		
		// Returns false when the flag was never stored or after clearSharedPreferences wipes the
		// challenge file.
		return getChallengeSharedPreferences(context).getBoolean("accept_challenge", false);

	}
	
	public static String getRewardChallengesId(Context context) {
		// The reward and gift ids live in the user_registration file as strings. "0" is both the
		// default and the value returned when reading throws.
		String id = "0";
		try{
			id = getSharedPreferences(context).getString("reward_challenges", "0");	
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return id;
	}
	public static void setRewardChallengesId(Context context,String id) {
		try{
			SharedPreferences spf = getSharedPreferences(context);
			SharedPreferences.Editor edit = spf.edit();
			edit.putString("reward_challenges", id);	
			edit.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static String getRewardGalleryId(Context context) {
		String id = "0";
		try{
			id = getSharedPreferences(context).getString("reward_gallery", "0");	
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return id;
	}
	
	public static void setRewardGalleryId(Context context,String id,String totalRewardPoints) {
		try{
			SharedPreferences spf = getSharedPreferences(context);
			SharedPreferences.Editor edit = spf.edit();
			edit.putString("reward_gallery", id);	
			// Both keys go in one commit, so getRewardPoints sees the total written together with
			// this gallery id.
			edit.putString("total_reward_points", totalRewardPoints);	
			edit.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static String getRewardPoints(Context context) {
		String id = "0";
		try{
			id = getSharedPreferences(context).getString("total_reward_points", "0");	
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return id;
	}
	public static String get3MGiftsId(Context context) {
		String id = "0";
		try{
			id = getSharedPreferences(context).getString("3m_gifts", "0");	
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return id;
	}
	public static void set3MGiftsId(Context context,String id) {
		try{
			SharedPreferences spf = getSharedPreferences(context);
			SharedPreferences.Editor edit = spf.edit();
			edit.putString("3m_gifts", id);	
			edit.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
