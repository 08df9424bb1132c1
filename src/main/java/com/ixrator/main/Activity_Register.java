/*
 * Runs a sign-up screen that collects a username, e-mail, password, gender and birthday, checks
 * them, and posts them through a SOAP call on a background task. On start, if the local database
 * already holds a temporary user, a dialog offers to continue with that profile and skip the form.
 * Both paths fill Mem_ID and Mem_Email and then call nextActivity, which writes a user row and
 * opens the profile-image screen. The database is opened in onCreate and closed in onDestroy,
 * after the pending task is cancelled. The spinner and date listeners keep strGender and
 * strBirthday current, and the submit check reads both.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_Register extends Activity {
	DataBase db;
	
	TextView edt_Birthday;
	EditText edt_username;
	EditText edt_email;
	EditText edt_password;
	TouchyWebView touchyWebView;		
	CheckBox chk_agree;
	
	Spinner sp_Gender;
	Context context;
	private String DataResult;		
	private final ArrayList<String> array_spinner = new ArrayList<String>();				
    private ArrayAdapter<String> adapter;
	private Soap_Webservice sp = new Soap_Webservice();
	
	ProgressDialog dialog;
	AsyncTask<String, String, String> registerTask;
	ValueHolder vh = ValueHolder.getSingletonObject();
	/**
	 * Holds "M", "F" or "", and the empty value blocks submission.
	 */
	String strGender = "";
	/**
	 * Stays empty until a date is picked, then holds day/month/year, e.g. "5/3/1990" for 5 March
	 * 1990.
	 */
	String strBirthday = "";
	
	/**
	 * Both are compared with the server's "Return" value, and any other value, including the empty
	 * string left by a failed call, is treated as a connection failure.
	 */
	String TRUE = "true";
	String FALSE = "false";
	
	String Phone_number ;
	
	/**
	 * Set either from the stored temporary user or from the server reply, then read by
	 * nextActivity.
	 */
	String Mem_ID="";
	String Mem_Email="";
	
	/**
	 * Server message, shown only when "Return" is "false".
	 */
	String Msg = "";
	
	String regIdData ="";
	//-------------- Session : Birthday 
	private String mBirthDate;
	/**
	 * Seeded with today's date before the picker opens; after a pick, mMonth holds the 1-based
	 * month.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
    static final int DATE_DIALOG_ID = 0;
	
	DatePickerDialog datePicker;
			
	  public void onCreate(Bundle savedInstanceState) {    	
	    	super.onCreate(savedInstanceState);
	     	requestWindowFeature(Window.FEATURE_NO_TITLE);  
	        setContentView(R.layout.activity_register);	        	       
	        context=this;
	        db = new DataBase(context);
			db.open();	
			ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
			Button btn_submit = (Button) findViewById(R.id.btn_submit);			
			touchyWebView = (TouchyWebView) findViewById(R.id.description_web);
			TextView title_register = (TextView) findViewById(R.id.title_register);
			title_register.setText(AndroidApp.txt_SignUp);
			
			edt_username = (EditText) findViewById(R.id.edt_username);
			edt_username.setHint(AndroidApp.txt_UserName);
			
			edt_email = (EditText) findViewById(R.id.edt_email);
			edt_email.setHint(AndroidApp.txt_profile_email);
			
			sp_Gender = (Spinner) findViewById(R.id.edt_Gender);
			edt_Birthday = (TextView)findViewById(R.id.edt_Birthday);
			edt_Birthday.setHint(AndroidApp.txt_BirthDay);
			
			edt_password = (EditText) findViewById(R.id.edt_password);		
			edt_password.setHint(AndroidApp.txt_Password);
			
			chk_agree = (CheckBox) findViewById(R.id.chk_agree);
			chk_agree.setText(AndroidApp.txt_Agree);
			touchyWebView.loadUrl("file:///android_asset/agree.html");
			
			array_spinner.add(AndroidApp.txt_SelectGender);
			array_spinner.add(AndroidApp.txt_Male);
			array_spinner.add(AndroidApp.txt_Female);
			
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_spinner);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_Gender.setAdapter(adapter);
			
			LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
			img_back_btn.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {						
					finish();
				}
			});
			
			btn_submit.setText(AndroidApp.txt_SignUp);
			btn_submit.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {	
					
					// If gender, username, e-mail or birthday is empty, the click does nothing and
					// shows no message; the password is not checked here.
					if(!strGender.equals("") && !edt_username.getText().toString().equals("") && 
							!edt_email.getText().toString().equals("") && !strBirthday.equals("")){
						if(isEmailValid(edt_email.getText().toString())){
							
							
								if(chk_agree.isChecked()){
									
									// onPostExecute dismisses this dialog whatever the result.
									dialog = ProgressDialog.show(Activity_Register.this, "", "Please wait...", true);
						            registerTask = new RegisterAsyn().execute();
								}
								else{
									Util.displayToastFromResource(Activity_Register.this, Toast.LENGTH_SHORT, Gravity.CENTER, null,"You not Agree.");
								}
							}
							else{
								Util.displayToastFromResource(Activity_Register.this, Toast.LENGTH_SHORT, Gravity.CENTER, null,"Your e-mail not correct format.");
							}
					}	
				}
			});
			
			edt_Birthday.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
			            final Calendar c = Calendar.getInstance();
			            mYear = c.get(Calendar.YEAR);
			            mMonth = c.get(Calendar.MONTH);
			            mDay = c.get(Calendar.DAY_OF_MONTH);
			            // With managed dialogs, onCreateDialog runs only on the first showDialog
			            // call and later calls reuse that dialog, so the date set here seeds only
			            // the first opening.
			            showDialog(DATE_DIALOG_ID);
					}
			});
			
			sp_Gender.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// The spinner shows localized texts, so the choice is matched against the same
					// AndroidApp strings and mapped to a code; the first, automatic selection of
					// the placeholder leaves strGender empty.
					strGender = sp_Gender.getSelectedItem().toString();
					if(strGender.equals(AndroidApp.txt_Male)){
						strGender="M";
						// Scrolls to the bottom so the rest of the form comes into view after a
						// choice.
						scrollView.fullScroll(View.FOCUS_DOWN);
					}	
					else if(strGender.equals(AndroidApp.txt_Female)){
						strGender="F";
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
					else{
						if(sp_Gender.getSelectedItem().toString().equals(AndroidApp.txt_SelectGender)){
							strGender="";							
						}					
					}
					Log.i("Select Gender", strGender)	;
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			// Ask whether to continue with an already stored temporary profile
			final Cursor cur = db.getTmpUser();				
	        // The cursor stays open because the positive button's callback reads it later.
	        if(cur.getCount()>0){            
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(AndroidApp.msgAlertAlreadyProfile)
					   .setTitle(AndroidApp.txt_Message)
					   .setCancelable(true)
					   .setPositiveButton(AndroidApp.txtContinue, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								@SuppressWarnings("unused")
								Intent intent = new Intent(Activity_Register.this,
														   Activity_SendPhoneNumber.class);
								// If several rows exist, the loop leaves the last row's id and
								// e-mail in place.
								if (cur.moveToFirst()) {
								     do {
								    	 Mem_ID=cur.getString(cur.getColumnIndex("id"));
										 Mem_Email=cur.getString(cur.getColumnIndex("email"));	
								     } while (cur.moveToNext());
								}		
								nextActivity();				
							}
						})
						.setNegativeButton(AndroidApp.txt_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {				
									     dialog.cancel();
								}
						});
					AlertDialog dialog = builder.create();
					dialog.show();			
				   // The message view exists only after show(), so its text size can only be
				   // changed here.
				   TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
					   messageText.setTextSize(15);
	         }
		 }
	  
	  @Override
	    public void onResume() {
	    	super.onResume();	    	
	    	// Finishes this screen when the global exit flag has been set, including when the user
	    	// returns to it.
	    	checkExitApp();    	
	    }
	    
	    protected void onDestroy(){
	    	// onPostExecute would use the database closed here
	    	if(registerTask != null) registerTask.cancel(false);
	    	db.close();    	
	    	super.onDestroy();	    	
	}
	    // Session : Regular Expression e-mail validate method.
	public static boolean isEmailValid(String email) { 		
		boolean isValid = false; 		
			String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"; 		
			CharSequence inputStr = email; 		
			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE); 		
			Matcher matcher = pattern.matcher(inputStr); 		
			if (matcher.matches()) { 			
				isValid = true; 		
				} 		
			return isValid; 
	}	
	
	class RegisterAsyn extends AsyncTask<String, String, String>
	{  		  
		@Override
	    protected void onPreExecute() {	    	 
		}
		@Override
	    protected String doInBackground(String... params) {				
			// Stays empty if any step below throws, because the exception is swallowed and
			// onPostExecute then reports that it cannot connect.
			String Result="";				
			try{
				// Register_data
				db.createTokenTable();
				regIdData=db.ShowTokenID();
				
				SoapObject result = sp.RegisterData(edt_email.getText().toString(), edt_username.getText().toString(), edt_password.getText().toString(), 
						edt_Birthday.getText().toString(), strGender,regIdData);
				// The first response property is a JSON string with "Return", "Mem_ID" and
				// "Message"; if "Return" parses but "Mem_ID" is missing, Result keeps its value
				// while Mem_ID and Msg keep their earlier values.
				DataResult = result.getProperty(0).toString();				
				Log.i("DataResult",DataResult);				
				
				JSONObject json = new JSONObject(DataResult);
				Result = json.getString("Return");				
				// Session : Debug
				Log.e("Return",Result);	
				// Session : Collect Mem_data				
				Mem_ID = json.getString("Mem_ID");
				Log.e("Mem_ID",Mem_ID);				
				Msg = json.getString("Message");
				Log.e("Msg",Msg);
			}
			catch(Exception ex){				
			}
			return Result;
		}

		@Override
		protected void onPostExecute(String Result) {
			dialog.dismiss();		
			
			// The temporary-user table is dropped and recreated before the insert, so the new row
			// does not sit beside an earlier temporary profile.
			if(Result.equals(TRUE)){
			db.droptableTmpUser();
			db.createTempUser();
			//Session : Insert Tmp User.
			db.InsertTempUser(Mem_ID, edt_username.getText().toString(),edt_password.getText().toString(),
					edt_email.getText().toString(), strGender, edt_Birthday.getText().toString(), "");
	
				// The e-mail comes from the form because the server reply is not read for it.
				Mem_Email =edt_email.getText().toString();
			//Activity Transition
				nextActivity();
			}
			else if(Result.equals(FALSE)){
				Util.displayToastFromResource(Activity_Register.this, Toast.LENGTH_LONG, Gravity.CENTER, null,Msg);
			}
			else{
				Util.displayToastFromResource(Activity_Register.this, Toast.LENGTH_LONG, Gravity.CENTER, null,AndroidApp.MSG_CANNOT_CONNECT);
			}
		}
	}
	private void nextActivity(){
		// Saves the member id and e-mail with the current app language, then passes the id to the
		// next screen; both the continue dialog and a successful registration end here.
		db.InsertUser(Mem_ID, "", Mem_Email, AndroidApp.AppLanguage, "");
		Intent intent = new Intent(this, Activity_Selecet_Images_Profile.class);	 			
		intent.putExtra("Mem_ID", Mem_ID);
		startActivity(intent);	
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog; any other id returns null.
		switch (id) {
        case DATE_DIALOG_ID:
        	datePicker = new DatePickerDialog(this,
                    mDateSetListener,
                    mYear, mMonth, mDay);
        	datePicker.setTitle("Birthday");
            return datePicker;
        }
        return null;

	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
	    new DatePickerDialog.OnDateSetListener() {

	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {
	        	mYear = year;
	            // The picker's month is zero-based, so picking December gives 11, which is stored
	            // and shown as 12.
	            mMonth = monthOfYear+1;
	            mDay = dayOfMonth;
	            strBirthday = mDay+"/"+mMonth+"/"+mYear;
	            edt_Birthday.setText(strBirthday);	            
	        }
	   };
	
	private void checkExitApp(){	    	
		// The flag is shared app-wide, so one screen can set it and every screen that checks it on
		// resume closes.
		if(AndroidApp.exitApp){	    		
			finish();
		}
	}
}
