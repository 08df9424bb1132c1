package com.ixrator.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class Activity_MyShopList extends Activity {

	ListView listview;
	private ListAdapter listAdapter;
	private Soap_Webservice sp = new Soap_Webservice();
	TextView tab_title;
	ProgressDialog dialog;
	SoapObject result_data;
	ArrayList<HashMap<String, String>> listData;
	String Mem_Id;
	TextView txt_ShopName;
	ValueHolder vh = ValueHolder.getSingletonObject();
	int shopCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_myshop);

		Mem_Id = getIntent().getExtras().getString("Mem_Id");
		tab_title = (TextView) findViewById(R.id.tab_title);
		listview = (ListView) findViewById(R.id.listView1);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		
		btn_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			  	Intent intent = new Intent(Activity_MyShopList.this, Activity_Home.class);
			  	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  	startActivity(intent);
			}
		});
		btn_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
					Activity_Map.SearchModeShow = "Map";
					Activity_Map.selectedType = "Me";
			      	Intent intent = new Intent(Activity_MyShopList.this, Activity_Map.class);
			      	startActivity(intent);
			}
		});
			
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		dialog = ProgressDialog.show(Activity_MyShopList.this, "",
				"Loading...", true);
		
		new DataLoadShopRankTask().execute();

	}

	class DataLoadShopRankTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... arg0) {
			String result = "";
			try {
				result_data = sp.ShopMemberList(Mem_Id);
				
				String DataResult = result_data.getProperty(0).toString();
				
				Log.i("My Shop", DataResult);
				
				listData = new ArrayList<HashMap<String, String>>();
				
				JSONArray jarr = new JSONArray(DataResult);
				
				shopCount = jarr.length();
				
				
					for (int i = 0; i < jarr.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						
						JSONObject c = jarr.getJSONObject(i);
						
						
						map.put("ShopMem_ID", c.getString("ShopMem_ID"));
						map.put("ShopMem_Name", c.getString("ShopMem_Name"));
						map.put("ShopMem_Rate", c.getString("ShopMem_Rate"));
						
						
					 	listData.add(map);
					}
				

			

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void onPostExecute(String res) {
			dialog.dismiss();
			// listData is still null when the request failed.
			if (listData == null) {
				Util.displayToastFromResource(Activity_MyShopList.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
				return;
			}
			listAdapter = new ListAdapter(Activity_MyShopList.this, listData);

			listview.setAdapter(listAdapter);
			tab_title.setText(AndroidApp.txt_Myshop + "(" + shopCount + ")");
			
			
			

		}
	}

	public class ListAdapter extends BaseAdapter {

		Activity activity;
		private LayoutInflater mInflater;
		ArrayList<HashMap<String, String>> listData;
		private ImageLoader imageLoader;
		ViewHolder holder;

		public ListAdapter(Activity activity,
				ArrayList<HashMap<String, String>> listData) {

			this.activity = activity;
			this.listData = listData;

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Create ImageLoader object to download and show image in list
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

			

			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.activity_myshop_listitem, null);

				holder.btn_rank = (Button) convertView.findViewById(R.id.btn_rank);
				holder.txt_ShopName = (TextView) convertView.findViewById(R.id.txt_ShopName);
				

				convertView.setTag(holder);
				
				
			}else{
				
				holder = (ViewHolder) convertView.getTag();
				
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(activity, Acitivity_Detail_Shop_Member.class);
	      	      	
	      			intent.putExtra("Shop_ID", listData.get(position).get("ShopMem_ID").toString());
	      	      	
	      			activity.startActivity(intent);
					
				}
			});
			

			
			holder.btn_rank.setText(listData.get(position).get("ShopMem_Rate").toString());
			holder.txt_ShopName.setText(listData.get(position).get("ShopMem_Name").toString());
			
			return convertView;
		}

		 class ViewHolder {
				int id;
				Button btn_rank;
				TextView txt_ShopName;
		}
		
	}

}
