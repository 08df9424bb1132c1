/*
 * Lists nearby shops ranked by the server. A loading dialog is shown first. Each resume checks
 * whether GPS is enabled, either prompting for location settings or registering one listener on
 * both the GPS and network providers. The first fix stores the coordinates, unregisters the
 * listener and starts DataLoadShopRankTask. That task fetches the ranking for those coordinates,
 * parses the JSON array into listData and binds it to ListAdapter. Each row shows distance,
 * rating, name and logo, and opens ShopDetail_Activity for its Shop_ID.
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
import android.view.View.OnClickListener;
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
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class Activity_Ranking extends Activity {
	ValueHolder vh = ValueHolder.getSingletonObject();
	DataBase db;
	ProgressDialog dialog;
	private Soap_Webservice sp = new Soap_Webservice();
	private String TAG = "Activity_Ranking";
	/**
	 * Rebuilt by each load. Until the first successful call it is null, which onPostExecute treats
	 * as a failed load.
	 */
	ArrayList<HashMap<String, String>> listData;
	ListView listview;
	private ListAdapter listAdapter;
	SoapObject result_data;
	/**
	 * Written by the first location fix before the task reads them. Being static, they are shared
	 * by every instance of this activity.
	 */
	static Double Lat_Me, Lon_Me;
	private LocationManager locationManager;
	private LocationListener locationListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ranking);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		db = new DataBase(this);
		// This dialog stays up until DataLoadShopRankTask reaches onPostExecute, which needs a
		// location fix first, or until Cancel in the GPS alert.
		dialog = ProgressDialog.show(this, "", "Loading...", true);
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		btn_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Ranking.this,Activity_Home.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		btn_map.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Activity_Map.SearchModeShow = "Map";
				Activity_Map.selectedType = "Me";
				Intent intent = new Intent(Activity_Ranking.this,Activity_Map.class);
				startActivity(intent);
			}
		});
		img_back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		listview = (ListView)  findViewById(R.id.listView1);
	}
	/**
	 * Only ever set to true, so once GPS has been seen enabled, every later resume registers for a
	 * fix.
	 */
	boolean isGPSOpen = false;
	@Override
	protected void onResume() {
		super.onResume();
		// The settings prompt appears on every resume while GPS is off. Returning from the
		// settings screen triggers onResume, which checks again.
		buildAlertMessageNoGps();
		if(isGPSOpen) {
			updateLocation();
		}
	}
	// Loads the ranking once the first location fix arrives from either provider
	private void updateLocation() {
		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {	
				Lat_Me = location.getLatitude();
				Lon_Me = location.getLongitude();
				// Removing the listener here stops both providers, since the same listener is
				// registered with each. As a result there is one load per registration, and each
				// resume that registers causes one reload.
				locationManager.removeUpdates(this);
				new DataLoadShopRankTask().execute();
			}
			public void onStatusChanged(String provider, int status, Bundle extras) { }
			public void onProviderEnabled(String provider) { }
			public void onProviderDisabled(String provider) { }
		  };		 
		 // A zero time and distance interval asks for fixes as soon as possible. Whichever
		 // provider answers first triggers the load.
		 locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0.0f, locationListener);
		 locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, locationListener);
	}
	private void buildAlertMessageNoGps() {
		if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(AndroidApp.txt_enabal_location)
			.setCancelable(false)
			.setPositiveButton(AndroidApp.txt_setting, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}})
			.setNegativeButton(AndroidApp.txt_cancel, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.cancel();
									// Without GPS nothing loads, so the loading dialog ends here too
									Activity_Ranking.this.dialog.dismiss();
								}});
			final AlertDialog alert = builder.create();
			alert.show();
		}else {
			isGPSOpen = true;
		}
	}
	@Override
	protected void onPause() {
		// Stops waiting for a fix; onResume registers again.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onPause();
	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	class DataLoadShopRankTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String...params) {
			String result = "";
			try {
				// String.valueOf turns the coordinates into plain decimal text for the service.
				// The first property of the reply holds the JSON array as a string.
				result_data = sp.ShopRank(String.valueOf(Lat_Me), String.valueOf(Lon_Me));	
				String DataResult = result_data.getProperty(0).toString();
				Log.i(TAG, DataResult);
				// Created only after ShopRank returns. A failure on a later load therefore keeps
				// the previous list.
				listData = new ArrayList<HashMap<String, String>>();
				JSONArray jarr = new JSONArray(DataResult);
				// Every element needs all five keys. A missing key throws JSONException, which
				// ends the loop and keeps the rows already added.
				for(int i = 0 ; i < jarr.length() ; i++) {
					 HashMap<String, String> map = new HashMap<String, String>();
					 JSONObject c = jarr.getJSONObject(i);
					 map.put("Shop_ID", c.getString("Shop_ID"));
					 map.put("Shop_Name", c.getString("Shop_Name"));
					 map.put("Shop_Rate", c.getString("Shop_Rate"));
					 map.put("Shop_Logo", c.getString("Shop_Logo"));
					 map.put("Shop_Distance", c.getString("Shop_Distance"));
					 listData.add(map);
				}
			}catch (IOException e) {
				e.printStackTrace();
			}catch (XmlPullParserException e) {
				e.printStackTrace();
			}catch (JSONException ex) {
				ex.printStackTrace();
			}
			// Always the empty string. The outcome is passed through listData instead.
			return result;
		}
		@Override
		protected void onPostExecute(String res) {
			try {
				dialog.dismiss();
				// A failed first load leaves no list to show
				if (listData == null) {
					Util.displayToastFromResource(Activity_Ranking.this, Toast.LENGTH_LONG, Gravity.BOTTOM, null, AndroidApp.MSG_CANNOT_CONNECT);
					return;
				}
				listAdapter = new ListAdapter(Activity_Ranking.this,listData);
				listview.setAdapter(listAdapter);
				
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Binds each map in listData to one row and keeps the row's views in a ViewHolder stored as
	 * the view's tag, so recycled rows skip the findViewById lookups.
	 */
	public class ListAdapter extends BaseAdapter {
		ViewHolder holder;
		Activity activity;
		ArrayList<HashMap<String, String>> listData;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		public ListAdapter(Activity activity, ArrayList<HashMap<String, String>> listData) {
			this.activity = activity;
			this.listData = listData;
			// Calls the enclosing activity's getSystemService, since this is an inner class.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader=new ImageLoader(getApplicationContext()); 
		}
		@Override
		public int getCount() {
			return listData.size();
		}
		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A null convertView means no recycled row is available, so one is inflated and its
			// holder attached. Otherwise the attached holder is reused.
			if(convertView==null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_ranking_item, null);
				holder.btn_km = (Button) convertView.findViewById(R.id.btn_km);
				holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_rank_point = (TextView) convertView.findViewById(R.id.txt_rank_point);
				convertView.setTag(holder);
			}else {
				holder =(ViewHolder)convertView.getTag();
			}
			// The listener is set again on every bind so that a recycled row opens the shop at its
			// current position rather than the one it showed before.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(activity,ShopDetail_Activity.class);
					intent.putExtra("Shop_ID", listData.get(position).get("Shop_ID"));
					activity.startActivity(intent);
				}
			});
			// The distance string gets a space and the unit label. For example, "1.5" becomes "1.5
			// " followed by txt_kilomate.
			holder.btn_km.setText(listData.get(position).get("Shop_Distance")+" "+AndroidApp.txt_kilomate);
			holder.txt_rank_point.setText(listData.get(position).get("Shop_Rate"));
			holder.txt_title.setText(listData.get(position).get("Shop_Name"));
			// The logo URL is placed on the image view as its tag before DisplayImage runs for
			// that same URL.
			holder.img_pic.setTag(listData.get(position).get("Shop_Logo"));
			imageLoader.DisplayImage(listData.get(position).get("Shop_Logo"),activity,holder.img_pic);
			return convertView;
		}
		class ViewHolder {
			Button btn_km;
			ImageView img_pic;
			TextView  txt_title,txt_rank_point;
			int id;
		}
	}
}
