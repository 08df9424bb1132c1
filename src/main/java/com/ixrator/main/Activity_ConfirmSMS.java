/*
 * Lets a member enter a one-time code sent by SMS to the phone number passed in the launching
 * intent, and lets them ask for a new code within a three-minute resend window. The submit button
 * starts SubmitOTPAsyn, which checks the code with the SOAP service. On a "true" Return it stores
 * the member in the local database and opens the profile-image screen. The resend button goes
 * through CheckDatenow, which starts SubmitPhoneNumberAsyn only once the window has passed. Both
 * tasks parse JSON from the first property of the SOAP reply and pass the service's message to the
 * UI thread in reMessage.
 */
package com.ixrator.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_ConfirmSMS extends Activity {

	EditText edt_otp;
	/**
	 * Filled from the intent extras in onCreate; the country code in CodePhone_number is merged
	 * with the number for the code check but sent separately on resend.
	 */
	String Phone_number,Mem_ID, CodePhone_number, Mem_Email;
	private String DataResult;
	private Soap_Webservice sp = new Soap_Webservice();
	/**
	 * Written by a background task and read in its onPostExecute; if a reply fails before Message
	 * is read, it keeps the previous reply's text, empty at first.
	 */
	String reMessage = "";
	ValueHolder vh = ValueHolder.getSingletonObject();
	DataBase db;
	ProgressDialog dialog;
	
	/**
	 * resendAllowed is the earliest moment a resend is accepted; strDatenew is that moment
	 * formatted to the minute, and it is what CheckDatenow compares against.
	 */
	Calendar resendAllowed,now;
	String strDatenew;
	/**
	 * Formatting then parsing a time through this pattern drops the seconds, which the resend
	 * comparison relies on.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
	@SuppressLint("InflateParams")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_insert_otp);
    	
    	db = new DataBase(this);
    	db.open();
    	
    	// The launching intent is expected to carry Phone_number, Code, Mem_ID and Mem_Email; they
    	// are logged and used as read.
    	Bundle bundle = getIntent().getExtras();
    	Phone_number = bundle.getString("Phone_number");
		CodePhone_number = bundle.getString("Code");	
		Mem_ID =  bundle.getString("Mem_ID");
		Mem_Email =  bundle.getString("Mem_Email");
		
    	Log.i("ConfirmSMS: Phone_number", Phone_number);
    	Log.i("ConfirmSMS: Mem_ID", Mem_ID);
    	Log.i("ConfirmSMS: Mem_Email", Mem_Email);
    	
    	// The first resend becomes possible three minutes after the screen opens.
    	resendAllowed = Calendar.getInstance();
		resendAllowed.add(Calendar.MINUTE, 3); // Add 3 minutes
		
		strDatenew = sdf.format(resendAllowed.getTime());
    	edt_otp = (EditText) findViewById(R.id.edt_otp);
    	
    	TextView txtWarning = (TextView) findViewById(R.id.txtWarning);
    	Button btn_submit = (Button) findViewById(R.id.btn_submit);
    	Button btn_resend = (Button) findViewById(R.id.btn_resend);
    	btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field starts nothing, so no progress dialog is shown without a task to
				// dismiss it.
				if(!edt_otp.getText().toString().equals("")){
					dialog = ProgressDialog.show(Activity_ConfirmSMS.this, "", "Please wait...", true);
					new SubmitOTPAsyn().execute();
				}
			}
		});
    	
    	btn_resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckDatenow();
			}
		});
    	
    	LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		txtWarning.setText(AndroidApp.txt_TextWarning_OTP);
    }
	
	@Override
	public void onResume(){
		super.onResume();
		// AndroidApp.exitApp is a static flag; when it is set, coming back to this screen closes
		// it at once.
		checkExitApp();
	}
	private void CheckDatenow(){
		
		now = Calendar.getInstance();
		String strDateNow = sdf.format(now.getTime());
		
		try {
			Date dateNow = sdf.parse(strDateNow);
			Date dateResendAllowed = sdf.parse(strDatenew);
			// Both sides are cut to whole minutes: with resendAllowed at 10:03:40 the stored
			// string is 10:03, so a tap at 10:03:59 (10:03) is refused and one at 10:04:00 goes
			// through.
			if (dateNow.getTime() > dateResendAllowed.getTime()) {
				
				// The next deadline is three minutes after the previous deadline, not three
				// minutes after the current time.
				resendAllowed.add(Calendar.MINUTE, 3); // Add 3 minutes
				strDatenew = sdf.format(resendAllowed.getTime());
				
				new SubmitPhoneNumberAsyn().execute();
			} else {
				// Integer division rounds the remaining time down and +1 rounds it up for display:
				// 2 min 30 s left gives 2 + 1 = 3. At 10:03:50 against a 10:03:40 deadline the
				// difference is -10 s, which divides to 0 and shows 1.
				long diffInMins = ((resendAllowed.getTimeInMillis() - now.getTimeInMillis())/ (60*1000)) + 1;
				Util.displayToastFromResource(Activity_ConfirmSMS.this, Toast.LENGTH_LONG, Gravity.CENTER, null,	"You can send again in " + diffInMins + " Mins");
				Log.i("SEND", "Cannot Send, Datenow " + strDateNow);
				Log.i("SEND", "Cannot Send, Send again in" + strDatenew);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private void checkExitApp() {
		if (AndroidApp.exitApp == true) {
			finish();
		}
	}
	
	
	// check sms
	 class SubmitOTPAsyn extends AsyncTask<String, String, String> {
      @Override
		protected String doInBackground(String... params) {
        String Result = "";
        try {
       	 Log.i("CodePhone_number", CodePhone_number);
       	 // The code is checked against the number in the form Util.newPhoneNumber builds from the
       	 // number and the country code.
       	 String phone = Util.newPhoneNumber(Phone_number,CodePhone_number);
       	 Log.i("Phone_number", phone);
       	 Log.i("Mem_ID", Mem_ID);
       	 SoapObject result = sp.CheckOTP(phone,Mem_ID,edt_otp.getText().toString());
       	 DataResult = result.getProperty(0).toString();
       	 Log.i("DataResult", DataResult);
       	 JSONObject json = new JSONObject(DataResult);
            Result = json.getString("Return");
            reMessage = json.getString("Message");
        } catch (Exception e) {
        	Log.e("Error", "" + e.getMessage());
        }
        return Result;
      }

      @SuppressWarnings("unused")
	@Override
      protected void onPostExecute(String Result) {
        try {
        	// Dismisses the dialog opened by the submit click before either outcome is handled.
        	dialog.dismiss();
        	
      	  	if(Result.equals("true")){
      	  		// On success the member is saved locally with the app language and empty strings
      	  		// for the other two values, and the database opened in onCreate is closed; this
      	  		// screen stays under the profile-image screen.
      	  		db.InsertUser(Mem_ID, "", Mem_Email, AndroidApp.AppLanguage, "");
      	  		db.close();
      	  		
      	  		Intent iGoTo = new Intent(Activity_ConfirmSMS.this, Activity_Selecet_Images_Profile.class);
			  	iGoTo.putExtra("Mem_ID", Mem_ID);
			  	startActivity(iGoTo);
      	  	}else{
      	  		Util.displayToastFromResource(Activity_ConfirmSMS.this, Toast.LENGTH_LONG, Gravity.CENTER, null,reMessage);
      	  	}
        } catch (Exception e) {
        	Log.e("Error", e.getMessage());
        }
      }

   }
	 
	// Re Send  SMS
	 class SubmitPhoneNumberAsyn extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String Result = "";
			try {
				// Requests a new code, sending the country code and number separately along with
				// the member id and email.
				SoapObject result = sp.AddPhoneNumber(CodePhone_number , Phone_number,	Mem_ID,Mem_Email);
				
				DataResult = result.getProperty(0).toString();
				Log.i("Result", result + "");
				Log.i("DataResult", DataResult);
				JSONObject json = new JSONObject(DataResult);
				Result = json.getString("Return");
				reMessage = json.getString("Message");
			} catch (Exception e) {
			}

			// Exceptions are swallowed and leave Result as "", so the user sees reMessage instead
			// of the wait message.
			return Result;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String Result) {
			// Only a Return of exactly "true" counts as sent.
			if (Result.equals("true")) {
				Util.displayToastFromResource(Activity_ConfirmSMS.this, Toast.LENGTH_LONG,Gravity.CENTER, null, "Please wait for SMS");
			} else {
				Util.displayToastFromResource(Activity_ConfirmSMS.this, Toast.LENGTH_LONG,Gravity.CENTER, null, reMessage);
			}

		}

	}

}
