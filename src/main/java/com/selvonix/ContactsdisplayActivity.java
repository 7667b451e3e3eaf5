/*
 * Lists the device's phone contacts, lets the user tick any of them (optionally filtered by a
 * search box), and texts a fixed invitation to each ticked number after a confirm dialog. onCreate
 * queries the phone-number rows into cur. A background task then turns each row into a
 * ContactsBean in listOfContacts and binds it, then starts a second task that looks up a photo URI
 * for each bean. Ticks from row clicks and from checkbox clicks both flip the bean's selected flag
 * and record its index id in idList, which the send dialog turns back into numbers.
 */
package com.selvonix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ContactsdisplayActivity extends Activity {

	Context context;
	ListView lv_addcontacts;
	CustomAdapterAddContacts contactsAdapter;
	/**
	 * These four view fields are reassigned by every getView call, so they point at whichever row
	 * was bound last; they hold no per-row state.
	 */
	private ImageView imgContact;
	private TextView txtViewContactName;
	private TextView txtViewPhoneNumber;
	private CheckBox chbkAddContact;
	boolean ischecked = false;
	/**
	 * Row clicks keep select_contacts_set (positions) and selected_contacts (beans) in step: a
	 * position is added to or removed from both together. Sending reads idList, not these.
	 */
	Set<Integer> select_contacts_set = new HashSet<Integer>();
	ArrayList<ContactsBean> listOfContacts = new ArrayList<ContactsBean>();
	ArrayList<ContactsBean> searchList = new ArrayList<ContactsBean>();
	ArrayList<ContactsBean> selected_contacts = new ArrayList<ContactsBean>();
	private EditText et_search;
	ContentResolver cr;
	/**
	 * Opened by readContacts in onCreate, walked by updateContacts on a background thread and
	 * closed in onDestroy.
	 */
	Cursor cur;
	private Button send;
	private ProgressDialog pDialog;
	/**
	 * contactLoad is started only from contactListLoad's onPostExecute, so photos are looked up
	 * after listOfContacts is filled; each task nulls its own field when done.
	 */
	AsyncTask<Void, Void, Void> contactListLoad, contactLoad;
	/**
	 * Holds the ids of beans ticked through the row or its checkbox; an id is the bean's index in
	 * listOfContacts, which showdialogue parses back.
	 */
	private ArrayList<String> idList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = ContactsdisplayActivity.this;
		setContentView(R.layout.social_media);
		et_search = (EditText) findViewById(R.id.search);
		et_search.addTextChangedListener(textWatcher);
		send = (Button) findViewById(R.id.invite_to_send);
		send.setText("SMS");
		lv_addcontacts = (ListView) findViewById(R.id.social_media_expandableview);
		lv_addcontacts.setOnItemClickListener(list_item_listener);
		new CustomAdapterAddContacts(context, listOfContacts);
		// Must run before the cursor checks below and before contactListLoad starts, since both
		// read cur.
		readContacts();
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showdialogue();
			}
		});

		if (cur.moveToFirst() || cur.equals(null) || cur.getCount() == 0) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
			}
		}
		contactListLoad = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {

				updateContacts();
				return null;
			}

			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it
				// once the list is built.
				pDialog = new ProgressDialog(ContactsdisplayActivity.this);
				pDialog.setMessage("fetching contact details....");
				pDialog.setCancelable(false);
				pDialog.show();
			}

			protected void onPostExecute(Void result) {
				CustomAdapterAddContacts contactsAdapter = new CustomAdapterAddContacts(
						context, listOfContacts);
				lv_addcontacts.setAdapter(contactsAdapter);
				contactListLoad = null;
				pDialog.dismiss();
				// contactLoad is assigned further down in onCreate, but onPostExecute runs on the
				// main thread only after onCreate has returned, so the field is set by then.
				contactLoad.execute(null, null, null);

			}
		};
		contactListLoad.execute(null, null, null);

		contactLoad = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// Runs on a background thread over the beans built by updateContacts; nothing here
				// notifies the adapter, so a new photo shows when its row is next bound.
				for (int i = 0; i < listOfContacts.size(); i++) {
					String phoneNumber = listOfContacts.get(i)
							.getContactNumber();

					// A number the lookup cannot match gives no id, and so no photo.
					String contactId = fetchContactIdFromPhoneNumber(phoneNumber);
					Uri uri = contactId.isEmpty() ? null : getPhotoUri(Long
							.parseLong(contactId));
					listOfContacts.get(i).setContactPic(uri);
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
				contactLoad = null;
			}
		};

	}

	/**
	 * The branch is chosen by the bean's own selected flag, not the checkbox, so a second tap on
	 * the same row undoes the first.
	 */
	AdapterView.OnItemClickListener list_item_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckBox chb = (CheckBox) view.findViewById(R.id.itemCheckBox);
			// The shown list's bean, so a tap while searching picks the contact tapped.
			ContactsBean data = (ContactsBean) parent.getItemAtPosition(position);

			if (data.isSelected()) {

				selected_contacts.remove(data);
				select_contacts_set.remove(position);
				// remove(Object) drops one matching id string, not an element at an index.
				idList.remove(data.getId());
				data.setSelected(false);
				chb.setChecked(false);
			}

			else {
				selected_contacts.add(data);
				select_contacts_set.add(position);
				idList.add(data.getId());
				data.setSelected(true);
				chb.setChecked(true);
			}

		}
	};

	/**
	 * Binds a given bean list to rows; the same class serves both listOfContacts and searchList,
	 * so positions are relative to the list it was built with.
	 */
	class CustomAdapterAddContacts extends BaseAdapter {
		LayoutInflater li;
		private ArrayList<ContactsBean> contacts = new ArrayList<ContactsBean>();
		private Context mContext;

		public CustomAdapterAddContacts(Context context,
				ArrayList<ContactsBean> contacts) {
			this.contacts = contacts;
			mContext = context;
		}

		@Override
		public int getCount() {
			System.out.println("Size" + contacts.size());
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; selection code here uses the bean's getId
			// instead.
			return position;

		}

		public class ContactViewHolder {

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			li = (LayoutInflater) (context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ContactsBean data = (ContactsBean) getItem(position);

			// Rows are recycled, so a reused view keeps its old checkbox state and listener; both
			// are reset below for this position's bean.
			if (convertView == null) {
				convertView = li.inflate(R.layout.select_contact_view, null);
			}

			imgContact = (ImageView) convertView.findViewById(R.id.iv_user_img);
			txtViewContactName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			txtViewPhoneNumber = (TextView) convertView
					.findViewById(R.id.tv_user_number);
			chbkAddContact = (CheckBox) convertView
					.findViewById(R.id.itemCheckBox);
			convertView.setTag(chbkAddContact);

			if (contacts.size() > 0) {
				try {

					txtViewContactName.setText(contacts.get(position)
							.getContactName());
					txtViewPhoneNumber.setText(contacts.get(position)
							.getContactNumber());

					// Beans without a photo URI, including every bean contactLoad has not reached
					// yet, show the placeholder drawable.
					if (contacts.get(position).getContactPic() != null) {
						imgContact.setImageURI(contacts.get(position)
								.getContactPic());
					} else {
						imgContact
								.setImageResource(R.drawable.no_user_image_not);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A ticked checkbox flips the bean's selected flag and adds or removes its id in
			// idList, as a row click does.
			chbkAddContact.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					ContactsBean dataItem = contacts.get(position);
					if (!dataItem.isSelected()) {
						idList.add(data.getId());
						dataItem.setSelected(true);

					} else {
						dataItem.setSelected(false);
						idList.remove(data.getId());

					}
				}
			});
			// setChecked does not fire the OnClickListener, so restoring the tick on a rebound row
			// never changes idList.
			chbkAddContact.setTag(data);
			chbkAddContact.setChecked(data.isSelected());

			return convertView;
		}
	}

	/**
	 * Asks before sending; the dialog is not cancelable, so only Yes or Cancel closes it.
	 */
	protected void showdialogue() {
		AlertDialog d = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("Conform")

				.setMessage("Do you want to send SMS")

				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// Deduplicates ids so a contact ticked twice gets one SMS; the HashSet
						// keeps no tick order, so messages go out in arbitrary order.
						HashSet<String> listWithoutDuplicates = new HashSet<String>(
								idList);
						idList = new ArrayList<String>(listWithoutDuplicates);
						
						if (idList != null && idList.size() > 0) {  
							String ids = idList.get(0);
							for (int i = 0; i < idList.size(); i++) {

								ids = ids + "," + idList.get(i);

								// Each id is the index given by updateContacts. For example, id
								// "3" sends to the number of the fourth bean in listOfContacts,
								// whichever list was on screen when it was ticked.
								String phoneNo = listOfContacts.get(
										Integer.parseInt(idList.get(i)))
										.getContactNumber();
								String message = "Hey! Check out selvoNix application";
								SmsManager.getDefault().sendTextMessage(phoneNo, null,
										message, null, null);
							}

						}
						// Reached after sending and also when nothing was ticked, so Yes always
						// closes the screen.
						finish();
					}
				}).setNegativeButton("Cancel", null).setCancelable(false)
				.create();
		d.show();
	}

	private void readContacts() {
		/*********** Reading Contacts Name And Number **********/
		cr = getContentResolver();

		// Returns every phone-number row sorted by display name ignoring case; a contact with two
		// numbers gives two rows and so two beans.
		cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, null, null, "display_name COLLATE NOCASE ASC;");

		/*********** End of reading Contacts Name And Number **********/

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cur != null) {
			cur.close();
		}
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			try {
				if (et_search != null && lv_addcontacts != null) {
					int textLength = et_search.getText().toString().trim()
							.length();
					// Text that is empty after trimming restores the full list.
					if (textLength > 0) {
						if (searchList != null) {
							searchList.clear();
						}
						int size = listOfContacts.size();
						for (int i = 0; i < size; i++) {
							ContactsBean contactData = listOfContacts.get(i);
							if (contactData != null) {
								String number = contactData.getContactNumber();
								String name = contactData.getContactName();
								String edSearch = et_search.getText()
										.toString();
								// Names match case-insensitively against the trimmed text, while a
								// number must contain the text exactly as typed. For example, "ann
								// " matches the name "Joanne", but "555 " matches no number that
								// lacks that space.
								if (name.toLowerCase(Locale.ENGLISH).contains(
										edSearch.toLowerCase(Locale.ENGLISH)
												.trim())
										|| (number != null && number
												.contains(edSearch))) {
									searchList.add(listOfContacts.get(i));
								}
							}
						}
						// A new adapter is set on every keystroke; its beans are the same objects
						// as in listOfContacts, so ticks made while filtering stay on the bean.
						contactsAdapter = new CustomAdapterAddContacts(
								ContactsdisplayActivity.this, searchList);
						lv_addcontacts.setAdapter(contactsAdapter);
					} else {
						if (searchList != null) {
							searchList.clear();
						}
						contactsAdapter = new CustomAdapterAddContacts(
								ContactsdisplayActivity.this, listOfContacts);
						lv_addcontacts.setAdapter(contactsAdapter);
					}
				} else {
					if (searchList != null) {
						searchList.clear();
					}
				}
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Called from contactListLoad's background thread; it moves cur by absolute position, so it
	 * does not depend on where onCreate left the cursor.
	 */
	private void updateContacts() {

		for (int i = 0; i < cur.getCount(); i++) {
			String name = "";
			ContactsBean objContactsBean = new ContactsBean();
			cur.moveToPosition(i);

			name = cur.getString(cur
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

			// A null name or number becomes "Unknown", so later lowercasing and lookups never see
			// null from here.
			if (name != null) {
				objContactsBean.setContactName(name);
			} else {
				objContactsBean.setContactName("Unknown");
			}

			String phoneNumber = cur
					.getString(cur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			if (phoneNumber != null) {
				objContactsBean.setContactNumber(phoneNumber);
			} else {
				objContactsBean.setContactNumber("Unknown");
			}

			// The id equals the bean's index in listOfContacts, because beans are appended in
			// cursor order to a list that starts empty.
			objContactsBean.setId("" + i);
			listOfContacts.add(objContactsBean);

		}

	}

	/**
	 * Looks up the contact that owns a number through PhoneLookup and returns the first match's
	 * _ID as a string, or "" when no contact matches.
	 */
	private String fetchContactIdFromPhoneNumber(String phoneNumber) {
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cFetch = getContentResolver().query(uri,
				new String[] {
						ContactsContract.PhoneLookup.DISPLAY_NAME,
						ContactsContract.PhoneLookup._ID }, null, null, null);
		String contactId = "";
		if (cFetch.moveToFirst()) {
			cFetch.moveToFirst();
			contactId = cFetch.getString(cFetch
					.getColumnIndex(ContactsContract.PhoneLookup._ID));
		}
		cFetch.close();
		System.out.println(contactId);
		return contactId;
	}

	/**
	 * Returns the contact's photo URI only when the contact has a Photo data row; otherwise, or on
	 * a query error, it returns null so the row falls back to the placeholder.
	 */
	public Uri getPhotoUri(long contactId) {
		ContentResolver contentResolver = getContentResolver();

		Cursor cursor = null;
		try {
			cursor = contentResolver
					.query(ContactsContract.Data.CONTENT_URI,
							null,
							ContactsContract.Data.CONTACT_ID
									+ "="
									+ contactId
									+ " AND "
									+ ContactsContract.Data.MIMETYPE
									+ "='"
									+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
									+ "'", null, null);

			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}

			e.printStackTrace();
			return null;
		}
		Uri person = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		if (cursor != null) {
			cursor.close();
		}

		return Uri.withAppendedPath(person,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

}
