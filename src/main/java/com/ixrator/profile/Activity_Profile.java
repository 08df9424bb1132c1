/*
 * Shows and edits the signed-in member's profile. On create it labels the screen from AndroidApp
 * strings, shows a progress dialog and runs DataLoadTask, which fetches the profile over SOAP and
 * fills the name, email, telephone, gender and birthday fields. Gender and birthday are edited
 * through a radio-button dialog and a date picker. The telephone is edited through
 * Activity_SendPhoneNumber2, whose result also replaces Mem_CountryCode. The save button runs
 * DataSaveTask, which sends the edited fields with strBirthday, strGender and Mem_CountryCode and
 * toasts the server's message; both tasks share result_data and the dialog field.
 */
package com.ixrator.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;
import com.ixrator.main.Activity_Friends_List;
import com.ixrator.main.Activity_Home;
import com.ixrator.main.Activity_Map;
import com.ixrator.main.Activity_MyShopList;
import com.ixrator.main.Activity_SendPhoneNumber2;
import com.ixrator.main.Activity_Setting_Images_Profile;
import com.ixrator.main.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Profile Activity 
 */
public class Activity_Profile extends Activity {

    // request code for Activity_SendPhoneNumber2
    static final int REQUEST_CODE = 110;
	/**
	 * Assigned at create and again on each save click; each task's onPostExecute dismisses
	 * whatever dialog this holds at that moment.
	 */
	ProgressDialog dialog;
	ValueHolder vh = ValueHolder.getSingletonObject();
	Soap_Webservice sp = new Soap_Webservice();
	/**
	 * Mem_Id is copied from AndroidApp.userID in onCreate and used for the load and the shop list;
	 * Result receives the "Return" value of a save response.
	 */
	String Mem_Id, Result = "";
	private EditText edt_name;
	private EditText edt_email;
	private EditText edt_telephone;
	private EditText edt_birthDay;
	private EditText edt_gender;
	private ImageView img_profile;
	/**
	 * Written by doInBackground of both tasks and read by their onPostExecute on the UI thread;
	 * the profile JSON arrives as text in its "return" property.
	 */
	private SoapObject result_data;
	/**
	 * mYear, mMonth and mDay hold numeric strings for the date picker, with the month zero-based
	 * as DatePickerDialog expects.
	 */
	private String mBirthDate, mYear, mMonth, mDay;
	private DatePickerDialog datePicker;
	
	/**
	 * Filled from the loaded profile, replaced by the phone screen's result, handed back to that
	 * screen as paramPhoneCode and sent with every save.
	 */
	String Mem_CountryCode = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile);

		Mem_Id = AndroidApp.userID;		
		RelativeLayout tab5 = (RelativeLayout) findViewById(R.id.tab5);	
		RelativeLayout tab6 = (RelativeLayout) findViewById(R.id.tab6);	
		RelativeLayout tab7 = (RelativeLayout) findViewById(R.id.tab7);		

		img_profile = (ImageView) findViewById(R.id.img_profile);
		
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_telephone = (EditText) findViewById(R.id.edt_telephone);
		edt_birthDay = (EditText) findViewById(R.id.edt_birthDay);
		edt_gender = (EditText) findViewById(R.id.edt_gender);
		
		TextView lbl_profile = (TextView) findViewById(R.id.lbl_profile);
		TextView txt_name = (TextView) findViewById(R.id.txt_name);
		TextView txt_email = (TextView) findViewById(R.id.txt_email);
		TextView txt_telephone = (TextView) findViewById(R.id.txt_telephone);
		TextView txt_charecter = (TextView) findViewById(R.id.txt_charecter);
		TextView txt_birthDay = (TextView) findViewById(R.id.txt_birthDay);
		TextView txt_gender = (TextView) findViewById(R.id.txt_gender);
		
		TextView txt_friendlist = (TextView) findViewById(R.id.txt_friendlist);
		TextView txt_myShop = (TextView) findViewById(R.id.txt_myShop);

		// Label and button texts come from AndroidApp's static strings as they stand when this
		// activity is created.
		txt_myShop.setText(AndroidApp.txt_Myshop);
		lbl_profile.setText(AndroidApp.txt_profile );
		txt_name.setText(AndroidApp.txt_profile_name);
		txt_email.setText(AndroidApp.txt_profile_email);
		txt_telephone.setText(AndroidApp.txt_telephone);
		txt_charecter.setText(AndroidApp.txt_profile_emo);
		txt_friendlist.setText(AndroidApp.txt_friends_list);
		txt_birthDay.setText(AndroidApp.txt_BirthDay);
		txt_gender.setText(AndroidApp.txt_Gender);
	
		Button btn_save = (Button) findViewById(R.id.btn_save);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		
		btn_menu.setText(AndroidApp.txt_Menu );
		btn_map.setText(AndroidApp.txt_Map);
		btn_save.setText(AndroidApp.txt_save);

		btn_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Activity_Profile.this,Activity_Home.class);
				 startActivity(intent);	
			}
		});
		
		btn_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Activity_Map is configured through its static fields rather than intent extras,
				 // so they are set before the activity starts.
				 Activity_Map.SearchModeShow = "Map";
				 Activity_Map.selectedType = "Me";
				 Intent intent = new Intent(Activity_Profile.this,Activity_Map.class);
				 startActivity(intent);	
			}
		});
		
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog stays up until DataSaveTask.onPostExecute dismisses it,
				// whether the save succeeds or fails.
				dialog = ProgressDialog.show(Activity_Profile.this, "","Loading...", true);
				new DataSaveTask().execute();
			}
		});
		
		/** ********* Back Button ********* **/
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** ********* Back Button END ********* **/
		
		edt_gender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertSelectGender();
				
			}
		});
		
		edt_birthDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed to onCreateDialog with DATE_DIALOG_ID, which builds the picker from
				// mYear, mMonth and mDay.
				showDialog(DATE_DIALOG_ID);
			}
		});
		
		tab5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Activity_Profile.this,Activity_Setting_Images_Profile.class);
				 startActivity(intent);	
			}
		});
		
		tab6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Activity_Profile.this,Activity_Friends_List.class);
				 startActivity(intent);	
			}
		});
		
		tab7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Activity_Profile.this,Activity_MyShopList.class);
				 // Passes this member's id as the "Mem_Id" extra.
				 intent.putExtra("Mem_Id",Mem_Id);
				 startActivity(intent);	
			}
		});
		
		
		edt_telephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Activity_Profile.this,Activity_SendPhoneNumber2.class);
				intent.putExtra("paramPhoneCode",Mem_CountryCode);
		        // The chosen number and country code come back in onActivityResult under
		        // REQUEST_CODE.
		        startActivityForResult(intent, REQUEST_CODE);
			}
		});
		
		// Loading starts only after every view and listener is set up, because onPostExecute
		// writes into these fields.
		dialog = ProgressDialog.show(this, "","Loading...", true);
		new DataLoadTask().execute();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, so the image shows whatever AndroidApp.bmProfile holds when
		// the user returns to this screen.
		img_profile.setImageBitmap(AndroidApp.bmProfile);
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {      
        // Only REQUEST_CODE is handled; on any result other than RESULT_OK the phone and country
        // code stay unchanged.
        switch(requestCode) {
        case REQUEST_CODE:
              // Make sure the request was successful
              if (resultCode == RESULT_OK) {
                    Bundle res = data.getExtras();
                    String PhoneNumber = res.getString("Phone_number");
                    Mem_CountryCode = res.getString("Code");
                    edt_telephone.setText(PhoneNumber);
                    Log.d("REQUEST_CODE", "result:"+PhoneNumber);
              }
              break;
        }
    }
	
    
    public void alertSelectGender() {
    	
    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View formElementsView = inflater.inflate(R.layout.popup_select_gender, null, false);
        final RadioGroup genderRadioGroup = (RadioGroup) formElementsView.findViewById(R.id.genderRadioGroup);
        final RadioButton maleRadioButton = (RadioButton) formElementsView.findViewById(R.id.maleRadioButton);
        maleRadioButton.setText(AndroidApp.txt_Male);
        // The tags 0 and 1 are what the OK handler maps back to "M" and "F".
        maleRadioButton.setTag(0);
        RadioButton femaleRadioButton = (RadioButton) formElementsView.findViewById(R.id.femaleRadioButton) ;
        femaleRadioButton.setText(AndroidApp.txt_Female);
        femaleRadioButton.setTag(1);
        // Any value other than "M", including the empty string before the load finishes,
        // preselects female.
        if (strGender.equals("M")) {
        	maleRadioButton.setChecked(true);
        } else {
        	femaleRadioButton.setChecked(true);
        }
        
    	// Build and show the gender selection dialog.
    	new AlertDialog.Builder(this)
    			.setView(formElementsView)
    			.setTitle("Form Elements")
    			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					// Inside this handler, dialog is the DialogInterface parameter, not the
    					// ProgressDialog field, so the cancel call below closes only the gender
    					// dialog.
    					public void onClick(DialogInterface dialog, 
		    			int id) {
		    				
		    				// Get selected radio button from radioGroup
    						int selectedId = genderRadioGroup.getCheckedRadioButtonId();
		    
		    				// Find the radiobutton by returned id
		    				RadioButton radioButton = (RadioButton) formElementsView.findViewById(selectedId);
		    				Log.i("selected text", String.valueOf(radioButton.getText()));
		    				Log.i("selected tag", String.valueOf(radioButton.getTag()));
		    
		    				// Display selected radio button
		    				edt_gender.setText(radioButton.getText());
		    				// setTag(0) stores an Integer, so its toString is "0" for the male
		    				// button and "1" for the female one.
		    				if (radioButton.getTag().toString().equals("0")) {
		    					strGender = "M";
		    				} else {
		    					strGender = "F";
		    				}
		    				
		    				dialog.cancel();
		    			}
					}).show();
    }
    
    
	/**
	 * Save sends these two values, not the edit texts: edt_gender shows a localized label while
	 * strGender holds the raw code such as "M" or "F".
	 */
	String strBirthday = "";
	String strGender = "";
	/** Date picker listener. */
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			
			// The picker reports months from 0, so one is added for display and saving.
			int month = monthOfYear+1;
			
			mYear =  String.valueOf(year);
			mMonth = String.valueOf(month);
			mDay = String.valueOf(dayOfMonth);
			
			// Only the month is zero-padded; for example, year 1990, monthOfYear 2 and day 5 give
			// "5/03/1990".
			if (month < 10) {
				mMonth = "0" + mMonth;
			} 
			
			strBirthday = mDay + "/" + mMonth + "/" + mYear;

			edt_birthDay.setText(strBirthday);
		}
	};
	
	/**
	 * Dialog id passed to showDialog by the birthday field and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// Android calls onCreateDialog only the first time this id is shown, so the picker
			// reads mYear, mMonth and mDay once. They must already hold numeric strings, which
			// DataLoadTask.onPostExecute sets; until then no picker opens.
			if (mYear == null) return null;
			datePicker = new DatePickerDialog(this, mDateSetListener,
					Integer.parseInt(mYear),
					Integer.parseInt(mMonth),
					Integer.parseInt(mDay));
			datePicker.setTitle("Birthday");
			return datePicker;
		}
		
		return null;
	}
	
	
	class DataLoadTask extends AsyncTask<Void, Void, String> 
	{
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				Log.i("getProfile Mem_Id:", Mem_Id);
				// Runs off the UI thread; an exception is swallowed before the assignment, so
				// result_data keeps its previous value.
				result_data = sp.MemberProfile(Mem_Id);
				Log.i("result_data", String.valueOf(result_data));
			} catch (Exception e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String res) {
			// Any failure, including a null result_data after a failed call, shows an error toast.
			// The fields keep their previous text and the progress dialog is still dismissed below.
			try {
				String DataResult = result_data.getProperty("return")
						.toString();
				JSONObject json = new JSONObject(DataResult);
				
				edt_name.setText(json.getString("Mem_Username"));
				edt_email.setText(json.getString("Mem_Email"));
				edt_telephone.setText(json.getString("Mem_Mobile"));
				// Overwrites any code the phone screen may have returned if the load finishes
				// later.
				Mem_CountryCode = json.getString("Mem_CountryCode");
				
				// Keeps the raw server code for the gender dialog and for saving, while the field
				// shows the localized label.
				strGender = json.getString("Mem_Gender");
				if (json.getString("Mem_Gender").equals("M")) {
					edt_gender.setText(AndroidApp.txt_Male);
				} else {
					edt_gender.setText(AndroidApp.txt_Female);
				}
				// An empty or all-zero birthday is treated as unset and the picker falls back to
				// today's date.
				if (json.getString("Mem_Birthday") != null && !json.getString("Mem_Birthday").equals("") && !json.getString("Mem_Birthday").equals("0000-00-00")) {
					strBirthday = Util.toDisplayDate(json.getString("Mem_Birthday"));
					edt_birthDay.setText(strBirthday);
					
					// The display date is split on "/" into day, month and year; for example,
					// "05/03/1990" gives mYear "1990", mMonth "2" and mDay "05". One is subtracted
					// because the picker's months are zero-based.
					String[] birthDay = strBirthday.split("/");
					
					mYear = birthDay[2];
					mMonth = String.valueOf(Integer.parseInt(birthDay[1])-1);
					mDay = birthDay[0];
					
					Log.i("birthDay", mYear+"/"+mMonth+"/"+mDay);
					
				} else {
					// Get current Date
					final Calendar c = Calendar.getInstance();
					// Calendar.MONTH is already zero-based, so no adjustment is needed here.
					mYear = String.valueOf(c.get(Calendar.YEAR));
					mMonth = String.valueOf(c.get(Calendar.MONTH));
					mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
				}
			} catch (Exception e) {
				Util.displayToastFromResource(Activity_Profile.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
			}
			dialog.dismiss();
		}
	}
	
	
	class DataSaveTask extends AsyncTask<Void, Void, String> 
	{
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				
				Log.i("edt_birthDay", strBirthday);
				
				// Uses AndroidApp.userID directly, and sends strBirthday in whatever form the
				// picker or Util.toDisplayDate last produced.
				result_data =  sp.MemberUpdateProfile(AndroidApp.userID, edt_name.getText().toString(), edt_email.getText().toString(),edt_telephone.getText().toString(),Mem_CountryCode, strBirthday, strGender);
				Log.i("result_data",String.valueOf(result_data));
			} catch (Exception e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String res) {
			// A failed save shows an error toast before the dismiss below.
			try {
				String DataResult = result_data.getProperty("return").toString();
				Log.i("DataResult", DataResult);
				JSONObject json = new JSONObject(DataResult);
				
				// Any parsed response toasts the server's "Message"; the connection-error toast
				// appears only when reading or parsing the response throws.
				Result = json.getString("Return");
				
				Util.displayToastFromResource(Activity_Profile.this, Toast.LENGTH_LONG, Gravity.CENTER, null, json.getString("Message"));
				
			} catch (Exception e) {
				Util.displayToastFromResource(Activity_Profile.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
			}
			
			 dialog.dismiss();
		}
	}

}
