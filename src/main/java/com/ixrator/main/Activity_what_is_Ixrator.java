/*
 * Static information screen that fills its title and body from AndroidApp's text fields and offers
 * the shared menu, map and back buttons. The map button opens Activity_Map in map mode centred on
 * the user, and back simply finishes this screen.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.ValueHolder;

public class Activity_what_is_Ixrator extends Activity{
	ValueHolder vh  = ValueHolder.getSingletonObject();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_what_is_ixrator);
		//---------Controls--------------------
		TextView txt_title= (TextView) findViewById(R.id.txt_title);
		TextView txt_detail= (TextView) findViewById(R.id.txt_detail);
		
		txt_detail.setText(AndroidApp.txt_whatisrakumo_detail);
		txt_title.setText(AndroidApp.txt_whatisrakumo_title);
		
		// ::Personal Menu
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		
		
		btn_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_what_is_Ixrator.this,Activity_Home.class);
	    		startActivity(intent);
			}
		});
		
		btn_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Activity_Map.SearchModeShow = "Map";
				// Both statics must be set before starting, because Activity_Map reads them to
				// pick its display mode and whose location to show.
				Activity_Map.selectedType = "Me";
				Intent intent = new Intent(Activity_what_is_Ixrator.this, Activity_Map.class);
				startActivity(intent);
			}
		});
		
		
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}
	
	/**
	 * Only calls the superclass; the screen holds no resources that need releasing.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		
	}
	
	
	
}
