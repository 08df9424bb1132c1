/*
 * Lets the user choose where to search and in which categories, then hands off to the shop list.
 * Choices live in static fields of Activity_Map and this class rather than in intents: tabs 2 to 4
 * set clickType and open the zone picker, tab 5 opens the category picker, and tab 1 sets the "Me"
 * mode directly. Each time the screen comes back to the foreground, onResume repaints the location
 * rows from Activity_Map.selectedType and TypeName and rebuilds the category ID strings from the
 * database. Back and Done both set Activity_Map.isUpdate to true before leaving.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.ValueHolder;

import org.ksoap2.serialization.SoapObject;

/**
 * Collects the search filters: one location mode in Activity_Map.selectedType (Me, BTS, MRT or
 * ZONE) plus the selected categories, which are written into Activity_Map's static fields.
 */
public class Activity_Map_Search extends Activity {

	Soap_Webservice sp = new Soap_Webservice();
	ValueHolder vh = ValueHolder.getSingletonObject();
	private SoapObject result_data;

	/**
	 * Static, so it outlives this instance; records which picker (BTS, MRT or ZONE) was opened
	 * last.
	 */
	static String clickType = "";

	TextView txt_search1;
	TextView txt_search2;
	TextView txt_search3;
	TextView txt_search4;
	TextView txt_search5;
	
	public  static String TypeCategory = "";
	static String TypeSubCategory = "";

	DataBase db;
	static String Lat;
	static String Lon;

	ListView listView;
	
	/**
	 * Name of the chosen station or zone, shown in the row that matches selectedType; static, so
	 * it survives between visits to this screen.
	 */
	static String TypeName = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_search);

		// Falls back to "Me" whenever no mode or no place name is set; for example selectedType
		// "BTS" with TypeName "" becomes "Me".
		if (Activity_Map.selectedType.equals("") || TypeName.equals("")) {
			Activity_Map.selectedType = "Me";
		}
		
	
		Log.i("selecTytpe", Activity_Map.selectedType);

		db = new DataBase(this);
		
		TextView title_location = (TextView)findViewById(R.id.title_location);
		TextView title_zone = (TextView)findViewById(R.id.title_zone);
		TextView title_cat = (TextView)findViewById(R.id.title_cat);
		
		title_location.setText(AndroidApp.txt_location_search);
		title_zone.setText(AndroidApp.txt_zone);
		title_cat.setText(AndroidApp.txt_Categoty);
		

		RelativeLayout tab1 = (RelativeLayout) findViewById(R.id.tab1);
		RelativeLayout tab2 = (RelativeLayout) findViewById(R.id.tab2);
		RelativeLayout tab3 = (RelativeLayout) findViewById(R.id.tab3);
		RelativeLayout tab4 = (RelativeLayout) findViewById(R.id.tab4);
		RelativeLayout tab5 = (RelativeLayout) findViewById(R.id.tab5);

		txt_search1 = (TextView) findViewById(R.id.txt_search1);
		txt_search2 = (TextView) findViewById(R.id.txt_search2);
		txt_search3 = (TextView) findViewById(R.id.txt_search3);
		txt_search4 = (TextView) findViewById(R.id.txt_search4);
		txt_search5 = (TextView) findViewById(R.id.txt_search5);
		
		final EditText editText1 = (EditText)findViewById(R.id.editText1);
		
		ImageView img_search = (ImageView)findViewById(R.id.img_search);
		
		img_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				   Intent nextScreen = new Intent(Activity_Map_Search.this, Activity_Map_SearchWord.class);
				   // Free-text search goes to a separate screen, with the typed word carried as
				   // the "Word" extra.
				   nextScreen.putExtra("Word",editText1.getText().toString());
				   
				   startActivity(nextScreen);
				
			}
		});

		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		Button btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setText(AndroidApp.txt_Done);

		img_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Activity_Map.isUpdate = true;
				finish();
			}
		});

		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Done opens the shop list without finishing this screen, so Back from the list
				// returns here.
				Activity_Map.isUpdate = true;
				Intent nextScreen = new Intent(Activity_Map_Search.this,
						Activity_ShopList.class);
				startActivity(nextScreen);
			}
		});

		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only this mode takes effect without a picker; the other three location rows are
				// cleared so just one shows a value.
				Activity_Map.selectedType = "Me";
				txt_search1.setText(AndroidApp.txt_mylocation);
				txt_search2.setText("");
				txt_search3.setText("");
				txt_search4.setText("");

			}
		});

		tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// Same picker as MRT and ZONE; clickType is set first so the requested mode is
				// recorded before the picker opens.
				clickType = "BTS";
				Intent nextScreen = new Intent(Activity_Map_Search.this,	Activity_Map_Select_Zone.class);
				startActivityForResult(nextScreen, 0);

			}
		});

		tab3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				clickType = "MRT";
				Intent nextScreen = new Intent(Activity_Map_Search.this,Activity_Map_Select_Zone.class);
				startActivityForResult(nextScreen, 0);
			}
		});

		tab4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

	
				clickType = "ZONE";
				Intent nextScreen = new Intent(Activity_Map_Search.this, Activity_Map_Select_Zone.class);
				startActivityForResult(nextScreen, 0);

			}
		});

		tab5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent nextScreen = new Intent(Activity_Map_Search.this, Activity_Map_Select_Catagory.class);
				startActivityForResult(nextScreen, 0);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

	
		// Repainted on every resume, including after a picker closes; each of the four modes fills
		// its own row and blanks the others, and any other value leaves the rows as they were.
		if (Activity_Map.selectedType.equals("Me")) {

			txt_search1.setText(AndroidApp.txt_mylocation);

			txt_search2.setText("");
			txt_search3.setText("");
			txt_search4.setText("");

		}

		if (Activity_Map.selectedType.equals("BTS")) {
			
			txt_search1.setText("");
			txt_search2.setText(TypeName);
			txt_search3.setText("");
			txt_search4.setText("");
			
	

		} else if (Activity_Map.selectedType.equals("MRT")) {
			
			txt_search1.setText("");
			txt_search2.setText("");
			txt_search3.setText(TypeName);
			txt_search4.setText("");

		}
		else if (Activity_Map.selectedType.equals("ZONE")) {
			
			txt_search1.setText("");
			txt_search2.setText("");
			txt_search3.setText("");
			txt_search4.setText(TypeName);

		}
		
		String SubCategoryID = "";
		String SubCategoryTxt = "";

		String SubChildCategoryID = "";
		String SubChildCategoryTxt = "";

		// Join the selected sub categories and child categories for the search request
		db.open();
		Cursor c1 = db.ShowSubCategotyForSend();
		// Category state changes only when at least one sub category row exists; with none,
		// Activity_Map.SubCategory, SubChildCategory and txt_search5 keep their earlier values.
		if (c1.getCount() > 0) {
			int count = 0;
			if (c1.moveToFirst()) {
				do {

					// IDs are joined with ':' and names with ','; for rows 3/Food and 7/Cafe this
					// gives "3:7" and "Food,Cafe".
					if (count == 0) {
						Log.i("SubCat_Name", c1.getString(c1.getColumnIndex("SubCat_Name")));
						SubCategoryID = c1.getString(c1.getColumnIndex("SubCat_ID"));
						SubCategoryTxt = c1.getString(c1.getColumnIndex("SubCat_Name"));
					} else {
						Log.i("SubCat_Name", c1.getString(c1.getColumnIndex("SubCat_Name")));
						SubCategoryID += ":"+ c1.getString(c1.getColumnIndex("SubCat_ID"));
						SubCategoryTxt += ","+ c1.getString(c1.getColumnIndex("SubCat_Name"));
					}

					count++;

				} while (c1.moveToNext());
			}

			Cursor c2 = db.ShowSubChildCategotyForSend();
			if (c2.getCount() > 0) {

				if (c2.moveToFirst()) {
					do {

						// This loop runs only after the sub category loop read at least one row,
						// so count is above zero and the else branch always runs: the first child
						// ID gets no ':' because SubChildCategoryID is still empty, while every
						// name gets a leading ','. With child 12/Thai after the example above,
						// SubChildCategory is "12" and txt_search5 reads "Food,Cafe,Thai".
						if (count == 0) {
							SubChildCategoryID = c2.getString(c2.getColumnIndex("Child_ID"));
							SubChildCategoryTxt = c2.getString(c2.getColumnIndex("Child_Name"));
						} else {
							SubChildCategoryID += (SubChildCategoryID.equals("") ? "" : ":")+ c2.getString(c2.getColumnIndex("Child_ID"));
							SubChildCategoryTxt += ","+ c2.getString(c2.getColumnIndex("Child_Name"));
						}

						count++;

					} while (c2.moveToNext());
				}

			}

		

			// The two ID lists are stored separately in Activity_Map, while the names are shown as
			// one joined string.
			Activity_Map.SubCategory = SubCategoryID;
			Activity_Map.SubChildCategory = SubChildCategoryID;
			
			txt_search5.setText(SubCategoryTxt + SubChildCategoryTxt);

			
		}
		
		Log.i("Lat_Me", String.valueOf(Activity_Map.Lat_Me));
		Log.i("Lon_Me", String.valueOf(Activity_Map.Lon_Me));

	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
