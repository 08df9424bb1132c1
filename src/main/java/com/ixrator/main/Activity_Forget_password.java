/*
 * Sends a password-reset request for the email the user types and shows the service's reply as a
 * short toast. A non-empty field opens a progress dialog and starts SendEmailAsyn. That task calls
 * ForgotPassword on the SOAP service, parses the JSON in the first property of the reply and
 * stores its Message in msgService for onPostExecute.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.ProgressDialog;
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

import org.json.JSONObject;

public class Activity_Forget_password extends Activity {

	ProgressDialog dialog;
	EditText edt_email;
	private Soap_Webservice sp = new Soap_Webservice();
	ValueHolder vh = ValueHolder.getSingletonObject();
	/**
	 * Set on the background thread and read in onPostExecute; if a request fails before Message is
	 * read, it keeps its earlier value, null at first.
	 */
	String msgService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_password);

		TextView txt_title_forgotPassword = (TextView) findViewById(R.id.txt_title_forgotPassword);
		txt_title_forgotPassword.setText(AndroidApp.txt_ForgetPass);
		
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_email.setHint(AndroidApp.txt_profile_email);
		
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setText(AndroidApp.txt_send);
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input starts neither a request nor a dialog.
				if(!edt_email.getText().toString().equals("")){
					dialog = ProgressDialog.show(Activity_Forget_password.this, "", "Please wait...", true);
					new SendEmailAsyn().execute();
				}
			}
		});
		
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					finish();
				}
			});
		
	}

	class SendEmailAsyn extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String Result = null;
			try {
				String DataResult = sp.ForgotPassword(edt_email.getText().toString()).getProperty(0).toString();
				Log.i("DataResult", DataResult);
				JSONObject json = new JSONObject(DataResult);
				// Return is parsed only for logging; onPostExecute ignores it and shows msgService
				// whatever the outcome.
				Result = json.getString("Return");
				msgService = json.getString("Message");
				Log.i("Return", Result);
			} catch (Exception e) {
			}

			return Result;
		}

		@Override
		protected void onPostExecute(String Result) {
			// The dialog from the submit click is dismissed on every outcome, so the user can
			// submit again.
			dialog.dismiss();
			Util.displayToastFromResource(Activity_Forget_password.this,Toast.LENGTH_SHORT, Gravity.CENTER, null, msgService);
		}

	}
}
