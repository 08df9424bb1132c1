/*
 * Registers a user who signed in with Facebook with the backend over SOAP, then sends them on
 * based on the server's reply. onCreate copies the profile fields from the launching intent's
 * extras. updateUI logs those fields, gets a login token and starts RegisterAsyn. The background
 * step sends the fields and the token, then parses a JSON reply into Return, Mem_ID and Message.
 * onPostExecute runs on the UI thread and reads Mem_ID and Msg back from the activity fields, so
 * those fields carry results from the background thread to the UI thread.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class LoginFacebook extends Activity{
	private Intent myIntent;
	private Bundle bundle;
	DataBase db;
	String Shop_detail = "";
	String Shop_Name = "";
	String Web = "";
	private String DataResult;
	
	String fbID = "";
	String fbUsername = "";
	String fbfullname = "";
	String fbBirthDate = "";
	String fbGender = "";
	String email = "";
	String strRegIdData = "";
	String Mem_ID = "";
	String Msg = "";
	String token = "";
	
	ValueHolder vh;
	private Soap_Webservice sp = new Soap_Webservice();
	
	private AsyncTask<Void, Void, Void> mRegisterTask;
	@Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.facebook_connect);  
            db = new DataBase(this);
          
            
            // The launching intent must carry extras; the keys id, name, birthday, gender and
            // email fill the fields that are sent to the server.
            Bundle extra = getIntent().getExtras();

    		fbID = extra.getString("id");
    		fbUsername = extra.getString("name");
    		fbBirthDate = extra.getString("birthday");
    		fbGender = extra.getString("gender");
    		email = extra.getString("email");
    		
           updateUI();
           vh = ValueHolder.getSingletonObject();
    }
	@Override
	protected void onResume() {
    	
        super.onResume();
    }
	
	private void updateUI() {
        
        try{
        	Log.i("Facebook ID",fbID);
        	Log.i("Facebook Username",fbUsername);
        	Log.i("Facebook Email",email);
        	Log.i("Facebook Gender",fbGender);
        	Log.i("Facebook BirthDate",fbBirthDate);
        	
        	
        	// Any exception thrown before the task starts, including one from token retrieval, is
        	// caught below and shown as a toast asking the user to register by email.
        	token = Util.getTokenLogin();
        	// execute runs doInBackground on a worker thread and then onPostExecute on the UI
        	// thread with its return value.
        	new RegisterAsyn().execute();
        }catch(Exception e){
        	Util.displayToastFromResource(LoginFacebook.this, Toast.LENGTH_LONG, Gravity.BOTTOM, null, e.getMessage()+".Please register by Email");	
            
        }
    }
	
	/**
	 * Shows a dialog with a single OK button whose listener does nothing, so pressing it only
	 * dismisses the dialog.
	 */
	private void alertView(String msg){
		 new AlertDialog.Builder(this) 
		   .setMessage(msg) 
		   .setNeutralButton("OK", new DialogInterface.OnClickListener() { 
		      @Override 
		      public void onClick(DialogInterface dialog, int which) { 
		      } 
		   }) 
		   .show(); 
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	//***********Register Task***********//
		class RegisterAsyn extends AsyncTask<String, String, String> {
			
	    	@Override
	    	protected void onPreExecute() {
	    	}
		
	    	@Override
	    	protected String doInBackground(String... params) {
	    	
	    		// Result stays empty when the call or parsing fails, so onPostExecute matches no
	    		// code and shows the error.
	    		String Result="";
				
				try {
					
					SoapObject result = sp.RegisterData_fb(email,fbID,fbUsername, fbGender, fbBirthDate, strRegIdData,token);
			         
					// The JSON text is read from the first property of the SOAP response object.
					DataResult = result.getProperty(0).toString();
					Log.i("DataResult", DataResult);
					
					JSONObject json = new JSONObject(DataResult);

				              
						// Result is set before Mem_ID and Message are read, so a reply of
						// {"Return":"01"} sets Result to "01", then throws on Mem_ID; the task
						// returns "01" while Mem_ID still holds "".
						Result =  json.getString("Return");
						Mem_ID = json.getString("Mem_ID");
						Msg = json.getString("Message");
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return Result;
	    	}
	    
	    	@Override
	    	protected void onPostExecute(String Result) {

				
				try{
				    	// "01" saves the user and goes home. "02" saves the user and opens profile
				    	// image selection. "03" shows the server message. Any other code shows
				    	// the error and closes this waiting screen.
				    	if(Result.equals("01"))
				    	{	
				    		db.open();
				    		// The second field is stored empty, with the current app language and
				    		// token; the ID is then read back from the database into the global
				    		// AndroidApp.userID that later screens use.
				    		db.InsertUser(Mem_ID, "", email, AndroidApp.AppLanguage,token);
				    		AndroidApp.userID = db.ShowUserID();
				    		Log.i("Mem_Id", AndroidApp.userID);
				    		
				    		Intent i = new Intent(LoginFacebook.this, Activity_Home.class);
				    		// With CLEAR_TOP, if Activity_Home is already in the task, the
				    		// activities above it are removed instead of stacking a new copy.
				    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);             		
				    		LoginFacebook.this.startActivity(i);
				    		db.close();
				    		LoginFacebook.this.finish();
				    	}
				    	else if(Result.equals("02"))
				    	{
				    		db.open();
				    		db.InsertUser(Mem_ID, "", email, AndroidApp.AppLanguage,token);
				    		AndroidApp.userID = db.ShowUserID();
				    		Log.i("Mem_Id", AndroidApp.userID);
				    		
				    		Intent intent = new Intent(LoginFacebook.this, Activity_Selecet_Images_Profile.class);
				    		// The profile image screen receives the member ID as the "Mem_ID"
				    		// extra.
				    		intent.putExtra("Mem_ID", Mem_ID);                     		
				    		LoginFacebook.this.startActivity(intent);
				    		db.close();
				    		LoginFacebook.this.finish();
				    	}
				    	else if(Result.equals("03"))
				    	{
				    		// This branch does not finish the activity, so the user stays on this
				    		// screen after the message.
				    		Util.displayToastFromResource(LoginFacebook.this, Toast.LENGTH_LONG, Gravity.CENTER, null, Msg);
				    		
				    	}
				    	else
				    	{
				    		Util.displayToastFromResource(LoginFacebook.this, Toast.LENGTH_LONG, Gravity.CENTER, null, "Error Register.");
				    		LoginFacebook.this.finish();
				    	}
				}catch(Exception e)
				{
					// An exception inside the branches shows the same error text as the else
					// branch but, unlike that branch, leaves this activity open.
					Util.displayToastFromResource(LoginFacebook.this, Toast.LENGTH_LONG, Gravity.CENTER, null, "Error Register.");
				}
	    	}
	    }
}
