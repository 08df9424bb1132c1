/*
 * Phone entry screen that works for a result: the user types a number, picks a dialing code and
 * requests an OTP through the SOAP ReturnOTP call. On success it opens Activity_ConfirmSMS2 for a
 * result. When that screen returns OK, the phone number and code are relayed to this activity's
 * own caller with setResult, and this activity finishes. The starting code comes from the
 * "paramPhoneCode" extra. The typed number is kept in the static strPhoneNumber, which the task
 * and gotoNextActivity both read.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_SendPhoneNumber2 extends Activity {
	private Soap_Webservice sp =new Soap_Webservice();
	Context context;
	private String DataResult;
	EditText edt_phone_number;
	/**
	 * Dialing code without the "+", taken from the extra or a picked country, and "66" when the
	 * extra is empty.
	 */
	String Code="";
	String reMessage="";
	String Mem_Email="";
	String Mem_ID="";
	ProgressDialog dialog;
	
	String Mem_Phone="";
	/**
	 * Static, so it outlives each instance and other classes can see it. It is set on submit and
	 * normalized again wherever it is used.
	 */
	public static  String strPhoneNumber="";

	
	DataBase db;
	ImageButton btn_selectCountry;
	TextView txtCountryCode;
	ValueHolder vh = ValueHolder.getSingletonObject();
	static final int REQUEST_CODE_SECLECT_COUNTRY = 120;
	/**
	 * Request code for the confirmation screen; an OK result under this code is passed straight
	 * back to the caller.
	 */
	static final int REQUEST_CODE_OTP = 130;
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_insert_phone);
	    
	    context=this;

	    db = new DataBase(context);
		db.open();
		
		 edt_phone_number =(EditText)findViewById(R.id.edt_phone_number);
		 Button btn_submit = (Button)findViewById(R.id.btn_submit);
	
		btn_selectCountry =(ImageButton)findViewById(R.id.btn_selectCountry);
		txtCountryCode =(TextView)findViewById(R.id.txtCountryCode);
		
		
		
		// An exception anywhere in this block skips the remaining setup; for example, missing
		// extras leave Code empty and the label, flag and button text unset.
		try{
		Code=getIntent().getExtras().getString("paramPhoneCode");
		
		Log.i("paramPhoneCode",Code);
		if(Code.equals("")){
			Code ="66";
		}
		btn_submit.setText(AndroidApp.txt_ok);
		txtCountryCode.setText("+("+Code+")");
		// Util.getFlag turns the dialing code into the flag drawable shown on the country button.
		btn_selectCountry.setBackgroundResource(Util.getFlag(Code));
		}catch(Exception e){
			
		}
		
		btn_submit.setOnClickListener(new Button.OnClickListener(){
    	    public void onClick(View v){
    	
			
			strPhoneNumber  =edt_phone_number.getText().toString();
	    	dialog = ProgressDialog.show(Activity_SendPhoneNumber2.this, "", "Please wait...", true);
	    	new SubmitPhoneNumberAsyn().execute();
    	    }
      	});
		
		btn_selectCountry.setOnClickListener(new Button.OnClickListener(){
    	    public void onClick(View v){
    	    	Intent intent = new Intent(Activity_SendPhoneNumber2.this,Activity_SelectCountry.class);
    			startActivityForResult(intent, REQUEST_CODE_SECLECT_COUNTRY);
    	    	
    	    }
      	});
		
		LinearLayout img_back_btn=(LinearLayout)findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new Button.OnClickListener(){
    	    public void onClick(View v){
    	    	finish();
    	    }
      	});
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) { 
		case REQUEST_CODE_SECLECT_COUNTRY : 
			if (resultCode == RESULT_OK) { 
				Bundle res = data.getExtras();
				Code = res.getString("param_country_code");
				String img=res.getString("param_country_img");
				txtCountryCode.setText("+("+Code+")");
				btn_selectCountry.setBackgroundResource(Integer.parseInt(img)); 
		  	}
			break; 
		// The local Code shadows the field, so this branch only repackages the confirmation
		// screen's Phone_number and Code for the caller and leaves this screen's own state
		// untouched.
		case REQUEST_CODE_OTP : 
			if (resultCode == RESULT_OK) { 
				Bundle res = data.getExtras();
				String PhoneNumber= res.getString("Phone_number");
				String Code = res.getString("Code");
				
				Log.d("REQUEST_CODE_OTP","result:"+Code+" "+PhoneNumber);
				
				Bundle conData = new Bundle();
		    	conData.putString("Phone_number", PhoneNumber);
		    	conData.putString("Code",Code);
		    	Intent intent = new Intent();
		    	intent.putExtras(conData);
		    	setResult(RESULT_OK, intent);
		    	finish();
		    
		  	}
			break; 
		
		} 
	}

	 private void gotoNextActivity(){
		 // The number is normalized again with the current Code, and this normalized form is what
		 // the confirmation screen receives.
		 String phone=Util.newPhoneNumber(strPhoneNumber,Code);
		  Intent intent = new Intent(Activity_SendPhoneNumber2.this,Activity_ConfirmSMS2.class);
		   intent.putExtra("Phone_number", phone);
		   intent.putExtra("Code", Code);
		   
		   startActivityForResult(intent, REQUEST_CODE_OTP);
		   
	  }
//====================================
class SubmitPhoneNumberAsyn extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
           try{
        	    String phone=Util.newPhoneNumber(strPhoneNumber,Code);
        	    Log.i("send SubmitPhoneNumber", phone);
               // Only the normalized number is sent; the member id and email are not part of this
               // request.
               SoapObject result=sp.ReturnOTP(phone);
	            DataResult=result.getProperty(0).toString();
	            JSONObject json = new JSONObject(DataResult);
	            
	            // Message serves as both the status and the text to show; only "Success" counts as
	            // sent.
	            reMessage = json.getString("Message");
	            Log.i("Result", reMessage);
           }
           catch (Exception e)
           {
       		   Log.i("Exception", "" + e.getMessage());
       		   // On any failure the result becomes the connection-error text, so that text is what
       		   // the toast shows.
       		   reMessage = AndroidApp.MSG_CANNOT_CONNECT;
           }
           return reMessage;
		}
		
		protected void onPostExecute(String Result) {
			dialog.dismiss();
			
			Mem_Phone =edt_phone_number.getText().toString();
			
			 
			// For example, a Message of "Success" shows a toast and opens the confirmation screen;
			// any other text, including MSG_CANNOT_CONNECT, is shown as it is.
			if(Result.equals("Success"))
			{
				Util.displayToastFromResource(Activity_SendPhoneNumber2.this, Toast.LENGTH_LONG, Gravity.BOTTOM, null, "Please wait for SMS"); 
				gotoNextActivity();
			}
			else
			{
				Util.displayToastFromResource(Activity_SendPhoneNumber2.this, Toast.LENGTH_LONG, Gravity.BOTTOM, null, reMessage); 
			}
			
		}
		}

}
