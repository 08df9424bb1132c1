/*
 * Lists shops near a position, fetched from a SOAP search service. Each time the screen resumes,
 * it checks that GPS is on and loads once per activity instance. When Activity_Map.selectedType is
 * "Me", it first waits for a single location fix from the GPS or network provider and stores it in
 * Activity_Map's static coordinates. Otherwise it searches right away with the coordinates already
 * stored there. DataLoadTask runs the search in the background and stores the SOAP response in
 * Activity_Map.result_data. managesData then turns the JSON inside it into one list of plain shops
 * followed by member shops, which ListAdapter displays and opens on tap.
 */
package com.ixrator.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class Activity_ShopList extends Activity{
	//------Control -----
	private ListAdapter listAdapter;
	ListView listview;
	ArrayList<HashMap<String, String>> listData;
	private String TAG = "Activity_ShopList";
	ValueHolder vh = ValueHolder.getSingletonObject();
	static String LoadText;
	DataBase db;
	String Mem_Id;
	ProgressDialog dialog;
	private Soap_Webservice sp = new Soap_Webservice();
	/**
	 * Set to true by managesData once a response arrives, and never cleared, so later resumes do
	 * not search again.
	 */
	boolean isLoadFinish = false;
	/**
	 * Set only by alertMessageNoGps when the GPS provider is on and never reset, so after GPS is
	 * enabled once, the load can start on any later resume.
	 */
	boolean isGPSOpen = false;
	private LocationManager locationManager;
	/** The listener waiting for a fix, or null once none is waiting. */
	private LocationListener locationListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ranking);
	
		//-----------Get UserData ---------- 
		db = new DataBase(this);
		db.open();
		Mem_Id = db.ShowUserID();
		db.close();
		
		listview = (ListView) findViewById(R.id.listView1);
		isLoadFinish = false;
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);

		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				Intent intent = new Intent(Activity_ShopList.this,Activity_Home.class);
			    // CLEAR_TOP finishes any activities above an existing Activity_Home in this task
			    // instead of stacking a second copy on top.
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);
			}
		});
		
		btn_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The map button sets no statics here, so Activity_Map opens with whatever
				// SearchModeShow and selectedType were last assigned elsewhere.
				Intent intent = new Intent(Activity_ShopList.this, Activity_Map.class);
				startActivity(intent);
			}
		});

		img_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The GPS check runs on every resume. If the user goes to settings and comes back, this
		// runs again and can then set isGPSOpen and start the load.
		alertMessageNoGps();

		  // A load starts only before the first response and only after GPS was seen enabled. A
		  // failed network call leaves isLoadFinish false, so the next resume tries again.
		  if(isLoadFinish==false && isGPSOpen ==true)
			{
		  	   if(Activity_Map.selectedType.equals("Me"))
			   {
				 LoadText = "Check My Location...";
				 dialog = new ProgressDialog(this);
		   		 dialog.setMessage(LoadText);
		   		 dialog.show();
			   
			   	 // The listener is kept in a field so onPause can unregister it if the screen
			   	 // leaves before a fix arrives.
			   	 locationListener = new LocationListener() {
					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					@Override
					public void onLocationChanged(Location location) {
						
						// These static coordinates are what DataLoadTask reads, so they must be
						// written before the task is started below.
						Activity_Map.Lat_Me = location.getLatitude();
						Activity_Map.Lon_Me = location.getLongitude();
						
						Activity_ShopList.this.LoadText = "Loading...";
						dialog.setMessage(LoadText);
						// Unregistering after the first fix gives exactly one search per wait.
						// Clearing the field tells onPause there is nothing left to remove.
						locationManager.removeUpdates(this);
						locationListener = null;
				            // set action when loc found
						new DataLoadTask().execute();

					}
				};
		
				// The same listener is registered with both providers, asking for updates at most
				// every 1000 ms with no minimum distance. Whichever provider reports first
				// triggers the search and removes both.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
		
				locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
			  }
		   else
		   {
			   // In any mode other than "Me", the search uses the coordinates already in
			   // Activity_Map, such as a point chosen on the map, without waiting for a fix.
			   LoadText = "Loading...";
			   dialog = new ProgressDialog(this);
	   		dialog.setMessage(LoadText);
	   		dialog.show();
			   new DataLoadTask().execute();
		   }
		}
		
			
		}
		
		@Override
		protected void onPause()
		{
			// A wait for a fix stops here with its dialog; onResume starts both again.
			if(locationListener != null)
			{
				locationManager.removeUpdates(locationListener);
				locationListener = null;
				// The dialog was created in the same onResume branch that set the listener, so it
				// exists whenever the listener is non-null.
				dialog.dismiss();
			}
			super.onPause();
		}
		
	   /**
	    * Runs the shop search off the main thread. The response goes into
	    * Activity_Map.result_data; the returned string is empty, or null when the call failed.
	    */
	   class DataLoadTask extends AsyncTask<String, String, String> 
	   {
		 protected String doInBackground(String... arg0) 
		 {
			String result="";
			try {	
					// The coordinates are sent as decimal strings, for example 13.75 becomes
					// "13.75". The category filters come from Activity_Map's statics.
					Activity_Map.result_data = 	sp.ShopSeach(String.valueOf(Activity_Map.Lat_Me), String.valueOf(Activity_Map.Lon_Me), Mem_Id,Activity_Map.SubCategory,Activity_Map.SubChildCategory);

				} catch (IOException e) {
					e.printStackTrace();
					result = null;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					result = null;
				}
		   return result;
		 }  
		  @Override
		  protected void onPostExecute(String res) 
		  {
			// The dialog is dismissed before the result is checked, so it closes on both failure
			// and success.
			dialog.dismiss();
			if(res == null)
			{
				Util.displayToastFromResource(Activity_ShopList.this, Toast.LENGTH_LONG, Gravity.BOTTOM, null, AndroidApp.MSG_CANNOT_CONNECT);
				return;
			}
			managesData();
		  }
		  	 
	 }
	//-------------Data Manage---------------------
		
		private void managesData()
		{
			try 
			{
				// The flag is set before parsing, so a malformed response is treated as loaded and
				// is not fetched again on the next resume.
				isLoadFinish = true;
				Log.i("result_data...",String.valueOf(Activity_Map.result_data));
				// The service returns its JSON as the text of the SOAP "return" property.
				String DataResult = Activity_Map.result_data.getProperty("return").toString(); 
				JSONObject json = new JSONObject(DataResult);
		
				
				// Each section counts only when its "Return" field is exactly "True". Any other
				// value, such as "False" or "true", skips that section's array.
				String ShopReturn = json.getJSONObject("shop_return").getString("Return");
			    String ShopMemReturn = json.getJSONObject("shop_member_return").getString("Return");
			    
				listData = new ArrayList<HashMap<String, String>>();

				if(ShopReturn.equals("True"))
				{
					
					JSONArray jshop = json.getJSONArray("shop"); 
					
					Log.i("jshop",String.valueOf(jshop));
					for (int i = 0; i < jshop.length(); i++) 
					{	
						HashMap<String, String> map_shop = new HashMap<String, String>();
					
						
					    JSONObject c = jshop.getJSONObject(i);
						
					    map_shop.put("Shop_ID", 	c.getString("Shop_ID"));
						map_shop.put("Shop_Name", 	c.getString("Shop_Name"));
						map_shop.put("Shop_Rate", 		c.getString("Shop_Rate"));
						map_shop.put("Shop_Lat", 		c.getString("Shop_Lat"));
						map_shop.put("Shop_Long", 			c.getString("Shop_Long"));
						map_shop.put("SubCat_Img", 			c.getString("SubCat_Img"));
						map_shop.put("Shop_Distance", 			c.getString("Shop_Distance"));
						map_shop.put("Type", "Shop");
						
						// An empty Shop_Logo_Android is stored as an empty Shop_Logo, and
						// ListAdapter passes that value to the image loader like any other.
						if(!c.getString("Shop_Logo_Android").equals(""))
						{
							Log.i("Shop_Logo_Android",c.getString("Shop_Logo_Android"));
							map_shop.put("Shop_Logo",c.getString("Shop_Logo_Android"));
						}
						else
						{
							map_shop.put("Shop_Logo", "");
						}
					

						listData.add(map_shop);
					}
					
			
				}
				
			    if(ShopMemReturn.equals("True"))
				{
					
					JSONArray jmshop = json.getJSONArray("shop_member");
					Log.i("shop_member",String.valueOf(jmshop));
					for (int i = 0; i < jmshop.length(); i++) 
					{	
						HashMap<String, String> map_shop = new HashMap<String, String>();
						
					    JSONObject c = jmshop.getJSONObject(i);
						
					    // Member records use ShopMem_ fields and Icon_Img. They are copied under
					    // the same keys as plain shops, so the adapter reads every row the same
					    // way and tells them apart only by "Type".
					    map_shop.put("Shop_ID", 	c.getString("ShopMem_ID"));
						map_shop.put("Shop_Name", 	c.getString("ShopMem_Name"));
						map_shop.put("Shop_Rate", 		c.getString("Shop_Rate"));
						map_shop.put("Shop_Lat", 		c.getString("ShopMem_Lat"));
						map_shop.put("Shop_Long", 			c.getString("ShopMem_Lon"));
						map_shop.put("SubCat_Img", 			c.getString("Icon_Img"));
						map_shop.put("Shop_Distance",		c.getString("Shop_Distance"));
						map_shop.put("Type", "ShopMember");
						map_shop.put("Shop_Logo", "");
						
						listData.add(map_shop);
					}
				}
			
				// Plain shops always come first. With 2 shops and 3 members, rows 0–1 are shops
				// and rows 2–4 are members. If a JSONException occurs anywhere above, this is
				// skipped and the previous adapter stays in place.
				listAdapter = new ListAdapter(this, listData);
				listview.setAdapter(listAdapter);
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	
		
		 private void loadLocation()
		 {
			

		 }
		private void alertMessageNoGps() {
			// When GPS is off, a non-cancelable dialog offers location settings or cancel.
			// isGPSOpen stays false, so no load starts on this resume.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(AndroidApp.txt_enabal_location)
						.setCancelable(false)
						.setPositiveButton(AndroidApp.txt_setting,
								new DialogInterface.OnClickListener() {
									public void onClick(
											@SuppressWarnings("unused") final DialogInterface dialog,
											@SuppressWarnings("unused") final int id) {
										startActivity(new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS));
									}
								})
						.setNegativeButton(AndroidApp.txt_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											@SuppressWarnings("unused") final int id) {
										dialog.cancel();
									}
								});
				final AlertDialog alert = builder.create();
				alert.show();
				
			}
			else{
				isGPSOpen = true;
			}
	    }
			
		
		
		// ------Adapter -----------------
	public class ListAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			ViewHolder holder;
			 private ImageLoader imageLoader;
			ArrayList<HashMap<String, String>> listData;
		
			Activity activity; 
			/**
			 * The inflater and image loader come from the outer activity's context, while the
			 * passed activity is used for starting detail screens and for DisplayImage.
			 */
			public ListAdapter(Activity activity,ArrayList<HashMap<String, String>> listData) {
				this.activity = activity;
				this.listData = listData;
				mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				imageLoader = new ImageLoader(getApplicationContext());
				
			}

		
		    public int getCount() {
				return listData.size();
				
			}

			public Object getItem(int position) {
				return listData.get(position);
			}

			public long getItemId(int position) {
				return position;
			}
			
	
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled: a new view is inflated only when none is offered, and its child
			// views are cached in a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_ranking_item, null);
				holder.btn_km= (Button)convertView.findViewById(R.id.btn_km);
				holder.img_pic = (ImageView)convertView.findViewById(R.id.img_pic);
				holder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
				holder.txt_rank_point = (TextView)convertView.findViewById(R.id.txt_rank_point);
				convertView.setTag(holder);	
				
			} else {
				holder = (ViewHolder)convertView.getTag();

			}
			
			// The distance string is shown as sent with " km" appended, for example "1.25" becomes
			// "1.25 km".
			holder.btn_km.setText(listData.get(position).get("Shop_Distance")+" km");
			holder.txt_title.setText(listData.get(position).get("Shop_Name"));
			holder.txt_rank_point.setText(listData.get(position).get("Shop_Rate"));
			
			if(listData.get(position).get("Type").equals("Shop"))
			{
				// Shop rows load their logo through ImageLoader, with the URL set as the view's
				// tag. Member rows always show a fixed drawable.
				holder.img_pic.setTag(listData.get(position).get("Shop_Logo"));
				imageLoader.DisplayImage(listData.get(position).get("Shop_Logo"), activity, holder.img_pic);
			}
			else
			{
				holder.img_pic.setImageResource(R.drawable.img_shopmem);
			}
			
			
			// The click listener is replaced on every bind, so a recycled row opens the item at
			// its current position, not the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The row type chooses the detail screen. Both screens receive the id
						// under the same "Shop_ID" key, even though member ids come from
						// ShopMem_ID.
						if(listData.get(position).get("Type").equals("Shop"))
						{
							Intent intent = new Intent(activity,ShopDetail_Activity.class);
						    intent.putExtra("Shop_ID", listData.get(position).get("Shop_ID"));
							activity.startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(activity,Acitivity_Detail_Shop_Member.class);
						    intent.putExtra("Shop_ID", listData.get(position).get("Shop_ID"));
							activity.startActivity(intent);
						}
					}
				});
			
			return convertView;
		}	
		
		class ViewHolder 
		{
			Button btn_km;
			ImageView img_pic;
			TextView txt_title;
			TextView txt_rank_point;
			int id;
		}
	

	}

}
