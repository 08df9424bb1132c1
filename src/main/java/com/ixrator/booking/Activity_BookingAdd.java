/*
 * Collects a table-booking request for one shop (date, time, party size, branch and contact
 * details) and forwards it all as extras to Activity_BookingPreview. Pickers are context menus:
 * onCreateContextMenu picks a builder by the view's id, and onContextItemSelected writes the
 * chosen title back into a field by its group id. On resume, until loading finishes,
 * DataProfileTask prefills the contact fields and then starts ShopBranchTask, which fills listData
 * with branches. Both tasks use the result_data field, one after the other. Saving needs name,
 * telephone and email, plus haveShopBranch.
 */
package com.ixrator.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.Util;
import com.ixrator.main.Activity_SendPhoneNumber2;
import com.ixrator.main.BaseActivity;
import com.ixrator.main.R;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_BookingAdd extends BaseActivity {
	EditText edt_date, edt_time, edt_person, edt_shopBranch, edt_telephone;
	EditText edt_Inquiry, edt_name, edt_email;
	/**
	 * Pattern "EE dd/MM/yyyy" in a locale picked by initData; getDate both formats and parses with
	 * it, so the menu titles and the date field share one text form.
	 */
	SimpleDateFormat sdf;
	/**
	 * True while the first date item (today) is chosen; getTime then offers only later slots, and
	 * getDate refreshes the field to today.
	 */
	Boolean isToDay = true;
	/**
	 * Group ids tell onContextItemSelected which picker an item came from, so the four values must
	 * differ.
	 */
	final int GROUP_DATE = 1;
	final int GROUP_TIME = 2;
	final int GROUP_PERSON = 3;
	final int GROUP_BRANCH = 4;
	String ShopID = "";
	String ShopName = "";
	/**
	 * Set from the chosen branch item id, or from the only branch; stays "" when the shop has no
	 * branches.
	 */
	String shopBranchID = "";

	/**
	 * Country code taken from the profile, or returned by Activity_SendPhoneNumber2, and passed
	 * both to that screen and to the preview.
	 */
	String PhoneCode = "";
	ImageView img_calender, img_time, img_person, img_edit;
	private DataProfileTask mDataProfileTask;
	/**
	 * Gates the save button; set when a branch is picked, or when the branch list has zero or one
	 * entry.
	 */
	boolean haveShopBranch;
	/**
	 * Each map holds the keys "ShopName" and "ID"; ShopBranchTask appends to it and getShopBranch
	 * reads it.
	 */
	ArrayList<HashMap<String, String>> listData;
	/**
	 * Written by both tasks; ShopBranchTask starts only from DataProfileTask.onPostExecute, so
	 * their uses never overlap.
	 */
	private SoapObject result_data;
	/**
	 * Tags the phone-number screen's result so onActivityResult can recognise it.
	 */
	static final int REQUEST_CODE = 110;
	FrameLayout frameLoading;
	/**
	 * Set only after the branch list is parsed; once true, onResume stops fetching.
	 */
	private boolean isLoadFinish = false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_booking_add);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		isLoadFinish = false;
		haveShopBranch = false;
		listData = new ArrayList<HashMap<String, String>>();

		// The starting intent must carry extras, because getExtras() returns null when there are
		// none.
		Bundle extras = Activity_BookingAdd.this.getIntent().getExtras();
		ShopID = extras.getString("paramShopID");
		ShopName = extras.getString("paramShopName");

		img_calender = (ImageView) findViewById(R.id.img_calender);
		img_time = (ImageView) findViewById(R.id.img_time);
		img_person = (ImageView) findViewById(R.id.img_person);
		img_edit = (ImageView) findViewById(R.id.img_edit);

		TextView txt_date = (TextView) findViewById(R.id.txt_date);
		TextView txt_time = (TextView) findViewById(R.id.txt_time);
		TextView txt_person = (TextView) findViewById(R.id.txt_person);
		TextView txt_title_shopBranch = (TextView) findViewById(R.id.txt_title_shopBranch);
		TextView txt_name = (TextView) findViewById(R.id.txt_name);
		TextView txt_telephone = (TextView) findViewById(R.id.txt_telephone);
		TextView txt_email = (TextView) findViewById(R.id.txt_email);

		frameLoading = (FrameLayout) findViewById(R.id.frameLoading);

		TextView text_title = (TextView) findViewById(R.id.txtShopName);

		edt_Inquiry = (EditText) findViewById(R.id.edt_Inquiry);
		edt_date = (EditText) findViewById(R.id.edt_date);
		edt_time = (EditText) findViewById(R.id.edt_time);
		edt_person = (EditText) findViewById(R.id.edt_person);
		edt_telephone = (EditText) findViewById(R.id.edt_telephone);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_shopBranch = (EditText) findViewById(R.id.edt_shopBranch);

		Button btn_ShopDetail = (Button) findViewById(R.id.btn_ShopDetail);
		Button btn_save = (Button) findViewById(R.id.btn_save);

		// This hint stays until a branch is chosen; ShopBranchTask replaces it with "-" when the
		// shop has no branches.
		edt_shopBranch.setHint("Select Branch");
		btn_save.setText(AndroidApp.txt_Next);
		text_title.setText(ShopName);
		btn_ShopDetail.setText(AndroidApp.txt_ShopDetail);
		txt_date.setText(AndroidApp.txt_Date);
		txt_time.setText(AndroidApp.txt_Time);
		txt_person.setText(AndroidApp.txt_Person);
		txt_title_shopBranch.setText(AndroidApp.txt_ShopBranch);
		txt_name.setText(AndroidApp.txt_profile_name);
		txt_telephone.setText(AndroidApp.txt_telephone);
		txt_email.setText(AndroidApp.txt_profile_email);

		// Registration lets a long press open each picker; the click listeners below open the same
		// menus on a plain tap through openContextMenu.
		registerForContextMenu(edt_date);
		registerForContextMenu(edt_time);
		registerForContextMenu(edt_person);
		registerForContextMenu(edt_shopBranch);

		registerForContextMenu(img_calender);
		registerForContextMenu(img_time);
		registerForContextMenu(img_person);

		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity_BookingAdd.this.finish();
			}
		});
		
		edt_date.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openContextMenu(edt_date); 
			}
		});
		edt_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openContextMenu(edt_time); 
			}
		});
		edt_person.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openContextMenu(edt_person); 
			} 
		});
		img_calender.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openContextMenu(img_calender); 
			}
		});
		img_time.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				openContextMenu(img_time); 
			}
		});
		img_person.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openContextMenu(img_person); 
			}
		});

		edt_shopBranch.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				openContextMenu(edt_shopBranch); 
			}
		});

		// The pencil icon and the telephone field both open the phone screen with the current
		// PhoneCode; onActivityResult takes the answer.
		img_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Activity_BookingAdd.this,
						Activity_SendPhoneNumber2.class);
				i.putExtra("paramPhoneCode", PhoneCode);
				startActivityForResult(i, REQUEST_CODE);
			}
		});
		edt_telephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Activity_BookingAdd.this,
						Activity_SendPhoneNumber2.class);
				i.putExtra("paramPhoneCode", PhoneCode);
				startActivityForResult(i, REQUEST_CODE);
			}
		});

		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three contact fields must be non-empty before the branch check.
				if (!edt_name.getText().toString().equals("")
						&& !edt_telephone.getText().toString().equals("")
						&& !edt_email.getText().toString().equals("")) {
					if (haveShopBranch) {
						Intent i = new Intent(Activity_BookingAdd.this,
								Activity_BookingPreview.class);
						i.putExtra("paramShopID", ShopID);
						i.putExtra("paramShopName", ShopName);
						i.putExtra("paramShopBranchID", shopBranchID);
						i.putExtra("paramShopBranchName", edt_shopBranch.getText().toString());
						i.putExtra("paramDate", edt_date.getText().toString());
						i.putExtra("paramTime", edt_time.getText().toString());
						i.putExtra("paramPerson", edt_person.getText().toString());
						i.putExtra("paramName", edt_name.getText().toString());
						i.putExtra("paramPhone", edt_telephone.getText().toString());
						i.putExtra("paramEmail", edt_email.getText().toString());
						i.putExtra("paramInquiry", edt_Inquiry.getText().toString());
						i.putExtra("paramPhoneCode", PhoneCode);
						Activity_BookingAdd.this.startActivity(i);
					}else{
						edt_shopBranch.requestFocus();
						Util.displayToastFromResource( 
								Activity_BookingAdd.this, Toast.LENGTH_SHORT,
								Gravity.BOTTOM, null, "Select Branch");
					}
				}else{
					// When several fields are empty the last check wins, so telephone is named
					// before email, and email before name; with name and telephone empty, the
					// message names telephone.
					String word = "";
					if(edt_name.getText().toString().equals("")) { word = AndroidApp.txt_profile_name; }
					if(edt_email.getText().toString().equals("")) { word = AndroidApp.txt_profile_email; }
					if(edt_telephone.getText().toString().equals("")) { word = AndroidApp.txt_telephone; }
					  
					Util.displayToastFromResource( 
							Activity_BookingAdd.this, Toast.LENGTH_SHORT,
							Gravity.BOTTOM, null, AndroidApp.txt_please_insert + " " + word);
				 
				}

			}
		});
		
		btn_ShopDetail.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent i = new Intent(Activity_BookingAdd.this,
													ShopDetail_Activity.class);
											i.putExtra("Shop_ID", ShopID);
											Activity_BookingAdd.this.startActivity(i);
										}
									});

		// Runs after the listeners are set, so the default date, party size and time are in place
		// before the background load.
		initData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, leaves the phone number and PhoneCode
		// as they were.
		switch (requestCode) {
		case (REQUEST_CODE): {
			if (resultCode == Activity.RESULT_OK) {
				Bundle res = data.getExtras();
				String PhoneNumber = res.getString("Phone_number");
				PhoneCode = res.getString("Code");
				edt_telephone.setText(PhoneNumber);
				Log.d("REQUEST_CODE", "result:" + PhoneNumber);
			}
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // A new task is built on every resume, because an AsyncTask instance can be executed only
	    // once.
	    mDataProfileTask = new DataProfileTask();
	    if(!isLoadFinish){ 
		    mDataProfileTask.execute();
	    }
	}

	/**
	 * Builds sdf for AppLanguage, puts today's date in the date field, sets the party size to 2
	 * and lets reCheckTime pick the first open slot.
	 */
	private void initData() {
		String formatDate = "EE dd/MM/yyyy";
		if (AndroidApp.AppLanguage.equals("TH")) {
			sdf = new SimpleDateFormat(formatDate,
					new Locale("th", "EN", "EN"));
		} else if (AndroidApp.AppLanguage.equals("EN")) {
			sdf = new SimpleDateFormat(formatDate,
					new Locale("en", "EN", "EN"));
		} else if (AndroidApp.AppLanguage.equals("JP")) {
			sdf = new SimpleDateFormat(formatDate,
					new Locale("jp", "EN", "EN"));
		}
		String dt = sdf.format(new java.util.Date());
		edt_date.setText(dt);  
		edt_person.setText("2"); 
		reCheckTime(); 
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Any other registered view falls to the branch picker; among the registered views that is
		// only edt_shopBranch.
		if (img_calender.getId() == v.getId()
				|| edt_date.getId() == v.getId()) {
			getDate(menu);
		} else if (img_time.getId() == v.getId()
				|| edt_time.getId() == v.getId()) {
			getTime(menu);
		} else if (img_person.getId() == v.getId()
				|| edt_person.getId() == v.getId()) {
			getPerson(menu);
		} else { 
			getShopBranch(menu); 
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getGroupId()) {
		case GROUP_DATE:
			// Item id 0 in the date group is today, so choosing it turns the slot filter back on
			// and resets the time to the next open slot. Choosing a later day leaves the time as
			// it is.
			if((item.getItemId()) == 0){
				isToDay = true;
				reCheckTime();
			}else{
				isToDay = false;
			}
			edt_date.setText(item.getTitle());
			break;
		case GROUP_TIME:
			edt_time.setText(item.getTitle());
			break;
		case GROUP_PERSON:
			edt_person.setText(item.getTitle());
			break;
		case GROUP_BRANCH:
			edt_shopBranch.setText(item.getTitle());
			// The branch item id is Shop_ID parsed to an int in getShopBranch, turned back into a
			// string here.
			shopBranchID = String.valueOf(item.getItemId()); 
			haveShopBranch  = true;
			break;
		}
		Log.i("item : ", (String) item.getTitle());
		Log.i("item id : ", String.valueOf(item.getItemId()));
		return super.onContextItemSelected(item);
	}

	/**
	 * Adds 31 items, today plus the next 30 days, with item id equal to the day offset.
	 */
	private ContextMenu getDate(ContextMenu menu) {
		String dt = "";
		Calendar c;
		for (int i = 0; i <= 30; i++) {
			// Formatting now and parsing it back drops the time of day, so c starts at midnight
			// today; adding i days then rolls over month and year ends, so i=3 gives the day three
			// days later.
			dt = sdf.format(new java.util.Date());
			c = Calendar.getInstance();
			try {
				c.setTime(sdf.parse(dt));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			c.add(Calendar.DATE, i); // number of days to add
			dt = sdf.format(c.getTime());
			menu.add(GROUP_DATE, i, Menu.NONE, dt);
			// While today is chosen, opening the menu also refreshes the field to today, even if no
			// item is then picked. A later day that was chosen stays.
			if(i==0 && isToDay){
				edt_date.setText(dt);
			}
		}  
		return menu;
	}

	/**
	 * The local sdf hides the field of the same name and uses only "HH:mm".
	 */
	private ContextMenu getTime(ContextMenu menu) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// Now is formatted and parsed back with the same pattern, so now and each slot fall on the
		// same default day and compare by time of day alone.
		String formattedDate = sdf.format(c.getTime());
		Date now = null;
		Date slot = null;  
		if(isToDay){
			// today only offers times later than now
			for (int i = 0; i < AndroidApp.bookingTimes.length; i++) {
				try {
					now = sdf.parse(formattedDate);
					slot = sdf.parse(AndroidApp.bookingTimes[i]);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Strictly later: at 14:30 a "14:30" slot is left out. Item ids stay the index
				// into AndroidApp.bookingTimes, so they skip the earlier slots.
				if(now.compareTo(slot)<0){
					menu.add(GROUP_TIME, i, Menu.NONE, AndroidApp.bookingTimes[i]);
				} 
			}
			return menu;
		}else{
			for (int i = 0; i < AndroidApp.bookingTimes.length; i++) {
				menu.add(GROUP_TIME, i, Menu.NONE, AndroidApp.bookingTimes[i]);
			}
			return menu;
		}
		
	} 
	/**
	 * Sets edt_time to the first bookingTimes entry in array order that is later than now, and
	 * leaves the field unchanged when no entry is later.
	 */
	private void reCheckTime(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String formattedDate = sdf.format(c.getTime());
		Date now = null;
		Date slot = null;  
			// pick the first time slot later than now
			for (int i = 0; i < AndroidApp.bookingTimes.length; i++) {
				try {
					now = sdf.parse(formattedDate);
					slot = sdf.parse(AndroidApp.bookingTimes[i]);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(now.compareTo(slot)<0){
					Log.i("Can use Time is ", AndroidApp.bookingTimes[i]);
					edt_time.setText(AndroidApp.bookingTimes[i]);
					break;
				}  
			}   
	}

	/**
	 * Item ids are Shop_ID parsed as int, which onContextItemSelected stores as shopBranchID; an
	 * ID that is not numeric throws NumberFormatException.
	 */
	private ContextMenu getShopBranch(ContextMenu menu) {
		for (int i = 0; i < listData.size(); i++) {
			menu.add(GROUP_BRANCH, Integer.parseInt(listData.get(i).get("ID")) , 0,
					listData.get(i).get("ShopName"));
		} 
		return menu;
	}

	/**
	 * Item ids run from 0 to 29 while the titles run from "1" to "30"; onContextItemSelected uses
	 * only the title.
	 */
	private ContextMenu getPerson(ContextMenu menu) {
		String[] partySizes = new String[] { "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
				"19", "20", "21", "22", "23", "24", "25", "26", "27", "28",
				"29", "30" };
		for (int i = 0; i < partySizes.length; i++) {
			menu.add(GROUP_PERSON, i, Menu.NONE, partySizes[i]);
		}
		return menu;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Fetches the member profile in the background, then fills the contact fields on the UI thread
	 * and chains the branch load.
	 */
	class DataProfileTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... arg0) 
		{ 
			try
			{
				// Any exception here is dropped, and the result is checked in onPostExecute.
				result_data = sp.MemberProfile(AndroidApp.userID);
				Log.i("result_data", String.valueOf(result_data));
			}
			catch (Exception e) {
			} 
			return null;
		}

		@Override
		protected void onPostExecute(String res) 
		{
			try
			{ 
				// Any failure in the call, the parse or a missing key lands in the catch. The
				// branch list is then not loaded, the loading overlay closes, isLoadFinish stays
				// false and the next resume retries.
				String DataResult = result_data.getProperty("return").toString();
				JSONObject json = new JSONObject(DataResult);

				// The profile JSON must hold all four keys; a missing one throws into the catch
				// below.
				edt_name.setText(json.getString("Mem_Username"));
				edt_email.setText(json.getString("Mem_Email"));
				edt_telephone.setText(json.getString("Mem_Mobile"));
				PhoneCode = json.getString("Mem_CountryCode");
				if(PhoneCode.equals("") || PhoneCode == null){
					// An empty country code falls back to "66".
					PhoneCode = "66";
				}
				
				// Started only after the profile has been applied, so a failed profile load also
				// skips the branch load.
				new ShopBranchTask().execute();
			}
			catch (Exception e) { 
				Util.displayToastFromResource( 
						Activity_BookingAdd.this, Toast.LENGTH_LONG,
						Gravity.CENTER, null,"Cannot get user data. ");
				frameLoading.setVisibility(View.GONE);
			} 
			
		} 
	}
	
	/**
	 * Loads the shop's branches into listData and preselects when no real choice exists.
	 */
	class ShopBranchTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... arg0) 
		{ 
			try
			{
				result_data = sp.ShopBranch_List(ShopID);
				Log.i("result_data", String.valueOf(result_data)); 
			}
			catch (Exception e) {
			} 
			return null;
		} 
		@Override
		protected void onPostExecute(String res) 
		{
			try
			{ 
				String DataResult = result_data.getProperty("return").toString(); 
				JSONArray jarr = new JSONArray(DataResult); 
				// Each element needs "Shop_Name" and "Shop_ID"; a missing key throws into the
				// catch, keeping the maps already added.
				for(int i = 0 ; i < jarr.length() ; i ++)   {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject c = jarr.getJSONObject(i); 
					map.put("ShopName", c.getString("Shop_Name"));
					map.put("ID", c.getString("Shop_ID")); 
					listData.add(map); 
				}
				// Zero branches need no choice, so the hint becomes "-" and shopBranchID stays "";
				// one branch is filled in; with two or more the user must pick from the menu.
				if(jarr.length() == 0){
					edt_shopBranch.setHint("-");
					haveShopBranch = true;
				}else if(jarr.length() == 1){
					edt_shopBranch.setText(listData.get(0).get("ShopName"));
					shopBranchID = listData.get(0).get("ID") ; 
					haveShopBranch = true;
				}
				// Reached only when parsing succeeds, so a failed load is retried on the next
				// resume.
				isLoadFinish = true;
			}
			catch (Exception e) { 
				Util.displayToastFromResource( 
						Activity_BookingAdd.this, Toast.LENGTH_LONG,
						Gravity.CENTER, null,AndroidApp.MSG_CANNOT_CONNECT);
			} 
			
			// Reached even after a failure, so the loading overlay always closes. Only a failed
			// load leaves isLoadFinish false, so the next resume fetches again.
			frameLoading.setVisibility(View.GONE);
			
		} 
	}  

}
