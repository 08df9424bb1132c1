/*
 * Shows a chat invitation over the lock screen. It reads UserName and Roomname from the launching
 * intent and the member id from the local database, then offers Yes and No. Yes rebuilds the local
 * room table around this room, confirms on the server in the background, and opens Activity_Chat
 * when the reply is "True". No tells the server the user is leaving, then closes. The keyguard is
 * disabled in onCreate and re-enabled by both answers and by onDestroy. The database stays open
 * from onCreate until onDestroy, and the shared progress dialog is dismissed by whichever task
 * runs.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;

import org.json.JSONObject;

public class Activity_PopUp_Chat  extends Activity {
	ProgressDialog dialog ;
	DataBase db;
	/**
	 * Shared by both background tasks to make the server calls.
	 */
	private Soap_Webservice sp = new Soap_Webservice();
	/**
	 * Filled in onCreate from the local database and sent with both server calls.
	 */
	String Mem_Id = "";
	String Roomname = "";
	KeyguardManager.KeyguardLock keyguardLock = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.popup_inbackgroud_request);
		Window win = this.getWindow();
		// Show full screen over the lock screen and wake the device
		win.setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED  | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                   WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_FULLSCREEN);
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The lock is kept in keyguardLock so the button handlers and task callbacks can re-enable the
		// keyguard later.
		keyguardLock = km.newKeyguardLock("My_App");
		keyguardLock.disableKeyguard();
		// The launching intent must carry extras. With none, getExtras returns null and onCreate
		// throws.
		Bundle extras = getIntent().getExtras();
		String FriendName =  extras.getString("UserName");
		extras.getString("Msg");
		Roomname =  extras.getString("Roomname");
		
		db = new DataBase(this);
		db.open();
		// The database is left open here because the Yes handler writes to it later; onDestroy
		// closes it.
		Mem_Id = db.ShowUserID();
		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		
		TextView txt_warn1 = (TextView) findViewById(R.id.txt_warn1);
		Button btn_yes = (Button) findViewById(R.id.btn_leave);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_yes.setText("Yes");
		btn_cancel.setText("No");
		
		txt_warn1.setText(FriendName+" want to chat with you.");
		btn_yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				keyguardLock.reenableKeyguard();
				// Both answers cancel the invitation notification, which has tag "ixrator" and id
				// 0.
				notificationManager.cancel("ixrator", 0);
				// Dropping and recreating the table before the insert leaves this room as its only
				// row.
				db.droptableRoomChat();
				db.createRoomChat();
				db.InsertRoomChat(Roomname);
				// Stored in the field so the task's onPostExecute can dismiss it.
				dialog = ProgressDialog.show(Activity_PopUp_Chat.this, "", "Loading...", true);
				new ConfirmGroupChatTask().execute();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				notificationManager.cancel("ixrator", 0);
				dialog = ProgressDialog.show(Activity_PopUp_Chat.this, "", "Loading...", true);
				new LeaveGroupChatTask().execute();
			}
		});
	}

	/**
	 * Re-enables the keyguard again in case neither answer was given, and closes the database
	 * opened in onCreate.
	 */
	@Override
	public void onDestroy() {
		keyguardLock.reenableKeyguard();
		db.close();
		super.onDestroy();
	}

	
	/**
	 * Any exception, including a missing "return" property or malformed JSON, leaves result as the
	 * empty string, so onPostExecute only dismisses the dialog.
	 */
	class ConfirmGroupChatTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String...params) {
			String result = "";
			try {
					Object data = sp.ConfirmChat(Mem_Id,Roomname).getProperty("return");
					String DataResult = data.toString();
					Log.i("return data", DataResult);
					JSONObject json = new JSONObject(DataResult);
					result = json.getString("Return");
			}catch(Exception e){
				
			}
			return result;
		}
		@Override
		protected void onPostExecute(String Result) {
			

				dialog.dismiss();
				// Only the exact string "True" moves on to the chat. Any other reply leaves the
				// popup open with the dialog dismissed.
				if(Result.equals("True")) {
					keyguardLock.reenableKeyguard();
					Intent intent = new Intent(Activity_PopUp_Chat.this,Activity_Chat.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
		}
	}
	
	/**
	 * The server reply is only logged. Its result is always null and is never read, so the popup
	 * closes whether or not the call succeeded.
	 */
	class LeaveGroupChatTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String...params) {
			try {
					Object data = sp.LeaveGroupChat(Mem_Id, Roomname).getProperty("return");
					String DataResult = data.toString();
					Log.i("return data", DataResult);
			}catch(Exception e){
				
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			

				dialog.dismiss();
				keyguardLock.reenableKeyguard();
				finish();
			

		
		}
	}
	
	
	
	
}
