/*
 * Shows a share screen that sends the link passed in the launching intent to a Facebook or Twitter
 * app. onCreate reads that link and the member id, wires the menu, map and back buttons, and then
 * the two share icons. Each icon first checks that its target app is installed. If it is, the link
 * goes straight to that app as plain text; if not, the app's store page opens instead.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.ValueHolder;

import org.ksoap2.serialization.SoapObject;

public class Activity_Share extends Activity{
	ValueHolder vh  = ValueHolder.getSingletonObject();
	DataBase db;
	String Mem_Id;
	private SoapObject result_data;
	ProgressDialog dialog;
	Soap_Webservice sp = new Soap_Webservice();
	String PathImg="";
	String link="";
	String webShare="";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		
		PathImg = getResources().getString(R.string.txt_ImgPathEmo);
		link = getResources().getString(R.string.txt_link);		
		// The launching intent must carry extras with a "url" string, since getExtras() is
		// dereferenced directly; this value is the text both share buttons send.
		webShare = getIntent().getExtras().getString("url");
		
		db = new DataBase(this);
		db.open();
		// The database is opened only for this single read and closed right away, so nothing else
		// in the activity holds it open.
		Mem_Id = db.ShowUserID();
		db.close();
		
		//---------Controls--------------------
		final ImageView img_btn_facebook = (ImageView)findViewById(R.id.img_btn_facebook);
		final ImageView img_btn_twitter = (ImageView)findViewById(R.id.img_btn_twitter);
		
		// ::Personal Menu
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);

		
		btn_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Share.this,Activity_Home.class);
	    		startActivity(intent);
			}
		});
		
		btn_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Activity_Map reads its mode from this static field, so it must be set before the
				// activity starts; selectedType keeps whatever value it already had.
				Activity_Map.SearchModeShow = "Map";
				Intent intent = new Intent(Activity_Share.this, Activity_Map.class);
				startActivity(intent);
			}
		});
		
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				
			}
		});
		
		img_btn_facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String facebookPackage = vh.FACEBOOK_PACKAGE;
				
				try {
				  // The returned info is discarded: the call is only a check that the package is
				  // installed, because it throws NameNotFoundException when it is not and control
				  // jumps to the catch block.
				  getPackageManager().getApplicationInfo(facebookPackage, 0);		
				  Log.i("Share", "Share FB");
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, webShare);
					// Restricting the intent to one package skips the system chooser and delivers
					// the text to that app only.
					shareIntent.setPackage(facebookPackage);
					startActivity(shareIntent);
				
				} catch (PackageManager.NameNotFoundException e) {
				    // App not installed: open its store page instead
				    final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ facebookPackage));
					startActivity(intent);
				}
				
			  
			}
		});
		
		img_btn_twitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String twitterPackage = vh.TWITTER_PACKAGE;
				
				try {
					// Same installed check as the Facebook button, with the same store-page
					// fallback below.
					getPackageManager().getApplicationInfo(twitterPackage, 0);
				
					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, webShare);
					shareIntent.setPackage(twitterPackage);
					startActivity(shareIntent);
					
				} 
				catch (PackageManager.NameNotFoundException e) {
				    // App not installed: open its store page instead
				    final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ twitterPackage));
					startActivity(intent); 
				}

					
			  
			}
		});
	}

}
