/*
 * Lists zones or train stations fetched from a SOAP web service and lets the user pick one as the
 * map target; the static Activity_Map_Search.clickType decides which. onCreate hides the list and
 * starts DataLoadTask. Its onPostExecute parses the JSON array in the "return" property into
 * Name/Lat/Long/Type maps and then shows the list. Picking a row writes that entry into static
 * fields of Activity_Map and Activity_Map_Search, and the adapter's state map tracks which rows
 * show as checked. Back and Done only finish, because the choice is already stored in those
 * fields.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.ValueHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_Map_Select_Zone extends Activity {
	ListView listView;

	private SoapObject result_data;
	Soap_Webservice sp = new Soap_Webservice();
	ValueHolder vh = ValueHolder.getSingletonObject();
	String Lang;
	ProgressBar progressBar1;
	ListAdapter adapter;
	DataBase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_select_location);
		db = new DataBase(this);
		Lang = AndroidApp.AppLanguage;
		listView = (ListView) findViewById(R.id.listView1);
		// The list stays hidden, with the progress bar showing, until onPostExecute swaps them.
		listView.setVisibility(View.GONE);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Map_Select_Zone.this, Activity_Home.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		Button btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setText(AndroidApp.txt_Done);
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// onPostExecute runs on the main thread only after onCreate returns, so the Done listener
		// below is always attached before results arrive.
		new DataLoadTask().execute();

		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

	/**
	 * Only the network call runs in the background; parsing and all view changes happen in
	 * onPostExecute on the main thread. The String result is always null.
	 */
	class DataLoadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// "ZONE" calls ZoneLocation; any other value, such as "BTS" or "MRT", calls
				// TrainStationLocation.
				if (Activity_Map_Search.clickType.equals("ZONE")) {
					Log.i("selecTytpe", Activity_Map_Search.clickType);
					result_data = sp.ZoneLocation();
				} else {
					Log.i("selecTytpe", Activity_Map_Search.clickType);
					result_data = sp.TrainStationLocation();
				}

				Log.i("result_data", String.valueOf(result_data));

			} catch (Exception ex) {
			}
			// If the call throws, result_data keeps its previous value (null on a fresh activity),
			// which ends in an empty list.
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// With no response or no properties, the list stays empty but is still shown.
			if (result_data != null && result_data.getPropertyCount() > 0) {
				String DataResult = result_data.getProperty("return").toString();
				// A JSONException stops parsing at the bad record; entries added before it are
				// kept.
				try {
					JSONArray jarr = new JSONArray(DataResult);
					for (int i = 0; i < jarr.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject c = jarr.getJSONObject(i);

						// Train records are kept only when Train_Type equals clickType, so "MRT"
						// keeps only "MRT" stations. "ZONE" keeps every record, with Type fixed to
						// "ZONE", and any other clickType adds nothing.
						if (Activity_Map_Search.clickType.equals("BTS") || Activity_Map_Search.clickType.equals("MRT")) {
							if (Activity_Map_Search.clickType.equals(c.getString("Train_Type"))) {
								Log.i("Station Name ", c.getString("Train_Name") + " " + c.getString("Train_Type"));
								map.put("Name", c.getString("Train_Name"));
								map.put("Lat", c.getString("Train_Lat"));
								map.put("Long", c.getString("Train_Long"));
								map.put("Type", c.getString("Train_Type"));
								list.add(map);
							}

						} else if (Activity_Map_Search.clickType.equals("ZONE")) {
							Log.i("Zone Name ", c.getString("Zone_Name"));
							map.put("Name", c.getString("Zone_Name"));
							map.put("Lat", c.getString("Zone_Lat"));
							map.put("Long", c.getString("Zone_Long"));
							map.put("Type", "ZONE");
							list.add(map);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// The list is shown even when empty.
			progressBar1.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			adapter = new ListAdapter(Activity_Map_Select_Zone.this, list);
			listView.setAdapter(adapter);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public class ListAdapter extends BaseAdapter {
		public Activity activity;
		CheckBox check;
		ListView listVpop;
		ArrayList<HashMap<String, String>> List = new ArrayList<HashMap<String, String>>();
		/**
		 * Maps a position to true when its checkbox should show checked; a missing key means
		 * unchecked. Each new adapter starts with nothing checked.
		 */
		HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
		private Context context;
		Activity_Selecet_Images_Profile.ViewHolder holder;

		// Constructor
		public ListAdapter(Context c, ArrayList<HashMap<String, String>> list) {
			List = list;
			context = c;
		}

		@Override
		public int getCount() {
			return List.size();
		}

		@Override
		public Object getItem(int position) {
			return List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the value for the key at that row, or null if the key is absent.
		 */
		public String getItemData(int position, String word) {
			return List.get(position).get(word);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {

				vi = inflater.inflate(R.layout.activity_map_select_item, null);
				vi.setTag(holder);

			}
			CheckBox check = (CheckBox) vi.findViewById(R.id.img_checkBox);
			TextView textView = (TextView) vi.findViewById(R.id.textView);
			check.setTag(position);
			textView.setText(List.get(position).get("Name"));

			// Lat and Long go through Double.parseDouble, so a non-numeric value throws
			// NumberFormatException. The loop then makes this position the only state entry, and
			// notifyDataSetChanged rebinds every row. For example, with row 1 selected, clicking
			// row 2 leaves state as {2: true}, and the rebind unchecks row 1 without resetting the
			// selection.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Activity_Map_Search.TypeName = List.get(position).get("Name");
					Activity_Map.Lat_Me = Double.parseDouble(List.get(position).get("Lat"));
					Activity_Map.Lon_Me = Double.parseDouble(List.get(position).get("Long"));
					Activity_Map.selectedType = List.get(position).get("Type");
					Log.i("Lat_Me", String.valueOf(Activity_Map.Lat_Me));
					Log.i("Lon_Me", String.valueOf(Activity_Map.Lon_Me));

					// adapter is this same instance, assigned in onPostExecute.
					for (int j = 0; j < adapter.getCount(); j++) {
						if (j == position) {
							state.put(j, true);
						} else {
							state.remove(j);
						}

					}

					notifyDataSetChanged();

				}
			});
			// Attached before setChecked below, so binding a row also runs this listener. Only
			// unchecking the selected position resets the selection, so a bind that unchecks another
			// row keeps it.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						Activity_Map_Search.TypeName = List.get(position).get("Name");
						Activity_Map.Lat_Me = Double.parseDouble(List.get(position).get("Lat"));
						Activity_Map.Lon_Me = Double.parseDouble(List.get(position).get("Long"));
						Activity_Map.selectedType = List.get(position).get("Type");
						state.put(position, true);

					} else if (state.get(position) != null) {
						// Resetting sets selectedType to "Me" and clears TypeName; Lat_Me and
						// Lon_Me keep their last values.
						Activity_Map.selectedType = "Me";
						Activity_Map_Search.TypeName = "";
						state.remove(position);
					}

				}

			});
			// setChecked fires the listener just attached whenever the state flips, so it acts for
			// the current position even on a recycled view. Rebinding a checked row rewrites the
			// static fields with the same values.
			if (state.get(position) == null) {
				check.setChecked(false);
			} else {
				check.setChecked(true);
			}
			return vi;

		}

	}

}
