/*
 * Collects a member's phone number, lets the user pick a country dialing code, and registers the
 * number with a SOAP web service on a background thread. onCreate reads Mem_ID, Mem_Email and
 * Mem_Phone from the intent extras. If a number is already known, a dialog offers to skip straight
 * to the SMS confirmation screen. Submit shows a progress dialog and runs SubmitPhoneNumberAsyn,
 * whose result string ("true", "false" or anything else) decides whether to move on, show the
 * server's message or show a connection error. The country code in Code is shared by the task,
 * onActivityResult and gotoNextActivity.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_SendPhoneNumber extends Activity {
	/**
	 * SOAP client; it is called only from the background task.
	 */
	private Soap_Webservice sp =new Soap_Webservice();
	Context context;
	private String DataResult;
	EditText edt_phone_number;
	/**
	 * Dialing code without the "+". It stays empty until onCreate defaults it or a country is
	 * picked, and it is read by the task and forwarded to the next screen.
	 */
	String Code="";
	/**
	 * Server message from the last submission; it is written on the worker thread and shown in
	 * onPostExecute when Return is "false".
	 */
	String reMessage="";
	ProgressDialog dialog;
	String Mem_Email;
	String Mem_ID;
	String Mem_Phone;
	DataBase db;
	ImageButton btn_selectCountry;
	TextView txtCountryCode;
	ValueHolder vh = ValueHolder.getSingletonObject();
	static final int REQUEST_CODE_SECLECT_COUNTRY = 120;
	/**
	 * Number as produced by Util.newPhoneNumber from Mem_Phone and Code, and sent to the service;
	 * Mem_Phone keeps the raw typed text.
	 */
	String phone="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_insert_phone);
	    
	    context=this;

	    db = new DataBase(context);
		db.open();
		
		// Mem_Phone is dereferenced below, so callers are expected to pass it, as an empty string
		// when no number is known.
		Bundle bundle = getIntent().getExtras();
		Mem_Email = bundle.getString("Mem_Email");
		Mem_ID = bundle.getString("Mem_ID");
		Mem_Phone = bundle.getString("Mem_Phone");
		

		Log.i("SendPhoneNumber: Mem_ID",Mem_ID);
		Log.i("SendPhoneNumber: Mem_Email",Mem_Email);
		Log.i("SendPhoneNumber: Mem_Phone",Mem_Phone);
		
		edt_phone_number =(EditText)findViewById(R.id.edt_phone_number);
		Button btn_submit = (Button)findViewById(R.id.btn_submit);
	
		btn_selectCountry =(ImageButton)findViewById(R.id.btn_selectCountry);
		txtCountryCode =(TextView)findViewById(R.id.txtCountryCode);
		btn_submit.setText(AndroidApp.txt_ok);
		
		
		// An empty Mem_Phone means there is no saved number. Otherwise the user may continue with
		// it, or dismiss the dialog and type a new one.
		if(!Mem_Phone.equals(""))
		{
			String title="Do you want continue with "+Mem_Phone+" ?";
			// The language picks the question text; EN and JP both keep the English default, and
			// TH uses a Thai-language title.
			if(AndroidApp.AppLanguage.equals("TH"))
			{
				title="คุณต้องการใช้เบอร์โทรศัพท ์"+Mem_Phone+" ต่อหรือไม่?";
			}
			else if(AndroidApp.AppLanguage.equals("EN"))
			{
				title="Do you want continue with "+Mem_Phone+" ?";
			}
			else if(AndroidApp.AppLanguage.equals("JP"))
			{
				title="Do you want continue with "+Mem_Phone+" ?";
			}
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
		      builder.setMessage(title) .setTitle(AndroidApp.txt_Message) .setCancelable(true) .setPositiveButton(AndroidApp.txtContinue, new DialogInterface.OnClickListener() { 
		    	  public void onClick(DialogInterface dialog, int id) {  
		    		  Log.i("SendPhoneNumber: ","Have PhoneNumber");
		    		  Log.i("getFromDB: Mem_ID",Mem_ID);
		    	  	  Log.i("getFromDB: Mem_Email",Mem_Email);
		    	  	  Log.i("getFromDB: Mem_Phone",Mem_Phone);
		    	  	
		    	  	  // Continue skips submission and forwards the stored Mem_Phone with Code.
		    	  	  // Code is already "66" or the picked code by then, because the tap can only
		    	  	  // come after onCreate has finished.
		    	  	  gotoNextActivity();
		    	  
			    	} }) .setNegativeButton(AndroidApp.txtInsertNew, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel(); } }); 
		      AlertDialog dialog = builder.create();
		      dialog.show();
		      // The message TextView exists only after show(), so its font size can only be
		      // changed here.
		      TextView textView = (TextView)dialog.findViewById(android.R.id.message);
		      textView.setTextSize(15);
		}
		
		// On a fresh creation Code is always empty here, so Thailand's code 66 and the flang_th
		// flag become the default.
		if(Code.equals(""))
		{
			Code ="66";
			txtCountryCode.setText("+("+Code+")");
			btn_selectCountry.setBackgroundResource(R.drawable.flang_th);
		}
		
		// The picked country comes back through onActivityResult under request code 120.
		btn_selectCountry.setOnClickListener(new Button.OnClickListener(){
    	    public void onClick(View v){
    	    	Intent intent = new Intent(Activity_SendPhoneNumber.this,Activity_SelectCountry.class);
    			startActivityForResult(intent, REQUEST_CODE_SECLECT_COUNTRY);
    	    	
    	    }
      	});
		
		btn_submit.setOnClickListener(new Button.OnClickListener(){
    	    public void onClick(View v){
    	
    	    // The typed text replaces any saved number. That raw value is what gets stored locally
    	    // and passed on to the confirmation screen.
    	    Mem_Phone=edt_phone_number.getText().toString();
	    	// The progress dialog is kept in a field so that onPostExecute can dismiss it.
	    	dialog = ProgressDialog.show(Activity_SendPhoneNumber.this, "", "Please wait...", true);
	    	new SubmitPhoneNumberAsyn().execute();
    	    }
      	});
	    
    }
	@Override
	public void onResume() {
	    super.onResume();  // Always call the superclass method first	   

	    // Closes this screen on resume whenever the global exit flag is set.
	    checkExitApp();
	    
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) { 
		case REQUEST_CODE_SECLECT_COUNTRY : 
			if (resultCode == RESULT_OK) { 
				Bundle res = data.getExtras();
				// The country screen returns the code and the flag's drawable id, both as strings;
				// the id is parsed back to an int for the background.
				Code = res.getString("param_country_code");
				String img=res.getString("param_country_img");
				txtCountryCode.setText("+("+Code+")");
				btn_selectCountry.setBackgroundResource(Integer.parseInt(img)); 
		  	}
			break; 
		} 
	}
	/**
	 * Passes the raw Mem_Phone, not the normalized phone, together with Code, Mem_ID and
	 * Mem_Email.
	 */
	private void gotoNextActivity(){
		  Intent intent = new Intent(Activity_SendPhoneNumber.this,Activity_ConfirmSMS.class);
		   intent.putExtra("Phone_number", Mem_Phone);
		   intent.putExtra("Code", Code);
		   intent.putExtra("Mem_ID", Mem_ID);
		   intent.putExtra("Mem_Email", Mem_Email);
		   startActivity(intent);
	  }
	 private void checkExitApp(){
		 if(AndroidApp.exitApp==true) {
			 finish(); 
		 }
	 }
//====================================
class SubmitPhoneNumberAsyn extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			// "-" survives if the call or the JSON parsing throws, so onPostExecute falls through
			// to the connection-error branch.
			String Result="-";
           try{
        	   Log.i("PhoneCode", Code);
     		   Log.i("PhoneNumber", Mem_Phone);
     		   phone=Util.newPhoneNumber(Mem_Phone,Code);
               SoapObject result=sp.AddPhoneNumber(Code,phone,Mem_ID,Mem_Email);
	            // The first property of the SOAP response is a JSON text carrying "Return" and
	            // "Message".
	            DataResult=result.getProperty(0).toString();
	            JSONObject json = new JSONObject(DataResult);
	            
	            Result = json.getString("Return");
	            reMessage = json.getString("Message");
	                
           }
           catch (Exception e)
           {
           }
           return Result;
		}
		
		protected void onPostExecute(String Result) {
			dialog.dismiss();
			// The local record is updated with the raw number and code before the outcome is
			// checked, so it is written even when the submission fails.
			db.UpdateTmpUserPhone(Mem_ID,Mem_Phone, Code);
			
			// For example, a Return of "true" shows a toast and opens the confirmation screen,
			// "false" shows the server Message, and "-" or any other value shows
			// MSG_CANNOT_CONNECT.
			if(Result.equals("true"))
			{
				Util.displayToastFromResource(Activity_SendPhoneNumber.this, Toast.LENGTH_LONG, Gravity.BOTTOM, null, "Please wait for SMS"); 
				gotoNextActivity();
			}
			else if(Result.equals("false"))
			{
				Util.displayToastFromResource(Activity_SendPhoneNumber.this, Toast.LENGTH_LONG, Gravity.BOTTOM, null, reMessage); 
			}
			else
			{
				Util.displayToastFromResource(Activity_SendPhoneNumber.this, Toast.LENGTH_LONG, Gravity.BOTTOM, null, AndroidApp.MSG_CANNOT_CONNECT); 
			}
			
		}
		}

}
