/*
 * Lets the member switch the app language among three codes, each bound to a tab. A tap drops the
 * category table, stores the code locally, reloads the app texts through AndroidApp.setAppLanguage
 * and relabels the two buttons. Then saveLanguageAsyn reports the code to the server and closes
 * the screen. The database is opened in onResume and closed in onStop, so it is open whenever the
 * tabs can be tapped.
 */
package com.ixrator.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;

public class Activity_Setting_Languages extends BaseActivity {

	ProgressDialog dialog;
	DataBase db;
	Button btn_map, btn_menu;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_languages);
		
		db = new DataBase(this);

		RelativeLayout tab1 = (RelativeLayout) findViewById(R.id.tab1);
		RelativeLayout tab2 = (RelativeLayout) findViewById(R.id.tab2);
		RelativeLayout tab3 = (RelativeLayout) findViewById(R.id.tab3);

		// textview select languages
		TextView Languages = (TextView) findViewById(R.id.txt_languages);
		Languages.setText(AndroidApp.txt_languages);
		
		btn_map = (Button) findViewById(R.id.btn_map);
		btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);

		// ////////Menu///////////
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Setting_Languages.this, Activity_Home.class);
				// With CLEAR_TOP, an Activity_Home already in the task is brought forward and the
				// activities above it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// ////////Map///////////
		btn_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Activity_Map reads these static fields, so they are set before the activity
				// starts.
				Activity_Map.SearchModeShow = "Map";
				Activity_Map.selectedType = "Me";
				Intent intent = new Intent(Activity_Setting_Languages.this, Activity_Map.class);
				startActivity(intent);

			}
		});

		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);

		img_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category table is dropped before the language changes; tab2 and tab3 repeat
				// these steps with "EN" and "JP".
				DropTableCatShop();

				db.UpdateLng("TH");
				// The language is read back from the database instead of passing "TH" directly, so
				// the texts follow what was actually stored.
				AndroidApp.setAppLanguage(db.ShowLanguages());

				btn_menu.setText(AndroidApp.txt_Menu);
				btn_map.setText(AndroidApp.txt_Map);

				new saveLanguageAsyn().execute("TH");
			}
		});

		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DropTableCatShop();

				db.UpdateLng("EN");
				AndroidApp.setAppLanguage(db.ShowLanguages());
				btn_menu.setText(AndroidApp.txt_Menu);
				btn_map.setText(AndroidApp.txt_Map);
				new saveLanguageAsyn().execute("EN");
			}
		});

		tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DropTableCatShop();

				db.UpdateLng("JP");
				AndroidApp.setAppLanguage(db.ShowLanguages());
				btn_menu.setText(AndroidApp.txt_Menu);
				btn_map.setText(AndroidApp.txt_Map);
				new saveLanguageAsyn().execute("JP");
			}
		});

	}

	private void DropTableCatShop() {
		db.droptable_Cat();
	}

	@Override
	protected void onStop() {
		super.onStop();
		db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		db.open();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Posts the chosen code for AndroidApp.userID through the inherited sp client. Errors are
	 * swallowed and the returned string is always empty, so the screen closes whether or not the
	 * server got the change, while the local setting already stands.
	 */
	class saveLanguageAsyn extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Activity_Setting_Languages.this, "", "Please wait...", true);

		}

		@Override
		protected String doInBackground(String... params) {

			String Result = "";

			try {
				String language = params[0];
				String DataResult;
				DataResult = sp.MemberLang(AndroidApp.userID, language).getProperty(0).toString();
				Log.i("DataResult", DataResult);
			} catch (Exception e) {

			}

			return Result;

		}

		@Override
		protected void onPostExecute(String Result) {

			// The screen closes after every request, successful or not, returning to the previous
			// activity.
			dialog.dismiss();
			finish();

		}

	}

}
