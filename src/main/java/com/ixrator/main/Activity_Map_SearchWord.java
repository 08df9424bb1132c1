/*
 * Runs a free-text shop search around the device and lists the matches. onCreate takes the search
 * word from the "Word" extra, shows a progress dialog and registers one listener with both GPS and
 * network providers. The first fix stores the position and starts DataLoadShopRankTask, which
 * calls the ShopTextSearch web service off the UI thread and parses the JSON array it returns into
 * one map per shop. It then closes the dialog and binds the maps to the list through ListAdapter;
 * tapping a row opens ShopDetail_Activity for that shop's ID.
 */
package com.ixrator.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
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

public class Activity_Map_SearchWord extends Activity {

	private String TAG = "Map_SearchWord";
	ValueHolder vh = ValueHolder.getSingletonObject();
	DataBase db;
	private Soap_Webservice sp = new Soap_Webservice();
	ListView listview;
	SoapObject result_data;

	ArrayList<HashMap<String, String>> listData;
	private ListAdapter listAdapter;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Static, so the last fix is shared across instances; set before the task starts and sent to
	 * the service as text.
	 */
	static Double Lat_Me, Lon_Me;
	ProgressDialog dialog;

	String WordForSearch = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the ranking screen's layout, so the list and its row views are the ranking ones.
		setContentView(R.layout.activity_ranking);

		Bundle bundle = getIntent().getExtras();
		WordForSearch = bundle.getString("Word");
		
		db = new DataBase(this);
		// Back cancels the dialog, so the screen can be left before a location fix arrives;
		// otherwise it stays until onPostExecute.
		dialog = ProgressDialog.show(this, "", "Loading...", true, true);

	

		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		
		btn_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent nextScreen = new Intent(Activity_Map_SearchWord.this,
						Activity_Home.class);
				// CLEAR_TOP returns to an existing home screen in this task by finishing the
				// screens above it, instead of stacking a new copy on top.
				nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nextScreen);
			}
		});

		btn_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent nextScreen = new Intent(Activity_Map_SearchWord.this,
						Activity_Map.class);
				startActivity(nextScreen);

			}
		});

		img_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// The search runs once, on the first location fix from either provider
		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {

				Lat_Me = location.getLatitude();
				Lon_Me = location.getLongitude();

				// Removing updates before starting the task keeps a later fix from the other
				// provider from starting a second search.
				locationManager.removeUpdates(this);

				new DataLoadShopRankTask().execute();

			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

		listview = (ListView) findViewById(R.id.listView1);

	}

	@Override
	public void onDestroy() {
		// Leaving before the first fix stops the updates, so no search starts after the screen is gone
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	class DataLoadShopRankTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... param) {

			try {

				String DataResult = "";

				result_data = sp.ShopTextSearch(WordForSearch, String.valueOf(Lat_Me), String.valueOf(Lon_Me));

				// The reply's first property holds the results as a JSON array string; every
				// element needs all five keys below, since getString throws JSONException when one
				// is missing.
				DataResult = result_data.getProperty(0).toString();

				Log.i(TAG, DataResult);

				// Created only after the request returns, so a network or XML failure leaves it
				// null; a JSON failure leaves it empty or holding the shops parsed before the bad
				// element.
				listData = new ArrayList<HashMap<String, String>>();

				JSONArray jarr = new JSONArray(DataResult);

				for (int i = 0; i < jarr.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject c = jarr.getJSONObject(i);

					map.put("Shop_ID", c.getString("Shop_ID"));
					map.put("Shop_Name", c.getString("Shop_Name"));
					map.put("Shop_Rate", c.getString("Shop_Rate"));
					map.put("Shop_Logo", c.getString("Shop_Logo"));
					map.put("Shop_Distance", c.getString("Shop_Distance"));

					listData.add(map);

				}

			} catch (final IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// Dismissed before binding so the dialog closes whether or not the search produced
			// data.
			dialog.dismiss();

			// A failed request leaves no list; show an empty one instead
			if (listData == null) {
				listData = new ArrayList<HashMap<String, String>>();
			}

			listAdapter = new ListAdapter(Activity_Map_SearchWord.this, listData);
			listview.setAdapter(listAdapter);

		}
	}

	/**
	 * Binds one shop map per row; the list passed in is kept by reference, so rows read straight
	 * from it.
	 */
	public class ListAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> listData;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		Activity activity;

		public ListAdapter(Activity activity, ArrayList<HashMap<String, String>> listData) {
			this.activity = activity;
			this.listData = listData;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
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
			// Row IDs are just positions, so they change if the list order changes.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; a recycled view brings its
			// ViewHolder in its tag, saving the findViewById lookups.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.activity_ranking_item, null);

				holder.btn_km = (Button) convertView.findViewById(R.id.btn_km);
				holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_rank_point = (TextView) convertView.findViewById(R.id.txt_rank_point);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Replaced on every bind because a recycled view would otherwise keep the position of
			// the row it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent nextScreen = new Intent(activity, ShopDetail_Activity.class);
					nextScreen.putExtra("Shop_ID", listData.get(position).get("Shop_ID"));
					activity.startActivity(nextScreen);
				}
			});

			// The distance is shown as the service sent it plus a unit, for example "1.2" becomes
			// "1.2 km".
			holder.btn_km.setText(listData.get(position).get("Shop_Distance") + " km");
			holder.txt_rank_point.setText(listData.get(position).get("Shop_Rate"));
			holder.txt_title.setText(listData.get(position).get("Shop_Name"));

			// The tag and the load both use the logo address for the current position, so a
			// recycled view is relabelled before its image is requested.
			holder.img_pic.setTag(listData.get(position).get("Shop_Logo"));
			imageLoader.DisplayImage(listData.get(position).get("Shop_Logo"), activity, holder.img_pic);

			return convertView;
		}

		class ViewHolder {
			int id;

			Button btn_km;
			ImageView img_pic;
			TextView txt_title;
			TextView txt_rank_point;
		}
	}

}
