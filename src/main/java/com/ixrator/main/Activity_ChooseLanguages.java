/*
 * Each of three buttons stores "TH", "EN" or "JP" through AndroidApp.setAppLanguage and opens
 * Activity_Login, leaving this screen on the back stack. checkExitApp runs in both onCreate and
 * onResume, so when AndroidApp.exitApp is set this screen finishes, including when the user comes
 * back to it.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixrator.classes.ValueHolder;

public class Activity_ChooseLanguages extends Activity {
	ValueHolder vh ;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_chooselanguages);
		vh = ValueHolder.getSingletonObject();
		checkExitApp();

		Button btn_thai = (Button )findViewById(R.id.btn_thai);
		Button btn_eng = (Button )findViewById(R.id.btn_eng);
		Button btn_jan = (Button )findViewById(R.id.btn_jan);
		
		btn_thai.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				com.ixrator.classes.AndroidApp.setAppLanguage("TH");
				startActivity(new Intent(Activity_ChooseLanguages.this	,Activity_Login.class));
			}	
		});
		
		btn_eng.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				com.ixrator.classes.AndroidApp.setAppLanguage("EN");
				startActivity(new Intent(Activity_ChooseLanguages.this,Activity_Login.class));	
			}	
		});
		
		btn_jan.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				com.ixrator.classes.AndroidApp.setAppLanguage("JP");
				startActivity(new Intent(Activity_ChooseLanguages.this,Activity_Login.class));
			}	
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		checkExitApp();
		
	}
	
	/**
	 * Only finishes this screen; it does not reset AndroidApp.exitApp.
	 */
	private void checkExitApp() {
		
		if (com.ixrator.classes.AndroidApp.exitApp) {
			finish();
		}
	}

		
}
