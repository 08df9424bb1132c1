/*
 * Confirms a phone number with an SMS code and hands the confirmed number back to the caller
 * instead of opening another screen. Submitting starts SubmitOTPAsyn, which asks the SOAP service
 * to check the entered code. On a "true" Return the activity sets RESULT_OK with Phone_number and
 * Code in the result intent and finishes. Resend goes through CheckDatenow's three-minute,
 * minute-precision window and then SubmitPhoneNumberAsyn, which requests a fresh code with
 * ReturnOTP. Background tasks pass the service's message to the UI thread through reMessage, set
 * to AndroidApp.MSG_CANNOT_CONNECT on any failure.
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
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_ConfirmSMS2 extends Activity {

	EditText edt_otp;
	/**
	 * Read from the intent extras; Code is never sent to the service here, only returned to the
	 * caller on success.
	 */
	String Phone_number,Code;
	ValueHolder vh;

	private Soap_Webservice sp = new Soap_Webservice();
	String reMessage = "",Mem_Email;
	private String DataResult;
	
	ProgressDialog dialog;
	
	/**
	 * resendAllowed holds the next allowed resend time, and strDatenew holds the same time cut to
	 * minutes by sdf for comparison.
	 */
	Calendar resendAllowed,now;
	String strDatenew;
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
	@SuppressLint("InflateParams")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_insert_otp);
    	
    	vh = ValueHolder.getSingletonObject();
    	
    	Bundle bundle = getIntent().getExtras();
    	Phone_number =  bundle.getString("Phone_number");
		Code = bundle.getString("Code");
    	Log.i("Phone_number", Phone_number);
    	Log.i("Code", Code);
    	
    	// The first resend becomes possible three minutes after the screen is created.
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
				// There is no empty-field check here, so an empty code is sent too; SubmitOTPAsyn
				// dismisses this dialog when it finishes.
				dialog = ProgressDialog.show(Activity_ConfirmSMS2.this, "", "Please wait...", true);
				new SubmitOTPAsyn().execute();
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
	
	/**
	 * Compares the current time and the deadline after both pass through sdf, so seconds are
	 * dropped and a 10:03:40 deadline permits a resend from 10:04:00. When a resend is allowed,
	 * the deadline moves three minutes past its previous value before the request starts.
	 * Otherwise the toast rounds the wait up, so 90 s left gives 1 + 1 = 2 Mins.
	 */
	private void CheckDatenow(){
		now = Calendar.getInstance();
		String strDateNow = sdf.format(now.getTime());
		
		try {
			Date dateNow = sdf.parse(strDateNow);
			Date dateResendAllowed = sdf.parse(strDatenew);
			if (dateNow.getTime() > dateResendAllowed.getTime()) {
				
				resendAllowed.add(Calendar.MINUTE, 3); // Add 3 minutes
				strDatenew = sdf.format(resendAllowed.getTime());
				
				new SubmitPhoneNumberAsyn().execute();

			} else {
				long diffInMins = ((resendAllowed.getTimeInMillis() - now.getTimeInMillis())	/ (60 * 1000)) + 1;
				Util.displayToastFromResource(Activity_ConfirmSMS2.this, Toast.LENGTH_LONG, Gravity.CENTER, null,	"You can send again in " + diffInMins + " Mins");
				Log.i("SEND", "Cannot Send, Datenow " + strDateNow);
				Log.i("SEND", "Cannot Send, Send again in" + strDatenew);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// check sms: the service keeps the code and checks it
	class SubmitOTPAsyn extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String Result = "";
			try {
				// ReturnOTP sent no member id, so none goes with the code either
				SoapObject result = sp.CheckOTP(Phone_number, "", edt_otp.getText().toString());
				DataResult = result.getProperty(0).toString();
				JSONObject json = new JSONObject(DataResult);
				Result = json.getString("Return");
				reMessage = json.getString("Message");
			} catch (Exception e) {
				reMessage = AndroidApp.MSG_CANNOT_CONNECT;
			}
			return Result;
		}

		@Override
		protected void onPostExecute(String Result) {
			dialog.dismiss();
			// On success the caller gets the number and country code back and this screen closes;
			// on any other result the user stays to try again.
			if (Result.equals("true")) {
				Bundle conData = new Bundle();
				conData.putString("Phone_number", Phone_number);
				conData.putString("Code", Code);
				Intent intent = new Intent();
				intent.putExtras(conData);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Util.displayToastFromResource(Activity_ConfirmSMS2.this, Toast.LENGTH_LONG, Gravity.CENTER, null, reMessage);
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
			// Result is never assigned in this method, so it is always "" and onPostExecute shows
			// reMessage: the service's Message from a parsed reply, or the cannot-connect text
			// otherwise.
			String Result = "";
			try {
				Log.i("send SubmitPhoneNumber", Phone_number);
				// Only the phone number goes to ReturnOTP; the country code is not sent.
				SoapObject result = sp.ReturnOTP(Phone_number);
				
				DataResult = result.getProperty(0).toString();
				
				JSONObject json = new JSONObject(DataResult);
				reMessage = json.getString("Message");
				
				Log.i("Result", reMessage);
			} catch (Exception e) {
				reMessage = AndroidApp.MSG_CANNOT_CONNECT;
			}

			return Result;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String Result) {
			if (Result.equals("true")) {
				Util.displayToastFromResource(Activity_ConfirmSMS2.this,Toast.LENGTH_LONG, Gravity.CENTER, null, "Please wait for SMS");


			} else {
				Util.displayToastFromResource(Activity_ConfirmSMS2.this,Toast.LENGTH_LONG, Gravity.CENTER, null, reMessage);
			}

		}

	}

}
