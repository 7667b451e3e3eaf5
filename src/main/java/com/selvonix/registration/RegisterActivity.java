/*
 * Collects a new user's name, email, password, phone number, age, weight, sex, country and an
 * optional profile photo, validates them, and posts them as JSON to a registration web service.
 * The sign-up click runs userdetails and validateFields, which store the values in fields.
 * ImageAsyncTask then decodes the image at path and Base64-encodes it, and signUp sends the
 * request through WBSHandler. The reply comes back through result, which handles both this
 * registration response and the country list that the region picker asks for. The photo comes from
 * the gallery (request 1) or the camera (request 2), and both pass through CropImage (request 3).
 * When started with a "pwd" extra, the screen is pre-filled from the saved profile and the
 * Facebook picture is downloaded into path.
 */
package com.selvonix.registration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.google.android.gcm.GCMRegistrar;
import com.selvonix.CommonUtilities;
import com.selvonix.LoadingActivity;
import com.selvonix.LoginActivity;
import com.selvonix.R;
import com.selvonix.WakeLocker;
import com.selvonix.httpconnections.IHTTPCallBack;
import com.selvonix.httpconnections.WBSHandler;
import com.selvonix.jsonparser.RegisterJsonParser;
import com.selvonix.utils.Constants;
import com.selvonix.utils.UserProfile;
import com.selvonix.utils.Utils;
import com.pritara.jsonparser.ServiceJsonParsers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the sign-up button and the age, weight and country pickers. It is
 * also the IHTTPCallBack whose result method receives every web-service reply this screen
 * triggers.
 */
public class RegisterActivity extends Activity implements View.OnClickListener,
		IHTTPCallBack {

	private String TAG = "RegisterActivity";
	private EditText usernameEd, passWordEd, hpEd;
	private AutoCompleteTextView emailEd;
	private TextView signup, ageTV, countryTV, weightTV, title_textview,
			textView1, sex_textview;
	private ImageView pic;
	/**
	 * Path of the image file to upload: it starts as mFileTemp, is replaced by the cropped image
	 * path or the downloaded Facebook picture, and ImageAsyncTask reads it.
	 */
	String path;
	private Context mContext;
	public static final String TEMP_PHOTO_FILE_NAME = "temp.jpg";
	/**
	 * Working file that gallery picks are copied into and that CropImage is given; it is on
	 * external storage when that is mounted, otherwise in the app's private files directory.
	 */
	private File mFileTemp;
	/**
	 * Camera output target, always on external storage; when storage is mounted it is the same
	 * file as mFileTemp, which is what the crop step after a capture reads.
	 */
	private File destination;
	private RadioButton radioMale, radioFemale;
	/**
	 * fbId stays "0" unless a saved Facebook profile supplies one; the other fields hold the
	 * validated form values that userdetails copies for ImageAsyncTask to hand on to signUp.
	 */
	private String fbId = "0", userName, emailId, age, sex, weight, hp,
			countryId, passWord;
	/**
	 * isFromFb is set by initViews when the launch intent carries a "pwd" extra; isRegisterd
	 * becomes true only after the server confirms and is saved with the profile.
	 */
	private boolean isFromFb = false, isRegisterd = false;
	/**
	 * Becomes the Base64 image string, or "" when no bitmap could be decoded; signUp sends "" as
	 * "0".
	 */
	private String userImage = "0";
	/**
	 * Index of the chosen country in listCountryBeans, -1 until the user picks one; userdetails
	 * treats a negative value as no country selected.
	 */
	private int id = -1;
	private Typeface buttonFont;
	/**
	 * Rebuilt on each country list reply, in the same order as the picker's item list, so a picked
	 * position maps straight to a bean.
	 */
	private ArrayList<CountryBean> listCountryBeans;
	/**
	 * GCM registration id, "0" until one has been obtained.
	 */
	String regId = "0";

	/**
	 * The GCM message receiver is registered first so that the unregister call in onDestroy always
	 * has a matching registration. initViews must run before the rest because it binds the views
	 * and sets isFromFb, which decides whether Facebook details are loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));
		initViews();


		// The returned array is never null but may be empty, which leaves the email field with no
		// suggestions.
		Object fields[] = this.getRegisteredEmailAccounts();
		if (fields != null)
		{
			ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, R.layout.item_spinner, fields);
			emailEd.setAdapter(adapter);
		}
		// Shows the rounded default avatar until a photo is picked, captured or downloaded.
		pic.setImageBitmap(Utils.getRoundedShape(BitmapFactory.decodeResource(
				getAppContext().getResources(), R.drawable.app_user_default_profile)));

		pic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				showOptPopup();

			}
		});

		 destination = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		// Create a File reference to access to tempFile
		String state = Environment.getExternalStorageState();

		// Picks where the working photo file lives, depending on whether external storage is
		// mounted.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		// Defaults path to the working file so that ImageAsyncTask has a path to read even if the
		// user never chooses a photo.
		path = mFileTemp.getAbsolutePath();

		if (isFromFb)
			loadUserDetails();

		// "0" marks that no GCM id has been stored yet; only then is registration with GCM
		// started.
		SharedPreferences prefs = Utils
				.getSharedPreferences(RegisterActivity.this);
		String registrationId = prefs.getString("regid", "0");
		if (registrationId.equals("0"))
			registerWithGCM();

	}

	/**
	 * Pre-fills name, email and sex from the saved profile. Any non-null gender other than "male"
	 * checks the female button. fbId is taken from the profile before the picture fetch, because
	 * the query is built from it. Nothing happens when no profile is saved.
	 */
	private void loadUserDetails() {
		UserProfile userProfile = Constants.getUserProfile(RegisterActivity.this);
		if (userProfile != null) {
			usernameEd.setText(userProfile.getName());
			emailEd.setText(userProfile.getEmailId());

			String gender = userProfile.getGender();
			if (gender != null)
				if (gender.equals("male"))
					radioMale.setChecked(true);
				else
					radioFemale.setChecked(true);

			String fbid = userProfile.getFbId();
			if (fbid != null)
				fbId = fbid;
			getUserDetailsCallBack();
		}
	}

	 /**
	  * Deletes files and subdirectories recursively, then returns whether path itself was deleted.
	  * Results of deleting individual files are ignored, so a leftover child makes the final
	  * delete return false. If listFiles gives null, it returns true without deleting anything,
	  * and a path that does not exist returns false.
	  */
	 public boolean deleteDirectory(File path) {
	        if( path.exists() ) {
	            File[] files = path.listFiles();
	            if (files == null) {
	                return true;
	            }
	            for(int i=0; i<files.length; i++) {
	                if(files[i].isDirectory()) {
	                    deleteDirectory(files[i]);
	                }
	                else {
	                    files[i].delete();
	                }
	            }
	        }
	        return(path.delete());
	    }

	/**
	 * Sends an FQL query for the user's name and pictures as a GET to the Graph "/fql" endpoint on
	 * LoginActivity.mSession. The callback takes data[0].pic_big as the picture URL, stores it in
	 * path and starts the download task. Any failure, such as a missing graph object or an empty
	 * data array, is printed and leaves the default avatar in place.
	 */
	public void getUserDetailsCallBack() {

		String fqlQuery = "SELECT name,pic_big,pic_cover FROM user WHERE uid="
				+ fbId;

		Bundle params = new Bundle();
		params.putString("q", fqlQuery);

		Request.Callback callback = new Request.Callback() {
			private JSONObject jsonResponse;

			public void onCompleted(Response response) {
				try {

					GraphObject graphObject = response.getGraphObject();
					jsonResponse = graphObject.getInnerJSONObject();

					System.out.println("jsonResponse==" + jsonResponse);
					JSONArray data = jsonResponse.getJSONArray("data");
					JSONObject jobjProf = data.getJSONObject(0);
					path = jobjProf.getString("pic_big");
					FBprofileImgAsyncTask imgTask = new FBprofileImgAsyncTask();
					imgTask.execute(path);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};

		Request request = new Request(LoginActivity.mSession, "/fql", params,
				HttpMethod.GET, callback);

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();

	}

	/**
	 * Downloads the image at the given URL in the background and writes it as PNG bytes to a file
	 * on external storage. It then shows that file, rounded, on the UI thread. The String result
	 * is always null, so the work is passed on only through path.
	 */
	public class FBprofileImgAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;

		private final String TAG = "FBprofileImgAsyncTask";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				pDialog = new ProgressDialog(mContext);
				pDialog.setMessage("loading...");
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
				Log.e(TAG, "at onpreExecute()", e);
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			String jsonStr = null;

			try {

				// Clearing path first means a failed download leaves it empty rather than still
				// holding the picture URL, which ImageAsyncTask would otherwise try to read as a
				// file path.
				path = "";
				try {
					URL url = new URL(urls[0]);
					InputStream in = (InputStream) url.getContent();
					Bitmap mIcon1 = BitmapFactory.decodeStream(in);
					in.close();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The bitmap is re-encoded as PNG in memory, and the bytes are written to a
					// file named walkawinfb.jpg, whose path becomes the new path.
					mIcon1.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					path = Environment.getExternalStorageDirectory()
							+ File.separator + "walkawinfb.jpg";
					File file = new File(path);
					try {
						file.createNewFile();
						FileOutputStream fo;

						fo = new FileOutputStream(file);

						try {
							fo.write(byteArray);
						} finally {
							fo.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				Log.e(TAG, "Couldn't get any data from the url", e);
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				// Decodes whatever file path now holds, which is "" if the download or the write
				// failed.
				Bitmap bm = Utils.getBitMapImage(path);

				pic.setImageBitmap(Utils.getRoundedShape(bm));

				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();

			} catch (Exception e) {
				Log.e(TAG, "onPostExecute", e);
			}
		}
	}

	/**
	 * Binds the form views, applies the two custom typefaces and hooks up click handlers. It ends
	 * by checking the launch extras, because a "pwd" key marks a sign-up that continues from a
	 * Facebook login.
	 */
	private void initViews() {

		usernameEd = (EditText) findViewById(R.id.name_edittext);
		passWordEd = (EditText) findViewById(R.id.password_edittext);
		emailEd = (AutoCompleteTextView) findViewById(R.id.email_edittext);
		hpEd = (EditText) findViewById(R.id.hpnumber_edittext);
		signup = (TextView) findViewById(R.id.signup_textview);
		weightTV = (TextView) findViewById(R.id.weight_textview);
		radioFemale = (RadioButton) findViewById(R.id.rb_chk_female);
		radioMale = (RadioButton) findViewById(R.id.rb_chk_male);
		ageTV = (TextView) findViewById(R.id.age_textview);
		countryTV = (TextView) findViewById(R.id.region_textview);

		pic = (ImageView) findViewById(R.id.profile_pic);
		title_textview = (TextView) findViewById(R.id.title_textview);
		Typeface headerFont = Utils.getImpact(getAppContext());
		title_textview.setTypeface(headerFont);
		ageTV.setOnClickListener(this);
		weightTV.setOnClickListener(this);
		countryTV.setOnClickListener(this);

		textView1 = (TextView) findViewById(R.id.textView1);
		sex_textview = (TextView) findViewById(R.id.Sex_textview);
		buttonFont = Utils.getBookAntiqua(getAppContext());

		signup.setTypeface(buttonFont);
		usernameEd.setTypeface(buttonFont);
		textView1.setTypeface(buttonFont);
		passWordEd.setTypeface(buttonFont);
		sex_textview.setTypeface(buttonFont);
		emailEd.setTypeface(buttonFont);
		countryTV.setTypeface(buttonFont);
		radioFemale.setTypeface(buttonFont);
		radioMale.setTypeface(buttonFont);

		// The region click turns off focus on the phone field. Touching the field turns it back
		// on, and returning false lets the normal touch handling place the cursor and open the
		// keyboard.
		hpEd.setOnTouchListener((new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				hpEd.setFocusableInTouchMode(true);

				return false;
			}
		}));

		signup.setOnClickListener(this);

		Bundle extr = getIntent().getExtras();

		// Only the presence of the "pwd" key matters; its value is never read here.
		if (extr != null)
			if (extr.containsKey("pwd"))
				isFromFb = true;
	}

	/**
	 * Lists the names of all device accounts through AccountManager. The HashSet drops duplicates
	 * and gives no particular order. Any exception is logged, and the set collected so far,
	 * possibly empty, is returned.
	 */
	private Object[] getRegisteredEmailAccounts(){

		Set<String> emailSet = new HashSet<String>();

		try {
			AccountManager manager = AccountManager.get(this);
			Account[] accounts =  manager.getAccounts();
			for (int i = 0; i < accounts.length; i++) {
				emailSet.add(accounts[i].name);
			}

		}
		catch (Exception e) {
			Log.i("Exception", "Exception:" + e);
		}

		return emailSet.toArray();
	}


	/**
	 * Shows a full-width dialog with no title and a transparent background. Its first option opens
	 * the gallery picker (request 1); its second opens the camera (request 2) with the output
	 * written to destination. Both options close the dialog first.
	 */
	public void showOptPopup() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_profileimage_opt);
		dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();

		TextView text01 = (TextView) dialog.findViewById(R.id.text001);
		TextView text02 = (TextView) dialog.findViewById(R.id.text002);

		ImageView img_close = (ImageView) dialog.findViewById(R.id.dialog_iv_close);
		img_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		text01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, 1);
			}
		});

		text02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
			    startActivityForResult(cameraIntent, 2);

			}
		});

	}

	/**
	 * Cancelled results return early without calling super. A gallery pick is copied into
	 * mFileTemp because CropImage works on a file path. A camera capture goes straight to
	 * cropping, since it already wrote the file. A crop result sets path and shows the image.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
		case 1:
			try {
				InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mFileTemp);
				try {
					// The picked content URI is copied byte for byte into mFileTemp, overwriting
					// any earlier photo.
					copyStream(inputStream, fileOutputStream);
				} finally {
					fileOutputStream.close();
					inputStream.close();
				}
				startCropImage();

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure to open or copy the picked image shows a toast and skips cropping.
				Utils.showToast(this, "Could not open the picture, please pick another");
			}
			break;

		case 2:


			startCropImage();

			break;

		case 3:
			/**
			 * After cropping the captured image, get the returned bitmap and
			 * update the imageView (pic) with rounded corner image
			 */

			path = data.getStringExtra("image-path");
			// A crop result with no "image-path" extra leaves the current picture unchanged and
			// returns before super is called.
			if (path == null) {

				return;
			}

			// Decodes mFileTemp rather than the returned path, so this relies on CropImage saving
			// into the path it was given.
			Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath()
					.toString());

			pic.setImageBitmap(Utils.getRoundedShape(bitmap));

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hands the working file to CropImage with scaling on and an aspect of 3 by 3, that is, a
	 * square crop, under request code 3.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		/* We are setting the aspect ratio as 3:3 This can be changed by the
		 * requirements of the application; */
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);

		/**
		 * We are calling startActivityForResult as we wanted to fetch the
		 * path of the stored cropped image
		 */

		startActivityForResult(intent, 3);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing exactly bytesRead each time, so a
	 * last partial chunk of, say, 300 bytes is written as 300. Neither stream is closed here; the
	 * caller owns them.
	 */
	public void copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Sign-up first retries GCM registration if no id is stored, then validates and submits the
	 * form.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signup_textview:
			SharedPreferences prefs1 = Utils.getSharedPreferences(RegisterActivity.this);
			String registrationId = prefs1.getString("regid", "0");
			if (registrationId.equals("0"))
				registerWithGCM();

			userdetails();
			break;
		case R.id.age_textview:
			// Opening the age or weight picker makes the phone field focusable again and moves
			// focus to it.
			hpEd.setFocusableInTouchMode(true);
			hpEd.requestFocus();
			agedetails();
			break;
		case R.id.weight_textview:

			hpEd.setFocusableInTouchMode(true);
			hpEd.requestFocus();
			weightdetails();
			break;
		case R.id.region_textview:
			hpEd.setFocusable(false);

			// The country list comes from the web service, so it is requested only when a network
			// is available.
			boolean isConnected = Utils.isNetworkAvailable(RegisterActivity.this);
			if (isConnected)
				countryDetails();
			else
				Utils.showToast(RegisterActivity.this, "please check internet connection");

			break;
		}
	}

	/**
	 * Age and weight come from the TextViews that the picker dialogs fill in. Sex becomes "m", "f"
	 * or "" if neither button is checked. The chosen country id is saved under "country_name" in
	 * the challenge preferences before validation, so it is stored even if another field fails.
	 */
	private void userdetails() {
		String username = usernameEd.getText().toString().trim();
		String email = emailEd.getText().toString().trim();
		String hp_Number = hpEd.getText().toString().trim();
		String weight = weightTV.getText().toString().trim();
		boolean male = radioMale.isChecked();
		boolean female = radioFemale.isChecked();
		String Sex = "";
		countryTV.getText().toString().trim();
		String age = ageTV.getText().toString().trim();
		String pwd = passWordEd.getText().toString().trim();

		if (male)
			Sex = "m";
		else if (female)
			Sex = "f";
		String country = null;
		// For example, picking the third country in the dialog sets id to 2, so the id of
		// listCountryBeans.get(2) is used.
		if (id >= 0) {
			country = listCountryBeans.get(id).getId();
			SharedPreferences prefs = Utils
					.getChallengeSharedPreferences(RegisterActivity.this);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("country_name", country);
			edit.commit();

		}

		boolean hasFields = validateFields(username, pwd, email, age, Sex,
				weight, hp_Number, country);

		// The values are copied into fields because ImageAsyncTask runs later and reads them when
		// it calls signUp.
		if (hasFields) {
			userName = username;
			emailId = email;
			this.age = age;
			sex = Sex;
			this.weight = weight;
			hp = hp_Number;
			countryId = country;
			passWord = pwd;

			ImageAsyncTask imgTask = new ImageAsyncTask();
			imgTask.execute("");

		}

	}

	/**
	 * Builds 90 choices, from "10" to "99": position p shows p + 10, so position 0 is "10" and
	 * position 89 is "99".
	 */
	private void agedetails() {
		final String ages[] = new String[90];
		for (int i = 0; i < ages.length; i++) {
			ages[i] = "" + (i + 10);
		}
		AlertDialog d = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT).setTitle("Select Age")
				.setNegativeButton("Cancel", null)
				.setItems(ages, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int position) {
						ageTV.setText(ages[position]);

					}
				}).create();

		d.show();

	}

	/**
	 * Builds 240 choices, from "10" to "249", using the same p + 10 mapping as the age picker.
	 */
	private void weightdetails() {
		final String weights[] = new String[240];
		for (int i = 0; i < weights.length; i++) {
			weights[i] = "" + (i + 10);
		}
		AlertDialog d = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT).setTitle("Select Weight")
				.setNegativeButton("Cancel", null)
				.setItems(weights, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int position) {
						weightTV.setText(weights[position]);

					}
				}).create();

		d.show();

	}

	/**
	 * The reply is a JSON object with a "details" array, which result turns into the country
	 * picker.
	 */
	private void countryDetails() {

		ServiceJsonParsers.getCountries(RegisterActivity.this);

	}

	/**
	 * Checks the fields in a fixed order: username, email present, email format, password, age,
	 * sex, weight, phone number, country. It shows a toast only for the first failure and returns
	 * true only when every check passes.
	 */
	private boolean validateFields(String username, String pwd, String emailId,
			String age, String Sex, String weight, String hpNumber,
			String country) {
		boolean hasFields = false;

		if (username != null && !username.equals("")) {
			if (emailId != null && !emailId.equals("")) {
				boolean isvalidEmailId = Utils.isValidEmailId(emailId);
				if (isvalidEmailId) {

					if (pwd != null && !pwd.equals("")) {
						if (age != null && !age.equals("")) {
							if (Sex != null && !Sex.equals("")) {
								if (weight != null && !weight.equals("")) {
									// A weight starting with "0" is rejected; values from the
									// picker start at 10, so they always pass.
									if (weight != null && weight.startsWith("0"))
										Utils.showToast(RegisterActivity.this,
												"Please enter a vaild weight");
									else {

										if (hpNumber != null && !hpNumber.equals("")) {
											if (country != null
													&& !country.equals(""))
												hasFields = true;
											else
												Utils.showToast(
														RegisterActivity.this,
														"Please select Country");

										} else
											Utils.showToast(RegisterActivity.this,
													"Please enter HP Number");
									}

								} else
									Utils.showToast(RegisterActivity.this,
											"Please enter Weight");

							} else
								Utils.showToast(RegisterActivity.this,
										"Please select sex");

						} else
							Utils.showToast(RegisterActivity.this,
									"Please select Age");

					} else
						Utils.showToast(RegisterActivity.this,
								"Please enter Password");

				} else
					Utils.showToast(RegisterActivity.this,
							"Please enter valid E-mail Id");

			} else
				Utils.showToast(RegisterActivity.this, "Please enter E-mail ID");

		} else
			Utils.showToast(RegisterActivity.this, "Please enter Username");

		return hasFields;
	}

	/**
	 * Builds the RegistrationBean, using "0" for an empty image or phone number and always "0" for
	 * the Facebook image. It then settles the device token and, when online, posts the JSON
	 * through WBSHandler with a "Registering..." message. The reply arrives in result, and any
	 * exception here is only printed.
	 */
	private void signUp(String username, String pwd, String emailId,
			String age, String Sex, String weight, String hpNumber,
			String country, String fbId, String userImage) {

		try {

			RegistrationBean objRegistrationBean = new RegistrationBean();
			objRegistrationBean.setAge(age);
			objRegistrationBean.setEmail(emailId);
			objRegistrationBean.setFbid(fbId);
			if (userImage != null && userImage.equals(""))
				objRegistrationBean.setImage("0");
			else
				objRegistrationBean.setImage(userImage);

			objRegistrationBean.setFbImage("0");
			if(hpNumber!=null&&!hpNumber.equals(""))
			objRegistrationBean.setHpNumber(hpNumber);
			else
				objRegistrationBean.setHpNumber("0");
			objRegistrationBean.setName(username);
			objRegistrationBean.setPassWord(pwd);
			objRegistrationBean.setRegion(country);
			objRegistrationBean.setSex(Sex);
			objRegistrationBean.setWeight(weight);

			// With no stored "regid" and regId still "0", a non-empty Constants.deviceID is saved
			// as "regid". When an id is already stored, it overwrites Constants.deviceID instead.
			SharedPreferences normalpref = Utils.getSharedPreferences(RegisterActivity.this);
			String registrationIDs = normalpref.getString("regid", "0");
			if (registrationIDs.equals("0")) {
				if (regId != null) {
					if (regId.equals("0")) {
						if (!Constants.deviceID.equals("")
								&& !regId.equals("")) {
							SharedPreferences.Editor edit = normalpref.edit();
							edit.putString("regid", Constants.deviceID);

							edit.commit();

						}
					}
				}
			} else
				Constants.deviceID = normalpref.getString(
						"regid", "0");

			// An empty device id is sent as "0"; any other value, including one loaded from
			// preferences, is sent as is.
			if (Constants.deviceID != null && Constants.deviceID.equals(""))
				objRegistrationBean.setDeviceToken("0");
			else
				objRegistrationBean.setDeviceToken(Constants.deviceID);

			boolean isConnected = Utils
					.isNetworkAvailable(RegisterActivity.this);

			if (isConnected) {
				String jsonString = RegisterJsonParser
						.getRegisterJsonObject(objRegistrationBean);

				WBSHandler.callService(
						RegisterActivity.this,
						"https://203.0.113.10/app/webservices2/index.php/userregistration",
						jsonString, "Registering...");

			} else {
				// Offline, the user sees a toast and no request is made.
				Utils.showToast(RegisterActivity.this,
						"Network is not available");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen, then LoginActivity is started explicitly so that going back
		// always lands on the login screen.
		super.onBackPressed();
		Intent inn = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(inn);
		finish();
	}

	/**
	 * A null reply is ignored. Parsing as JSON comes first, so a non-JSON reply such as a timeout
	 * message falls into the catch blocks. A raw text containing "details" is treated as the
	 * country list; anything else is treated as the registration reply.
	 */
	public void result(String string, int request) {

		boolean isRegistered = false;
		if (string != null) {
			try {
				String status = null, errorDes = null, error_Code = null;
				JSONArray objJsonArray = null;

				JSONObject jsonObj = new JSONObject(string);
				if (string.contains("details")) {

					try {

						listCountryBeans = new ArrayList<CountryBean>();
						if (string != null) {
							try {

								// error_code and error_des are read only when the raw text
								// mentions "error_code"; otherwise error_Code stays null and the
								// picker is not shown.
								if (string.contains("error_code")) {
									if (!jsonObj.isNull("error_code"))
										error_Code = jsonObj
												.getString("error_code");
									if (!jsonObj.isNull("error_des"))
										errorDes = jsonObj
												.getString("error_des");
								}
								if (!jsonObj.isNull("details")) {
									objJsonArray = jsonObj
											.getJSONArray("details");
									// Each entry becomes a CountryBean; a null id or country_name
									// leaves that property unset, but the bean is still added so
									// positions line up with the dialog.
									for (int i = 0; i < objJsonArray.length(); i++) {
										CountryBean objCountryBean = new CountryBean();
										JSONObject giftJsonObj = objJsonArray
												.getJSONObject(i);
										if (!giftJsonObj.isNull("id"))
											objCountryBean
													.setId(giftJsonObj
															.getString("id"));
										if (!giftJsonObj
												.isNull("country_name"))
											objCountryBean.setName(giftJsonObj
													.getString("country_name"));
										listCountryBeans.add(objCountryBean);
									}
								}
							} catch (JSONException e) {
								// A malformed country list is logged and dropped without any
								// message to the user.
								Log.e("", "at result()", e);
								return;
							}
						}
						// Only a matching success code shows the picker; otherwise the error
						// description is shown and this activity finishes.
						if (error_Code != null && error_Code.equals(Constants.SUCCESS_CODE)) {
							final String strings[] = new String[listCountryBeans
									.size()];
							for (int i = 0; i < listCountryBeans.size(); i++) {
								strings[i] = listCountryBeans.get(i).getName();
							}
							AlertDialog dialog1 = new AlertDialog.Builder(this,
									AlertDialog.THEME_HOLO_LIGHT)

							.setTitle("Select Country")
									.setNegativeButton("Cancel", null)
									.setItems(strings,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dlg,
														int position) {
													countryTV
															.setText(strings[position]);
													// Storing the position is enough, because strings
													// was built from listCountryBeans in the same order.
													id = position;
												}
											}).create();
							dialog1.show();
						} else {
							Utils.showToast(RegisterActivity.this, errorDes);
							finish();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					// Takes status and error_des when a "status" key is present, otherwise only
					// error_des.
					if (string.contains("status")) {

						if (!jsonObj.isNull("status"))
							status = jsonObj.getString("status");
						if (!jsonObj.isNull("error_des"))
							errorDes = jsonObj.getString("error_des");

					} else if (!jsonObj.isNull("error_des"))
						errorDes = jsonObj.getString("error_des");

					// Either a status containing "success" or the insert message counts as
					// success; for example, {"status":"success","User Details":[{...}]} registers
					// the user and stores the uid from the first entry.
					if ((status != null && status.contains("success"))
							|| (errorDes != null && errorDes
									.contains("Record Inserted successfully"))) {
						isRegistered = true;

						if (!jsonObj.isNull("User Details")) {
							JSONArray jArray = jsonObj
									.getJSONArray("User Details");
							RegisterJsonParser.setUid(jArray.getJSONObject(0),
									RegisterActivity.this);
						}

					} else if (status != null
							&& ((errorDes != null && errorDes
									.contains("Email Id Already Existed")) || (errorDes
									.contains("Fbid Already Existed"))))
						isRegistered = false;

					// The saved profile uses the values copied in userdetails, so it matches what
					// was submitted, then LoadingActivity replaces this screen.
					if (isRegistered) {
						isRegisterd = true;
						Constants.saveUserProfile(mContext, userName, emailId,
								age, sex, weight, hp, countryId, isFromFb,
								fbId, isRegisterd);
						Intent inn = new Intent(getApplicationContext(),
								LoadingActivity.class);
						startActivity(inn);
						finish();
					}

					// This check is separate from the success branch: any error_des mentioning
					// "Email", such as an address already in use, offers to open LoginWithEmail.
					if (errorDes != null && errorDes.contains("Email")) {

						CharSequence items[] = new CharSequence[1];
						items[0] = errorDes + ", Do you want to login?";
						new AlertDialog.Builder(this,
								AlertDialog.THEME_HOLO_LIGHT).setCancelable(false)
								.setTitle("Alert")
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												startActivity(new Intent(
														RegisterActivity.this,
														LoginWithEmail.class));
												finish();

											}
										}).setNegativeButton("Cancel", null)
								.setItems(items, null).create().show();
					} else if (errorDes != null && errorDes.contains("Fbid")) {

						// Closing the Facebook session and clearing its token lets the user sign
						// in with a different Facebook account.
						Session.getActiveSession().closeAndClearTokenInformation();

						Utils.showAlert(
								RegisterActivity.this,
								"Facebook account already exists. Login with another facebook id",
								true);
					}

				}
			} catch (JSONException e) {
				// A reply mentioning "ConnectionTimeout" is shown as it is; any other parse
				// failure shows the generic server error string.
				if (string != null && string.contains("ConnectionTimeout")) {
					Utils.showToast(RegisterActivity.this, string);
					Log.e(TAG, "at result()", e);
				} else {
					Utils.showToast(RegisterActivity.this, ""
							+ getText(R.string.server_error));
					Log.e(TAG, "at result()", e);
				}
				Log.e(TAG, "at validateRegisteredUser()", e);
			} catch (Exception e) {
				if (string != null && string.contains("ConnectionTimeout")) {
					Utils.showToast(RegisterActivity.this, string);
					Log.e(TAG, "at result()", e);
				} else {
					Utils.showToast(RegisterActivity.this, ""
							+ getText(R.string.server_error));
					Log.e(TAG, "at result()", e);
				}
				e.printStackTrace();
			}

		}

	}

	/**
	 * Decodes the image at path off the UI thread, then on the UI thread encodes it as Base64,
	 * dismisses the progress dialog and calls signUp with the values userdetails stored. The
	 * String result is always null; the bitmap is passed between the two steps in a field.
	 */
	public class ImageAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;

		private final String TAG = "ImageAsyncTask";
		Bitmap bitmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				pDialog = new ProgressDialog(mContext);
				pDialog.setMessage("validating user...");
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
				Log.e(TAG, "at onpreExecute()", e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = null;

			try {

				bitmap = Utils.getBitMapImage(path);

			} catch (Exception e) {
				Log.e(TAG, "Couldn't get any data from the url", e);
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				// A missing or undecodable image is not an error: userImage becomes "", which
				// signUp sends as "0".
				if (bitmap == null)
					userImage = "";
				else {
					userImage = Utils.getBase64String(bitmap);
					// Recycling after encoding frees the pixel memory early, because only the
					// Base64 string is needed from here on.
					bitmap.recycle();
					bitmap = null;
				}
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				signUp(userName, passWord, emailId, age, sex, weight, hp,
						countryId, fbId, userImage);

			} catch (Exception e) {
				Log.e(TAG, "onPostExecute", e);
			}
		}
	}

	/**
	 * Returns the activity itself, not the application context.
	 */
	public Context getAppContext() {
        return RegisterActivity.this;
    }

	AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * Handling gcm push messages
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		// Receives DISPLAY_MESSAGE_ACTION broadcasts while this activity is alive and shows the
		// "message" extra as a long toast. The wake lock is held only while the toast is posted.
		@Override
		public void onReceive(Context context, Intent intent) {

			String newMessage = intent.getExtras().getString("message");

			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			// Showing received message
			Toast.makeText(getApplicationContext(),
					"New Message: " + newMessage, Toast.LENGTH_LONG).show();

			// Releasing wake lock
			WakeLocker.release();

		}
	};

	/**
	 * checkDevice and checkManifest throw when the device or manifest cannot use GCM; that
	 * exception is caught and logged. getRegistrationId returns the locally stored id or "". When
	 * it is "", another register request is made and nothing is saved, so only a non-empty id
	 * reaches the "regid" preference.
	 */
	public void registerWithGCM() {

		try {

			GCMRegistrar.checkDevice(RegisterActivity.this);

			// Make sure the manifest was properly set
			GCMRegistrar.checkManifest(RegisterActivity.this);

			// Get GCM registration id
			GCMRegistrar.register(RegisterActivity.this, "YOUR_GCM_SENDER_ID");
			regId = GCMRegistrar.getRegistrationId(RegisterActivity.this);
			// Check if regid already presents
			if (regId.equals("")) {
				// Registration is not present, register now with GCM
				GCMRegistrar.register(RegisterActivity.this, "YOUR_GCM_SENDER_ID");
			}

			SharedPreferences normalpref = Utils
					.getSharedPreferences(RegisterActivity.this);
			if (!regId.equals("")) {
				SharedPreferences.Editor edit = normalpref.edit();
				edit.putString("regid", regId);
				edit.commit();
			}

		} catch (Exception e) {
			Log.e("RegisterActivity.java", "startActivity", e);
		}
	}

}
