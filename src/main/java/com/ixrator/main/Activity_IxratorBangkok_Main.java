/*
 * Shows an information screen whose labels come from static text fields on AndroidApp. Menu, map
 * and back buttons handle navigation. Three of the tabs either open another activity, open a fixed
 * web page, or open a web page chosen by the language code stored in the local database.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.ValueHolder;

public class Activity_IxratorBangkok_Main extends Activity {

	/**
	 * Created in onCreate and used only by the third tab, which opens and closes it around a
	 * single read on each click.
	 */
	DataBase db;
	ValueHolder vh = ValueHolder.getSingletonObject();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rakumobangkok);
		db = new DataBase(this);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		btn_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_IxratorBangkok_Main.this,Activity_Home.class);
				startActivity(intent);
			}
		});
		btn_map.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Activity_Map is set up through its static fields, so they must be assigned
				// before startActivity. Being static, they carry whatever the last caller wrote.
				Activity_Map.SearchModeShow = "Map";
				Activity_Map.selectedType = "Me";
				Intent intent = new Intent(Activity_IxratorBangkok_Main.this,Activity_Map.class);
				startActivity(intent);
			}
		});
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView txt_1 = (TextView) findViewById(R.id.txt_1);
		txt_1.setText(AndroidApp.txt_whatisrakumo);
		TextView txt_2 = (TextView) findViewById(R.id.txt_2);
		txt_2.setText(AndroidApp.txt_facebook);
		TextView txt_3 = (TextView) findViewById(R.id.txt_3);
		txt_3.setText(AndroidApp.txt_website);
		TextView txt_4 = (TextView) findViewById(R.id.txt_4);
		txt_4.setText(AndroidApp.txt_tel);
		TextView txt_5 = (TextView) findViewById(R.id.txt_5);
		txt_5.setText(AndroidApp.txt_organize+"\n"+AndroidApp.txt_organize_address);
		
		RelativeLayout tab1 = (RelativeLayout) findViewById(R.id.tab1);
		RelativeLayout tab2 = (RelativeLayout) findViewById(R.id.tab2);
		RelativeLayout tab3 = (RelativeLayout) findViewById(R.id.tab3);
		RelativeLayout tab4 = (RelativeLayout) findViewById(R.id.tab4);
		RelativeLayout tab5 = (RelativeLayout) findViewById(R.id.tab5);
		tab1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_IxratorBangkok_Main.this,Activity_what_is_Ixrator.class);
				startActivity(intent);
			}
		});
		// Opens a fixed external page through an ACTION_VIEW intent, so the system picks the app
		// that handles the link.
		tab2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String url = "https://www.facebook.com/examplepage";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		tab3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starts empty and is replaced when the stored language is one of the three codes
				// tested below.
				String url = "";
				// The database is opened only for this one read and closed straight after, so no
				// connection outlives the click.
				db.open();
				String Languages = db.ShowLanguages();
				db.close();
				// The stored code is compared with exact, case-sensitive matches. For example,
				// "EN" selects the English page and "JP" the Japanese one.
				if(Languages.equals("TH")) {
					url =  "http://www.shopguide.example/th/shopguide.php";
				}else if(Languages.equals("EN")) {
					url =  "http://www.shopguide.example/en/shopguide.php";
				}else if(Languages.equals("JP")) {
					url =  "http://www.shopguide.example/jp/shopguide.php";
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	
}
