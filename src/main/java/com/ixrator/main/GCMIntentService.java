/*
 * Receives Google Cloud Messaging pushes and routes them by their "type" extra. On registration it
 * replaces the stored device token in the local database. It then sends the token with
 * AndroidApp.userID to the SOAP service on a background task and passes it to
 * ServerUtilities.register. Request messages open a chat popup, Chat messages go to
 * CommonUtilities.displayMessage, and any other type sets the launcher badge to a coupon count.
 * generateNotification builds the status-bar alert, which Chat and coupon messages skip while the
 * static isInForeground flag is true.
 */
package com.ixrator.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.demo.app.CommonUtilities;
import com.google.android.gcm.demo.app.ServerUtilities;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.ksoap2.serialization.SoapObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	protected Handler m_Handle = null;
	/**
	 * Set in onRegistered before UpdateTokenTask starts, so the background call sends the new
	 * token.
	 */
	private String regisId = "";
	Soap_Webservice sp = new Soap_Webservice();

	DataBase db;

	private SoapObject result_data;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	/**
	 * URL-decodes message text, so "Hi%20there+all" becomes "Hi there all". It returns an empty
	 * string if the encoding is unsupported, while a malformed escape throws up to onMessage's
	 * catch.
	 */
	private String decodeUtf8(String Text){
	     
		String decoded = "";
	    
		try {
			decoded = URLDecoder.decode(Text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    
	    return decoded;

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("Device registered: regId", registrationId);
		regisId = registrationId;

		db = new DataBase(context);
		db.open();
		// Dropping and recreating the token table discards any earlier rows before the new id is
		// inserted.
		db.droptableToken();
		db.createTokenTable();    
		db.InsertTokenID(registrationId);
		db.close();

		new UpdateTokenTask().execute();
		ServerUtilities.register(context, registrationId);

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");

		try {
			// A missing "type" extra leaves type null, so the equals call below throws and the
			// outer catch only logs it.
			String type = intent.getExtras().getString("type");
			Log.i("type", type);
			
			if(type.equals("Request")){
				String Roomname= intent.getExtras().getString("Roomname");
				String UserName = intent.getExtras().getString("Name");
				String message = decodeUtf8(intent.getExtras().getString("msg"));

			
			Intent i = new Intent(this, Activity_PopUp_Chat.class);
            
             i.putExtra("UserName", UserName);
           	  i.putExtra("Msg", message); 
           	  i.putExtra("Roomname", Roomname);
        	 
                // Required because startActivity is called from a service, which has no task of
                // its own.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
				  
				// Request messages notify even while the app is in the foreground.
				generateNotification(context, UserName+"\n"+message,type);
			}else
				
			if(type.equals("Chat")){
				
				String UserName = intent.getExtras().getString("Name");
				String message = decodeUtf8(intent.getExtras().getString("msg"));
				
				CommonUtilities.displayMessage(context,UserName, message);
				
				if(!isInForeground)
			     generateNotification(context, UserName+" : "+message,type);

			}
			else {

				String Count_Coupon = intent.getExtras().getString(
						"count_coupon");
				Log.i("count_coupon", Count_Coupon);

				// Any type other than Request or Chat is read as a coupon count. A non-numeric
				// value throws here, is caught below, and no notification is raised.
				ShortcutBadger.with(getApplicationContext()).count(Integer.parseInt(Count_Coupon));

				if(!isInForeground)
				  generateNotification(context, "you get new massage",type);

			}

		} catch (Exception e) {
			Log.e("Recived Error", e.getMessage());
		}

	}

	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return null;
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		getString(R.string.gcm_deleted, total);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}
  
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * This class only reads the flag; its value decides whether Chat and coupon messages raise a
	 * notification.
	 */
	public static boolean isInForeground = false;
	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message,String type) {

		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
     
		Notification notification = new Notification(icon, message, when);
		
		String title = context.getString(R.string.app_name);

		// Chat and Request notifications open Activity_Chat, and every other type opens
		// Activity_Home. CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
		// instead of stacking another.
		if(type.equals("Chat") || type.equals("Request") ){
			
		    Intent notificationIntent = new Intent(context, Activity_Chat.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, 0,
					notificationIntent,Intent.FLAG_ACTIVITY_NEW_TASK );		
			
			notification.setLatestEventInfo(context, title, message, intent);
			
		}
		else{
		Intent notificationIntent = new Intent(context, Activity_Home.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		notification.setLatestEventInfo(context, title, message, intent);
		}
		
		// notification sound from the app's raw resources
		notification.sound = Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.bonus_point);
	
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// A fixed tag and an id of 0 mean each new notification replaces the one still showing.
		notificationManager.notify("ixrator", 0, notification);

	}

	/**
	 * Sends the current token and AndroidApp.userID to the SOAP UpdateToken call off the main
	 * thread, keeping the reply in the shared result_data field.
	 */
	class UpdateTokenTask extends AsyncTask<String, String, String> {

		protected String doInBackground(String... param) {

			try {

				Log.i("UpdateToken Request in service", "UpdateToken:"
						+ regisId+" , MemId:"+AndroidApp.userID);

				// A failure is swallowed and leaves result_data unchanged, null if no call has
				// succeeded; onPostExecute's own catch absorbs what follows.
				result_data = sp.UpdateToken(AndroidApp.userID ,  regisId);
				
				Log.i("UpdateToken result", String.valueOf(result_data) );
				
				
			} catch (Exception ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (result_data.getPropertyCount() > 0) {

					@SuppressWarnings("unused")
					String mResult = result_data.getProperty("return")
							.toString();

				}

			} catch (Exception e) {

			}

		}
	}

}
