/*
 * Lets a member register a shop at the coordinates passed in by the launching intent, then shows
 * it as a marker on the map. onCreate reads Mem_Id through DataBase and the Lat_Me/Lon_Me extras,
 * labels the buttons from AndroidApp text fields, starts LoadCatagoryAsyn to fill the category
 * spinner, and centres the map. Choosing a spinner item sets selectedCategory, and the add button
 * runs AddShopAsyn, which sends the member id, typed name, category value and coordinates to the
 * service. On a "True" reply, pressing OK drops a marker and maps its id to ShopMem_ID, which
 * onInfoWindowClick passes on to the shop member detail screen. Both tasks share the one dialog
 * field, and they pass results through fields rather than return values.
 */
package com.ixrator.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Registers itself as the map's info-window listener in onCreate, so marker taps come back to
 * onInfoWindowClick below.
 */
public class Activity_AddShop extends  FragmentActivity implements GoogleMap.OnInfoWindowClickListener{
	private Soap_Webservice sp = new Soap_Webservice();
	/**
	 * Written by LoadCatagoryAsyn on the background thread and read in its onPostExecute; it stays
	 * null if the service call throws.
	 */
	private SoapObject result_data;
	/**
	 * Holds whichever progress dialog was shown last; each task's onPostExecute dismisses the
	 * current one.
	 */
	ProgressDialog dialog;
	private String DataResult;
	/**
	 * Backs the spinner adapter, so spinner positions index this array; it is null until the
	 * category load finishes.
	 */
	private CategoryData[] categories;
	DataBase db; 
	String Mem_Id;
	String reMsg ="";
	EditText edt_shopName;
	Spinner sp_category;
	/**
	 * Null until the spinner reports a selection; AddShopAsyn and the OK handler dereference it.
	 */
	private CategoryData selectedCategory = null;
	ValueHolder vh = ValueHolder.getSingletonObject();
	
	/**
	 * Both coordinates stay as strings: they are sent to the service unparsed and are parsed with
	 * Double.parseDouble only for the map.
	 */
	String chk_Lat;
	String chk_Lon;
	
	GoogleMap Gmap ; 
	/**
	 * Shop id from the last successful add, copied into mapInfo when its marker is created.
	 */
	String ShopMem_ID = "";
	/**
	 * Marker id to shop id, filled only for markers added on this screen.
	 */
	HashMap<String, String> mapInfo;
	String Lang ;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_add_shop);	
		
		Lang = com.ixrator.classes.AndroidApp.AppLanguage;
		
		mapInfo = new HashMap<String, String>();
		db = new DataBase(Activity_AddShop.this);
		db.open();
		Mem_Id = db.ShowUserID();		
		db.close();
		Log.i("Mem_Id",Mem_Id);
	
	    // The launching intent must carry Lat_Me and Lon_Me, or the parse below fails.
	    Bundle bundle =getIntent().getExtras();
		chk_Lat = bundle.getString("Lat_Me");
		chk_Lon = bundle.getString("Lon_Me");
		
		sp_category = (Spinner) findViewById(R.id.sp_category);
		edt_shopName = (EditText) findViewById(R.id.edt_shopName);
		
		Button btn_shop_name = (Button) findViewById(R.id.btn_shop_name);
		btn_shop_name.setText(com.ixrator.classes.AndroidApp.txt_ShopName);
		
		Button btn_cat = (Button) findViewById(R.id.btn_cat);
		btn_cat.setText(com.ixrator.classes.AndroidApp.txt_Categoty);
		
		Button btn_Add_shop = (Button) findViewById(R.id.btn_Add_shop);
		
		Button btn_map  = (Button) findViewById(R.id.btn_map);
		
		Button btn_menu  = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(com.ixrator.classes.AndroidApp.txt_Menu);	
		
		btn_map.setText(com.ixrator.classes.AndroidApp.txt_Map);	
		
		btn_Add_shop.setText(com.ixrator.classes.AndroidApp.txt_Add_Shop);	
		
		btn_menu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				Intent intent = new Intent(Activity_AddShop.this,Activity_Home.class);
				startActivity(intent);
			}
		});
		btn_map.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				// Passes the search mode and type to Activity_Map through its static fields, not
				// through intent extras.
				Activity_Map.SearchModeShow = "Map";
				Activity_Map.selectedType = "Me";  
				Intent intent = new Intent(Activity_AddShop.this,Activity_Map.class);
				startActivity(intent);
			}
		});
		
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_Add_shop.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				// The task's onPostExecute dismisses this dialog.
				dialog = ProgressDialog.show(Activity_AddShop.this, "","Please wait...", true);
				new AddShopAsyn().execute();
			}
		});
		
		sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
					// Positions index categories, the same array the adapter is built from, so the
					// two stay in step.
					selectedCategory = categories[position];

				 
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			
			}
		});
		
		// A second dialog for the category load; LoadCatagoryAsyn.onPostExecute dismisses it.
		dialog = ProgressDialog.show(Activity_AddShop.this, "","Please wait...", true);
		new LoadCatagoryAsyn().execute();
		
		SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_canvas);
	 	Gmap = mySupportMapFragment.getMap();
	 	
	 	Gmap.setOnInfoWindowClickListener(this);
		// Throws NumberFormatException for non-numeric text and NullPointerException for a missing
		// extra; zoom level 13 is applied on the next line.
		Double shopLat = Double.parseDouble(chk_Lat);  
		Double  shopLon = Double.parseDouble(chk_Lon); 
		
		Gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(shopLat ,shopLon),13));

	}
	
	/**
	 * Pairs a shown name with the id sent to the service; toString returns TextData so
	 * ArrayAdapter shows the name.
	 */
	class CategoryData {
		String TextData;
		String valueData;

		public CategoryData(String TextData, String valueData) {
			this.TextData = TextData;
			this.valueData = valueData;
		}
		public String getTextData() {
			return TextData;
		}
		public String getValueData() {
			return valueData;
		}
		@Override
		public String toString() {
			return TextData;
		}
	}	
	
	class LoadCatagoryAsyn extends AsyncTask<String, String, String> {
		protected void onPreExecute(){  
					 		
		}
		@Override  
		protected String doInBackground(String... param) {  
			String Result ="";
			try {	
				// Any exception is swallowed and leaves result_data unchanged.
				result_data = sp.AllShopSubCategory();
				
				Log.i("result_data", String.valueOf(result_data));
							
				
				
			} 
			catch (Exception e){
				
				  
			}
		// Always empty; onPostExecute works from result_data instead.
		return Result;
	 }
	 protected void onPostExecute(String Result){
		 List<CategoryData> data =  new ArrayList<CategoryData>();
		 
		 // Expects the "return" property to hold a JSON array of objects that each have Cat_Name
		 // and Cat_ID. A failed call leaves result_data null and the spinner empty.
		 if (result_data == null) {
				Util.displayToastFromResource(Activity_AddShop.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
		 } else if (result_data.getPropertyCount()>0){
				// This local DataResult shadows the field of the same name.
				String DataResult = result_data.getProperty("return").toString();
				
				try {
					JSONArray jarr = new JSONArray(DataResult);

					// One entry per complete JSON object, in server order.
					for (int i = 0; i < jarr.length(); i++) {
						
						JSONObject c = jarr
								.getJSONObject(i);
						// A missing key throws JSONException, which ends the loop but keeps the
						// entries parsed before it.
						data.add(new CategoryData(c.getString("Cat_Name"),c.getString("Cat_ID")));
				
					}
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// An empty list gives a zero-length array, so the spinner has no items and
			// selectedCategory stays null.
			categories = data.toArray(new CategoryData[data.size()]);
	
			
			
			ArrayAdapter<CategoryData> categoryAdapter = new ArrayAdapter<CategoryData>(Activity_AddShop.this,
						android.R.layout.simple_spinner_item, categories);
				categoryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_category.setAdapter(categoryAdapter);
			
			dialog.dismiss();
		 }
       }	

    /**
     * Runs the add-shop call and hands Return, Message and ShopMem_ID to onPostExecute and the
     * fields.
     */
    class AddShopAsyn extends AsyncTask<String, String, String> {
			protected void onPreExecute(){  
						 
			}
			@Override  
			protected String doInBackground(String... Param) {  
				String Result ="";
				try {
					SoapObject result = sp.AddShop(Mem_Id,edt_shopName.getText().toString(), 	selectedCategory.valueData.toString(),chk_Lat,chk_Lon);

					// Property 0 is a JSON object string, e.g.
					// {"Return":"True","Message":"...","ShopMem_ID":"..."}.
					DataResult = result.getProperty(0).toString();
					Log.i("DataResult AddShop", DataResult);
					JSONObject c = new JSONObject(DataResult);
					
					// Read first, so if Message or ShopMem_ID is missing, Result is still "True"
					// while reMsg and ShopMem_ID keep their earlier values.
					Result = c.getString("Return");
					reMsg = c.getString("Message");
					ShopMem_ID = c.getString("ShopMem_ID");
					Log.i("Return", Result);
					

				} catch (Exception e) {
					
				}
				// Stays "" when the call, the parse or the selectedCategory lookup throws.
				return Result;
			}
			@Override
			protected void onPostExecute(String Result) {	
				dialog.dismiss();
				
				// Only the exact string "True" shows the dialog; "False", "" and any other reply
				// show nothing.
				if (Result.equals("True")){
					
					AlertDialog.Builder dDialog = new AlertDialog.Builder(Activity_AddShop.this);

					 dDialog.setTitle("Message");
					 dDialog.setMessage(reMsg);				
					 dDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						
						
						
						// The marker goes at the submitted coordinates, the same point the camera
						// was centred on in onCreate.
						Double shopLat = Double.parseDouble(chk_Lat);  
						Double  shopLon = Double.parseDouble(chk_Lon); 
						 
						 // The title and snippet are read when OK is pressed, so edits made after
						 // submitting change the marker's label.
						 Marker newMarker = Gmap.addMarker(new MarkerOptions()
						  .position(new LatLng(shopLat ,shopLon))
						  .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE))
						  .title(edt_shopName.getText().toString())
						  .snippet(selectedCategory.TextData.toString()));

						// Marker ids key the map, because the info-window callback gets only the
						// Marker.
						mapInfo.put(newMarker.getId(),ShopMem_ID);
						
						Gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(shopLat ,shopLon),13));
						
						
						}
					});
					dDialog.show();
					
				}
				
				
			}
		}
    

	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.i("click",marker.getTitle());
		
		Intent intent = new Intent(this,Acitivity_Detail_Shop_Member.class);	
		intent.putExtra("Shop_ID", mapInfo.get(marker.getId()));	 
		startActivity(intent);
		
	
		
		
	}
	
	
	


	    
}
