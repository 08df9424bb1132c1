/*
 * Sends a friend request by phone number for the member stored in the local DataBase. A tap on the
 * add button shows a progress dialog and runs AddFriendAsyn. It calls the service with Mem_Id and
 * the typed number and reads "Return" and "Message" from the JSON reply. It then shows Message as
 * a toast. Message is an activity field that carries the reply text from the background step to
 * the UI step.
 */
package com.ixrator.main;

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
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_AddFriends extends Activity  
{
	EditText edt_tel ;
	String Mem_Id;
	DataBase db;
	/**
	 * The ValueHolder singleton.
	 */
	ValueHolder vh = ValueHolder.getSingletonObject();
	String TRUE = "true";
	String FALSE = "false";
	private Soap_Webservice sp = new Soap_Webservice();
	private String DataResult;
	private SoapObject result_data;
	ProgressDialog dialog;
	/**
	 * Written in doInBackground and read in onPostExecute; it keeps its earlier value, null at
	 * first, if a call fails before it is set.
	 */
	String Message ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_friends);
		
		db = new DataBase(this);
		db.open();
		Mem_Id = db.ShowUserID();
		db.close();		
		Log.i("Mem_Id",Mem_Id);
		
		edt_tel = (EditText) findViewById(R.id.edt_tel);
		Button btn_add_friend = (Button) findViewById(R.id.btn_add_friend);
		Button btn_tel = (Button) findViewById(R.id.btn_tel);
		btn_tel.setText(AndroidApp.txt_phone);
		Button btn_map = (Button) findViewById(R.id.btn_map);		 
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		btn_add_friend.setText(AndroidApp.txt_Add_Friend);
		
		
		
		
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_AddFriends.this, Activity_Home.class);			
				startActivity(intent);
			}
		});
		
		btn_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity_Map.SearchModeShow = "Map";
				Activity_Map.selectedType ="Me";
				Intent intent = new Intent(Activity_AddFriends.this, Activity_Map.class);			
				startActivity(intent);
			}
		});
		
		btn_add_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed in AddFriendAsyn.onPostExecute once the call ends.
				dialog = ProgressDialog.show(Activity_AddFriends.this, "", "Please wait...", true);
				new AddFriendAsyn().execute();
			}
		});
		 LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		    img_back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				finish();
				}
			});
	}
	
	class AddFriendAsyn extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... params) {
			String Result = "";
			try {
				// The number is passed exactly as typed, so an empty field is sent as an empty
				// string.
				SoapObject result = sp.AddFriend(Mem_Id,edt_tel.getText().toString());
				DataResult = result.getProperty(0).toString();
				Log.i("DataResult", DataResult);				 
			 
					// The service text must be a JSON object holding both "Return" and "Message";
					// a missing "Message" leaves the field unchanged.
					JSONObject c = new JSONObject(DataResult);
					
					Result = (c.getString("Return"));
					Message = (c.getString("Message"));
					Log.i("Return",Result);	
					Log.i("Mem_Id",Mem_Id);
					
			} catch (Exception e) {}
			// onPostExecute ignores this value and decides nothing from it; the toast always shows
			// Message.
			return Result;
		}

		@Override
		protected void onPostExecute(String Result) {
			
			// The toast follows whether or not the request worked, carrying whatever Message
			// holds.
			dialog.dismiss();
			Util.displayToastFromResource(Activity_AddFriends.this, Toast.LENGTH_LONG, Gravity.CENTER, null,  Message);
			
		}
	}
}
